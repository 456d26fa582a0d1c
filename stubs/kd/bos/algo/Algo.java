// Stand-in for the Kingdee Cosmic platform: makes data sets of rows or of inputs.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.input.OrmInput;

public class Algo {
	public static Algo create(String algoKey) {
		return new Algo();
	}

	public DataSet createDataSet(List<Row> rows, RowMeta rowMeta) {
		return new DataSet(rows);
	}

	/** The rows of all the inputs, one input after another. */
	public DataSet createDataSet(Input[] inputs) {
		List<Row> rows = new ArrayList<>();
		for (Input input : inputs) {
			rows.addAll(((OrmInput) input).query());
		}
		return new DataSet(rows);
	}
}
