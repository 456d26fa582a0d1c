// Stand-in for the Kingdee Cosmic platform: a row of a data set.
package kd.bos.algo;

import kd.bos.dataentity.entity.DynamicObject;

public class Row {
	private final DynamicObject values;

	public Row(DynamicObject values) {
		this.values = values;
	}

	public Long getLong(String name) {
		Number value = (Number) values.get(name);
		return value == null ? null : value.longValue();
	}

	public Integer getInteger(String name) {
		Number value = (Number) values.get(name);
		return value == null ? null : value.intValue();
	}
}
