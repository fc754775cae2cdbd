/* Stand-in for the JViews renderer (ilog.views.chart): a chart of data sets as bars, lines or a pie,
 * drawn into a JPEG image of the chart's size; it answers where each data point is drawn. */
package ilog.views.chart;

import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

public class IlvChart
{
	public static final int BAR = 1;
	public static final int LINE = 2;
	/** A pie of the first data set: its X values are not on a scale. */
	public static final int PIE = 3;

	private static final Color[] COLORS = { new Color(0x4F81BD), new Color(0xC0504D), new Color(0x9BBB59),
		new Color(0x8064A2), new Color(0x4BACC6), new Color(0xF79646) };
	private static final int LEFT = 50;
	private static final int RIGHT = 20;
	private static final int TOP = 30;
	private static final int BOTTOM = 60;

	private final String m_name;
	private final DataSource m_dataSource = new DataSource();
	private final XScale m_xScale = new XScale();
	private final Hashtable m_clientProperties = new Hashtable();
	private int m_type = BAR;
	private double m_yMin = Double.NaN;
	private double m_yMax = Double.NaN;
	private String m_title;
	private String m_yTitle;
	private int m_width = 400;
	private int m_height = 300;

	public IlvChart(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public int getType()
	{
		return m_type;
	}

	public void setType(int type)
	{
		m_type = type;
	}

	public DataSource getDataSource()
	{
		return m_dataSource;
	}

	public XScale getXScale()
	{
		return m_xScale;
	}

	/** Sets the Y range; NaN leaves an end to the data. */
	public void setYRange(double min, double max)
	{
		m_yMin = min;
		m_yMax = max;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public void setYTitle(String title)
	{
		m_yTitle = title;
	}

	public void setSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	public void putClientProperty(String key, Object value)
	{
		m_clientProperties.put(key, value);
	}

	public Object getClientProperty(String key)
	{
		return m_clientProperties.get(key);
	}

	public String formatXValue(double x)
	{
		return XScale.format(x);
	}

	/** @param axis the Y axis: 0, the only one */
	public String formatYValue(int axis, double y)
	{
		return XScale.format(y);
	}

	/** The ranges shown, { xMin, xMax, yMin, yMax }: of the scales where set, else of the data (Y with 0). */
	private double[] ranges()
	{
		double[] r = { Double.MAX_VALUE, -Double.MAX_VALUE, 0, 0 };
		IlvDataSet[] sets = m_dataSource.getDataSets();
		for (int s = 0; s < sets.length; s++)
		{
			IlvDataPoints points = sets[s].getData();
			for (int i = 0; i < points.size(); i++)
			{
				r[0] = Math.min(r[0], points.getX(i));
				r[1] = Math.max(r[1], points.getX(i));
				r[2] = Math.min(r[2], points.getY(i));
				r[3] = Math.max(r[3], points.getY(i));
			}
		}
		double[] set = { m_xScale.getMin(), m_xScale.getMax(), m_yMin, m_yMax };
		boolean noData = r[0] > r[1];
		for (int i = 0; i < 4; i++)
		{
			r[i] = !Double.isNaN(set[i]) ? set[i] : noData ? 0 : r[i];
		}
		r[3] = Math.max(r[3], r[2] + 1);
		return r;
	}

	private int yPixel(double[] r, double y)
	{
		return m_height - BOTTOM - (int) ((y - r[2]) / (r[3] - r[2]) * (m_height - TOP - BOTTOM));
	}

	/**
	 * Where the i-th point of a data set is drawn, in image coordinates: a bar, a small square on a line
	 * or a pie slice; null when it is not drawn.
	 */
	public Shape getItemShape(IlvDataSet set, int i)
	{
		int s = m_dataSource.indexOf(set);
		IlvDataPoints points = set.getData();
		int width = m_width - LEFT - RIGHT;
		int height = m_height - TOP - BOTTOM;
		if (m_type == PIE)
		{
			return s == 0 ? slice(points, i, LEFT + width / 2, TOP + height / 2, Math.min(width, height) / 2) : null;
		}
		double[] r = ranges();
		double slot = width / (r[1] - r[0] + 1);
		double x = LEFT + (points.getX(i) - r[0]) * slot;
		int y = yPixel(r, points.getY(i));
		if (m_type == LINE)
		{
			return new Rectangle((int) (x + slot / 2) - 3, y - 3, 7, 7);
		}
		int base = yPixel(r, Math.max(r[2], Math.min(0, r[3])));
		double barWidth = slot * 0.8 / m_dataSource.getDataSets().length;
		return new Rectangle((int) (x + slot * 0.1 + s * barWidth), Math.min(y, base), Math.max(1, (int) barWidth),
			Math.abs(y - base));
	}

	private static Polygon slice(IlvDataPoints points, int i, int cx, int cy, int radius)
	{
		double total = 0;
		double start = 0;
		for (int j = 0; j < points.size(); j++)
		{
			total += Math.abs(points.getY(j));
			start += j < i ? Math.abs(points.getY(j)) : 0;
		}
		if (total == 0)
		{
			return null;
		}
		double from = start / total * 2 * Math.PI;
		double to = (start + Math.abs(points.getY(i))) / total * 2 * Math.PI;
		int steps = (int) Math.ceil((to - from) / 0.1);
		Polygon slice = new Polygon();
		slice.addPoint(cx, cy);
		for (int k = 0; k <= steps; k++)
		{
			double a = from + (to - from) * k / steps;
			slice.addPoint(cx + (int) Math.round(radius * Math.cos(a)), cy - (int) Math.round(radius * Math.sin(a)));
		}
		return slice;
	}

	/** Draws the chart, its title, axes and legend, and writes it as a JPEG image. */
	public void toJPEG(OutputStream out) throws IOException
	{
		BufferedImage image = new BufferedImage(m_width, m_height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0, 0, m_width, m_height);
		g.setColor(Color.black);
		drawText(g, m_title, m_width / 2, 18, 1);
		double[] r = ranges();
		if (m_type != PIE)
		{
			drawAxes(g, r);
		}
		IlvDataSet[] sets = m_dataSource.getDataSets();
		int legendX = LEFT;
		for (int s = 0; s < sets.length; s++)
		{
			IlvDataPoints points = sets[s].getData();
			Color color = COLORS[s % COLORS.length];
			if (sets[s].getProperty("color") != null)
			{
				color = Color.decode(sets[s].getProperty("color"));
			}
			Rectangle last = null;
			for (int i = 0; i < points.size(); i++)
			{
				Shape shape = getItemShape(sets[s], i);
				if (shape != null)
				{
					g.setColor(m_type == PIE ? COLORS[i % COLORS.length] : color);
					g.fill(shape);
					Rectangle b = shape.getBounds();
					if (m_type == LINE && last != null)
					{
						g.drawLine((int) last.getCenterX(), (int) last.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
					}
					last = b;
					if (m_type == PIE)
					{
						legendX = drawLegend(g, legendX, g.getColor(), m_xScale.computeLabel(points.getX(i)));
					}
				}
			}
			if (m_type != PIE)
			{
				legendX = drawLegend(g, legendX, color, sets[s].getName());
			}
		}
		g.dispose();
		ImageIO.write(image, "jpg", out);
	}

	private void drawAxes(Graphics2D g, double[] r)
	{
		int bottom = m_height - BOTTOM;
		g.drawLine(LEFT, TOP, LEFT, bottom);
		g.drawLine(LEFT, bottom, m_width - RIGHT, bottom);
		for (int i = 0; i <= 4; i++)
		{
			double y = r[2] + (r[3] - r[2]) * i / 4;
			g.drawLine(LEFT - 3, yPixel(r, y), LEFT, yPixel(r, y));
			drawText(g, formatYValue(0, y), LEFT - 5, yPixel(r, y) + 4, 2);
		}
		double slot = (m_width - LEFT - RIGHT) / (r[1] - r[0] + 1);
		for (double x = Math.ceil(r[0]); x <= r[1] && slot >= 10; x++)
		{
			drawText(g, m_xScale.computeLabel(x), LEFT + (int) ((x - r[0] + 0.5) * slot), bottom + 15, 1);
		}
		drawText(g, m_xScale.getTitle(), (LEFT + m_width - RIGHT) / 2, bottom + 32, 1);
		drawText(g, m_yTitle, 5, TOP - 8, 0);
	}

	/** Draws a legend entry at x on the bottom line; returns where the next one goes. */
	private int drawLegend(Graphics2D g, int x, Color color, String text)
	{
		g.setColor(color);
		g.fillRect(x, m_height - 20, 10, 10);
		g.setColor(Color.black);
		drawText(g, text, x + 14, m_height - 11, 0);
		return x + 30 + (text == null ? 0 : g.getFontMetrics().stringWidth(text));
	}

	/** Draws text at x left-aligned (align 0), centered (1) or right-aligned (2). */
	private static void drawText(Graphics2D g, String text, int x, int y, int align)
	{
		if (text != null)
		{
			g.drawString(text, x - g.getFontMetrics().stringWidth(text) * align / 2, y);
		}
	}
}
