// Stand-in for the Kingdee Cosmic platform: the base of a scheduled task, which the scheduler calls.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {
	public abstract void execute(RequestContext context, Map<String, Object> paramMap) throws KDException;
}
