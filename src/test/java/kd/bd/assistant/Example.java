/*
 * Drives three plug-ins against the in-memory store from main. It seeds version rules and prints
 * VersionRuleBusiness's default check and updates. It seeds a cost account with balances and
 * prints CalBalanceValidator's non-zero materials. It then seeds schedule configurations, runs
 * ScheduleConfigTask and prints the plans. The store is static, so each save stays visible to
 * every later call, and the tests import save to seed their rows the same way.
 */
package kd.bd.assistant;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import kd.bd.assistant.bom.VersionRuleBusiness;
import kd.bd.assistant.cal.CalBalanceValidator;
import kd.bd.assistant.schedule.ScheduleConfigTask;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Does the host's part: fills the stand-in's store as the platform's database would hold it, then calls each plug-in.
 */
public class Example {
	/** Saves one row: the entity, then field names and values. */
	public static void save(String entity, Object... fieldsAndValues) {
		// Arguments are read as name/value pairs, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last name. The row is merged into any stored row
		// with the same id, and fields it does not set are kept.
		DynamicObject row = new DynamicObject(entity);
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		SaveServiceHelper.update(new DynamicObject[] {row});
	}

	private static void print(String entity, String fields) {
		// A single null filter matches every row, so the whole entity is printed, each row holding
		// id plus the listed fields.
		ORM.query(entity, fields, new QFilter[] {null})
				.forEach(row -> System.out.println("  " + entity + " " + row.getValues()));
	}

	public static void main(String[] args) {
		// The tests check that rules an update writes carry this user id in modifier, which the
		// print below shows.
		RequestContext.get().setCurrUserId(1001L);
		String rule = VersionRuleBusiness.ENTITY_RULE;
		save(rule, "id", 1L, "number", "R1", "enable", "1", "isdefault", true, "isdefaultroute", true, "isdefaultprograme", true);
		save(rule, "id", 2L, "number", "R2", "enable", "1", "isdefault", false, "isdefaultroute", false, "isdefaultprograme", false);
		VersionRuleBusiness business = new VersionRuleBusiness();
		System.out.println("checkHasOtherDefault(R2 as route default): " + business.checkHasOtherDefault(2L, "R2", false, true, false));
		System.out.println("updateDefault(R1, no defaults): " + business.updateDefault(1L, false, false, false));
		System.out.println("updateDefault(R2, route default): \"" + business.updateDefault(2L, false, true, false) + "\"");
		print(rule, "number,enable,isdefault,isdefaultroute,isdefaultprograme,modifier");

		save("cal_bd_costaccount", "id", 10L, "calorg", 100L, "enable", true);
		save("bd_accountingsys", "id", 20L, "bizorgentry.bizorg", 200L, "bizorgentry.bizacctorg", 100L);
		// Cost account 10 belongs to accounting org 100, which books for business org 200, and its
		// current period is 2026 period 12. Both balances sit in period 202611.
		save("cal_sysctrlentity", "id", 30L, "entry.costaccount", 10L, "entry.isenabled", true,
				"entry.currentperiod.periodyear", 2026, "entry.currentperiod.periodnumber", 12);
		save("cal_bal", "id", 40L, "calorg", 100L, "owner", 200L, "material", 1L, "costaccount", 10L, "period", 202611, "endperiod", 999912,
				"baseqty_bal", new BigDecimal("5.00"), "standardcost_bal", BigDecimal.ZERO, "actualcost_bal", BigDecimal.ZERO);
		save("cal_bal", "id", 41L, "calorg", 100L, "owner", 200L, "material", 2L, "costaccount", 10L, "period", 202611, "endperiod", 999912,
				"baseqty_bal", new BigDecimal("3.00"), "standardcost_bal", BigDecimal.ZERO, "actualcost_bal", BigDecimal.ZERO);
		System.out.println("getNotZeroBalMaterial(public 1 and 3, org 200's private 2): " + CalBalanceValidator.getNotZeroBalMaterial(
				new HashSet<>(Arrays.asList(1L, 3L)), Collections.singletonMap(200L, Collections.singleton(2L))));

		save("sch_schedule", "id", 50L, "number", "PLAN-1", "enable", "0");
		save("bd_scheduleconfig", "id", 60L, "number", "CFG-1", "enable", "1", "schedule", 50L);
		// CFG-2 points at plan 59, which is never saved, so the task meets a configuration with no
		// plan.
		save("bd_scheduleconfig", "id", 61L, "number", "CFG-2", "enable", "1", "schedule", 59L);
		new ScheduleConfigTask().execute(RequestContext.get(), new HashMap<>());
		System.out.println("ScheduleConfigTask ran; sch_schedule now holds:");
		print("sch_schedule", "number,enable");
	}
}
