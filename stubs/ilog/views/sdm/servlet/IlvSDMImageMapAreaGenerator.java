/* Stand-in for the JViews renderer (ilog.views.sdm.servlet): the HTML image-map area of each node a
 * view shows. */
package ilog.views.sdm.servlet;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMView;

public class IlvSDMImageMapAreaGenerator
{
	/** The shape of a rectangular area (0 is a circle, 2 a polygon). */
	public static final int RECTANGLE = 1;

	/** Areas are made for the nodes that lie, through t, within the view. */
	public boolean shouldGenerate(IlvSDMView view, IlvGraphic graphic, IlvTransformer t)
	{
		IlvSDMEngine engine = view.getSDMEngine();
		IlvRect r = graphic.boundingBox(t);
		return !engine.getModel().isLink(engine.getObject(graphic)) && r.x < view.getWidth() && r.y < view.getHeight()
			&& r.x + r.width > 0 && r.y + r.height > 0;
	}

	/** Nodes are boxes. */
	public int getShape(IlvSDMView view, IlvGraphic graphic, IlvTransformer t)
	{
		return RECTANGLE;
	}

	public String generateCOORDS(IlvSDMView view, IlvGraphic graphic, IlvRect box, IlvTransformer t)
	{
		return box.x + "," + box.y + "," + (box.x + box.width) + "," + (box.y + box.height);
	}

	/** The node's href property, else a link to its id. */
	public String generateHREF(IlvSDMView view, IlvGraphic graphic)
	{
		IlvSDMEngine engine = view.getSDMEngine();
		Object node = engine.getObject(graphic);
		String href = engine.getModel().getObjectProperty(node, "href");
		return IlvUtil.toHTMLAttribute(href != null ? href : "#" + engine.getModel().getID(node));
	}

	public String generateALT(IlvSDMView view, IlvGraphic graphic)
	{
		IlvSDMEngine engine = view.getSDMEngine();
		return IlvUtil.toHTMLAttribute(engine.getLabel(engine.getObject(graphic)));
	}
}
