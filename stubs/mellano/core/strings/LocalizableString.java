/* Stand-in for the vendor platform's localizable strings (mellano.core.strings.LocalizableString):
 * a message whose text is looked up in the reader's locale. */
package mellano.core.strings;

import java.util.Locale;

public abstract class LocalizableString
{
	public abstract String toString(Locale locale);

	public String toString()
	{
		return toString(Locale.getDefault());
	}
}
