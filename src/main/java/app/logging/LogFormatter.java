/*
 * Formats each record as the current time, in FileLogger's shared timestamp pattern, followed
 * directly by the record message.
 */
package app.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Prefixes each log record with a timestamp
 */
public final class LogFormatter extends Formatter{
	@Override
	public String format(final LogRecord record) {
		FileLogger.now.setTime(System.currentTimeMillis());
		return FileLogger.timestampFormat.format(FileLogger.now) + record.getMessage();
	}
}
