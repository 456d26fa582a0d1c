// Stand-in for the Kingdee Cosmic platform: the other apps' services. A call answers with the setting
// (system property) named cloudId.appId.serviceName.methodName as a Boolean, true when unset.
package kd.bos.servicehelper;

public class DispatchServiceHelper {
	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
		String setting = System.getProperty(String.join(".", cloudId, appId, serviceName, methodName));
		return setting == null || Boolean.parseBoolean(setting);
	}
}
