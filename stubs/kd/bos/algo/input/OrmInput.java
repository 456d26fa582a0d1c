// Stand-in for the Kingdee Cosmic platform: a query of the in-memory store, run when a data set is made of it.
package kd.bos.algo.input;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.Input;
import kd.bos.algo.Row;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class OrmInput implements Input {
	private final String entity;

	private final String fields;

	private final QFilter[] filters;

	public OrmInput(String algoKey, String entity, String fields, QFilter[] filters) {
		this.entity = entity;
		this.fields = fields;
		this.filters = filters;
	}

	public List<Row> query() {
		return ORM.query(entity, fields, filters).stream().map(Row::new).collect(Collectors.toList());
	}
}
