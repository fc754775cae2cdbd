/* Stand-in for the vendor platform's localizable strings (mellano.core.strings.CoreLocalizableString):
 * a message key of a resource bundle, formatted with its arguments by java.text.MessageFormat. */
package mellano.core.strings;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CoreLocalizableString extends LocalizableString
{
	private final String m_bundle;
	private final String m_key;
	private final Object[] m_args;

	public CoreLocalizableString(String bundle, String key, Object[] args)
	{
		m_bundle = bundle;
		m_key = key;
		m_args = args;
	}

	public String toString(Locale locale)
	{
		try
		{
			String pattern = ResourceBundle.getBundle(m_bundle, locale).getString(m_key);
			return new MessageFormat(pattern, locale).format(m_args);
		}
		catch (MissingResourceException e)
		{
			// no text for the key: the key and its arguments
			StringBuffer text = new StringBuffer(m_key);
			for (int i = 0; i < m_args.length; i++)
			{
				text.append(i == 0 ? ": " : ", ").append(m_args[i]);
			}
			return text.toString();
		}
	}
}
