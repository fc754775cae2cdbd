/* Stand-in for the JViews renderer (ilog.views): this stand-in is no licensed product, so it neither
 * checks nor keeps the product keys registered with it. */
package ilog.views;

public class IlvUtil
{
	public static void registerKey(String key)
	{
	}

	/** text as the value of a double-quoted HTML attribute. */
	public static String toHTMLAttribute(String text)
	{
		StringBuffer html = new StringBuffer();
		for (int i = 0; text != null && i < text.length(); i++)
		{
			char c = text.charAt(i);
			html.append(c == '"' ? "&quot;" : c == '&' ? "&amp;" : c == '<' ? "&lt;" : String.valueOf(c));
		}
		return html.toString();
	}
}
