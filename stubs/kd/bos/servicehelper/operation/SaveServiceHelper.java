// Stand-in for the Kingdee Cosmic platform: saves entity data into the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
	public static void update(DynamicObject[] dataEntities) {
		for (DynamicObject dataEntity : dataEntities) {
			ORM.save(dataEntity);
		}
	}
}
