// Stand-in for the Kingdee Cosmic platform: the field names of a data set.
package kd.bos.algo;

public class RowMeta {
	private final String[] fieldNames;

	public RowMeta(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}
}
