/* Stand-in for the JViews renderer (ilog.views): the graphics of a view, drawn in their order. */
package ilog.views;

import ilog.views.sdm.IlvSDMView;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

public class IlvManager extends IlvGraphic
{
	private final Vector m_graphics = new Vector();

	public void addGraphic(IlvGraphic graphic)
	{
		m_graphics.add(graphic);
		m_bounds = m_bounds == null ? graphic.m_bounds : m_bounds.union(graphic.m_bounds);
	}

	public void removeAll()
	{
		m_graphics.clear();
		m_bounds = null;
	}

	/** The bounds of all graphics; an empty rectangle when there are none. */
	public IlvRect boundingBox(IlvTransformer t)
	{
		return m_bounds == null ? new IlvRect(0, 0, 0, 0) : t.apply(m_bounds);
	}

	/** The managers of this stand-in show their content: they are never collapsed. */
	public boolean isCollapsed()
	{
		return false;
	}

	/** The transformer the content is drawn with in the view. */
	public IlvTransformer getDrawingTransformer(IlvSDMView view)
	{
		return view.getTransformer();
	}

	public void draw(Graphics2D g)
	{
		for (int i = 0; i < m_graphics.size(); i++)
		{
			IlvGraphic graphic = (IlvGraphic) m_graphics.get(i);
			if (graphic.isVisible())
			{
				graphic.draw(g);
			}
		}
	}

	/**
	 * Draws the visible graphics within clip (view coordinates) through t.
	 * @param selectedOnly true draws the selected graphics only: nothing is selected on the server
	 */
	public void print(Graphics g, IlvRect clip, IlvSDMView view, IlvTransformer t, boolean selectedOnly)
	{
		if (!selectedOnly)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			g2.clipRect(clip.x, clip.y, clip.width, clip.height);
			g2.transform(t);
			draw(g2);
			g2.dispose();
		}
	}
}
