/* Stand-in for the JViews renderer (ilog.views.sdm): shows a diagram model through its engine's graphics,
 * in a view of a given size. */
package ilog.views.sdm;

import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.util.Vector;

public class IlvSDMView
{
	private static final int MARGIN = 10;

	private final IlvManager m_manager = new IlvManager();
	private final IlvSDMEngine m_engine = new IlvSDMEngine(this);
	private final Vector m_styleSheets = new Vector();
	private IlvSDMModel m_model;
	private IlvTransformer m_transformer = new IlvTransformer();
	private String m_name;
	private int m_width;
	private int m_height;

	public void setName(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	/** Sets the style sheet at index, or adds one after the last. */
	public void setStyleSheets(int index, String css)
	{
		if (index > m_styleSheets.size())
		{
			throw new IlvSDMException("No style sheet before index " + index);
		}
		if (index == m_styleSheets.size())
		{
			m_styleSheets.add(css);
		}
		else
		{
			m_styleSheets.set(index, css);
		}
	}

	public String[] getStyleSheets()
	{
		return (String[]) m_styleSheets.toArray(new String[m_styleSheets.size()]);
	}

	/** Shows model, laying out its graphics. */
	public void setModel(IlvSDMModel model)
	{
		m_model = model;
		m_engine.layout();
	}

	public IlvSDMModel getModel()
	{
		return m_model;
	}

	public IlvSDMEngine getSDMEngine()
	{
		return m_engine;
	}

	public IlvManager getManager()
	{
		return m_manager;
	}

	public void setSize(int width, int height)
	{
		m_width = width;
		m_height = height;
	}

	public int getWidth()
	{
		return m_width;
	}

	public int getHeight()
	{
		return m_height;
	}

	public IlvTransformer getTransformer()
	{
		return m_transformer;
	}

	public void setTransformer(IlvTransformer transformer)
	{
		m_transformer = transformer;
	}

	/** Centers the content in the view, made smaller to fit in it if needed. */
	public void fitTransformerToContent()
	{
		IlvRect box = m_manager.boundingBox(new IlvTransformer());
		if (box.width > 0 && box.height > 0)
		{
			double scale = Math.min(1, Math.min((m_width - 2.0 * MARGIN) / box.width, (m_height - 2.0 * MARGIN) / box.height));
			m_transformer = new IlvTransformer(scale, (m_width - box.width * scale) / 2 - box.x * scale,
				(m_height - box.height * scale) / 2 - box.y * scale);
		}
	}
}
