/* Stand-in for the JViews renderer (ilog.views.chart.servlet): what the image-map area of a data point links to and shows. */
package ilog.views.chart.servlet;

public interface IlvIMapAttributes
{
	String getHref();

	String getTitle();
}
