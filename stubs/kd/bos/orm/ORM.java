// Stand-in for the Kingdee Cosmic platform: the ORM over an in-memory store of rows, not the platform's database.
// Entry and reference fields are stored flat under their dotted names ("entry.costaccount").
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.RowMeta;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class ORM {
	private static final Map<String, Map<Long, DynamicObject>> STORE = new HashMap<>();

	public static ORM create() {
		return new ORM();
	}

	public RowMeta createRowMeta(String entity, String fields) {
		return new RowMeta(fields.split(","));
	}

	/** Empties the store. */
	public static void clear() {
		STORE.clear();
	}

	/** Copies of the entity's rows that every non-null filter matches, holding the selected fields ("a.b as c" too) and id. */
	public static List<DynamicObject> query(String entity, String fields, QFilter[] filters) {
		List<DynamicObject> result = new ArrayList<>();
		for (DynamicObject row : STORE.getOrDefault(entity, Collections.emptyMap()).values()) {
			boolean matches = true;
			for (QFilter filter : filters) {
				matches &= filter == null || filter.test(row);
			}
			if (matches) {
				DynamicObject copy = new DynamicObject(entity);
				copy.set("id", row.get("id"));
				for (String field : fields.split(",")) {
					String[] nameAndAlias = field.trim().split("\\s+as\\s+");
					copy.set(nameAndAlias[nameAndAlias.length - 1], row.get(nameAndAlias[0]));
				}
				result.add(copy);
			}
		}
		return result;
	}

	/** Merges the object's fields into the stored row with the same id, or adds the row. */
	public static void save(DynamicObject object) {
		STORE.computeIfAbsent(object.getEntityName(), entity -> new LinkedHashMap<>())
				.computeIfAbsent(object.getLong("id"), id -> new DynamicObject(object.getEntityName()))
				.getValues().putAll(object.getValues());
	}
}
