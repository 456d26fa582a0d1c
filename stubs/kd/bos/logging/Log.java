// Stand-in for the Kingdee Cosmic platform: the log.
package kd.bos.logging;

public interface Log {
	void info(String format, Object... args);
}
