/* Stand-in for the vendor platform's logger (mellano.core.logging.Logger): writes through java.util.logging,
 * naming the logger (the caller's class) as the source. */
package mellano.core.logging;

import java.util.Locale;

import mellano.core.strings.LocalizableString;

public class Logger
{
	private final java.util.logging.Logger m_logger;

	private Logger(java.util.logging.Logger logger)
	{
		m_logger = logger;
	}

	public static Logger getLogger(String name)
	{
		return new Logger(java.util.logging.Logger.getLogger(name));
	}

	public boolean isLoggable(LogLevel level)
	{
		return m_logger.isLoggable(level);
	}

	public void log(LogLevel level, String message)
	{
		m_logger.logp(level, m_logger.getName(), null, message);
	}

	public void log(LogLevel level, String message, Throwable thrown)
	{
		m_logger.logp(level, m_logger.getName(), null, message, thrown);
	}

	/** Logs the message in the default locale. */
	public void log(LogLevel level, LocalizableString message)
	{
		if (isLoggable(level))
		{
			log(level, message.toString(Locale.getDefault()));
		}
	}
}
