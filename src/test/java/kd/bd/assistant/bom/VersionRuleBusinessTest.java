/*
 * Checks VersionRuleBusiness against three seeded rules: enabled R1 holds all three default kinds
 * (BOM, route, formula), enabled R2 holds none, and disabled R3 holds all. The tests assert how
 * updateDefault moves defaults between enabled rules or refuses with a message naming the kind.
 * They also assert what warning checkHasOtherDefault gives.
 */
package kd.bd.assistant.bom;

import static kd.bd.assistant.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class VersionRuleBusinessTest {
	private final VersionRuleBusiness business = new VersionRuleBusiness();

	@BeforeEach
	void fillStore() {
		// The store is static, so each test starts from an empty one.
		ORM.clear();
		RequestContext.get().setCurrUserId(7L);
		save(VersionRuleBusiness.ENTITY_RULE, "id", 1L, "number", "R1", "enable", "1", "isdefault", true, "isdefaultroute", true, "isdefaultprograme", true);
		save(VersionRuleBusiness.ENTITY_RULE, "id", 2L, "number", "R2", "enable", true, "isdefault", false, "isdefaultroute", false, "isdefaultprograme", false);
		// a disabled rule's defaults count for nothing
		save(VersionRuleBusiness.ENTITY_RULE, "id", 3L, "number", "R3", "enable", "0", "isdefault", true, "isdefaultroute", true, "isdefaultprograme", true);
	}

	private DynamicObject rule(long id) {
		return BusinessDataServiceHelper.loadSingle(id, VersionRuleBusiness.ENTITY_RULE, business.getSelectProperties());
	}

	@Test
	void updateDefaultMovesTheDefaultsFromTheOtherEnabledRule() {
		// An empty string means the update went through. R2 takes the BOM and formula defaults
		// from R1, and R1 keeps the route default. Both carry modifier 7, while disabled R3 keeps
		// its flags with modifier 0, since it was never written.
		assertEquals("", business.updateDefault(2L, true, false, true));
		assertTrue(rule(2).getBoolean("isdefault") && rule(2).getBoolean("isdefaultprograme"));
		assertFalse(rule(1).getBoolean("isdefault") || rule(1).getBoolean("isdefaultprograme"));
		assertTrue(rule(1).getBoolean("isdefaultroute"));
		assertEquals(7L, rule(1).getLong("modifier"));
		assertEquals(7L, rule(2).getLong("modifier"));
		assertTrue(rule(3).getBoolean("isdefault"));
		assertEquals(0L, rule(3).getLong("modifier"));
	}

	/**
	 * save merges by id, so only R2's three flags change and its number and enable stay.
	 */
	private static void holdDefaults(boolean isDefaultA, boolean isDefaultB, boolean isDefaultC) {
		save(VersionRuleBusiness.ENTITY_RULE, "id", 2L, "isdefault", isDefaultA, "isdefaultroute", isDefaultB, "isdefaultprograme", isDefaultC);
	}

	@Test
	void updateDefaultRefusesToLeaveAKindWithoutAnEnabledDefault() {
		// each time the other enabled rule holds the other two kinds only
		holdDefaults(false, true, true);
		// R1 gives up a kind that no other enabled rule would then hold, so the refusal message
		// names that kind.
		assertTrue(business.updateDefault(1L, false, true, true).contains("BOM类型"));
		holdDefaults(true, false, true);
		assertTrue(business.updateDefault(1L, true, false, true).contains("工艺路线类型"));
		holdDefaults(true, true, false);
		assertTrue(business.updateDefault(1L, true, true, false).contains("产品配方类型"));
		DynamicObject unchanged = rule(1);
		assertTrue(unchanged.getBoolean("isdefault") && unchanged.getBoolean("isdefaultroute") && unchanged.getBoolean("isdefaultprograme"));
		// Refused updates write nothing, so R1 keeps all three flags and modifier 0.
		assertEquals(0L, unchanged.getLong("modifier"));
	}

	@Test
	void checkHasOtherDefaultWarnsOfTheEnabledRuleHoldingIt() {
		DynamicObject edited = rule(2);
		edited.set("isdefault", true);
		assertEquals("规则编码“R2”: 已存在默认的“BOM规则”，是否确定进行默认值切换？", business.checkHasOtherDefault(edited));
		// R1 already holds every default itself and R2 asks for none, so neither stored rule gets
		// a warning.
		assertEquals("", business.checkHasOtherDefault(1L));
		assertEquals("", business.checkHasOtherDefault(2L));
	}

	@Test
	void checkHasOtherDefaultNamesRouteBeforeFormulaBeforeBom() {
		// With all three kinds asked, the route rule is named; without route, the formula rule is
		// named ahead of BOM.
		assertTrue(business.checkHasOtherDefault(2L, "R2", true, true, true).contains("“工艺路线规则”"));
		assertTrue(business.checkHasOtherDefault(2L, "R2", true, false, true).contains("“产品配方规则”"));
	}
}
