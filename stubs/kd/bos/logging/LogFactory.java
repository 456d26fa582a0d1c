// Stand-in for the Kingdee Cosmic platform: logs handed on to SLF4J.
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public class LogFactory {
	public static Log getLog(Class<?> type) {
		return LoggerFactory.getLogger(type)::info;
	}
}
