/*
 * Holds the NO_LEVEL constant; the static block builds a date and formatter it discards.
 */
package app.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LogConfig {
	public static final int NO_LEVEL = -1;

	static {
		new Date();
		new SimpleDateFormat("[yyyy-MM-dd hh:mm:ss.SSS]", Locale.getDefault());
	}
}
