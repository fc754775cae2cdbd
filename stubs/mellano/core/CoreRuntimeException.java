/* Stand-in for the vendor platform's runtime exception (mellano.core.CoreRuntimeException). */
package mellano.core;

import java.util.Locale;

import mellano.core.strings.LocalizableString;

public class CoreRuntimeException extends RuntimeException
{
	public CoreRuntimeException(String message)
	{
		super(message);
	}

	public CoreRuntimeException(Throwable cause)
	{
		super(cause);
	}

	/** The message is the localizable one in the default locale. */
	public CoreRuntimeException(LocalizableString message)
	{
		super(message.toString(Locale.getDefault()));
	}
}
