// Stand-in for the Kingdee Cosmic platform: queries on the in-memory store (orderBy is not applied).
package kd.bos.servicehelper;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Input;
import kd.bos.algo.input.OrmInput;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static boolean exists(String entity, QFilter[] filters) {
		return !ORM.query(entity, "id", filters).isEmpty();
	}

	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		return new DynamicObjectCollection(ORM.query(entity, selectFields, filters));
	}

	/**
	 * orderBy is ignored in this stub, unlike the platform, which sorts the rows by it.
	 */
	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
		return query(entity, selectFields, filters);
	}

	public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
		return Algo.create(algoKey).createDataSet(new Input[] {new OrmInput(algoKey, entity, selectFields, filters)});
	}
}
