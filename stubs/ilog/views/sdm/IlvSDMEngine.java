/* Stand-in for the JViews renderer (ilog.views.sdm): makes the graphics of a view's model: the nodes in
 * a grid, as boxes showing their label, and the links as lines between them. */
package ilog.views.sdm;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class IlvSDMEngine
{
	private static final int GAP = 40;
	private static final int NODE_HEIGHT = 30;
	private static final Color NODE_COLOR = new Color(0xDD, 0xE8, 0xF4);

	private final IlvSDMView m_view;
	private final HashMap m_graphics = new HashMap(); // model object -> its graphic
	private final Vector m_order = new Vector(); // the graphics: links, then nodes

	/** A node (a box) or a link (a line between the centers of its nodes). */
	private static class SDMGraphic extends IlvGraphic
	{
		final Object m_object;
		final String m_label;
		final SDMGraphic m_from;
		final SDMGraphic m_to;

		SDMGraphic(Object obj, String label, IlvRect bounds, SDMGraphic from, SDMGraphic to, boolean visible)
		{
			m_object = obj;
			m_label = label;
			m_bounds = bounds;
			m_from = from;
			m_to = to;
			m_visible = visible;
		}

		int centerX()
		{
			return m_bounds.x + m_bounds.width / 2;
		}

		int centerY()
		{
			return m_bounds.y + m_bounds.height / 2;
		}

		public void draw(Graphics2D g)
		{
			IlvRect r = m_bounds;
			if (m_from != null)
			{
				g.setColor(Color.darkGray);
				g.drawLine(m_from.centerX(), m_from.centerY(), m_to.centerX(), m_to.centerY());
				return;
			}
			g.setColor(NODE_COLOR);
			g.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			g.setColor(Color.black);
			g.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
			FontMetrics fm = g.getFontMetrics();
			g.drawString(m_label, centerX() - fm.stringWidth(m_label) / 2, centerY() + (fm.getAscent() - fm.getDescent()) / 2);
		}
	}

	IlvSDMEngine(IlvSDMView view)
	{
		m_view = view;
	}

	public IlvSDMModel getModel()
	{
		return m_view.getModel();
	}

	/**
	 * The graphic of a model object, null for one that is not shown (a link missing an end).
	 * @param create unused: the graphics are made when the view gets its model
	 */
	public IlvGraphic getGraphic(Object obj, boolean create)
	{
		return (IlvGraphic) m_graphics.get(obj);
	}

	/** The model object a graphic of this engine shows. */
	public Object getObject(IlvGraphic graphic)
	{
		return ((SDMGraphic) graphic).m_object;
	}

	/** The text shown for a model object: its label property, else its id, else its type. */
	public String getLabel(Object obj)
	{
		IlvSDMModel model = getModel();
		String label = model.getObjectProperty(obj, "label");
		label = label != null ? label : model.getID(obj) != null ? model.getID(obj) : model.getObjectProperty(obj, "type");
		return label != null ? label : "";
	}

	/** Makes the graphics of the model, children placed like top-level objects, into the view's manager. */
	void layout()
	{
		IlvManager manager = m_view.getManager();
		manager.removeAll();
		m_graphics.clear();
		m_order.clear();
		Vector nodes = new Vector();
		Vector links = new Vector();
		collect(getModel().getObjects(), nodes, links);
		int columns = (int) Math.ceil(Math.sqrt(nodes.size()));
		int cellWidth = 0;
		for (int i = 0; i < nodes.size(); i++)
		{
			cellWidth = Math.max(cellWidth, labelWidth(getLabel(nodes.get(i))));
		}
		for (int i = 0; i < nodes.size(); i++)
		{
			Object node = nodes.get(i);
			String label = getLabel(node);
			IlvRect bounds = new IlvRect(i % columns * (cellWidth + GAP), i / columns * (NODE_HEIGHT + GAP),
				labelWidth(label), NODE_HEIGHT);
			m_graphics.put(node, new SDMGraphic(node, label, bounds, null, null, isShown(node)));
		}
		for (int i = 0; i < links.size(); i++)
		{
			Object link = links.get(i);
			SDMGraphic from = (SDMGraphic) m_graphics.get(getModel().getFrom(link));
			SDMGraphic to = (SDMGraphic) m_graphics.get(getModel().getTo(link));
			if (from != null && to != null)
			{
				IlvRect bounds = new IlvRect(Math.min(from.centerX(), to.centerX()), Math.min(from.centerY(), to.centerY()),
					Math.abs(from.centerX() - to.centerX()), Math.abs(from.centerY() - to.centerY()));
				SDMGraphic graphic = new SDMGraphic(link, getLabel(link), bounds, from, to, isShown(link));
				m_graphics.put(link, graphic);
				m_order.add(graphic);
			}
		}
		for (int i = 0; i < nodes.size(); i++)
		{
			m_order.add(m_graphics.get(nodes.get(i)));
		}
		for (int i = 0; i < m_order.size(); i++)
		{
			manager.addGraphic((IlvGraphic) m_order.get(i));
		}
	}

	private void collect(Enumeration objects, Vector nodes, Vector links)
	{
		while (objects.hasMoreElements())
		{
			Object obj = objects.nextElement();
			(getModel().isLink(obj) ? links : nodes).add(obj);
			Enumeration children = getModel().getChildren(obj);
			if (children != null)
			{
				collect(children, nodes, links);
			}
		}
	}

	private boolean isShown(Object obj)
	{
		return !"false".equals(getModel().getObjectProperty(obj, "visible"));
	}

	private static int labelWidth(String label)
	{
		return Math.max(60, 7 * label.length() + 20);
	}

	/** Writes the laid-out diagram: its nodes with their bounds and its links with their ends. */
	public void writeXML(PrintStream out) throws IOException
	{
		Element diagram = new Element("diagram");
		setAttribute(diagram, "name", m_view.getName());
		for (int i = 0; i < m_order.size(); i++)
		{
			SDMGraphic graphic = (SDMGraphic) m_order.get(i);
			Element e = new Element(graphic.m_from == null ? "node" : "link");
			setAttribute(e, "id", getModel().getID(graphic.m_object));
			setAttribute(e, "label", graphic.m_label);
			if (graphic.m_from == null)
			{
				IlvRect r = graphic.boundingBox(new IlvTransformer());
				setAttribute(e, "bounds", r.x + "," + r.y + "," + r.width + "," + r.height);
			}
			else
			{
				setAttribute(e, "from", getModel().getID(graphic.m_from.m_object));
				setAttribute(e, "to", getModel().getID(graphic.m_to.m_object));
			}
			diagram.addContent(e);
		}
		new XMLOutputter(Format.getPrettyFormat()).output(new Document(diagram), out);
	}

	private static void setAttribute(Element e, String name, String value)
	{
		if (value != null)
		{
			e.setAttribute(name, value);
		}
	}
}
