/* Stand-in for the vendor platform's log levels (mellano.core.logging.LogLevel): java.util.logging levels. */
package mellano.core.logging;

import java.util.logging.Level;

public class LogLevel extends Level
{
	public static final LogLevel INFO = new LogLevel("INFO", Level.INFO.intValue());
	public static final LogLevel WARNING = new LogLevel("WARNING", Level.WARNING.intValue());

	private LogLevel(String name, int value)
	{
		super(name, value);
	}
}
