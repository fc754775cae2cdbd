/* Stand-in for the JViews renderer (ilog.views): maps manager coordinates to view coordinates by
 * scaling and then moving. */
package ilog.views;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

public class IlvTransformer extends AffineTransform
{
	public IlvTransformer()
	{
	}

	public IlvTransformer(double scale, double dx, double dy)
	{
		super(scale, 0, 0, scale, dx, dy);
	}

	public IlvRect apply(IlvRect r)
	{
		Rectangle b = createTransformedShape(new Rectangle(r.x, r.y, r.width, r.height)).getBounds();
		return new IlvRect(b.x, b.y, b.width, b.height);
	}
}
