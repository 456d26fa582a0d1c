// Stand-in for the Kingdee Cosmic platform: an entity's data, its fields by property name, "id" its primary key.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
	private final String entityName;

	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public boolean getBoolean(String name) {
		return Boolean.TRUE.equals(get(name));
	}

	public long getLong(String name) {
		Number value = (Number) get(name);
		return value == null ? 0L : value.longValue();
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public Object getPkValue() {
		return get("id");
	}
}
