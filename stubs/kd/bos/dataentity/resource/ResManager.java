// Stand-in for the Kingdee Cosmic platform: localised texts, answered with the text itself.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resourceId, String appNumber) {
		return text;
	}
}
