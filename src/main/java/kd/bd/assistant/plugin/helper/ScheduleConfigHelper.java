/*
 * Enables the schedule plans that matching start configurations point to. doExecute reads each
 * configuration's number and schedule id, loads the referenced plan's enable field and sets it to
 * "1". It gathers those plans and saves them all in one batch update after the loop. A
 * configuration whose plan cannot be loaded either raises a KDException or is logged and skipped.
 */
package kd.bd.assistant.plugin.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 调度计划启动配置
 */
public class ScheduleConfigHelper {
	public static final String ENTITY_CONFIG = "bd_scheduleconfig";

	public static final String ENTITY_SCHEDULE = "sch_schedule";

	public static final String APPNUMBER = "bd-assistant-business";

	private static final Log logger = LogFactory.getLog(ScheduleConfigHelper.class);

	/**
	 * 启动满足条件的启动配置所指的调度计划
	 *
	 * @param qFilter 启动配置的过滤条件
	 * @param isThrowException 调度计划不存在时是否抛出异常
	 */
	public static void doExecute(QFilter qFilter, Boolean isThrowException) {
		List<DynamicObject> schedules = new ArrayList<>(16);
		for (DynamicObject config : QueryServiceHelper.query(ENTITY_CONFIG, "number,enable,schedule", new QFilter[] {qFilter})) {
			DynamicObject schedule = BusinessDataServiceHelper.loadSingle(config.getLong("schedule"), ENTITY_SCHEDULE, "enable");
			if (schedule == null) {
				String msg = String.format(ResManager.loadKDString("启动配置“%s”的调度计划不存在。", "ScheduleConfigHelper_01", APPNUMBER),
						config.getString("number"));
				// Only Boolean.TRUE throws, while false or null log and skip. A throw saves
				// nothing, not even plans already gathered, because the update runs after the
				// loop.
				if (Boolean.TRUE.equals(isThrowException)) {
					throw new KDException(msg);
				}
				logger.info(msg);
				continue;
			}
			schedule.set("enable", "1");
			schedules.add(schedule);
		}
		SaveServiceHelper.update(schedules.toArray(new DynamicObject[schedules.size()]));
	}
}
