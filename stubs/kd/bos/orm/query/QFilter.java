// Stand-in for the Kingdee Cosmic platform: a query condition, tested on the in-memory store's rows.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
	private final String property;

	private final String cp;

	private final Object value;

	/** The and/or terms that follow this one, in order: {Boolean isAnd, QFilter}. */
	private final List<Object[]> terms = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		terms.add(new Object[] {true, filter});
		return this;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter or(QFilter filter) {
		terms.add(new Object[] {false, filter});
		return this;
	}

	public QFilter or(String property, String cp, Object value) {
		return or(new QFilter(property, cp, value));
	}

	public QFilter[] toArray() {
		return new QFilter[] {this};
	}

	/** Whether the row matches: the terms folded left to right, a nested filter counting as one term. */
	public boolean test(DynamicObject row) {
		boolean result = compare(row.get(property), cp, value);
		for (Object[] term : terms) {
			boolean matches = ((QFilter) term[1]).test(row);
			result = (Boolean) term[0] ? result && matches : result || matches;
		}
		return result;
	}

	private static boolean compare(Object left, String cp, Object right) {
		if ("in".equals(cp)) {
			for (Object each : (Collection<?>) right) {
				if (compare(left, "=", each)) {
					return true;
				}
			}
			return false;
		}
		if (left == null || right == null) {
			return false;
		}
		BigDecimal leftNumber = toNumber(left);
		BigDecimal rightNumber = toNumber(right);
		int order = (leftNumber != null && rightNumber != null) ? leftNumber.compareTo(rightNumber)
				: left.toString().compareTo(right.toString());
		switch (cp) {
			case "=":
				return order == 0;
			case "<>":
				return order != 0;
			case "<":
				return order < 0;
			case ">":
				return order > 0;
			case ">=":
				return order >= 0;
			default:
				throw new UnsupportedOperationException(cp);
		}
	}

	/** The value as a number, true/false as 1/0, or null when it is not one. */
	private static BigDecimal toNumber(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(value.toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
