// Stand-in for the Kingdee Cosmic platform: loads entity data from the in-memory store, as copies.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
		List<DynamicObject> rows = ORM.query(entity, selectProperties, new QFilter("id", "=", pk).toArray());
		return rows.isEmpty() ? null : rows.get(0);
	}

	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
		return ORM.query(entity, selectProperties, filters).toArray(new DynamicObject[0]);
	}
}
