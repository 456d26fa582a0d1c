/*
 * Checks CalBalanceValidator.getNotZeroBalMaterial on seeded balances. Public materials come back
 * as ids. Private ones come back as "org#material" strings under both the accounting org 100 and
 * the owning org 200.
 */
package kd.bd.assistant.cal;

import static kd.bd.assistant.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.ORM;

class CalBalanceValidatorTest {
	/**
	 * DispatchServiceHelper answers a call with this system property as a Boolean, true when it is
	 * unset. The second test sets it to "false".
	 */
	private static final String OLD_BALANCE_SETTING = "fi.cal.CalBalanceService.isNewPeriodBal";

	@BeforeEach
	void fillStore() {
		ORM.clear();
		// cost account 10 of accounting org 100, which books for org 200; current period 2026-05
		save("cal_bd_costaccount", "id", 10L, "calorg", 100L, "enable", true);
		save("bd_accountingsys", "id", 20L, "bizorgentry.bizorg", 200L, "bizorgentry.bizacctorg", 100L);
		save("cal_sysctrlentity", "id", 30L, "entry.costaccount", 10L, "entry.isenabled", true,
				"entry.currentperiod.periodyear", 2026, "entry.currentperiod.periodnumber", 5);
	}

	@AfterEach
	void clearSetting() {
		// Clearing it keeps the "false" from leaking into later tests.
		System.clearProperty(OLD_BALANCE_SETTING);
	}

	/**
	 * Every balance belongs to org 100, owner 200 and cost account 10, and runs to 999912. Only
	 * material, period and the closing and received quantities vary, and all cost amounts are
	 * zero.
	 */
	private static void balance(long id, long material, int period, String bal, String in) {
		save("cal_bal", "id", id, "calorg", 100L, "owner", 200L, "costaccount", 10L, "material", material,
				"period", period, "endperiod", 999912, "baseqty_bal", new BigDecimal(bal), "standardcost_bal", BigDecimal.ZERO,
				"actualcost_bal", BigDecimal.ZERO, "baseqty_in", new BigDecimal(in), "standardcost_in", BigDecimal.ZERO,
				"actualcost_in", BigDecimal.ZERO, "baseqty_out", BigDecimal.ZERO, "standardcost_out", BigDecimal.ZERO,
				"actualcost_out", BigDecimal.ZERO);
	}

	@Test
	void getNotZeroBalMaterialFindsOpeningBalancesAndThisPeriodsMoves() {
		// Material 1 has 5 left from period 202604, and material 2 took in 3 in the current period
		// 202605. Material 3 has nothing, so only 3 is absent from the result.
		balance(40L, 1L, 202604, "5.00", "0");
		balance(41L, 2L, 202605, "0.00", "3.00");
		balance(42L, 3L, 202604, "0.00", "0.00");
		assertEquals(new HashSet<>(Arrays.asList(1L, "100#2", "200#2")), CalBalanceValidator.getNotZeroBalMaterial(
				new HashSet<>(Arrays.asList(1L, 3L)), Collections.singletonMap(200L, Collections.singleton(2L))));
	}

	@Test
	void getNotZeroBalMaterialReadsTheOldBalanceTableForPrivateMaterials() {
		System.setProperty(OLD_BALANCE_SETTING, "false");
		balance(40L, 2L, 202604, "5.00", "0");
		// With the setting false, private material 2's cal_bal row is not counted, while material
		// 4's cal_balance row with period-end quantity 2 is.
		save("cal_balance", "id", 50L, "calorg", 100L, "owner", 200L, "costaccount", 10L, "material", 4L, "period", 202604,
				"endperiod", 999912, "periodendqty", 2, "periodendstandardcost", 0, "periodendactualcost", 0);
		assertEquals(new HashSet<>(Arrays.asList("100#4", "200#4")), CalBalanceValidator.getNotZeroBalMaterial(
				Collections.emptySet(), Collections.singletonMap(200L, new HashSet<>(Arrays.asList(2L, 4L)))));
	}

	@Test
	void getNotZeroBalMaterialOfNoMaterialIsEmpty() {
		assertTrue(CalBalanceValidator.getNotZeroBalMaterial(null, null).isEmpty());
	}
}
