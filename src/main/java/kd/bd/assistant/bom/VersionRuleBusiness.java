/*
 * Manages the three default flags (BOM, process route, product formula) on version rules stored in
 * the bd_bomversionrule_new entity. updateDefault loads a rule, applies the requested flags, and
 * returns a localized error if a flag being turned off leaves no other enabled rule holding it. On
 * success it clears the same flags on every other enabled rule and saves them all with the edited
 * rule in one update. The checkHasOtherDefault overloads run a read-only query first and build a
 * confirmation prompt when another enabled rule already holds a requested default.
 */
package kd.bd.assistant.bom;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class VersionRuleBusiness {
	public static final String ENTITY_RULE = "bd_bomversionrule_new";

	public static final String KEY_ISDEFAULTA = "isdefault";

	public static final String KEY_ISDEFAULTB = "isdefaultroute";

	public static final String KEY_ISDEFAULTC = "isdefaultprograme";

	public static final String APPNUMBER = "bd-assistant-business";

	/**
	 * Comma-separated field list used for every load and query here; modifytime and modifier must
	 * stay in it because both are set on loaded objects before saving, and number feeds the
	 * confirmation message.
	 */
	public String getSelectProperties() {
		StringBuilder sb = new StringBuilder();
		sb.append("multype");
		sb.append(",isdefault");
		sb.append(",isdefaultroute");
		sb.append(",isdefaultprograme");
		sb.append(",number");
		sb.append(",id");
		sb.append(",modifytime");
		sb.append(",modifier");
		return sb.toString();
	}

	/**
	 * 更新默认类型并返回结果错误信息
	 * 
	 * @param ruleId 规则ID
	 * @param isDefaultA BOM类型
	 * @param isDefaultB 工艺路线类型
	 * @param isDefaultC 产品配方类型
	 * @return 错误信息
	 */
	public String updateDefault(final Long ruleId, final boolean isDefaultA, final boolean isDefaultB, final boolean isDefaultC) {
		// Collects the edited rule and then each other rule whose flags get cleared, so one save
		// call at the end writes all of them.
		List<DynamicObject> rules = new ArrayList<>(16);
		final DynamicObject rule = BusinessDataServiceHelper.loadSingle(ruleId, ENTITY_RULE, getSelectProperties());
		// The requested flags go onto the loaded object before the checks, because the check
		// methods read them from it; an early return leaves nothing saved.
		rule.set(KEY_ISDEFAULTA, isDefaultA);
		rule.set(KEY_ISDEFAULTB, isDefaultB);
		rule.set(KEY_ISDEFAULTC, isDefaultC);
		// 检测必备的默认BOM类型是否存在
		if (!checkHasDefaultA(rule)) {
			return ResManager.loadKDString("不存在其他默认BOM类型的规则（必须存在一个可用的BOM类型规则）。", "VersionRuleBusiness_06", APPNUMBER);
		}
		// 检测必备的默认工艺路线类型是否存在
		if (!checkHasDefaultB(rule)) {
			return ResManager.loadKDString("不存在其他默认工艺路线类型的规则（必须存在一个可用的工艺路线类型规则）。", "VersionRuleBusiness_07", APPNUMBER);
		}
		// 检测必备的默认产品配方类型是否存在
		if (!checkHasDefaultC(rule)) {
			return ResManager.loadKDString("不存在其他默认产品配方类型的规则（必须存在一个可用的产品配方类型规则）。", "VersionRuleBusiness_08", APPNUMBER);
		}

		rule.set("modifytime", new Date());
		rule.set("modifier", RequestContext.get().getCurrUserId());
		rules.add(rule);
		// 所有为默认的需要返回的集合
		clearOtherDataDefault(rule, rules);

		// One update call for the edited rule and all cleared rules; an empty string means
		// success, and any other value is a message to show.
		SaveServiceHelper.update(rules.toArray(new DynamicObject[rules.size()]));
		return "";
	}

	/**
	 * 判断必须存在一个可用的BOM类型规则
	 *
	 * @param rule
	 * @return
	 */
	public boolean checkHasDefaultA(DynamicObject rule) {
		// The query runs only when this rule gives up the flag: turning BOM off on rule 5 passes
		// only if some enabled rule other than 5 has it on.
		if (!rule.getBoolean(KEY_ISDEFAULTA)) {
			QFilter qfilter = new QFilter("id", "<>", rule.getLong("id"));
			qfilter.and(new QFilter("enable", "=", "1"));
			qfilter.and(new QFilter(KEY_ISDEFAULTA, "=", true));
			return QueryServiceHelper.exists(ENTITY_RULE, new QFilter[] {qfilter});
		}
		return true;
	}

	/**
	 * 判断必须存在一个可用的工艺路线类型的规则
	 *
	 * @param rule
	 * @return
	 */
	public boolean checkHasDefaultB(DynamicObject rule) {
		// Same rule as the BOM check, applied to the process route flag.
		if (!rule.getBoolean(KEY_ISDEFAULTB)) {
			QFilter qfilter = new QFilter("id", "<>", rule.getLong("id"));
			qfilter.and(new QFilter("enable", "=", "1"));
			qfilter.and(new QFilter(KEY_ISDEFAULTB, "=", true));
			return QueryServiceHelper.exists(ENTITY_RULE, new QFilter[] {qfilter});
		}
		return true;
	}

	/**
	 * 判断必须存在一个可用的产品配方类型的规则
	 *
	 * @param rule
	 * @return
	 */
	public boolean checkHasDefaultC(DynamicObject rule) {
		// Same rule as the BOM check, applied to the product formula flag.
		if (!rule.getBoolean(KEY_ISDEFAULTC)) {
			QFilter qfilter = new QFilter("id", "<>", rule.getLong("id"));
			qfilter.and(new QFilter("enable", "=", "1"));
			qfilter.and(new QFilter(KEY_ISDEFAULTC, "=", true));
			return QueryServiceHelper.exists(ENTITY_RULE, new QFilter[] {qfilter});
		}
		return true;
	}

	/**
	 * 取消其它规则的默认
	 * 
	 * @param rule
	 * @param rules
	 */
	public void clearOtherDataDefault(final DynamicObject rule, final List<DynamicObject> rules) {
		final boolean isDefaultA = rule.getBoolean(KEY_ISDEFAULTA);
		final boolean isDefaultB = rule.getBoolean(KEY_ISDEFAULTB);
		final boolean isDefaultC = rule.getBoolean(KEY_ISDEFAULTC);
		// If the rule claims no default there is nothing to take over, so no other rule is loaded
		// or changed.
		if (!(isDefaultA || isDefaultB || isDefaultC)) {
			return;
		}
		DynamicObject[] others = BusinessDataServiceHelper.load(ENTITY_RULE, getSelectProperties(), buildQueryFilter(rule.getLong("id")));
		if ((others != null) && (others.length > 0)) {
			for (DynamicObject dy : others) {
				boolean isUpdate = false;
				// Only flags the current rule now claims are cleared: if it claims BOM only and
				// another rule holds BOM and route, that rule loses BOM but keeps route.
				if (isDefaultA && dy.getBoolean(KEY_ISDEFAULTA)) {
					dy.set(KEY_ISDEFAULTA, false);
					isUpdate = true;
				}
				if (isDefaultB && dy.getBoolean(KEY_ISDEFAULTB)) {
					dy.set(KEY_ISDEFAULTB, false);
					isUpdate = true;
				}
				if (isDefaultC && dy.getBoolean(KEY_ISDEFAULTC)) {
					dy.set(KEY_ISDEFAULTC, false);
					isUpdate = true;
				}
				// Rules left unchanged are not added, so they are not saved.
				if (isUpdate) {
					dy.set("modifytime", new Date());
					dy.set("modifier", RequestContext.get().getCurrUserId());
					rules.add(dy);
				}
			}
		}
	}

	/**
	 * 构建过滤条件
	 * 
	 * @param ruleId
	 * @return
	 */
	public QFilter[] buildQueryFilter(final Long ruleId) {
		// Matches enabled rules other than ruleId that hold any of the three defaults; callers
		// then check in memory which flags matter to them.
		QFilter qfilter = new QFilter("id", "<>", ruleId);
		qfilter.and(new QFilter("enable", "=", "1"));
		QFilter qfilterA = new QFilter(KEY_ISDEFAULTA, "=", true);
		QFilter qfilterB = new QFilter(KEY_ISDEFAULTB, "=", true);
		QFilter qfilterC = new QFilter(KEY_ISDEFAULTC, "=", true);
		return new QFilter[] {qfilter.and(qfilterA.or(qfilterB).or(qfilterC))};
}

	/**
	 * 检测是否存在其它默认的规则
	 * 
	 * @param ruleId
	 * @return
	 */
	public String checkHasOtherDefault(final Long ruleId) {
		// Loads the rule with the shared field list so its flags and number are available to the
		// overload below.
		return checkHasOtherDefault(BusinessDataServiceHelper.loadSingle(ruleId, ENTITY_RULE, getSelectProperties()));
	}

	/**
	 * 检测是否存在其它默认的规则
	 * 
	 * @param rule 规则
	 * @return
	 */
	public String checkHasOtherDefault(final DynamicObject rule) {
		final boolean isDefaultA = rule.getBoolean(KEY_ISDEFAULTA);
		final boolean isDefaultB = rule.getBoolean(KEY_ISDEFAULTB);
		final boolean isDefaultC = rule.getBoolean(KEY_ISDEFAULTC);
		// The primary key is cast to Long, matching the id filter used in buildQueryFilter.
		return checkHasOtherDefault((Long)rule.getPkValue(), rule.getString("number"), isDefaultA, isDefaultB, isDefaultC);
	}

    private String getRuleNumberMsg(final String ruleNumber, final String tagName) {
        // Fills the rule number into the first placeholder and the tag name from getTagName into
        // the second.
        return String.format(ResManager.loadKDString(
            "规则编码“%1$s”: 已存在默认的%2$s，是否确定进行默认值切换？",
            "VersionRuleBusiness_04", APPNUMBER), ruleNumber, tagName);
    }

    private String getTagName(final boolean isExistsA, final boolean isExistsB, final boolean isExistsC) {
        // Route wins over formula, and formula over BOM, so BOM is named only when neither of the
        // other two was found; with BOM and route both found, the route tag is used.
        if (isExistsB) {
            return ResManager.loadKDString("“工艺路线规则”", "VersionRuleBusiness_02", APPNUMBER);
        } else if (isExistsC) {
            return ResManager.loadKDString("“产品配方规则”", "VersionRuleBusiness_03", APPNUMBER);
        } else {
            return ResManager.loadKDString("“BOM规则”", "VersionRuleBusiness_01", APPNUMBER);
        }
    }

	/**
	 * 检测是否存在其它默认的规则
	 * 
	 * @param ruleId 规则ID
	 * @param ruleNumber 当前规则的编码
	 * @param isDefaultA 是否检测BOM类型的默认
	 * @param isDefaultB 是否检测工艺路线类型的默认
	 * @param isDefaultC 是否检测产品配方类型的默认
	 * @return
	 */
	public String checkHasOtherDefault(final Long ruleId, final String ruleNumber, boolean isDefaultA, boolean isDefaultB, boolean isDefaultC) {
		boolean isExistsA = false;
		boolean isExistsB = false;
		boolean isExistsC = false;
		StringBuilder msg = new StringBuilder();
		// With no flag requested the query is skipped and the result is an empty string.
		if (isDefaultA || isDefaultB || isDefaultC) {
			DynamicObjectCollection coll = QueryServiceHelper.query(ENTITY_RULE, getSelectProperties(), buildQueryFilter(ruleId));
			for (DynamicObject otherRule : coll) {
				if (isDefaultA && otherRule.getBoolean(KEY_ISDEFAULTA)) {
					isExistsA = true;
				}
				if (isDefaultB && otherRule.getBoolean(KEY_ISDEFAULTB)) {
					isExistsB = true;
				}
				if (isDefaultC && otherRule.getBoolean(KEY_ISDEFAULTC)) {
					isExistsC = true;
				}
			}
			// 采用优先级方式,哪个为true就提示哪个
			String tagName = getTagName(isExistsA, isExistsB, isExistsC);
            msg.append(getRuleNumberMsg(ruleNumber, tagName));
	    }
		// The message is returned only when some other enabled rule holds a requested default;
		// otherwise an empty string means no confirmation is needed.
		return (!isExistsA && !isExistsB && !isExistsC) ? "" : msg.toString();
	}
}
