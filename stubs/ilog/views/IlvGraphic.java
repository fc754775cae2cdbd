/* Stand-in for the JViews renderer (ilog.views): a drawn object with its bounds in manager coordinates. */
package ilog.views;

import java.awt.Graphics2D;

public abstract class IlvGraphic
{
	protected IlvRect m_bounds;
	protected boolean m_visible = true;

	public IlvRect boundingBox(IlvTransformer t)
	{
		return t.apply(m_bounds);
	}

	public boolean isVisible()
	{
		return m_visible;
	}

	/** Draws the graphic in manager coordinates. */
	public abstract void draw(Graphics2D g);
}
