/* Stand-in for the JViews renderer (ilog.views.chart.servlet): the link and the title of an image-map area. */
package ilog.views.chart.servlet;

public class IlvDefaultIMapAttributes implements IlvIMapAttributes
{
	private final String m_href;
	private final String m_title;

	public IlvDefaultIMapAttributes(String href, String title)
	{
		m_href = href;
		m_title = title;
	}

	public String getHref()
	{
		return m_href;
	}

	public String getTitle()
	{
		return m_title;
	}
}
