/*
 * Builds a graph from node and link records named by an XML configuration subtree and writes it
 * out as an SVG document. bind must be called first. It calls init to reset per-graph state, then
 * walks the HtmlInfo and GraphInfo children. These fill fields for scripts, the stylesheet, root
 * event handlers, node images and scale/translate values. For each GraphDataInfo, bind adds nodes
 * and links from the collections in the LoadBean, lays out the graph and applies the transform.
 * Every output method goes through outputImageInit, which builds a Batik SVG DOM and has the graph
 * draw through an SVGGraphics2D. SVGTranscoder then serialises that DOM to a stream, a file or
 * standard output.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.util.graph.LinkedGraph;
import com.mellano.fesdk.util.graph.graphnode;
import com.mellano.fesdk.webframework.LocaleManagerBase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGeneratorContext;
import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.svg2svg.SVGTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

/**
 * Holds the state of one graph at a time, and each bind call replaces it. setContextPath should
 * come before bind so its prefix reaches the stylesheet and image paths. setSize and setStyleSheet
 * should come after bind, because init clears their fields.
 */
public class SvgGraphProcessor {

    /**
     * Stays null until bind runs. Every output method returns without writing anything while it is
     * null.
     */
    private LinkedGraph m_linkedGraph    = null;

    private String   m_htmlId      = null;
    private String   m_scripts     = null;
    private String   m_css         = null;
    /**
     * Parallel to m_svgCallbacks: the entry at index i of each array forms one root-level
     * event/callback pair.
     */
    private String[] m_svgEvents   = null;
    private String[] m_svgCallbacks    = null;
    /**
     * Fixes the length of the event and callback arrays at init. A sixth GraphCallbackInfo or
     * NodeCallbackInfo would index past the end and throw ArrayIndexOutOfBoundsException.
     */
    private int      m_maxEvtNum   = 5;  // max number of callbacks for node

    /**
     * Passed to drawGraph as the drawing height and width. init resets both to 0, so a setSize
     * call made before bind is lost.
     */
    private int      m_width       = 0;
    private int      m_height      = 0;

    /**
     * The path, height and width strings are passed unparsed to addImageDefs. They keep the values
     * of the last NodeImageInfo read.
     */
    private String   m_imgPath     = null;
    private String   m_imgHeight   = null;
    private String   m_imgWidth    = null;

    /**
     * An empty string means "not given". init sets these to "" rather than null so the length()
     * checks in bind cannot throw.
     */
    private String   m_scaleX      = null;
    private String   m_scaleY      = null;
    private String   m_translateX  = null;
    private String   m_translateY  = null;


    /**
     * Used when a StyleSheet element has no child or only whitespace text.
     */
    private String   m_cssDefault    = "/css/svgstyle.css";
    /**
     * init does not reset this, so a prefix set once applies to every later bind.
     */
    private String   m_contextPath   = "";


    private String   m_eventDefault    = "onclick";
    private String   m_callbackDefault    = "select(evt)";
    /**
     * Script text used when ScriptInfo has no text child, and by outputImageInit when no
     * ScriptInfo was read at all.
     */
    private String   m_scriptsDefault  = 
                               "function select(evt){" +  
                               "svgdoc=evt.getTarget().getOwnerDocument();}";

    /**
     * Set only through the cast in setLocaleManager.
     */
    private LocaleManagerClfyImpl m_localeMgr = null;

    /**
     * Creates a new graph and new callback arrays so nothing from a previous bind carries over.
     * m_contextPath and m_localeMgr are left as they are.
     */
    private void init() {
         m_linkedGraph = new LinkedGraph();

         m_svgEvents   = new String[m_maxEvtNum];
         m_svgCallbacks = new String[m_maxEvtNum];

         m_htmlId   = null;
         m_scripts  = null;
         m_css      = null;

         m_width    = 0;
         m_height   = 0;

         m_imgPath   = null;
         m_imgHeight = null;
         m_imgWidth  = null;

         m_scaleX      = "";
         m_scaleY      = "";
         m_translateX  = "";
         m_translateY  = "";
    }

    /**
     * Must follow bind, since bind calls init, which sets both values back to 0.
     */
    public void  setSize(int width, int height) {
         m_width  = width;
         m_height = height;
    }

    /**
     * Any LocaleManagerBase that is not a LocaleManagerClfyImpl makes the cast throw
     * ClassCastException. A null argument is stored as null.
     */
    public void  setLocaleManager(LocaleManagerBase locmgr) {
         m_localeMgr = (LocaleManagerClfyImpl)locmgr;
    }

    /**
     * A null or blank argument leaves the current value in place. Otherwise the trimmed text is
     * stored, with no context-path prefix, unlike a StyleSheet element in bind.
     */
    public void  setStyleSheet(String css) {
         try {
             if (css != null && css.trim().length() > 0)
                m_css = css.trim();
         } catch (Exception e) {
         }
    }

    /**
     * For example, " /app " is stored as "/app". bind later prepends it, turning
     * "/css/svgstyle.css" into "/app/css/svgstyle.css".
     */
    public void  setContextPath(String cp) {
         try {
             if (cp != null && cp.trim().length() > 0)
                m_contextPath = cp.trim();
         } catch (Exception e) {
         }

    }

    /**
     * Null until bind reads an HtmlInfo element.
     */
    public String  getHtmlId() {
         return m_htmlId;
    }

    /**
     * Only the direct children of beNode are examined, and names not listed are skipped. A
     * GraphDataInfo without a NodeCdoColInfo child leaves cdoNodeCol null, so getCdoCount throws
     * NullPointerException.
     */
    public void bind(Node beNode, LoadBean  loadbean ) {
        init();

        Node nextNode = beNode.getFirstChild();

        String nodename  = null;
        NamedNodeMap attr = null;
        Node  attrItem    = null;
        Node  ginode      = null;

        String   cdoColName  = null;
        CdoCol   cdoNodeCol     = null;
        CdoCol   cdoLinkCol     = null;

        String typeField     = null;
        String idField       = null;
        String nameField     = null;
        String parentField   = null;
        String[] propFields  = new String[0];
        String eventName     = null;
        String callbackName  = null;

        // Per-node event/callback pairs for the current GraphDataInfo. They are kept apart from
        // the root-level m_svgEvents.
        String[] events      = new String[m_maxEvtNum];
        String[] callbacks   = new String[m_maxEvtNum];

        String linkIdField     = null;
        String linkNameField   = null;
        String linkTypeField   = null;
        String linkParentField = null;
        String fromIdField     = null;
        String toIdField       = null;
        String[] linkPropFields  = new String[0];

        String graphName       = null;

        // Sibling order matters. Later HtmlInfo, StyleSheet, Scale or Translate elements overwrite
        // values set by earlier ones.
        while (nextNode != null)  {
            nodename = nextNode.getNodeName();

            /*** <HtmlInfo htmlId=""/> ***/
            if (nodename.equals("HtmlInfo")) {
                // The htmlId attribute is required. Without it getNamedItem returns null and
                // getNodeValue throws NullPointerException.
                m_htmlId = nextNode.getAttributes().getNamedItem("htmlId").getNodeValue();
            }

            /*** <GraphInfo name=""> ***/
            else if (nodename.equals("GraphInfo"))  {

                graphName = ((attrItem = nextNode.getAttributes().getNamedItem("name")) != null ) ?
                            attrItem.getNodeValue() : null;

                ginode = nextNode.getFirstChild();
                while (ginode != null)  {
                    nodename = ginode.getNodeName();

                    /*** <GraphCallBacks> ***/
                    if (nodename.equals("GraphCallBacks")) {
                        // Restarts at 0 for each GraphCallBacks element, so a second
                        // GraphCallBacks overwrites the slots filled by the first.
                        int i=0;

                        Node gcbnode = ginode.getFirstChild();
                        while (gcbnode != null)  {
                            nodename = gcbnode.getNodeName();
                            attr = gcbnode.getAttributes();

                            /*** <ScriptInfo> ***/
                            if (nodename.equals("ScriptInfo")) {
                                // Takes the text of the first child. An empty <ScriptInfo/> falls
                                // back to m_scriptsDefault.
                                m_scripts = (gcbnode.getFirstChild() != null ) ?
                                            gcbnode.getFirstChild().getNodeValue() : m_scriptsDefault;
                            }

                            /*** <GraphCallbackInfo eventName="" callbackName="" ***/
                            else if (nodename.equals("GraphCallbackInfo")) {
                                // The event and callback share slot i, and i advances only after
                                // the callback is stored. A missing attribute stores null, and
                                // outputImageInit then skips that pair.
                                m_svgEvents[i]   = ((attrItem = attr.getNamedItem("eventName")) != null ) ?
                                                   attrItem.getNodeValue() : null;
                                m_svgCallbacks[i++]  = ((attrItem = attr.getNamedItem("callbackName")) != null ) ?
                                                   attrItem.getNodeValue() : null;
                            }

                            gcbnode = gcbnode.getNextSibling();
                        }
                    }  // end of if - <GraphCallBacks>

                    /*** <StyleSheet> ***/
                    else if (nodename.equals("StyleSheet")) {
                        String css = null;
                        // For example, "<StyleSheet> my.css </StyleSheet>" gives "my.css". An
                        // empty element or whitespace-only text gives "/css/svgstyle.css".
                        m_css = (ginode.getFirstChild() != null) ?
                                (((css = ginode.getFirstChild().getNodeValue().trim()).length() > 0) ? css : m_cssDefault) : m_cssDefault;

                        // Prepends the context path: with "/app", "my.css" becomes "/appmy.css",
                        // so the stylesheet text needs its own leading slash.
                        m_css = (m_contextPath != null && m_contextPath.trim().length() > 0) ? (m_contextPath + m_css) : m_css;
                    } // end of if - <StyleSheet>

                    /*** <DisplayInfo> ***/
                    else if (nodename.equals("DisplayInfo")) {
                        // Only TransformInfo children are read, and only their Scale and Translate
                        // children are used.
                        Node gdpnode = ginode.getFirstChild();
                        while (gdpnode != null) {
                            nodename = gdpnode.getNodeName();
                            /*** <TransformInfo> ***/
                            if (nodename.equals("TransformInfo")) {
                                Node gtrnode = gdpnode.getFirstChild();
                                while (gtrnode != null) {
                                    nodename = gtrnode.getNodeName();
                                    attr = gtrnode.getAttributes();
                                    /*** <Scale> ***/
                                    if (nodename.equals("Scale")) {
                                        // If an attribute is missing it becomes "". Since scaling
                                        // needs both x and y, one missing value disables the whole
                                        // scale.
                                        m_scaleX = ((attrItem = attr.getNamedItem("x")) == null) ? "" : attrItem.getNodeValue();
                                        m_scaleY = ((attrItem = attr.getNamedItem("y")) == null) ? "" : attrItem.getNodeValue();
                                    } // end of if - <Scale>
                                     /*** <Translate> ***/
                                    else if (nodename.equals("Translate")) {
                                        // Translate values are parsed later as integers, and they
                                        // too apply only when both are present.
                                        m_translateX = ((attrItem = attr.getNamedItem("x")) == null) ? "" : attrItem.getNodeValue();
                                        m_translateY = ((attrItem = attr.getNamedItem("y")) == null) ? "" : attrItem.getNodeValue();
                                    } // end of if - <Translate>

                                    gtrnode = gtrnode.getNextSibling();
                                } // end of while
                            } // end of if - <TransformInfo>
                            gdpnode = gdpnode.getNextSibling();
                        } // end of while
                    } // end of if - <DisplayInfo>

                    /*** <GraphDataInfo> ***/
                    else if (nodename.equals("GraphDataInfo")) {

                        // reset those parameters
                        cdoNodeCol = cdoLinkCol= null;
                        // Clears the locals at the start of each GraphDataInfo so field names and
                        // callbacks from an earlier block do not leak in. m_linkedGraph is not
                        // cleared, so every block adds to the same graph.
                        typeField = idField = nameField = parentField = null;
                        eventName = callbackName = null;
                        propFields = new String[0];
                        events    = new String[m_maxEvtNum];
                        callbacks = new String[m_maxEvtNum];
                        linkIdField = linkNameField = linkTypeField = linkParentField = null;
                        fromIdField = toIdField = null;
                        linkPropFields  = new String[0];

                        Node gdinode = ginode.getFirstChild();

                        while (gdinode != null) {
                            nodename = gdinode.getNodeName();
                            attr = gdinode.getAttributes();

                            /*** <NodeCdoColInfo> ***/
                            if (nodename.equals("NodeCdoColInfo")) {
                                // cdoColName is required. It names the LoadBean attribute holding
                                // the node collection.
                                cdoColName  = attr.getNamedItem("cdoColName").getNodeValue();
                                typeField   = ((attrItem = attr.getNamedItem("typeField"))   != null ) ? attrItem.getNodeValue() : null;
                                idField     = ((attrItem = attr.getNamedItem("idField"))     != null ) ? attrItem.getNodeValue() : null;
                                nameField   = ((attrItem = attr.getNamedItem("nameField"))   != null ) ? attrItem.getNodeValue() : null;
                                parentField = ((attrItem = attr.getNamedItem("parentIdField")) != null ) ? attrItem.getNodeValue() : null;

                                // The value is split on commas without trimming. For example, "a,
                                // b" gives "a" and " b", and " b" will only match a field named
                                // with that leading space.
                                if ((attrItem = attr.getNamedItem("propFields")) != null) {
                                    String fields = attrItem.getNodeValue();
                                     if (fields != null && fields.trim().length() > 0)
                                         propFields = fields.split(",");
                                }

                                // The LoadBean attribute must be a CdoCol, or this throws
                                // ClassCastException.
                                cdoNodeCol = (CdoCol)loadbean.getAttribute(cdoColName);

                                // Counts NodeCallbackInfo children in this NodeCdoColInfo only. It
                                // fills events and callbacks in step.
                                int i=0;
                                Node  gecnode = gdinode.getFirstChild();
                                while (gecnode != null) {
                                    nodename = gecnode.getNodeName();
                                    NamedNodeMap atts = gecnode.getAttributes();

                                    // <NodeCallbackInfo>
                                    if (nodename.equals("NodeCallbackInfo")) {
                                        events[i]    = ((attrItem = atts.getNamedItem("eventName"))   != null ) ? attrItem.getNodeValue() : null;
                                        callbacks[i++]   = ((attrItem = atts.getNamedItem("callbackName")) != null ) ? attrItem.getNodeValue() : null;
                                    }
                                    // <NodeImageInfo>
                                    else if (nodename.equals("NodeImageInfo")) {
                                        // Stored in fields, not locals, so an image set in an
                                        // earlier GraphDataInfo stays in force for later ones.
                                        m_imgPath   = ((attrItem = atts.getNamedItem("path"))   != null ) ? attrItem.getNodeValue() : null;
                                        m_imgHeight = ((attrItem = atts.getNamedItem("height")) != null ) ? attrItem.getNodeValue() : null;
                                        m_imgWidth  = ((attrItem = atts.getNamedItem("width"))  != null ) ? attrItem.getNodeValue() : null;
                                    }


                                    gecnode = gecnode.getNextSibling();
                                }

                            }// end of if  - <NodeCdoColInfo>
                            /*** <LinkCdoColInfo> ***/
                             else if (nodename.equals("LinkCdoColInfo")) {

                                // cdoColName, fromIdField and toIdField are all required for
                                // links. A missing one throws NullPointerException.
                                cdoColName    = attr.getNamedItem("cdoColName").getNodeValue();
                                linkTypeField   = ((attrItem = attr.getNamedItem("typeField"))   != null ) ? attrItem.getNodeValue() : null;
                                linkIdField     = ((attrItem = attr.getNamedItem("idField"))     != null ) ? attrItem.getNodeValue() : null;
                                linkNameField   = ((attrItem = attr.getNamedItem("nameField"))   != null ) ? attrItem.getNodeValue() : null;
                                linkParentField = ((attrItem = attr.getNamedItem("parentIdField")) != null ) ? attrItem.getNodeValue() : null;
                                fromIdField     = attr.getNamedItem("fromIdField").getNodeValue();
                                toIdField       = attr.getNamedItem("toIdField").getNodeValue();
                                if ((attrItem = attr.getNamedItem("propFields")) != null) {
                                    String fields = attrItem.getNodeValue();
                                    if (fields != null && fields.trim().length() > 0)
                                        linkPropFields = fields.split(",");
                                }

                                // A missing LinkCdoColInfo leaves cdoLinkCol null, which makes
                                // linkNum 0 below.
                                cdoLinkCol = (CdoCol)loadbean.getAttribute(cdoColName);

                             } // end of if - <LinkCdoColInfo>

                            gdinode = gdinode.getNextSibling();
                        } // end of while for <GraphDataInfo> childrens



                        //process data

                        CdoBase  cdo = null;
                        String   id,name,type,parentid = null;

                        int num = cdoNodeCol.getCdoCount();
                        // Links are optional, while nodes are not.
                        int linkNum = (cdoLinkCol != null) ? cdoLinkCol.getCdoCount() : 0;

                        for (int i = 0; i < num; i++) {
                            cdo = cdoNodeCol.getCdoAt(i);

                            // A null or blank field name yields a null value instead of a lookup.
                            type     = ((typeField != null) && typeField.trim().length() > 0)   ? cdo.getFieldValue(typeField)   : null;   // this field must exist
                            id       = ((idField != null) && idField.trim().length() > 0)       ? cdo.getFieldValue(idField)     : null;   // this field must exist
                            name     = ((nameField != null) && nameField.trim().length() > 0)   ? cdo.getFieldValue(nameField)   : null;   // this field must exist
                            parentid = ((parentField != null) && parentField.trim().length() > 0 && cdo.containsField(parentField)) ? cdo.getFieldValue(parentField) : null;   // this field may not exist
                            // A record with no id is skipped, with no node and no properties.
                            // Every kept record becomes a node keyed by its id and labelled by its
                            // name.
                            if (id != null) {
                                graphnode mynode = m_linkedGraph.addNode(id, name);
                                // The type property is added even when type is null.
                                mynode.addNodeProp("type", type);

                                //add event propertys
                                for (int j=0; j < events.length; j++) {
                                    // Only complete pairs become node properties, keyed by event
                                    // name. For example, events[0]="onclick" and
                                    // callbacks[0]="show(evt)" give the property
                                    // onclick=show(evt).
                                    if (events[j] != null && callbacks[j] != null) {
                                        mynode.addNodeProp(events[j], callbacks[j]);
                                    }
                                }

                                //add other propertys
                                for (int j=0; j < propFields.length; j++) {
                                    // Fields that a record lacks, or that hold null, add no
                                    // property.
                                    String prop = cdo.containsField(propFields[j]) ? cdo.getFieldValue(propFields[j]) : null;

                                    if (prop != null) {
                                        cdo.getFieldValue(propFields[j]);
                                        mynode.addNodeProp(propFields[j], prop);
                                    }
                                }

                            }
                        }

                        for (int i = 0; i < linkNum; i++) {
                            cdo = cdoLinkCol.getCdoAt(i);

                            type     = ((linkTypeField != null) && linkTypeField.trim().length() > 0)   ? cdo.getFieldValue(linkTypeField)   : null;   // this field must exist
                            id       = ((linkIdField != null) && linkIdField.trim().length() > 0)       ? cdo.getFieldValue(linkIdField)     : null;   // this field must exist
                            name     = ((linkNameField != null) && linkNameField.trim().length() > 0)   ? cdo.getFieldValue(linkNameField)   : null;   // this field must exist
                            parentid = ((linkParentField != null) && linkParentField.trim().length() > 0 && cdo.containsField(linkParentField)) ? cdo.getFieldValue(linkParentField) : null;   // this field may not exist
                            cdo.getFieldValue(fromIdField);
                            cdo.getFieldValue(toIdField);
                            // Links its endpoints by their ids as read from the record. The link
                            // id and name are null when their field names are blank.
                            m_linkedGraph.addLink(cdo.getFieldValue(fromIdField), cdo.getFieldValue(toIdField), id, name);
                        }
                        // layout for the graph
                        m_linkedGraph.doLayout();

                        // add graph description
                        if (m_imgPath != null && m_imgPath.trim().length() > 0)
                           m_imgPath = m_contextPath + m_imgPath;
                        // The context path was just prepended, and only to a non-blank path. For
                        // example, "/app" and "/img/n.png" give "/app/img/n.png". A null path is
                        // passed as null.
                        m_linkedGraph.addImageDefs(m_imgPath, m_imgHeight, m_imgWidth);

                        // add transform information
                        float dx = 1, dy = 1;
                        // Scale is used only when x and y are both given. For example, "0.5" and
                        // "2" give dx=0.5 and dy=2; otherwise both stay 1. Text that is not a
                        // number throws NumberFormatException.
                        if (m_scaleX.length() > 0 && m_scaleY.length() > 0) {
                            dx = Float.valueOf(m_scaleX);
                            dy = Float.valueOf(m_scaleY);
                        }
                        m_linkedGraph.setTransformScale(dx, dy);

                        if (m_translateX.length() > 0 && m_translateY.length() > 0) {
                            // Integer.valueOf accepts whole numbers only, so "10.5" throws
                            // NumberFormatException. If either value is missing the translation is
                            // (0,0).
                            m_linkedGraph.setTransformTranslate(Integer.valueOf(m_translateX), Integer.valueOf(m_translateY));
                        } else {
                            m_linkedGraph.setTransformTranslate(0, 0);
                        }

                    } // end of if - <GraphDataInfo>

                    ginode = ginode.getNextSibling();

                } // end of while  for <GraphInfo> childrens
            } // end of if - <GraphInfo>

            nextNode = nextNode.getNextSibling();
        }


    }


    public void printXML() {


    }


    /**
     * Builds a fresh SVG document on each call from the state bind left.
     */
    private Document outputImageInit() throws IOException {

        // Get a DOMImplementation.
        DOMImplementation domImpl =
                SVGDOMImplementation.getDOMImplementation();

        // Create an instance of org.w3c.dom.Document.
        Document myFactory =
                domImpl.createDocument("http://www.w3.org/2000/svg", "svg", null);

        // Add the <xml stylesheet...>
        // representation to the document.
        ProcessingInstruction  xmlstylesheet = myFactory.createProcessingInstruction("xml-stylesheet", "type=\"text/css\" href=\"" + m_css + "\"");

        // Create an instance of the SVG Generator.
        SVGGeneratorContext ctx = SVGGeneratorContext.createDefault(myFactory);
        // The false argument keeps text as text elements instead of converting it to shapes.
        SVGGraphics2D svgGenerator = new SVGGraphics2D(ctx, false);

        Element svgRoot= myFactory.getDocumentElement();

        //Add root-level event handlers and the scripts element.
        for (int j =0; j < m_svgEvents.length;j++) {
            // Only complete pairs become attributes on the svg root. For example, onload with
            // "init(evt)" gives onload="init(evt)".
            if (m_svgEvents[j] != null && m_svgCallbacks[j] != null) {
                svgRoot.setAttributeNS(null, m_svgEvents[j], m_svgCallbacks[j]);
            }
        }

        // Inserting the stylesheet instruction before the root places it in the prolog, which is
        // where xml-stylesheet must appear.
        myFactory.insertBefore(xmlstylesheet, svgRoot);

        //Add CDATA and script  elements.
        Node  svgCdata = myFactory.createCDATASection(m_scripts != null ? m_scripts : m_scriptsDefault);
        // The script body sits in a CDATA section, so characters such as < and & in it need no
        // escaping.
        Node  svgScript = myFactory.createElement("script");
        svgScript.appendChild(svgCdata);
        svgRoot.appendChild(svgScript);

        //draw graph
        m_linkedGraph.drawGraph(svgGenerator, 1, m_height, m_width);

        return myFactory;

    }


    /**
     * The output is UTF-8 encoded. The stream belongs to the caller and is not closed here.
     */
    public void outputImage(OutputStream os) throws IOException {

        if (m_linkedGraph == null) return;

        boolean useCSS = false;

        // The writer wraps os directly, so any output written through it lands in os.
        Writer writer = new OutputStreamWriter(os, "UTF-8");

        try {
             Document myFactory = outputImageInit();

            // Use a transcoder to write out the document.
            Transcoder transcoder = new SVGTranscoder();
            TranscoderInput in = new TranscoderInput(myFactory);
            TranscoderOutput  out = new  TranscoderOutput(writer);
            transcoder.transcode(in, out);

        } catch (TranscoderException tex) {
            // A TranscoderException is rethrown as an IOException, with the original kept as its
            // cause.
            IOException ioe = new IOException(tex.getMessage());
            ioe.initCause(tex);
            throw ioe;
        }

    }

    /**
     * Writes to output.svg in the process's working directory and replaces any file already there.
     * Every exception is printed, not thrown.
     */
    public void outputSvg2File() throws IOException {

        try {

            // Returns before creating the file if bind never ran.
            if (m_linkedGraph == null) return;

            boolean useCSS = false;

             FileOutputStream fos = new FileOutputStream("output.svg");

            Writer writer = new OutputStreamWriter(fos, "UTF-8");

            try {
                Document myFactory = outputImageInit();

                // Use a transcoder to write out the document.
                Transcoder transcoder = new SVGTranscoder();
                TranscoderInput in = new TranscoderInput(myFactory);
                TranscoderOutput  out = new  TranscoderOutput(writer);
                transcoder.transcode(in, out);

            } catch (TranscoderException tex) {
                tex.printStackTrace();
            } finally {
                // Closing the writer also closes the file stream under it, whether or not
                // transcoding succeeded.
                writer.close();
            }
        } catch (Exception tce) {
            tce.printStackTrace();
        }

    }



    /**
     * Writes the SVG as UTF-8 to System.out. A TranscoderException is printed, not thrown, and
     * System.out is left open.
     */
    public void outputImage() throws IOException {

        if (m_linkedGraph == null) return;

        boolean useCSS = false;

        final java.io.Writer writer = new OutputStreamWriter(System.out, "UTF-8");

        try {
             Document myFactory = outputImageInit();

            // Use a transcoder to write out the document.
            Transcoder transcoder = new SVGTranscoder();
            TranscoderInput in = new TranscoderInput(myFactory);
            TranscoderOutput  out = new  TranscoderOutput(writer);
            transcoder.transcode(in, out);

        } catch (TranscoderException tex) {
            tex.printStackTrace();
        }

    }



}
