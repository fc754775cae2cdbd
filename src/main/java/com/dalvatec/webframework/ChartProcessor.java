/*
 * Builds a chart from an XML element that describes data sources, series sets and per-chart
 * settings, fills it with values held in a LoadBean, and renders it as a JPEG with a matching HTML
 * image map. processBE parses the child elements into three hashtables, and bindData then reads
 * them in a fixed order. First each ChartInfo may record whether its data source is shown; then
 * visible series are bound; then one chart data source is created per shown source and its
 * settings are applied. generateMapAreaTags renders the first chart into an internal byte buffer,
 * which outputImage later copies out, so the map call must come first.
 */
package com.dalvatec.webframework;

import com.dalvatec.chartcontrol.ChartComp;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataPoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.servlet.IlvDefaultIMapAttributes;
import ilog.views.chart.servlet.IlvDefaultIMapDefinition;
import ilog.views.chart.servlet.IlvIMapAttributes;
import ilog.views.chart.servlet.IlvImageMapBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * ChartProcessor is to create the Chart section from the BE, and binds the
 * data.
 */
public class ChartProcessor {

	/**
	 * Wrapper that holds every chart built by bindData; index 0 is the chart that setSize,
	 * generateMapAreaTags and getFirstChartDataSourceName act on.
	 */
	private ChartComp m_chart;// Chart Applet Wrapper

	/**
	 * Taken from the htmlId attribute of the HtmlInfo element and used as the suffix of the
	 * generated map id; set back to null by reset.
	 */
	private String m_strHtmlId;// HTML ID

	/**
	 * Keyed by data source name; a later DataSource element with the same name replaces the
	 * earlier one.
	 */
	private Hashtable m_hshTblDataSource = null;// A table of DataSourceInfo

	/**
	 * Keyed by series set name; bindData looks series up here by the names each DataSource lists,
	 * and that lookup is case-sensitive.
	 */
	private Hashtable m_hshTblSeriesSet = null;// A table of SeriesSetInfo

	/**
	 * Keyed by the data source name of each ChartInfo; Hashtable rejects null keys, so every
	 * ChartInfo element needs a DataSourceInfo child with a name.
	 */
	private Hashtable m_hshTblChartInfo = null;// ChartInfo for each chart

	/**
	 * Holds the JPEG bytes of the last generateMapAreaTags call; it is cleared by reset and at the
	 * start of each rendering.
	 */
	private ByteArrayOutputStream os = new ByteArrayOutputStream();

	/**
	 * Default Constructor
	 */
	public ChartProcessor() {
		m_chart = new ChartComp(null);
		m_hshTblDataSource = new Hashtable();
		m_hshTblSeriesSet = new Hashtable();
		m_hshTblChartInfo = new Hashtable();
	}

	/**
	 * Copies whatever is in the JPEG buffer to the caller's stream, which is nothing if no
	 * rendering happened since the last reset; an IOException is swallowed, so the caller cannot
	 * tell that a write failed.
	 */
	public void outputImage(OutputStream out) {
		try {
			os.writeTo(out);
		} catch (IOException ioe) {
		}
	}

	/**
	 * Only the chart at index 0 is resized; when the wrapper holds no chart the call does nothing.
	 */
	public void setSize(int width, int height) {
		IlvChart chart = (IlvChart) m_chart.getChart(0);
		if (chart != null)
			chart.setSize(width, height);
	}

	/**
	 * Returns null when there is no first chart; setChartType and setChartDim pass this name
	 * straight on, null included.
	 */
	public String getFirstChartDataSourceName() {
		IlvChart chart = (IlvChart) m_chart.getChart(0);
		return chart == null ? null : m_chart.getDataSourceName(chart);
	}

	/**
	 * Renders chart 0 as JPEG into the buffer, then builds one image-map area per data point of
	 * every data set in that chart's data source. Each area links to a JavaScript callback and
	 * carries a label. Returns null when there is no chart or rendering throws an IOException.
	 */
	public String generateMapAreaTags() {
		IlvChart chart = (IlvChart) m_chart.getChart(0);
		if (chart == null)
			return null;

		try {
			// Clearing first keeps the buffer holding only this image rather than appending it to
			// an earlier one.
			os.reset();
			chart.toJPEG(os);
			IlvImageMapBuilder imgBuilder = new IlvImageMapBuilder(chart);
			boolean bShowXLabel;
			// The callback name comes from a client property on the chart and falls back to
			// seriesSelect when that property is not set.
			String cb = (String) chart
					.getClientProperty("CHART_CONTROL_APPLET_setCBSeriesSelection");
			// X labels are prefixed only when the property is exactly the string TRUE; a missing
			// property or any other case gives false.
			bShowXLabel = "TRUE".equals(
					chart.getClientProperty("CHART_CONTROL_APPLET_setXLabelVisibleInToolTip"));
			if (cb == null)
				cb = new String("seriesSelect");

			IlvDataSet[] dataSets = (IlvDataSet[]) (chart.getDataSource())
					.getDataSets();
			// One attribute array per data set, each sized to that set's point count, so
			// attrs[i][j] lines up with point j of data set i for the map builder.
			IlvIMapAttributes[][] attrs = new IlvIMapAttributes[dataSets.length][];
			for (int i = 0; i < dataSets.length; i++) {
				IlvDataSet ds = dataSets[i];
				IlvDataPoints dsp = ds.getData();
				attrs[i] = new IlvIMapAttributes[dsp.size()];
				for (int j = 0; j < dsp.size(); j++) {
					// Example: chart name c1, data set Sales and data index 4 give
					// javascript:seriesSelect('c1','Sales','4'). The names go through escapeJs so
					// that a quote in them cannot end the string literal early.
					String strHRef = "javascript:" + cb + "('" + escapeJs(chart.getName())
							+ "','" + escapeJs(ds.getName()) + "','" + dsp.getDataIndex(j)
							+ "')";
					// A null or blank data label falls back to the point's Y value, formatted with
					// the chart's Y axis 0.
					String strLabel = ds.getDataLabel(j);
					if (strLabel == null || strLabel.trim().length() == 0) {
						strLabel = chart.formatYValue(0, dsp.getY(j));
					}
					// When the chart's type value is 3, the X value is formatted by the chart;
					// otherwise the X scale computes the label. Either way the result is joined
					// before the Y label, e.g. Jan,12.5.
					if (bShowXLabel) {
						if (chart.getType() == 3)
							strLabel = chart.formatXValue(dsp.getX(j)) + "," + strLabel;
						else
							strLabel = chart.getXScale().computeLabel(dsp.getX(j)) + "," + strLabel;
					}

					attrs[i][j] = new IlvDefaultIMapAttributes(strHRef,
							strLabel);
				}
			}

			// The builder returns one opening area tag per point, and each tag is closed here with
			// an explicit </area>.
			String[] strTags = imgBuilder.getRendererTags(
					new IlvDefaultIMapDefinition(dataSets, attrs));

			// With no htmlId the id becomes mapnull, because string concatenation turns null into
			// the text null.
			StringBuffer strMap = new StringBuffer(
					"<map id='map" + m_strHtmlId + "'>");
			for (int i = 0; i < strTags.length; i++) {
				strMap.append(strTags[i]).append("</area>");
			}
			strMap.append("</map>");

			return strMap.toString();

		} catch (IOException ioe) {
		}
		return null;

	}

	/**
	 * Escapes a value for use inside a single-quoted JavaScript literal that itself sits inside an
	 * HTML attribute. Quotes, angle brackets and ampersands become hex escapes, and backslash and
	 * line breaks get backslash escapes. For example, O'Neil <b> becomes O\x27Neil \x3cb\x3e. Null
	 * is returned unchanged.
	 */
	private static String escapeJs(String s) {
		if (s == null)
			return s;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '<': sb.append("\\x3c"); break;
			case '>': sb.append("\\x3e"); break;
			case '&': sb.append("\\x26"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Targets the data source of the first chart; this only takes effect after bindData has
	 * created charts.
	 */
	public void setChartType(String strType) {
		if (m_chart != null) {
			m_chart.setChartType(getFirstChartDataSourceName(), strType);
		}
	}

	public void setChartDim(String strType) {
		if (m_chart != null) {
			m_chart.setChartDim(getFirstChartDataSourceName(), strType);
		}
	}

	/**
	 * Clears the parsed definition, the HTML id and the image buffer, but leaves the charts in the
	 * wrapper in place; bindData removes those itself.
	 */
	public void reset() {
		m_hshTblDataSource.clear();
		m_hshTblSeriesSet.clear();
		m_hshTblChartInfo.clear();
		m_strHtmlId = null;
		os.reset();
	}

	/**
	 * Process a Chart node.
	 *
	 * @param beNode
	 *            The Chart node.
	 */
	public void processBE(Node beNode) throws TransformerException {
		// Clearing first keeps data sources, series or chart settings from an earlier definition
		// out of this one.
		reset();

		Node nextNode = beNode.getFirstChild();
		// Only the four element names below are used; other elements and text nodes between them
		// are skipped.
		while (nextNode != null) {
			String strNodeName = nextNode.getNodeName();
			if (strNodeName.equals("HtmlInfo")) {
				// The HtmlInfo element must carry an htmlId attribute, since getNamedItem returns
				// null for a missing one.
				m_strHtmlId = nextNode.getAttributes().getNamedItem("htmlId").getNodeValue();
			} else if (strNodeName.equals("DataSource")) {
				DataSource ds = createDSInfo(nextNode);
				m_hshTblDataSource.put(ds.getName(), ds);
			} else if (strNodeName.equals("SeriesInfo")) {
				SeriesSet ss = createSeries(nextNode);
				m_hshTblSeriesSet.put(ss.getName(), ss);
			} else if (strNodeName.equals("ChartInfo")) {
				ChartInfo chartInfo = createChartInfo(nextNode);
				m_hshTblChartInfo.put(chartInfo.getDataSourceName(), chartInfo);
			}

			nextNode = nextNode.getNextSibling();
		} // end of while (nextNode != null)
	}

	public DataSource createDSInfo(Node dsNode) {
		return new DataSource(dsNode);
	}

	public SeriesSet createSeries(Node seriesNode) throws TransformerException {
		return new SeriesSet(seriesNode);
	}

	public ChartInfo createChartInfo(Node chartNode)
			throws TransformerException {
		return new ChartInfo(chartNode);
	}

	public String getHtmlId() {
		return m_strHtmlId;
	}

	/**
	 * Binds the data into the chart.
	 */
	public void bindData(LoadBean loadbean) {
		// Removing all data sources first means repeated binds rebuild the chart from scratch
		// instead of adding to it.
		m_chart.removeAllDataSources();

		// Maps a data source name to a Boolean shown flag; an entry exists only when that source's
		// ChartInfo has a config Cdo with a non-empty show field.
		Hashtable DSShow = new Hashtable();
		// Get final data source shown state from chart configuration procedure
		for (Enumeration enumr = m_hshTblChartInfo.elements(); enumr
				.hasMoreElements();) {
			ChartInfo chartInfo = (ChartInfo) enumr.nextElement();
			// This pass must come before the series pass, because series visibility below depends
			// on the flags it writes.
			chartInfo.UpdateChartInfo(loadbean, DSShow);
		}
		// Adding and binding series based on the shown state of the data sources
		for (Enumeration enumr = m_hshTblSeriesSet.elements(); enumr
				.hasMoreElements();) {
			SeriesSet ss = (SeriesSet) enumr.nextElement();
			boolean seriesHidden = false;
			// mark series hidden if it is not in any shown data source
			if (m_hshTblDataSource.isEmpty() || DSShow.isEmpty()) {
				;
			} else {
				// Otherwise a series is hidden unless a shown data source lists it, with a missing
				// flag counting as shown and names compared ignoring case. Example: if A is false
				// and lists s1, and B has no flag and lists s2, then s2 is bound while s1 is
				// skipped unless another shown source lists it.
				seriesHidden = true;
				for (Enumeration enumDS = m_hshTblDataSource
						.elements(); enumDS.hasMoreElements();) {
					DataSource ds = (DataSource) enumDS.nextElement();
					Boolean dsshow = (Boolean) DSShow.get(ds.getName());
					if ((dsshow == null || dsshow) && ds.IsSeriesIn(ss.getName())) {
						seriesHidden = false;
						break;
					}
				}
			}
			// A skipped series set keeps its index list unchanged; after a fresh processBE that
			// list is empty, so it adds nothing to any data source below.
			if (!seriesHidden) {
				ss.bind(m_chart, loadbean);
			}
		}
		// Create datasource based on series data and also set data source specific properties
		for (Enumeration enumDS = m_hshTblDataSource
				.elements(); enumDS.hasMoreElements();) {
			DataSource ds = (DataSource) enumDS.nextElement();
			Boolean dsshow = (Boolean) DSShow.get(ds.getName());
			if (dsshow == null || dsshow) {
				Vector series = ds.getSeries();
				ArrayList serIndices = new ArrayList();
				String xLabels = null;
				for (Enumeration enumSeries = series
						.elements(); enumSeries.hasMoreElements();) {
					String strSeriesName = (String) enumSeries.nextElement();
					SeriesSet serObj = (SeriesSet) m_hshTblSeriesSet.get(strSeriesName);
					if (serObj != null) {
						ArrayList tempSerIndices = serObj.getSeriesIndices();
						serIndices.addAll(tempSerIndices);
						// When several series sets carry X labels, the last one in the list wins.
						if (serObj.m_xLabels.length() > 0)
							xLabels = serObj.m_xLabels.toString();
					}
				}
				// A shown data source whose series produced no indices is not created, and its
				// ChartInfo settings are not applied.
				if (serIndices.size() > 0) {
					// create datasource
					m_chart.createDataSource(ds.getName(), serIndices);
					if (xLabels != null && xLabels.length() > 0) {
						// The newline-joined labels are split back so there is one label per
						// point, e.g. Jan\nFeb gives two labels.
						m_chart.setXLabels(ds.getName(), xLabels.split("\n"));
					}
					// apply the chart settings of this data source
					ChartInfo cInfo = (ChartInfo) m_hshTblChartInfo.get(ds.getName());
					cInfo.setChartInfo(m_chart, loadbean);
				}
			}
		}
	}

	/**
	 * Inner class DataSource
	 */
	class DataSource {
		/**
		 * Required name attribute; the DataSource element with a missing name fails in the
		 * constructor.
		 */
		private String m_strName; //Name

		/**
		 * Series set names in document order; duplicates are kept as listed.
		 */
		private Vector m_arrSeries = null; // List of series names

		/**
		 * Reads the seriesInfo attribute of each SeriesSet child element; that attribute is
		 * required on every such child.
		 */
		public DataSource(Node dsNode) {
			Node nextNode;
			m_arrSeries = new Vector();
			m_strName = dsNode.getAttributes().getNamedItem("name").getNodeValue();
			nextNode =dsNode.getFirstChild();
			while (nextNode != null) {
				if (nextNode.getNodeName().equals("SeriesSet")) {
					String strSeriesName = nextNode.getAttributes().getNamedItem("seriesInfo").getNodeValue();
					addSeries(strSeriesName);
				}
				nextNode =nextNode.getNextSibling();
			}
		}

		public void addSeries(String strName) {
			m_arrSeries.add(strName);
		}

		public String getName() {
			return m_strName;
		}
		
		/**
		 * Linear, case-insensitive scan of the listed names; it returns false for an empty list or
		 * a null name.
		 */
		public boolean IsSeriesIn(String name) {
			if (!m_arrSeries.isEmpty()) {
				Iterator iter = m_arrSeries.iterator();
				while (iter.hasNext()) {
					String strSeries = (String) iter.next();
					if (strSeries.equalsIgnoreCase(name)) {
						return true;
					}
				}
			}
			return false;	
		}

		/**
		 * Returns the live list, not a copy, so changes made by a caller show up in this data
		 * source.
		 */
		public Vector getSeries() {
			return m_arrSeries;
		}
	}

	/**
	 * Inner class SeriesSet
	 */
	class SeriesSet {
		private String m_strName;// Series name

		/**
		 * Built from the required Data child, because SeriesSetData reads the children of the node
		 * it is given.
		 */
		private SeriesSetData m_data;// The data

		/**
		 * Optional; it is null when there is no TooltipInfo child, and bind then skips tooltips.
		 */
		private SeriesSetTooltip m_tooltip;// The tooltip

		/**
		 * Holds the series objects returned by createSeriesEx during the last bind, in creation
		 * order; legends and data source creation address series through this list.
		 */
		private ArrayList m_arrSerIndex;// A list of series index in the chart
										// object

		private StringBuffer m_xLabels;// the X labels string

    /**
     * Name of a single Cdo whose field values become series legends, one field per series.
     */
    private String m_strSeriesCdo;
    
    /**
     * Name of a CdoCol whose Cdos each give one series legend from a single field.
     */
    private String m_strSeriesCdoCol;
    
    private String m_arrSeriesDataFields[];

		public SeriesSet(Node seriesNode) throws TransformerException {
			super();
			// Init member variable
			m_strName = seriesNode.getAttributes().getNamedItem("name").getNodeValue();

			m_data = new SeriesSetData(XPathAPI.selectSingleNode(seriesNode, "Data"));
			Node tooltipNode = XPathAPI.selectSingleNode(seriesNode, "TooltipInfo");
			if (tooltipNode != null)
				m_tooltip = new SeriesSetTooltip(tooltipNode);
			m_arrSerIndex = new ArrayList();
			m_xLabels = new StringBuffer();

      // A SeriesCdoInfo element takes precedence over SeriesCdoColInfo; with neither, no legends
      // are set from a Cdo.
      Node serNameNode =
          XPathAPI.selectSingleNode(seriesNode,
                                    "SeriesNames/SeriesCdoInfo");
      if (serNameNode != null)
      {
        NamedNodeMap attrs = serNameNode.getAttributes();
        m_strSeriesCdo =
            attrs.getNamedItem("cdoName").getNodeValue();
        // The fields attribute is split on commas; a first entry of * is expanded to all field
        // names of the Cdo at bind time.
        m_arrSeriesDataFields =
            attrs.getNamedItem("fields").getNodeValue().split(",");
      }
      else
      {
        serNameNode =
            XPathAPI.selectSingleNode(seriesNode,
                                      "SeriesNames/SeriesCdoColInfo");
        
        if (serNameNode != null)
        {
          NamedNodeMap attrs = serNameNode.getAttributes();
          m_strSeriesCdoCol =
              attrs.getNamedItem("cdoName").getNodeValue();
          // The single field attribute is wrapped in a one-element array so both legend paths read
          // the same member.
          m_arrSeriesDataFields = new String[] {
              attrs.getNamedItem("field").getNodeValue() };
        }
      }
		}

		public String getName() {
			return m_strName;
		}

		/**
		 * Binds the data into the chart.
		 */
		public void bind(ChartComp chart, LoadBean loadbean) {
			m_data.bind(chart, loadbean, m_arrSerIndex, m_xLabels);
			if (m_tooltip != null) {
				m_tooltip.bind(chart, loadbean, m_xLabels);
			}
      
      // bind cdo based series names here
      if (m_strSeriesCdo != null)
      {
        Cdo tCdo =
            (Cdo)loadbean.getAttribute(m_strSeriesCdo);
        // The expanded list replaces the stored field list, so later binds reuse the field names
        // found on this first pass.
        if (m_arrSeriesDataFields[0].equals("*"))
          m_arrSeriesDataFields =
              (String[])tCdo.getFieldNameList().toArray(new String[0]);
        // Legend i goes to the i-th series created; more fields than series makes ArrayList.get
        // throw IndexOutOfBoundsException.
        for(int i=0; i<m_arrSeriesDataFields.length; i++)
        {
          m_chart.setSeriesLegend(m_arrSerIndex.get(i),
              tCdo.getFieldValue(m_arrSeriesDataFields[i]));
        }
      }
      else
      if (m_strSeriesCdoCol != null)
      {
        // The i-th Cdo of the collection names the i-th series, so both must be in the same order
        // and the collection must not be longer than the series list.
        CdoCol col = (CdoCol) loadbean.getAttribute(m_strSeriesCdoCol);
        int count = col.getCdoCount();
        for (int i = 0; i < count; i++) {
          Cdo tCdo =
              (Cdo) col.getCdoAt(i);
          m_chart.setSeriesLegend(m_arrSerIndex.get(i),
              tCdo.getFieldValue(m_arrSeriesDataFields[0]));
        }
      }
		}

		/**
		 * @return ArrayList of series indices
		 */
		public ArrayList getSeriesIndices() {
			// Returns the live list that bind refills, so callers see indices from the most recent
			// bind.
			return m_arrSerIndex;
		}
		
	}

	/**
	 * Inner class SeriesSetData
	 */
	class SeriesSetData {
		/**
		 * 0 means RowSeriesColInfo, 1 means ColumnSeriesColInfo and 2 means RowSeriesInfo; as an
		 * int field it stays 0 when no known element is found.
		 */
		private int m_eSeriesType;// Series Type

		private String m_strCdoCol;// CdoCol name

		/**
		 * Parsed from a comma-separated dataFields attribute; a first entry of * is replaced by
		 * real field names at bind time.
		 */
		private String m_arrDataFields[];// Data Field Names

		private String m_strSeriesLabelField;// Field used as series label

		/**
		 * Each name is used both as the field to read and as the style property key it sets on the
		 * series.
		 */
		private String m_arrPropFields[];// Field used as series property

		private String m_strXDataField;// Field used as X data

		private String m_strXLabelField;// Field used as X label

		private String m_strTooltipField;// Field used as tool tip

    /**
     * True only when the multiChart attribute is exactly YES.
     */
    private boolean m_bMultiChart = false;// true if multi-chart

    private String m_strLayoutMode;// ChartLayoutMode for multi-chart

    private String m_strSizeCdoCol;// CdoCol name for series sizes

    private String m_strSizeField;// Size field Name

    private String m_strSizeSeriesField;// Series Name

    private String m_strSizePropFields;// CSV of property field Names

    private String m_strSizeChartIdField;// Name of field used for chart ID

    private String m_strMCCdoCol;// CdoCol name for multi-chart info

    private String m_strMCChartIdField;// Name of field used for chart ID

    private String  m_strMCTitleField;// Name of field used for chart title

    private String m_strMCShowField;// Name of field used for show flag

    private String m_strMCChartTypeField;// Name of field used for chart type

    private String m_strMCXTitleField;// Name of field used for X axis title

    private String m_strMCYTitleField;// Name of field used for Y axis title

    private String  m_strMCLegendField  ;// Name of field used for series legend positioning

    private String  m_strMCDataTableField  ;// Name of field used for data table positioning

    private String m_strMCXMinField;// Name of field used for X axis min value

    private String m_strMCXMaxField;// Name of field used for X axis max value

    private String m_strMCYMinField;// Name of field used for Y axis min value

    private String m_strMCYMaxField;// Name of field used for Y axis max value

		/**
		 * Binds the data into the chart.
		 */
		public void bind(ChartComp chart, LoadBean loadbean,
				ArrayList arrSerIndex, StringBuffer strXLabels) {
			// Outputs are cleared first, so a repeated bind yields only the series and labels of
			// this pass.
			arrSerIndex.clear();
			strXLabels.setLength(0);

			// Row mode: each Cdo in the collection becomes one series, and each data field becomes
			// one point whose X is the field's position (0, 1, 2, and so on).
			if (m_eSeriesType == 0) {
				// Type = RowSeriesColInfo
				// a series of a set with the name of the source cdo in the cdocol and
				// data from the fields within it
				CdoCol col = (CdoCol) loadbean.getAttribute(m_strCdoCol);
				int count = col.getCdoCount();
				for (int sind = 0; sind < count; sind++) {
					CdoBase cdo = col.getCdoAt(sind);
					// The default name is s plus the row index, e.g. the third Cdo gives s2; a
					// configured label field replaces it with that Cdo's value.
					String serName = "s" + sind;
					if (m_strSeriesLabelField != null) {
						serName = cdo.getFieldValue(m_strSeriesLabelField);
					}
					Object serObj = chart.createSeriesEx(serName);
					arrSerIndex.add(serObj);
					// The first Cdo's field names stand in for *, and that list is kept for later
					// Cdos and later binds.
					if (m_arrDataFields[0].equals("*"))
						m_arrDataFields =
								(String[])cdo.getFieldNameList().toArray(new String[0]);
					for (int dind = 0; dind < m_arrDataFields.length; dind ++) {
						String yVal = cdo.getFieldValue(m_arrDataFields[dind]);
						// Each value must parse as a float; non-numeric text throws
						// NumberFormatException and a null value throws NullPointerException.
						chart.addData(serObj, dind, Float.parseFloat(yVal), "");
					}
					if (m_arrPropFields != null) {
						for (int pind = 0; pind < m_arrPropFields.length;pind ++) {
							String propKey = m_arrPropFields[pind];
							String propValue = cdo.getFieldValue(propKey);
							chart.setSeriesStyleProperty(serObj, propKey,
									propValue);
						}
					}
				}
			} else if (m_eSeriesType == 1) {
				// Type = ColumnSeriesColInfo
				// each value in the field has the same key except for the
				// attribute names
				CdoCol col = (CdoCol) loadbean.getAttribute(m_strCdoCol);
				// The * expansion uses the field names of the first Cdo, so the collection must
				// not be empty.
				if (m_arrDataFields[0].equals("*"))
					m_arrDataFields = (String[])col.getCdoAt(0).getFieldNameList().
							toArray(new String[0]);
				// Labels are gathered only when a non-empty xLabelField is configured.
				boolean bXLabels =
						(m_strXLabelField != null
						 && m_strXLabelField.length() > 0);
				String tooltip = null;
				int count = col.getCdoCount();
				// One slot per data field, filled while handling the first Cdo and reused for
				// every later Cdo.
				Object[] serArray = new Object[m_arrDataFields.length];
				for (int sind = 0; sind < count; sind++) {
					CdoBase cdo = col.getCdoAt(sind);
					// By default the X value is the row index; a configured xDataField replaces it
					// with that field parsed as a float.
					float xVal = (float)sind;
					if (bXLabels) {
						// Labels are joined with newlines, e.g. Jan\nFeb\nMar, which bindData
						// later splits into one label per point.
						if (sind > 0)
							strXLabels.append('\n');
						strXLabels.append(cdo.getFieldValue(m_strXLabelField));
					}
					if (m_strXDataField != null
							&& m_strXDataField.length() > 0) {
						xVal = Float.parseFloat(cdo.getFieldValue(m_strXDataField));
					}
					if (m_arrDataFields.length == 0
							&& m_strTooltipField != null
							&& m_strTooltipField.length() > 0) {
						tooltip = cdo.getFieldValue(m_strTooltipField);
					}

					for (int dind = 0; dind < m_arrDataFields.length; dind ++) {
						// Series are created only on the first row and named s plus the field
						// name, e.g. sRevenue.
						if (sind == 0) {
							String serName = "s" + m_arrDataFields[dind];
							Object serObj = chart.createSeriesEx(serName);
							serArray[dind] = serObj;
							arrSerIndex.add(serObj);
						}
						float yVal = Float.parseFloat(cdo.getFieldValue(m_arrDataFields[dind]));
						chart.addData(serArray[dind], xVal, yVal, tooltip);
					}
				}
			}
		}

		/**
		 * Constructor SeriesSetData
		 */
		public SeriesSetData(Node dataNode) throws TransformerException {
			super();
			// Get the seriesInfo node
			Node seriesInfoNode = null;
			// The first element child of the Data node is the info element; whitespace text and
			// comments before it are skipped.
			Node nextNode = dataNode.getFirstChild();
			while (nextNode != null) {
				if (nextNode.getNodeType() == Node.ELEMENT_NODE) {
					seriesInfoNode = nextNode;
					break;
				}
				nextNode = nextNode.getNextSibling();
			}

			String strNodeName;
			if (seriesInfoNode != null) {
				strNodeName = seriesInfoNode.getNodeName();

				// RowSeriesColInfo requires cdoColName and dataFields; seriesLabelField and
				// propFields are optional.
				if (strNodeName.equals("RowSeriesColInfo")) {
					m_eSeriesType = 0;

					NamedNodeMap attrs = seriesInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoColName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem =
											 attrs.getNamedItem("seriesLabelField")) != null) {
						m_strSeriesLabelField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("propFields")) != null) {
						m_arrPropFields = attrItem.getNodeValue().split(",");
					}
				} else if (strNodeName.equals("ColumnSeriesColInfo")) {
					m_eSeriesType = 1;

					NamedNodeMap attrs = seriesInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoColName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem = attrs.getNamedItem("xDataField")) != null) {
						m_strXDataField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("xLabelField")) != null) {
						m_strXLabelField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("tooltipField")) != null) {
						m_strTooltipField = attrItem.getNodeValue();
					}
					
					// Look for size element
		      Node sizeNode = XPathAPI.selectSingleNode(seriesInfoNode, "SeriesSizeInfo");
		      if (sizeNode != null)
		      {
	          NamedNodeMap szattrs = sizeNode.getAttributes();
	          if ((attrItem = szattrs.getNamedItem("multiChart")) != null)
	          	m_bMultiChart = "YES".equals(attrItem.getNodeValue());
	          if ((attrItem = szattrs.getNamedItem("layoutMode")) != null)
	          	m_strLayoutMode = attrItem.getNodeValue();
	          
	          Node sizeCdoColNode = XPathAPI.selectSingleNode(sizeNode, "SeriesSizeCdoColInfo");
	          if (sizeCdoColNode != null)
	          {
	            attrs = sizeCdoColNode.getAttributes();
	            if ((attrItem = attrs.getNamedItem("cdoColName")) != null)
	              m_strSizeCdoCol = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("sizeField")) != null)
	              m_strSizeField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("seriesField")) != null)
	              m_strSizeSeriesField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("propFields")) != null)
	              m_strSizePropFields = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("chartIdField")) != null)
	              m_strSizeChartIdField = attrItem.getNodeValue();
	          }
	          
	          Node multiChartNode = XPathAPI.selectSingleNode(sizeNode, "MultiChartCdoColInfo");
	          if (multiChartNode != null)
	          {
	            attrs = multiChartNode.getAttributes();
	            if ((attrItem = attrs.getNamedItem("cdoColName")) != null)
	              m_strMCCdoCol = attrItem.getNodeValue();

	            if ((attrItem = attrs.getNamedItem("chartIdField")) != null)
	              m_strMCChartIdField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("titleField")) != null)
	              m_strMCTitleField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("showField")) != null)
	              m_strMCShowField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("chartTypeField")) != null)
	              m_strMCChartTypeField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("xTitleField")) != null)
	              m_strMCXTitleField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("yTitleField")) != null)
	              m_strMCYTitleField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("legendField")) != null)
	              m_strMCLegendField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("dataTableField")) != null)
	              m_strMCDataTableField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("xMinField")) != null)
	              m_strMCXMinField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("xMaxField")) != null)
	              m_strMCXMaxField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("yMinField")) != null)
	              m_strMCYMinField = attrItem.getNodeValue();
	            if ((attrItem = attrs.getNamedItem("yMaxField")) != null)
	              m_strMCYMaxField = attrItem.getNodeValue();
	          }
		      }
				}

				// RowSeriesInfo takes a single Cdo name from cdoName into the same member used for
				// collection names.
				if (strNodeName.equals("RowSeriesInfo")) {
					m_eSeriesType = 2; // ROW2D
					NamedNodeMap attrs = seriesInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem =
											 attrs.getNamedItem("seriesLabelField")) != null) {
						m_strSeriesLabelField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("propFields")) != null) {
						m_arrPropFields = attrItem.getNodeValue().split(",");
					}
				}

			}
		}

	}

	/**
	 * Inner class SeriesSetTooltip
	 */
	class SeriesSetTooltip {
		/**
		 * 0 means RowTooltipColInfo, 1 means ColumnTooltipColInfo and 2 means RowTooltipInfo.
		 */
		private int m_eSeriesType;

		private String m_strCdoCol;

		private String m_arrDataFields[];

		private String m_strSeriesLabelField;

		private String m_arrPropFields[];

		private String m_strXDataField;

		private String m_strXLabelField;

		/**
		 * Binds the data into the chart.
		 */
		public void bind(ChartComp chart, LoadBean loadbean, StringBuffer strXLabels) {
			// Only in column mode with an X label field are the labels from data binding cleared,
			// so these labels replace them; otherwise they are kept.
			if (m_eSeriesType == 1 && m_strXLabelField != null && m_strXLabelField.length() > 0)
				strXLabels.setLength(0);
			// Row mode addresses series by row position, not by series object, so legend and
			// tooltips for Cdo i go to series i.
			if (m_eSeriesType == 0) {
				// RowTooltipColInfo
				// a series of a set with the name of the source cdo in the cdocol and
				// data from the fields within it
				CdoCol col = (CdoCol) loadbean.getAttribute(m_strCdoCol);
				int count = col.getCdoCount();
				for (int sind = 0; sind < count; sind++) {
					CdoBase cdo = col.getCdoAt(sind);
					if (m_strSeriesLabelField != null) {
						String serName = cdo.getFieldValue(m_strSeriesLabelField);
						chart.setSeriesLegend(sind, serName);
					}
					// Field values are joined with commas and then split on newlines, e.g. values
					// 5 and 7 give a single tooltip 5,7 unless a value holds a newline.
					StringBuffer tooltip = new StringBuffer();
					if (m_arrDataFields[0].equals("*"))
						m_arrDataFields =
								(String[])cdo.getFieldNameList().toArray(new String[0]);
					for (int dind = 0; dind < m_arrDataFields.length; dind ++) {
						String yVal = cdo.getFieldValue(m_arrDataFields[dind]);
						if (tooltip.length() > 0)
							tooltip.append(",");
						tooltip.append(yVal);
					}
					chart.setToolTips(sind, tooltip.toString().split("\n"));
					if (m_arrPropFields != null) {
						for (int pind = 0; pind < m_arrPropFields.length;
								pind ++) {
							String propKey = m_arrPropFields[pind];
							String propValue = cdo.getFieldValue(propKey);
							chart.setSeriesStyleProperty(sind, propKey,
									propValue);
						}
					}
				}
			} else if (m_eSeriesType == 1) {
				// ColumnTooltipColInfo
				// each value in the field has the same key except for the
				// attribute names
				CdoCol col = (CdoCol) loadbean.getAttribute(m_strCdoCol);
				if (m_arrDataFields[0].equals("*"))
					m_arrDataFields = (String[])col.getCdoAt(0).getFieldNameList().
							toArray(new String[0]);
					boolean bXLabels = (m_strXLabelField !=null && m_strXLabelField.length() > 0);
					int count = col.getCdoCount();
					StringBuffer tooltip[] = new StringBuffer[m_arrDataFields.length];
					for (int sind = 0; sind < count; sind ++) {
						CdoBase cdo = col.getCdoAt(sind);
						if (bXLabels) {
							if (sind > 0)
								strXLabels.append('\n');
							strXLabels.append(cdo.getFieldValue(m_strXLabelField));
						}
						for (int dind = 0; dind < m_arrDataFields.length; dind ++) {
							if (sind == 0)
								tooltip[dind] = new StringBuffer();
							if (sind > 0)
								tooltip[dind].append('\n');
							tooltip[dind].append(cdo.getFieldValue(m_arrDataFields[dind]));
							if (sind == count - 1) // end of column data collected, set the tooltip
								chart.setToolTips(dind, tooltip[dind].toString().split("\n"));
						}
					}
			}

		}

		/**
		 * Constructor SeriesSetTooltip
		 */
		public SeriesSetTooltip(Node dataNode) throws TransformerException {
			super();
			// Get the tooltipInfo node
			Node tooltipInfoNode = null;
			// As with the data element, the first element child is taken as the tooltip info
			// element.
			Node nextNode = dataNode.getFirstChild();
			while (nextNode != null) {
				if (nextNode.getNodeType() == Node.ELEMENT_NODE) {
					tooltipInfoNode = nextNode;
					break;
				}
				nextNode = nextNode.getNextSibling();
			}

			String strNodeName;
			if (tooltipInfoNode != null) {
				strNodeName = tooltipInfoNode.getNodeName();
				// RowTooltipColInfo requires cdoColName and dataFields; seriesLabelField and
				// propFields are optional.
				if (strNodeName.equals("RowTooltipColInfo")) {
					m_eSeriesType = 0;

					NamedNodeMap attrs = tooltipInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoColName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem =
											 attrs.getNamedItem("seriesLabelField")) != null) {
						m_strSeriesLabelField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("propFields")) != null) {
						m_arrPropFields = attrItem.getNodeValue().split(",");
					}
				} else if (strNodeName.equals("ColumnTooltipColInfo")) {
					m_eSeriesType = 1;

					NamedNodeMap attrs = tooltipInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoColName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem = attrs.getNamedItem("xLabelField")) != null) {
						m_strXLabelField = attrItem.getNodeValue();
					}
				}
				// RowTooltipInfo reads a single Cdo name from cdoName.
				if (strNodeName.equals("RowTooltipInfo")) {
					m_eSeriesType = 2;
					NamedNodeMap attrs = tooltipInfoNode.getAttributes();
					m_strCdoCol = attrs.getNamedItem("cdoName").getNodeValue();
					m_arrDataFields =
							attrs.getNamedItem("dataFields").getNodeValue().split(",");
					Node attrItem;
					if ((attrItem =
											 attrs.getNamedItem("seriesLabelField")) != null) {
						m_strSeriesLabelField = attrItem.getNodeValue();
					}
					if ((attrItem = attrs.getNamedItem("propFields")) != null) {
						m_arrPropFields = attrItem.getNodeValue().split(",");
					}

				}

			}
		}
	}

	/**
	 * Inner class ChartInfo
	 */
	class ChartInfo {
    /**
     * Set when a ChartConfig child exists; UpdateChartInfo does nothing without it and a cdoName.
     */
    private boolean m_bConfig = false;

    /**
     * Starts from the chartType attribute and may be overwritten by a non-empty config field
     * value.
     */
    private String m_strChartType;

    private String m_strMode;

    private String m_strDim;

   private String m_strConfigCdo;

   private String m_strChartTypeField;

   private String  m_strModeField;

   private String m_strDimField;

   private String m_strShowField;

		/**
		 * Key of this object in the chart info table and the data source name passed to every
		 * ChartComp setter.
		 */
		private String m_strDataSource;// The data source name of this chart

		private String m_strTitleCdo;

		private String m_strTitleField;

		private String m_strTitle;

		/**
		 * True means X labels come from a CdoCol, one per Cdo; false means they come from one Cdo,
		 * one per listed field. The last recognised XLabels child decides.
		 */
		private boolean m_bXLabelCol;

		private String m_strXLabelCdo;

		private String  m_strXLabelField;

		private String  m_strXLabelRotation;

		private boolean m_bZoom = false;

		/**
		 * Literal axis bounds from element text; when non-empty they take precedence over the
		 * matching Cdo name and field.
		 */
		private String  m_strXMin        ;

  	private String m_strXMinCdo;

    private String  m_strXMinField    ;

    private String  m_strXMax        ;

  	private String m_strXMaxCdo;

    private String  m_strXMaxField    ;

    private String  m_strYMin        ;

  	private String m_strYMinCdo;

    private String  m_strYMinField    ;

    private String  m_strYMax        ;

  	private String m_strYMaxCdo;

    private String  m_strYMaxField   ;

		private String m_strXTitleCdo;

		private String  m_strXTitleField  ;

		private String m_strXTitle;

		private String m_strYTitleCdo;

		private String m_strYTitleField;

		private String m_strYTitle;

		private String m_strStyleSheet;

		/**
		 * Passed through as a string to setXLabelVisibleInToolTip.
		 */
		private String  m_strTooltipShowXLabel;// true to show X labels in tooltip

		private String  m_strSeriesLegend ;// Series Legend Position

		private String  m_strSeriesSelectionCB ;// Series Selection CB

		/**
		 * Overwrites chart type, mode and dimension only with non-empty field values, and those
		 * changes persist in this object for later binds. Any non-empty show value other than
		 * exactly NO marks the source shown, so no in lower case counts as shown.
		 */
		public void UpdateChartInfo(LoadBean loadbean, Hashtable DSShow) {
			if (m_bConfig && m_strConfigCdo != null) {
				// FETCH CDO
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strConfigCdo);
				if (cdoObj != null) {
					if (m_strChartTypeField != null) {
						String fldText = cdoObj.getFieldValue(m_strChartTypeField);
						if (fldText != null && fldText.length() > 0)
							m_strChartType = fldText;
					}
					if (m_strModeField != null) {
						String fldText = cdoObj.getFieldValue(m_strModeField);
						if (fldText != null && fldText.length() > 0)
							m_strMode = fldText;
					}
					if (m_strDimField != null) {
						String fldText= cdoObj.getFieldValue(m_strDimField);
						if (fldText != null && fldText.length() > 0)
							m_strDim = fldText;
					}
					if (m_strShowField != null) {
						String fldText = cdoObj.getFieldValue(m_strShowField);
						if (fldText != null && fldText.length() > 0)
							DSShow.put(m_strDataSource, new Boolean(!fldText.equals("NO")));
					}
				}
			}
		}

		/**
		 * Reads the chartType, mode and dim attributes, then each known child element; unknown
		 * children are ignored.
		 */
		public ChartInfo(Node chartNode) throws TransformerException {
			Node attrItem;

			// Get Chart attributes
			if ((attrItem =
									chartNode.getAttributes().getNamedItem("chartType")) != null)
				m_strChartType = attrItem.getNodeValue();
			if ((attrItem =
									chartNode.getAttributes().getNamedItem("mode")) != null)
				m_strMode = attrItem.getNodeValue();
			if ((attrItem =
									chartNode.getAttributes().getNamedItem("dim")) != null)
				m_strDim = attrItem.getNodeValue();
			 Node nextNode = chartNode.getFirstChild();

			while (nextNode != null) {
				String strNodeName = nextNode.getNodeName();

				if (strNodeName.equals("ChartConfig")) {
					NamedNodeMap attrs = nextNode.getAttributes();
					m_bConfig = true;
					if ((attrItem = attrs.getNamedItem("cdoName")) != null)
						m_strConfigCdo = attrItem.getNodeValue();
					if ((attrItem = attrs.getNamedItem("chartTypeField")) != null)
						m_strChartTypeField = attrItem.getNodeValue();
					if ((attrItem = attrs.getNamedItem("modeField")) != null)
						m_strModeField = attrItem.getNodeValue();
					if ((attrItem = attrs.getNamedItem("dimField")) != null)
						m_strDimField = attrItem.getNodeValue();
					if ((attrItem = attrs.getNamedItem("showField")) != null)
						m_strShowField = attrItem.getNodeValue();
				} else if (strNodeName.equals("DataSourceInfo")) {
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("name")) != null)
						m_strDataSource = attrItem.getNodeValue();
				} else if (strNodeName.equals("Title")) {
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("cdoName")) != null)
						m_strTitleCdo = attrItem.getNodeValue();
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("field")) != null)
						m_strTitleField = attrItem.getNodeValue();
					// A literal title is taken only when the element's first child is a text node.
					Node valueNode = nextNode.getFirstChild();
					if (valueNode != null
					&& valueNode.getNodeType() == Node.TEXT_NODE)
						m_strTitle = valueNode.getNodeValue();
				} else if (strNodeName.equals("XLabels")) {
					// Each recognised child overwrites the label source fields, so when both kinds
					// appear, the later one is used.
					for(Node nNode = nextNode.getFirstChild(); nNode != null; nNode= nNode.getNextSibling()) {
						String strNName = nNode.getNodeName();
						if (strNName.equals("ChartCdoColInfo") ) {
							m_bXLabelCol = true;
							if ((attrItem =
							   nNode.getAttributes().getNamedItem("cdoColName")) != null)
								m_strXLabelCdo = attrItem.getNodeValue();
							if ((attrItem =
							   nNode.getAttributes().getNamedItem("field")) != null)
								m_strXLabelField = attrItem.getNodeValue();
						} else if (strNName.equals("ChartCdoInfo") ) {
							m_bXLabelCol = false;
							if ((attrItem =
							   nNode.getAttributes().getNamedItem("cdoName")) != null)
								m_strXLabelCdo = attrItem.getNodeValue();
							if ((attrItem =
							   nNode.getAttributes().getNamedItem("fields")) != null)
								m_strXLabelField = attrItem.getNodeValue();
						} else if (strNName.equals("Rotation") ) {
							Node valueNode = nNode.getFirstChild();
							if (valueNode != null
							&& valueNode.getNodeType() == Node.TEXT_NODE)
								m_strXLabelRotation = valueNode.getNodeValue();
						}
					}
				} else if (strNodeName.equals("ZoomInfo")) {
					m_bZoom = true;
				} else if (strNodeName.equals("ScaleInfo")) {
					// XAxis or Both Xaxes
					Node axisNode = XPathAPI.selectSingleNode(nextNode, "XAxis");
					if (axisNode != null) {
						Node nNode = XPathAPI.selectSingleNode(axisNode, "Min");
						if (nNode != null) {
							if ((attrItem =
									nNode.getAttributes().getNamedItem("cdoName")) != null)
								m_strXMinCdo = attrItem.getNodeValue();
							if ((attrItem =
							  nNode.getAttributes().getNamedItem("field")) != null)
								m_strXMinField = attrItem.getNodeValue();

							Node valueNode = nNode.getFirstChild();
							if (valueNode != null
							&& valueNode.getNodeType() == Node.TEXT_NODE)
								m_strXMin = valueNode.getNodeValue();
						}
						nNode = XPathAPI.selectSingleNode(axisNode, "Max");
						if (nNode != null) {
							if ((attrItem =
									nNode.getAttributes().getNamedItem("cdoName")) != null)
								m_strXMaxCdo = attrItem.getNodeValue();
							if ((attrItem =
							  nNode.getAttributes().getNamedItem("field")) != null)
								m_strXMaxField = attrItem.getNodeValue();

							Node valueNode = nNode.getFirstChild();
							if (valueNode != null
							&& valueNode.getNodeType() == Node.TEXT_NODE)
								m_strXMax = valueNode.getNodeValue();
						}
					}
					// YAxis or both Yaxes
					axisNode = XPathAPI.selectSingleNode(nextNode, "YAxis");
					if (axisNode != null) {
						Node nNode = XPathAPI.selectSingleNode(axisNode, "Min");
						if (nNode != null) {
							if ((attrItem =
									nNode.getAttributes().getNamedItem("cdoName")) != null)
								m_strYMinCdo = attrItem.getNodeValue();
							if ((attrItem =
							  nNode.getAttributes().getNamedItem("field")) != null)
								m_strYMinField = attrItem.getNodeValue();

							Node valueNode = nNode.getFirstChild();
							if (valueNode != null
							&& valueNode.getNodeType() == Node.TEXT_NODE)
								m_strYMin = valueNode.getNodeValue();
						}
						nNode = XPathAPI.selectSingleNode(axisNode, "Max");
						if (nNode != null) {
							if ((attrItem =
									nNode.getAttributes().getNamedItem("cdoName")) != null)
								m_strYMaxCdo = attrItem.getNodeValue();
							if ((attrItem =
							  nNode.getAttributes().getNamedItem("field")) != null)
								m_strYMaxField = attrItem.getNodeValue();

							Node valueNode = nNode.getFirstChild();
							if (valueNode != null
							&& valueNode.getNodeType() == Node.TEXT_NODE)
								m_strYMax = valueNode.getNodeValue();
						}
					}
				} else if (strNodeName.equals("XTitle")) {
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("cdoName")) != null)
						m_strXTitleCdo = attrItem.getNodeValue();
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("field")) != null)
						m_strXTitleField = attrItem.getNodeValue();

					Node valueNode = nextNode.getFirstChild();
					if (valueNode != null
					&& valueNode.getNodeType() == Node.TEXT_NODE)
						m_strXTitle = valueNode.getNodeValue();

				} else if (strNodeName.equals("YTitle")) {
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("cdoName")) != null)
						m_strYTitleCdo = attrItem.getNodeValue();
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("field")) != null)
						m_strYTitleField = attrItem.getNodeValue();

					Node valueNode = nextNode.getFirstChild();
					if (valueNode != null
					&& valueNode.getNodeType() == Node.TEXT_NODE)
						m_strYTitle = valueNode.getNodeValue();

				} else if (strNodeName.equals("StyleSheet")) {
					Node valueNode = nextNode.getFirstChild();
					if (valueNode != null
					&& valueNode.getNodeType() == Node.TEXT_NODE)
						m_strStyleSheet = valueNode.getNodeValue();

				} else if (strNodeName.equals("Tooltip")) {
					// The text of ShowXLabel is kept as a string; an absent element leaves it
					// null.
					Node nNode = XPathAPI.selectSingleNode(nextNode, "ShowXLabel/text()");
					if (nNode != null)
						m_strTooltipShowXLabel = nNode.getNodeValue();
			    } else if (strNodeName.equals("SeriesLegend")) {
					if ((attrItem =
											nextNode.getAttributes().getNamedItem("position")) != null)
						m_strSeriesLegend = attrItem.getNodeValue();
				} else if (strNodeName.equals("CallBacks")) {
					Node nNode = XPathAPI.selectSingleNode(nextNode, "SeriesSelection/text()");
					if (nNode != null)
						m_strSeriesSelectionCB = nNode.getNodeValue();
				}

				nextNode = nextNode.getNextSibling();
			} // end of while (nextNode != null)
		}

		public String getDataSourceName() {
			return m_strDataSource;
		}

		/**
		 * Empty strings are treated as unset throughout, so only configured values reach the
		 * chart.
		 */
		public void setChartInfo(ChartComp chart, LoadBean loadbean) {
			if (m_strStyleSheet != null && m_strStyleSheet.length() > 0)
				chart.setStyleSheet(m_strDataSource, m_strStyleSheet);
			if (m_strChartType != null && m_strChartType.length() != 0) {
				chart.setChartType(m_strDataSource, m_strChartType);
			}
			if (m_strMode != null && m_strMode.length() != 0) {
				chart.setChartMode(m_strDataSource, m_strMode);
			}
			if (m_strDim != null && m_strDim.length() != 0) {
				chart.setChartDim(m_strDataSource, m_strDim);
			}
			String text1 =null;
			// A literal title wins; the Cdo path needs the title field to be set whenever a title
			// Cdo is named, since its length is read.
			if (m_strTitle != null && m_strTitle.length() != 0) {
				text1 =  m_strTitle;
			}else if (m_strTitleCdo != null && m_strTitleCdo.length() > 0 && m_strTitleField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strTitleCdo);
				if (cdoObj != null)
					text1 = cdoObj.getFieldValue(m_strTitleField);
			}
			if (text1 != null && text1.length() > 0)
				chart.setTitle(m_strDataSource, text1);

			if (m_strXLabelCdo != null && m_strXLabelCdo.length() != 0
			&& m_strXLabelField != null && m_strXLabelField.length() != 0) {
				StringBuffer xLabels = new StringBuffer();
			   if (m_bXLabelCol) {
					CdoCol cdoCol = (CdoCol)loadbean.getAttribute(m_strXLabelCdo);
					if (cdoCol != null) {
						for (int i=0; i< cdoCol.getCdoCount();i++) {
							if (i>0) xLabels.append('\n');
							xLabels.append(cdoCol.getCdoAt(i).getFieldValue(m_strXLabelField));
						}
					}
				} else {
					Cdo cdo = (Cdo)loadbean.getAttribute(m_strXLabelCdo);
					if (cdo != null) {
						String[] fields=null;
						// * takes all of the Cdo's field names in list order; otherwise the comma
						// list is used, e.g. q1,q2 gives two labels.
						if (m_strXLabelField.equals("*")) {
							Vector fieldList = cdo.getFieldNameList();
							fields = (String[])fieldList.toArray(new String[fieldList.size()]);
						} else
							fields = m_strXLabelField.split(",");
						for (int i=0; i< fields.length;i++) {
							if (i>0) xLabels.append('\n');
							xLabels.append(cdo.getFieldValue(fields[i]));
						}
					}
				}
				// Labels are applied only when some text was gathered; the rotation is applied
				// only inside this block, so it needs a label source.
				if (xLabels.length() > 0)
					chart.setXLabels(m_strDataSource, xLabels.toString().split("\n"));
				if (m_strXLabelRotation != null && m_strXLabelRotation.length() != 0)
					chart.setXLabelRotation(m_strDataSource, m_strXLabelRotation);
			}
			if (m_bZoom) {
				chart.setZoom(m_strDataSource, m_bZoom);
			}

			// Any bound left unconfigured, or whose Cdo is absent, stays NaN when passed to
			// setScaleInfo.
			double yMax = Double.NaN;
			double yMin = Double.NaN;
			double xMax = Double.NaN;
			double xMin = Double.NaN;

			// Literal text is parsed first; unparsable text or a field value throws
			// NumberFormatException.
			if (m_strXMin != null && m_strXMin.length() != 0) {
				xMin = Double.parseDouble(m_strXMin);
			} else if (m_strXMinCdo != null && m_strXMinCdo.length() > 0 && m_strXMinField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strXMinCdo);
				if (cdoObj != null)
					xMin = Double.parseDouble(cdoObj.getFieldValue(m_strXMinField));
			}

			if (m_strXMax != null && m_strXMax.length() != 0) {
				xMax = Double.parseDouble(m_strXMax);
			} else if (m_strXMaxCdo != null && m_strXMaxCdo.length() > 0 && m_strXMaxField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strXMaxCdo);
				if (cdoObj != null)
					xMax = Double.parseDouble(cdoObj.getFieldValue(m_strXMaxField));
			}
			if (m_strYMin != null && m_strYMin.length() != 0) {
				yMin = Double.parseDouble(m_strYMin);
			} else if (m_strYMinCdo != null && m_strYMinCdo.length() > 0 && m_strYMinField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strYMinCdo);
				if (cdoObj != null)
					yMin = Double.parseDouble(cdoObj.getFieldValue(m_strYMinField));
			}
			if (m_strYMax != null && m_strYMax.length() != 0) {
				yMax = Double.parseDouble(m_strYMax);
			} else if (m_strYMaxCdo != null && m_strYMaxCdo.length() > 0 && m_strYMaxField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strYMaxCdo);
				if (cdoObj != null)
					yMax = Double.parseDouble(cdoObj.getFieldValue(m_strYMaxField));
			}
			chart.setScaleInfo(m_strDataSource, xMin, xMax, yMin, yMax);


			// The title is reset to empty, so a missing Cdo leaves the X title unset instead of
			// reusing the chart title.
			text1 = "";
			if (m_strXTitle != null && m_strXTitle.length() > 0) {
				text1 =  m_strXTitle;
			}
			else if (m_strXTitleCdo != null && m_strXTitleCdo.length() > 0 && m_strXTitleField != null && m_strXTitleField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strXTitleCdo);
				if (cdoObj != null)
					text1 = cdoObj.getFieldValue(m_strXTitleField);
			}
			if (text1.length() > 0)
				chart.setXTitle(m_strDataSource, text1);

			// The Y title follows the same precedence, with a literal value first and then the Cdo
			// field.
			text1 = "";
			if (m_strYTitle != null && m_strYTitle.length() > 0) {
				text1 =  m_strYTitle;
			} else if (m_strYTitleCdo != null && m_strYTitleCdo.length() > 0 && m_strYTitleField != null && m_strYTitleField.length() > 0) {
				Cdo cdoObj = (Cdo)loadbean.getAttribute(m_strYTitleCdo);
				if (cdoObj != null)
					text1 = cdoObj.getFieldValue(m_strYTitleField);
				}
			if (text1.length() > 0)
				chart.setYTitle(m_strDataSource, text1);

			// The tooltip X label flag, selection callback and legend position are passed on only
			// when non-empty.
			if (m_strTooltipShowXLabel != null && m_strTooltipShowXLabel.length() > 0)
				chart.setXLabelVisibleInToolTip(m_strDataSource, m_strTooltipShowXLabel);
			if (m_strSeriesSelectionCB != null && m_strSeriesSelectionCB.length() > 0)
				chart.setCBSeriesSelection(m_strDataSource, m_strSeriesSelectionCB);
			if (m_strSeriesLegend != null && m_strSeriesLegend.length() > 0)
				chart.setLegendPosition(m_strDataSource, m_strSeriesLegend);
		}
	}
}
