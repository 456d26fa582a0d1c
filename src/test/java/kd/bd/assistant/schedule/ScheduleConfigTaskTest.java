/*
 * Tests the schedule start over three disabled plans, 11 to 13, and four configurations. C2 is
 * disabled, and C3 points at plan 99, which does not exist.
 */
package kd.bd.assistant.schedule;

import static kd.bd.assistant.Example.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bd.assistant.plugin.helper.ScheduleConfigHelper;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ScheduleConfigTaskTest {
	@BeforeEach
	void fillStore() {
		ORM.clear();
		save("sch_schedule", "id", 11L, "enable", "0");
		save("sch_schedule", "id", 12L, "enable", "0");
		save("sch_schedule", "id", 13L, "enable", "0");
		save("bd_scheduleconfig", "id", 1L, "number", "C1", "enable", "1", "schedule", 11L);
		save("bd_scheduleconfig", "id", 2L, "number", "C2", "enable", "0", "schedule", 12L);
		save("bd_scheduleconfig", "id", 3L, "number", "C3", "enable", "1", "schedule", 99L);
		save("bd_scheduleconfig", "id", 4L, "number", "C4", "enable", "1", "schedule", 13L);
	}

	private static String enable(long scheduleId) {
		// loadSingle returns null for a missing id, so this is only called on plans that were
		// saved.
		return BusinessDataServiceHelper.loadSingle(scheduleId, "sch_schedule", "enable").getString("enable");
	}

	@Test
	void executeStartsThePlansOfEnabledConfigurations() {
		// C3's missing plan does not stop the run. The plans of enabled C1 and C4 become "1",
		// while C2's plan 12 stays "0".
		new ScheduleConfigTask().execute(RequestContext.get(), new HashMap<>());
		assertEquals("1", enable(11L));
		assertEquals("0", enable(12L));
		assertEquals("1", enable(13L));
	}

	@Test
	void doExecuteThrowsForAMissingPlanWhenAsked() {
		// Asked to throw, doExecute fails on C3 before the batch save, so C1's plan 11 is still
		// "0".
		KDException e = assertThrows(KDException.class, () -> ScheduleConfigHelper.doExecute(new QFilter("enable", "=", "1"), Boolean.TRUE));
		assertTrue(e.getMessage().contains("C3"));
		assertEquals("0", enable(11L));
	}
}
