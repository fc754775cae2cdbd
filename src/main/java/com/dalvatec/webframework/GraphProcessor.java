/*
 * Builds JViews SDM diagrams from a DOM configuration and row collections held by a LoadBean,
 * keeps each diagram as a view, and renders the first view as a JPEG and an HTML image map. bind
 * clears the view list and walks the configuration: HtmlInfo sets the map id, and each GraphInfo
 * block turns its node and link rows into one or more models, each wrapped in a new view by
 * addGraph. setSize, generateMapAreaTags, generateImage and printXML all act only on the view at
 * index 0, so a graph must be added before any of them is called. outputImage writes the image
 * field, which only generateImage sets, so generateImage must run first.
 */
package com.dalvatec.webframework;

import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.sdm.IlvSDMEngine;
import ilog.views.sdm.IlvSDMException;
import ilog.views.sdm.IlvSDMModel;
import ilog.views.sdm.IlvSDMView;
import ilog.views.sdm.model.IlvDefaultSDMModel;
import ilog.views.sdm.servlet.IlvSDMImageMapAreaGenerator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.imageio.ImageIO;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GraphProcessor {
    /**
     * Views in the order they were added; a raw list, so every read casts back to IlvSDMView. The
     * rendering methods only read index 0 and throw IndexOutOfBoundsException while it is empty.
     */
    ArrayList sdmviews = new ArrayList();
    /**
     * When non-null, this sheet takes style sheet slot 0 of every new view, ahead of the per-graph
     * sheet.
     */
    String defaultCSS;
    /**
     * Read from the HtmlInfo element in bind and appended to the map id, so "chart1" gives the map
     * id "mapchart1".
     */
    String htmlId;
    /**
     * Null until generateImage fills it; outputImage encodes whatever is here.
     */
    BufferedImage image;
    // registers the JViews product license keys
    static {
        IlvUtil.registerKey("JViews-Graphics-Framework 5.5 LICENSE_KEY_PLACEHOLDER 000000 example-licensee");
        IlvUtil.registerKey("JViews-SDM 5.5 LICENSE_KEY_PLACEHOLDER 000000 example-licensee");
        IlvUtil.registerKey("JViews-Charts 5.5 LICENSE_KEY_PLACEHOLDER 000000 example-licensee");
        IlvUtil.registerKey("JViews-Graph-Layout 5.5 LICENSE_KEY_PLACEHOLDER 000000 example-licensee");
    }
  
    /**
     * After resizing, fitTransformerToContent rescales the diagram into the new bounds so the
     * whole content stays in view.
     */
    public void setSize(int width, int height) {
        IlvSDMView sdmview = (IlvSDMView)sdmviews.get(0);
        sdmview.setSize(width, height);
        sdmview.fitTransformerToContent();
    }
    /**
     * Starts the recursion at the model's top-level objects with the view's own transformer, then
     * wraps all the area tags in one map element.
     */
    public String generateMapAreaTags() {
        IlvSDMView sdmview = (IlvSDMView)sdmviews.get(0);
        IlvSDMImageMapAreaGenerator mapgenerator = new IlvSDMImageMapAreaGenerator();
        IlvSDMEngine sdmengine = sdmview.getSDMEngine();
        IlvSDMModel sdmmodel = sdmengine.getModel();
        StringBuffer strMap = new StringBuffer("<map id='map" + htmlId + "'>");
        generateMapAreaTags(mapgenerator, sdmview, sdmengine, sdmmodel, strMap, sdmmodel.getObjects(), sdmview.getTransformer());
        strMap.append("</map>");
        return strMap.toString();
    }



  /**
   * Depth-first: each object's children are handled before its own area is appended, so inner
   * elements appear ahead of their container in the string. HTML uses the first matching area, so
   * a click on a node inside a subgraph resolves to the node, not the container.
   */
  protected void generateMapAreaTags(IlvSDMImageMapAreaGenerator mapgenerator,
					 IlvSDMView sdmview,
					 IlvSDMEngine sdmengine, IlvSDMModel sdmmodel, StringBuffer strMap, Enumeration objs, IlvTransformer transformer)
    {
	while (objs.hasMoreElements())
	    {
	    Object obj = objs.nextElement();
	    // An object with no graphic is skipped together with its whole subtree.
	    IlvGraphic gobj = sdmengine.getGraphic(obj, true);
	    if (gobj != null)
		{
		Enumeration children = sdmmodel.getChildren(obj);
		if (children != null)
		    {

		    // Children of a manager are drawn through its drawing transformer relative to the
		    // view, so that transformer is passed down to give child coordinates in view pixels. A
		    // collapsed manager does not show its children, so none of them get areas.
		    if (gobj instanceof IlvManager)
			{
			IlvManager gmgr = (IlvManager)gobj;
			if (!gmgr.isCollapsed())
			    generateMapAreaTags(mapgenerator, sdmview, sdmengine, sdmmodel, strMap, children, gmgr.getDrawingTransformer(sdmview));
			}
		    else
            {
			    // A parent that is not a manager shares the current transformer with its children.
			    generateMapAreaTags(mapgenerator, sdmview, sdmengine, sdmmodel, strMap, children, transformer);
            }

		    }

		// Hidden graphics and graphics the generator rejects get no area; their children were
		// already processed above regardless.
		if (gobj.isVisible() && mapgenerator.shouldGenerate(sdmview, gobj, transformer))
		    {
		    strMap.append("<area");
		    int shapei = mapgenerator.getShape(sdmview, gobj, transformer);
		    // Shape code 0 maps to "circle" and 2 to "polygon"; any other code, for example 1,
		    // falls through to "rectangle".
		    String shape =  (shapei == 0
				     ? "circle"
				     : (shapei == 2
					? "polygon"
					: "rectangle"));

		    strMap.append(" shape=\"").append(shape).append("\"");
		    // Coordinates come from the bounding box under the same transformer used for the shape
		    // choice, so shape and coords agree.
		    strMap.append(" coords=\"").append(mapgenerator.generateCOORDS(sdmview, gobj, gobj.boundingBox(transformer), transformer)).append("\"");
		    strMap.append(" href=\"").append(mapgenerator.generateHREF(sdmview, gobj)).append("\"");
		    strMap.append(" alt=\"").append(mapgenerator.generateALT(sdmview, gobj)).append("\"");
		    strMap.append("/>");
		    }
		}

	    }
    }

    /**
     * If the view has no size yet, it is sized from its content: with an identity transformer, a
     * content bounding box of 420.7 by 300.2 gives a 420 by 300 view, because the int casts
     * truncate. The image then matches the view, gets a white background, since TYPE_INT_RGB has
     * no alpha, and the manager is printed on top.
     */
    public void generateImage() {   
        IlvSDMView sdmview = (IlvSDMView)sdmviews.get(0);
        if(sdmview.getHeight() == 0 || sdmview.getWidth() == 0){
           // The identity transformer makes the bounding box measure unscaled content rather than
           // whatever zoom the view had.
           sdmview.setTransformer(new IlvTransformer());
           IlvRect r = sdmview.getManager().boundingBox(sdmview.getTransformer());
           sdmview.setSize((int)r.width, (int)r.height);
           sdmview.fitTransformerToContent();
        }
        image = new BufferedImage(sdmview.getWidth(),sdmview.getHeight(),BufferedImage.TYPE_INT_RGB); 
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.white); 
        graphics.fillRect(0,0,sdmview.getWidth(),sdmview.getHeight());
        // Printing uses the view's current transformer, so the picture matches the coordinates
        // generateMapAreaTags computes for the same view.
        sdmview.getManager().print(graphics,sdmview.getManager().boundingBox(sdmview.getTransformer()), sdmview, sdmview.getTransformer(), false);
    }
    public void outputImage(OutputStream os) throws IOException {
        // ImageIO.write throws IllegalArgumentException when image is null, that is, when
        // generateImage has not run.
        ImageIO.write(image, "jpg", os);
    }
    /**
     * Writes the first view's model as XML to standard output; an IOException is printed as its
     * message instead of being thrown.
     */
    public void printXML() {
        try {
            IlvSDMView sdmview = (IlvSDMView)sdmviews.get(0);
            sdmview.getSDMEngine().writeXML(System.out);
            System.out.println();
        } catch (IOException e) {
            System.out.println(e.getMessage());
        }
    }
    public String getHtmlId() {
        return htmlId;
    }


    /**
     * Creates a view without setting a model.
     */
    public IlvSDMView addGraph(String name, String css) {
        return addGraph(name, css, null);
    }
    /**
     * The slot index i starts at 0: with a default sheet, that sheet takes slot 0 and the graph's
     * sheet slot 1; without one, the graph's sheet takes slot 0. A blank or whitespace-only css is
     * ignored. An IlvSDMException is printed and the view is still added.
     */
    protected IlvSDMView addGraph(String name, String css, IlvSDMModel model) {
        IlvSDMView sdmview = new IlvSDMView();
        sdmview.setName(name);
        try {
            int i =0;
            if (defaultCSS != null) {
                sdmview.setStyleSheets(i++, defaultCSS);
            }
            if (css != null && css.trim().length() > 0) {
                sdmview.setStyleSheets(i, css);
            }
        } catch (IlvSDMException e) {
            System.out.println(e.getMessage());
        }
        if (model != null) {
            sdmview.setModel(model);
        }
        sdmviews.add(sdmview);
        return sdmview;
    }
    
    /**
     * Only the view list is cleared; htmlId and image keep their values.
     */
    public void removeAllGraphs() {
        sdmviews.clear();
    }


    /**
     * Appends after the existing sheets by using their count as the index; blank css is ignored
     * and an IlvSDMException is caught without being reported.
     */
    public void setStyleSheet(IlvSDMView sdmview, String css) {
        try {
            if ( css != null && css.trim().length() > 0) {
                sdmview.setStyleSheets(sdmview.getStyleSheets().length, css);
            }
        } catch (IlvSDMException e) {
        }
    }
    public Object addNode(IlvSDMView sdmview, String type, String id, String parent) {
        return addNode(sdmview.getModel(), type, id, parent);
    }

    /**
     * Type defaults to "Node", and the id is set only when given. The parent is looked up by its
     * id, so it must already be in the model; a null parent adds the node at top level.
     */
    protected Object addNode(IlvSDMModel sdmmodel, String type, String id, String parent) {
        Object obj = sdmmodel.createNode(type != null? type : "Node");
        if (id != null)
            sdmmodel.setID(obj, id);
        sdmmodel.addObject(obj, parent != null ? sdmmodel.getObject(parent) : null, null);
        return obj;
    }

    public void addNodeProp(IlvSDMView sdmview, Object node, String prop, String value) {
        sdmview.getModel().setObjectProperty(node, prop, value);
    }

    protected void addNodeProp(IlvSDMModel sdmmodel, Object node, String prop, String value) {
        sdmmodel.setObjectProperty(node, prop, value);
    }

    public Object addLink(IlvSDMView sdmview, String type, String id, String fromId, String toId, String parent) {
        return addLink(sdmview.getModel(), type, id, fromId, toId, parent);
    }

    /**
     * Type defaults to "Link". Both ends are looked up by id in this model, so their nodes must be
     * added first, which bind does by adding every node of a graph before any link.
     */
    public Object addLink(IlvSDMModel sdmmodel, String type, String id, String fromId, String toId, String parent) {
        Object obj = sdmmodel.createLink(type != null? type : "Link");
        if (id != null)
            sdmmodel.setID(obj, id);
        sdmmodel.setFrom(obj, sdmmodel.getObject(fromId));
        sdmmodel.setTo(obj, sdmmodel.getObject(toId));
        sdmmodel.addObject(obj, parent != null ? sdmmodel.getObject(parent) : null, null);
        return obj;
    }
    public void addLinkProp(IlvSDMView sdmview, Object link, String prop, String value) {
        sdmview.getModel().setObjectProperty(link, prop, value);
    }

    protected void addLinkProp(IlvSDMModel sdmmodel, Object link, String prop, String value) {
        sdmmodel.setObjectProperty(link, prop, value);
    }

   /**
    * Rebuilds the whole view list from the children of beNode. HtmlInfo must carry an htmlId
    * attribute, and each GraphInfo may carry a graphName attribute, a StyleSheet and a
    * GraphDataInfo.
    */
   public void bind(Node beNode, LoadBean loadbean) {  
        removeAllGraphs();
        for (Node nextNode = beNode.getFirstChild(); nextNode != null; nextNode = nextNode.getNextSibling()) {
            String nodename = nextNode.getNodeName();
            if (nodename.equals("HtmlInfo")) {
                htmlId = nextNode.getAttributes().getNamedItem("htmlId").getNodeValue();
            } else if (nodename.equals("GraphInfo")) {
                Node attrItem;
                String graphName = (attrItem = nextNode.getAttributes().getNamedItem("graphName")) != null ? attrItem.getNodeValue() : null;
                String css = null; 
                for (Node ginode = nextNode.getFirstChild(); ginode != null; ginode = ginode.getNextSibling()) {
                    String ginodename = ginode.getNodeName();
                    if (ginodename.equals("StyleSheet")) {
                        // The text of the first child becomes the css. It is applied when addGraph
                        // runs inside GraphDataInfo, so a StyleSheet that follows GraphDataInfo in
                        // document order does not reach those graphs.
                        css = ginode.getFirstChild() != null ? ginode.getFirstChild().getNodeValue() : null;
                    } else if (ginodename.equals("GraphDataInfo")) {
                        CdoCol cdoNodeCol = null;
                        CdoCol cdoLinkCol = null;
                        CdoCol cdoSizeCol = null;
                        String nodeSizeField = null;
                        String linkSizeField = null;
                        String graphField = null;
                        String nodeTypeField =null;
                        String nodeIdField =null;
                        String nodeParentIdField=null;
                        String[] nodePropFields =new String[]{};
                        String linkTypeField=null;
                        String linkIdField=null;
                        String linkParentIdField=null;
                        String linkFromIdField=null;
                        String linkToIdField=null;
                        String[] linkPropFields =new String[]{};
                        // The three info elements may come in any order, since their settings are
                        // only used after this loop. In NodeCdoColInfo only cdoColName is
                        // required; LinkCdoColInfo also requires fromIdField and toIdField;
                        // SizeCdoColInfo requires nodeSizeField, linkSizeField and graphField.
                        for(Node gdinode=ginode.getFirstChild(); gdinode != null; gdinode = gdinode.getNextSibling()){                        
                            String gdinodename = gdinode.getNodeName();
                            NamedNodeMap attrs = gdinode.getAttributes();
                            if(gdinodename.equals("SizeCdoColInfo")){
                                String cdoColName = attrs.getNamedItem("cdoColName") != null ? attrs.getNamedItem("cdoColName").getNodeValue():null;
                                nodeSizeField = attrs.getNamedItem("nodeSizeField").getNodeValue();
                                linkSizeField = attrs.getNamedItem("linkSizeField").getNodeValue();
                                graphField = attrs.getNamedItem("graphField").getNodeValue();
                                cdoSizeCol = (CdoCol)loadbean.getAttribute(cdoColName);
                            }else if(gdinodename.equals("NodeCdoColInfo")){
                                String cdoColName = attrs.getNamedItem("cdoColName").getNodeValue();
                                nodeTypeField =  (attrItem = attrs.getNamedItem("typeField")) != null ? attrItem.getNodeValue() : null;
                                nodeIdField =  (attrItem = attrs.getNamedItem("idField")) != null ? attrItem.getNodeValue() : null;
                                nodeParentIdField =  (attrItem = attrs.getNamedItem("parentIdField")) != null ? attrItem.getNodeValue() : null;
                                if((attrItem = attrs.getNamedItem("propFields")) != null){
                                    String fields = attrItem.getNodeValue();
                                    if(fields != null && fields.trim().length() > 0)
                                        nodePropFields= fields.split(",");
                                }
                                cdoNodeCol = (CdoCol)loadbean.getAttribute(cdoColName);
                            }else if(gdinodename.equals("LinkCdoColInfo")){
                                String cdoColName = attrs.getNamedItem("cdoColName").getNodeValue();
                                linkTypeField =  (attrItem = attrs.getNamedItem("typeField")) != null ? attrItem.getNodeValue() : null;
                                linkIdField =  (attrItem = attrs.getNamedItem("idField")) != null ? attrItem.getNodeValue() : null;
                                linkParentIdField =  (attrItem = attrs.getNamedItem("parentIdField")) != null ? attrItem.getNodeValue() : null;
                                linkFromIdField=  attrs.getNamedItem("fromIdField").getNodeValue();
                                linkToIdField=  attrs.getNamedItem("toIdField").getNodeValue();
                                if((attrItem = attrs.getNamedItem("propFields")) != null){
                                    String fields = attrItem.getNodeValue();
                                    if(fields != null && fields.trim().length() > 0)
                                        linkPropFields= fields.split(",");
                                }
                                cdoLinkCol = (CdoCol)loadbean.getAttribute(cdoColName);
                                
                            }
                        }
                        // A NodeCdoColInfo element is required, since cdoNodeCol is used without a
                        // null check; without LinkCdoColInfo the link count is 0.
                        int nodeCount = cdoNodeCol.getCdoCount();
                        int linkCount = cdoLinkCol != null ?  cdoLinkCol.getCdoCount() : 0;
                        int nodeOffset = 0;
                        int linkOffset = 0;
                        int graphsCreated = 0;                     
                        // Without a size collection, or with an empty one, the loop runs once and
                        // puts every row into a single graph. Otherwise each size row gives one
                        // graph's counts and name, and the offsets take the rows in sequence:
                        // sizes (3 nodes, 1 link) then (2, 2) give a first graph from node rows
                        // 0–2 and link row 0 and a second from node rows 3–4 and link rows 1–2.
                        do{
                            if(cdoSizeCol != null && cdoSizeCol.getCdoCount() > 0){
                                CdoBase sizeCdo = cdoSizeCol.getCdoAt(graphsCreated);
                                nodeCount = Integer.parseInt(sizeCdo.getFieldValue(nodeSizeField));
                                linkCount = Integer.parseInt(sizeCdo.getFieldValue(linkSizeField));
                                graphName = sizeCdo.getFieldValue(graphField);
                            }
                            IlvDefaultSDMModel model = new IlvDefaultSDMModel();
                            model.setEditable(true);
                            for(int i = 0; i < nodeCount; i++){
                                CdoBase cdo = cdoNodeCol.getCdoAt(nodeOffset + i);
                                String type = nodeTypeField != null && nodeTypeField.trim().length() > 0 ?cdo.getFieldValue(nodeTypeField) :null;
                                String id = nodeIdField != null && nodeIdField.trim().length() > 0 ?cdo.getFieldValue(nodeIdField) :null;
                                // A parent id is read only when the field is configured and the
                                // row contains it; otherwise the node goes to top level.
                                String parentid = nodeParentIdField != null && nodeParentIdField.trim().length() > 0 && cdo.containsField(nodeParentIdField) ?cdo.getFieldValue(nodeParentIdField) :null;
                                Object obj = addNode(model, type, id, parentid);
                                for(int j = 0; j< nodePropFields.length; j++) {
                                    if(cdo.containsField(nodePropFields[j]))
                                        addNodeProp(model, obj, nodePropFields[j], cdo.getFieldValue(nodePropFields[j]));
                                }
                            }
                            for(int i = 0; i < linkCount; i++){
                                CdoBase cdo = cdoLinkCol.getCdoAt(linkOffset + i);
                                String type = linkTypeField != null && linkTypeField.trim().length() > 0 ?cdo.getFieldValue(linkTypeField) :null; 
                                String id = linkIdField != null && linkIdField.trim().length() > 0 ?cdo.getFieldValue(linkIdField) :null;
                                String parentid = linkParentIdField != null && linkParentIdField.trim().length() > 0 && cdo.containsField(linkParentIdField) ?cdo.getFieldValue(linkParentIdField) :null;
                                // The from and to fields are read from every link row without a
                                // containsField check, and the ids resolve only against the graph
                                // being built.
                                Object obj = addLink(model, type, id, cdo.getFieldValue(linkFromIdField), cdo.getFieldValue(linkToIdField),parentid);
                                for(int j = 0; j< linkPropFields.length; j++){
                                    if(cdo.containsField(linkPropFields[j]))
                                        addLinkProp(model, obj, linkPropFields[j], cdo.getFieldValue(linkPropFields[j]));
                                }
                            }
                            // The graph is named from the size row when there is one, otherwise
                            // from the graphName attribute; every graph from this GraphInfo shares
                            // its css.
                            addGraph(graphName, css, model);
                            // Advancing the offsets after each graph is what keeps the next graph
                            // from reusing rows already consumed.
                            nodeOffset += nodeCount;
                            linkOffset += linkCount;
                            graphsCreated++;
                        } while (cdoSizeCol != null && graphsCreated < cdoSizeCol.getCdoCount());     
                    }
                }
            } else if (nodename.equals("GraphCallBacks")) {
                for (Node gcbnode = nextNode.getFirstChild(); gcbnode != null; gcbnode = gcbnode.getNextSibling()) {
                    String gcbnodename = gcbnode.getNodeName();
                    if (gcbnodename.equals("Activate")) {
                        String callback = gcbnode.getNodeValue();

                    }
                }
            }
        }
    }
}
