package app.logging;

import android.app.Application;
import android.os.Process;
import android.util.Log;

import app.core.AppContext;
import n8.a_2;
import debug.EventTracer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes log messages to rotating files in the app's external files directory
 */
public final class FileLogger extends a_2.c_2 {
	/**
	 * Static and shared by all instances; logger stays null until a FileHandler opens, which log()
	 * checks.
	 */
	public static Logger logger;
	public static FileHandler fileHandler;
	public final int minLevel;
	public final static Date now = new Date();
	public final static SimpleDateFormat timestampFormat = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss.SSS]", Locale.getDefault());
	public static String logFileName;
	/**
	 * Constructs a new {@link FileLogger} that stores its files in the external files directory of the app and
	 * takes the minimum log message level, from {@link Log#VERBOSE} to {@link Log#ASSERT}, from the app context
	 * 
	 * @param appContext App Context
	 */
	public FileLogger(final Application appContext) {
		final File externalFilesDir = appContext.getExternalFilesDir(null);
		final String filesDir = externalFilesDir == null ? null : externalFilesDir.getAbsolutePath();
		// AppContext.config must be set before construction, since its logLevel is read next.
		EventTracer.checkNotNull(AppContext.config);
		minLevel = AppContext.config.defaultLogLevel;
		{
			// FileHandler replaces %g with the generation number; with a count of 2 the files end
			// in -0 and -1.
			logFileName = "Easycanvas-%g.log.txt";
			try {
				if (filesDir == null) throw new IOException("external files directory unavailable");
				final int SIZE_1MB = 1024 * 1024;
				// Each file is capped at 10 MB (10 * 1024 * 1024 bytes), and existing files are
				// appended to.
				fileHandler = new FileHandler(filesDir + File.separator + logFileName, 10 * SIZE_1MB, 2, true);
				fileHandler.setFormatter(new LogFormatter());
				logger = Logger.getLogger(FileLogger.class.getName());
				logger.addHandler(fileHandler);
				// Each android.util.Log level maps to one java.util.logging level, e.g. Log.WARN
				// to INFO; unknown values, NO_LEVEL included, get FINEST.
				switch(minLevel){
					case Log.DEBUG:
						logger.setLevel(Level.FINE);
						break;
					case Log.ERROR:
						logger.setLevel(Level.WARNING);
						break;
					case Log.INFO:
						logger.setLevel(Level.CONFIG);
						break;
					case Log.VERBOSE:
						logger.setLevel(Level.FINER);
						break;
					case Log.WARN:
						logger.setLevel(Level.INFO);
						break;
					case Log.ASSERT:
						logger.setLevel(Level.SEVERE);
						break;
					default:
						logger.setLevel(Level.FINEST);
						break;
				}
				// Keeps records out of the root logger's handlers, so they go only to the file.
				logger.setUseParentHandlers(false);
			} catch (final IOException e) {
				// If the handler cannot be opened and logger was never set, log() writes nothing.
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean isLoggable(final int level) {
		// Filters by android.util.Log level, e.g. with minLevel Log.WARN (5) a Log.DEBUG (3)
		// message is dropped.
		return level >= minLevel;
	}

	@Override
	public void log(final int level, final String message) {
		if(logger != null){
			final String levelString;
			switch (level) {
				case Log.VERBOSE:
					levelString = "VERBOSE";
					break;
				case Log.DEBUG:
					levelString = "DEBUG";
					break;
				case Log.INFO:
					levelString = "INFO";
					break;
				case Log.WARN:
					levelString = "WARN";
					break;
				case Log.ERROR:
					levelString = "ERROR";
					break;
				case Log.ASSERT:
					levelString = "ASSERT";
					break;
				default:
					levelString = "UNKNOWN";
					break;
			}
			// Logging at the logger's own level means the record always passes its level check;
			// the line reads "[GENERAL:WARN][pid:tid] message".
			logger.log(logger.getLevel(), String.format("[GENERAL:%s][%d:%d] %s\n", levelString, Process.myPid(), Process.myTid(), message));
		}
	}
}
