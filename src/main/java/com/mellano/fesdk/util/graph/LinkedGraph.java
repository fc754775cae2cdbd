package com.mellano.fesdk.util.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A graph of nodes and the links between them. It is laid out in rows, each node one row below the
 * lowest node that links to it, and drawn as SVG through Batik: one group per link (a line) and one per
 * node (a box with its name, or the node image above its name) whose attributes are the node's id and
 * properties, its type property as its class.
 */
public class LinkedGraph
{
	private static final String XLINK = "http://www.w3.org/1999/xlink";
	private static final int GAP = 40;
	private static final int LABEL_HEIGHT = 16;

	private final Vector m_nodes = new Vector();
	private final Hashtable m_nodesById = new Hashtable();
	private final Vector m_links = new Vector(); // String[] { fromId, toId, id, name }
	private String m_imagePath;
	private int m_imageWidth;
	private int m_imageHeight;
	private float m_scaleX = 1;
	private float m_scaleY = 1;
	private int m_translateX;
	private int m_translateY;

	public graphnode addNode(String id, String name)
	{
		graphnode node = new graphnode(id, name != null ? name : id);
		m_nodes.add(node);
		m_nodesById.put(id, node);
		return node;
	}

	public void addLink(String fromId, String toId, String id, String name)
	{
		m_links.add(new String[] { fromId, toId, id, name });
	}

	/** Puts every node in the row below the nodes linking to it; the rows of a cycle stop at the node count. */
	public void doLayout()
	{
		int count = m_nodes.size();
		for (int i = 0; i < count; i++)
		{
			((graphnode) m_nodes.get(i)).m_level = 0;
		}
		boolean changed = true;
		for (int round = 0; changed && round < count; round++)
		{
			changed = false;
			for (int i = 0; i < m_links.size(); i++)
			{
				graphnode from = node(i, 0);
				graphnode to = node(i, 1);
				if (from != null && to != null && to.m_level <= from.m_level && from.m_level + 1 < count)
				{
					to.m_level = from.m_level + 1;
					changed = true;
				}
			}
		}
		int[] rowSizes = new int[count]; // the levels are below count
		for (int i = 0; i < count; i++)
		{
			graphnode node = (graphnode) m_nodes.get(i);
			node.m_column = rowSizes[node.m_level]++;
		}
	}

	/** The end (0 from, 1 to) of the i-th link, null when the graph has no such node. */
	private graphnode node(int link, int end)
	{
		String id = ((String[]) m_links.get(link))[end];
		return id == null ? null : (graphnode) m_nodesById.get(id);
	}

	/**
	 * Draws every node as the image at path (of the given size, 32 where not given) instead of a box.
	 * A null or empty path keeps the boxes.
	 */
	public void addImageDefs(String path, String height, String width)
	{
		m_imagePath = path != null && path.trim().length() > 0 ? path : null;
		m_imageHeight = height != null && height.trim().length() > 0 ? Integer.parseInt(height.trim()) : 32;
		m_imageWidth = width != null && width.trim().length() > 0 ? Integer.parseInt(width.trim()) : 32;
	}

	public void setTransformScale(float x, float y)
	{
		m_scaleX = x;
		m_scaleY = y;
	}

	public void setTransformTranslate(int x, int y)
	{
		m_translateX = x;
		m_translateY = y;
	}

	/**
	 * Draws the laid-out graph into the document of g, as the content of its root element, on a canvas of
	 * the given size, with lines lineWidth wide.
	 */
	public void drawGraph(SVGGraphics2D g, int lineWidth, int height, int width)
	{
		Document doc = g.getDOMFactory();
		Element root = doc.getDocumentElement();
		g.setSVGCanvasSize(new Dimension(width, height));
		g.translate(m_translateX, m_translateY);
		g.scale(m_scaleX, m_scaleY);
		g.setStroke(new BasicStroke(lineWidth));
		FontMetrics fm = g.getFontMetrics();
		int cellWidth = m_imagePath != null ? m_imageWidth : 0;
		for (int i = 0; m_imagePath == null && i < m_nodes.size(); i++)
		{
			cellWidth = Math.max(cellWidth, boxWidth(fm, (graphnode) m_nodes.get(i)));
		}
		int cellHeight = m_imagePath != null ? m_imageHeight + LABEL_HEIGHT : 30;
		for (int i = 0; i < m_links.size(); i++)
		{
			graphnode from = node(i, 0);
			graphnode to = node(i, 1);
			if (from != null && to != null)
			{
				Rectangle a = bounds(fm, from, cellWidth, cellHeight);
				Rectangle b = bounds(fm, to, cellWidth, cellHeight);
				g.setColor(Color.darkGray);
				g.drawLine((int) a.getCenterX(), (int) a.getCenterY(), (int) b.getCenterX(), (int) b.getCenterY());
				String[] link = (String[]) m_links.get(i);
				Element group = g.getTopLevelGroup();
				group.setAttributeNS(null, "class", "link");
				setAttribute(group, "id", link[2]);
				setAttribute(group, "name", link[3]);
				root.appendChild(group);
			}
		}
		for (int i = 0; i < m_nodes.size(); i++)
		{
			graphnode node = (graphnode) m_nodes.get(i);
			Rectangle r = bounds(fm, node, cellWidth, cellHeight);
			int textWidth = fm.stringWidth(node.m_name);
			Element image = null;
			if (m_imagePath != null)
			{
				image = doc.createElementNS(root.getNamespaceURI(), "image");
				setAttribute(image, "x", String.valueOf(r.x));
				setAttribute(image, "y", String.valueOf(r.y));
				setAttribute(image, "width", String.valueOf(m_imageWidth));
				setAttribute(image, "height", String.valueOf(m_imageHeight));
				image.setAttributeNS(XLINK, "xlink:href", m_imagePath);
				AffineTransform t = g.getTransform();
				setAttribute(image, "transform", "matrix(" + t.getScaleX() + " " + t.getShearY() + " " + t.getShearX() + " "
					+ t.getScaleY() + " " + t.getTranslateX() + " " + t.getTranslateY() + ")");
				g.setColor(Color.black);
				g.drawString(node.m_name, (int) r.getCenterX() - textWidth / 2, r.y + r.height - 4);
			}
			else
			{
				g.setColor(new Color(0xDD, 0xE8, 0xF4));
				g.fillRoundRect(r.x, r.y, r.width, r.height, 10, 10);
				g.setColor(Color.black);
				g.drawRoundRect(r.x, r.y, r.width, r.height, 10, 10);
				g.drawString(node.m_name, (int) r.getCenterX() - textWidth / 2, (int) r.getCenterY() + (fm.getAscent() - fm.getDescent()) / 2);
			}
			Element group = g.getTopLevelGroup();
			if (image != null)
			{
				group.insertBefore(image, group.getFirstChild());
			}
			setAttribute(group, "id", node.m_id);
			for (Iterator props = node.m_props.entrySet().iterator(); props.hasNext();)
			{
				Map.Entry prop = (Map.Entry) props.next();
				setAttribute(group, "type".equals(prop.getKey()) ? "class" : (String) prop.getKey(), (String) prop.getValue());
			}
			root.appendChild(group);
		}
		g.getRoot(root);
	}

	private static int boxWidth(FontMetrics fm, graphnode node)
	{
		return Math.max(60, fm.stringWidth(node.m_name) + 20);
	}

	/** The place of a laid-out node: a cell of its row and column, with a box as wide as its name. */
	private Rectangle bounds(FontMetrics fm, graphnode node, int cellWidth, int cellHeight)
	{
		int width = m_imagePath != null ? m_imageWidth : boxWidth(fm, node);
		int x = node.m_column * (cellWidth + GAP) + (cellWidth - width) / 2;
		return new Rectangle(x, node.m_level * (cellHeight + GAP), width, cellHeight);
	}

	private static void setAttribute(Element e, String name, String value)
	{
		if (value != null)
		{
			e.setAttributeNS(null, name, value);
		}
	}
}
