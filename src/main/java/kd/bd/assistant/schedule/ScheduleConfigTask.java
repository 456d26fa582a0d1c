/*
 * Runs as a scheduled task that hands enabled records to ScheduleConfigHelper.doExecute, logging
 * its start and elapsed time.
 */
package kd.bd.assistant.schedule;

import java.util.Map;

import kd.bd.assistant.plugin.helper.ScheduleConfigHelper;
import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;

public class ScheduleConfigTask extends AbstractTask {

    /**
     * Log entries from this task appear under the helper's class name, not this task's.
     */
    private final static Log logger = LogFactory.getLog(ScheduleConfigHelper.class);

    @Override
    public void execute(RequestContext context, Map<String, Object> paramMap) throws KDException {
        long startTime = System.currentTimeMillis();
        logger.info("开始调度计划启动配置调度任务");
        try {
            // Only records whose enable field equals "1" reach the helper.
            QFilter qFilter = new QFilter("enable", "=", "1");
            ScheduleConfigHelper.doExecute(qFilter, Boolean.FALSE);
        } finally {
            // Being in finally, the elapsed time is logged even when doExecute throws; the
            // exception still goes on to the caller.
            logger.info("结束调度计划启动配置调度任务, 耗时: {}ms", (System.currentTimeMillis() - startTime));
        }
    }
}
