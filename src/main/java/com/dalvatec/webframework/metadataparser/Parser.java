/*
 * Collects metadata about one JSP page and turns it into an XML description of its fields and
 * worker beans. A subclass's parse() reads the page and passes its pieces to the protected
 * helpers. readIncludePageName records include pages and loads cmmap mappings, and readXml gathers
 * an XML block while dropping scriptlets and HTML comments. processCdoData, processBindingXML,
 * processValidationXml and processChoiceListNode then fill the shared tables. getPageInformation
 * reads those tables, so it belongs after parsing: it builds a JspPageData document, runs a
 * WBParser per worker bean, and merges each bean's parameter sets into the caller's allBeans
 * table, which outlives the page.
 */
package com.dalvatec.webframework.metadataparser;

import com.mellano.fesdk.webframework.JspXMLIncludeProcessor;
import com.dalvatec.webframework.metadataparser.dataobjects.BindingElement;
import com.dalvatec.webframework.metadataparser.dataobjects.CdoInfo;
import com.dalvatec.webframework.metadataparser.dataobjects.ChoiceList;
import com.dalvatec.webframework.metadataparser.dataobjects.LookupBindingElement;
import com.dalvatec.webframework.metadataparser.dataobjects.LookupWB;
import com.dalvatec.webframework.metadataparser.dataobjects.ParamSet;
import com.dalvatec.webframework.metadataparser.dataobjects.WBinfo;
import com.dalvatec.webframework.metadataparser.utility.DataResearch;
import com.dalvatec.webframework.metadataparser.utility.MetadataServletContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All per-page state lives in instance fields that the process methods fill and getPageInformation
 * reads, so one instance describes exactly one page; jspFileToParse and topLevelFolder must be set
 * before the helpers that build paths from them run.
 */
public abstract class Parser {

  
  /**
   * <p>The jsp page file name</p>
   */
  protected String pageFile;

  /**
   * <p>The jsp page title</p>
   */
  protected String pageTitle;

  /**
   * <p>A vector of all the <%@include tags.  Used to process <% %> tags on
   * both the current page and its include pages</p>
   */
  protected Vector includePages = new Vector();
  
  /**
   * <p>Vector to store all the binding elements of this page</p>
   */
  protected Vector allBEs = new Vector();

  /**
   * <p>Vector to store all the lookup binding elements</p>
   */
  protected Vector lookupBindingElements = new Vector();

  /**
   * <p>Hashtable to store all the choice list objects of this page</p>
   */
  protected Hashtable choiceLists = new Hashtable();

  /**
   * <p>A list of all the fields that have to be validated on this page, as defined
   * in the jsp page binding specs</p>
   */
  protected Hashtable fieldsToValidate = new Hashtable();

  /**
   * <p>Hashtable to store all in/out info about all CDOs and CDO collections </p>
   */
  protected Hashtable cdoObjects = new Hashtable();

  
  /**
   * <p>Hashtable to store all in/out info about all worker beans</p>
   */
  protected Hashtable wbObjects = new Hashtable();
  /**
   * <p>Object of type <code>Document</code> used to store all the XML about all the
   * CDOs used on this page</p>
   */
  protected Document clfyCdoXml = null;

  /**
   * <p>Object of type <code>Document</code> used to store all the binding specs
   * as per the initial jsp XML</p>
   */
  protected Document bindingXml = null;

  /**
   * <p>The location of this jsp page</p>
   */
  protected String jspFileToParse;
  /**
   * Marker folder name: PageFileName is cut from jspFileToParse starting at this text, it is
   * passed to LookupWB and WBParser, and next-page paths that contain it are remapped under
   * GlobalDataParser.jspLocation; an empty value disables that remapping.
   */
  protected String topLevelFolder;
  
  /**
   * <p>A <code>Hashtable</code> used to store all the variables and their values
   * as declared in the cmmap file used by this jsp page</p>
   */
  protected Hashtable cmmapValues = new Hashtable();

  /**
   * The parser review jsp file and create all the data objects needed
   * for this page.
   */
  public abstract void parse();
  /**
   * <p>A method to read and cache all the file names included in the jsp page as "<%@include file="...">"</p>
   * 
   * @param line  <tt>html</tt> code line with the include statement
   */
  protected void readIncludePageName(String line)
  {
    // Takes everything after the first '=', so the line must hold a quoted name ending in .jsp
    // after it; for example, file="header.jsp" %> becomes "header.jsp" %> at this step.
    String page = line.substring(line.indexOf("=") + 1);
    page = page.trim();
    // Drops the leading quote and keeps text up to and including ".jsp", so the example above
    // yields header.jsp; anything after the extension, such as the closing quote and %>, is
    // discarded.
    page = page.substring(1, page.indexOf(".jsp") + 4);

    // Only keep page names without spaces.
    if (page.indexOf(" ") == -1)
    {
      // Names are appended without a duplicate check, so a page included twice appears twice as
      // IncludePage in the output document.
      includePages.add(page);

      // Any include whose name contains cmmap is read immediately, which fills cmmapValues for
      // getMappedVariableName; this depends on jspFileToParse already being set.
      if (page.indexOf("cmmap") != -1)
      {
        processMapPage(page);
      }
    }
  }

  
  /**
   * <p>A method to parse a specific node from a Choice list specs file, as defined in the Binding Specs of a page</p>
   * 
   * @param line  <tt>html</tt> code line with the ChoiceList XML
   */
  protected void processChoiceListNode(String line)
  {
    // The line must be one complete XML element whose root carries name and choiceListName; on any
    // parse error the stack trace is printed and nothing is stored.
    DOMParser parser = new DOMParser();
    try
    {
      // Namespace processing is switched off here and in every other parser in this class, so
      // element names, including prefixed ones such as xinclude:include, are matched as literal
      // tag names.
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      // String.getBytes uses the platform default charset, so non-ASCII text in the block is
      // decoded with that same charset.
      InputSource source = new InputSource(new ByteArrayInputStream(line.getBytes()));
      parser.parse(source);
      Document xml = parser.getDocument();

      ChoiceList list = new ChoiceList();

      list.setCdoColName(xml.getDocumentElement().getAttribute("name"));
      list.setListName(xml.getDocumentElement().getAttribute("choiceListName"));
      // Keyed by the CDO collection name; a later choice list node with the same name replaces the
      // earlier one, and getBEXmlDescription later receives the whole table.
      choiceLists.put(list.getCdoColName(), list);
    }
    catch (Exception e) { e.printStackTrace(); }
  }


  /**
   * <p>A Method to parse the XML block from a Clarify Page in the jsp file
   * </p>
   * @param stringBE
   */
  protected void processCdoData(StringBuffer stringBE)
  {
    // The block is scanned for three tag names in a fixed order: CDOBO, then CDOVariable, then
    // CDOCOL. Each match becomes a CdoInfo tagged with a type string and stored under its CDO
    // name.
    DOMParser parser = new DOMParser();
    try
    {
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      InputSource source = new InputSource(new ByteArrayInputStream(stringBE.toString().getBytes()));
      parser.parse(source);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.out.println(stringBE.toString());
    }

    // The parsed document is also kept in clfyCdoXml; a failed parse is only logged together with
    // the raw block text.
    clfyCdoXml = parser.getDocument();
    NodeList allCdos = clfyCdoXml.getElementsByTagName("CDOBO");
    CdoInfo cdo = null;
    for (int i = 0; i < allCdos.getLength(); i++)
    {
      Element currentCdo = (Element) allCdos.item(i);
      cdo = new CdoInfo(currentCdo, "CDO");
      // Because the three loops write into the same table by name, a CDOCOL with the same name as
      // a CDOBO or CDOVariable overwrites it, the last loop winning.
      cdoObjects.put(cdo.getCdoName(), cdo);
    }

    allCdos = clfyCdoXml.getElementsByTagName("CDOVariable");
    for (int i = 0; i < allCdos.getLength(); i++)
    {
      Element currentCdo = (Element) allCdos.item(i);
      cdo = new CdoInfo(currentCdo, "CdoVariable");
      cdoObjects.put(cdo.getCdoName(), cdo);
    }

    allCdos = clfyCdoXml.getElementsByTagName("CDOCOL");
    for (int i = 0; i < allCdos.getLength(); i++)
    {
      Element currentCdo = (Element) allCdos.item(i);
      cdo = new CdoInfo(currentCdo, "CDOCOL");
      cdoObjects.put(cdo.getCdoName(), cdo);
    }
  }

  
  /**
   * <p>A Method to read the XML and store it in a string buffer</p>
   *
   * @param line
   * @param fileReader
   * @param endElement
   * @param jspWriter
   * @param doWrite
   * @return  <code>java.lang.StringBuffer</code>
   * @exception IOException
   */
  protected StringBuffer readXml(String line, BufferedReader fileReader, String endElement, BufferedWriter jspWriter, boolean doWrite) throws IOException
   {
     // The two flags carry state across lines: ignoreJsp is set while inside a multi-line <% ...
     // %> scriptlet and ignoreComment while inside a multi-line <!-- ... --> comment; lines read
     // in either state contribute nothing to the buffer.
     boolean ignoreJsp = false;
     boolean ignoreComment = false;

     StringBuffer stringBE = new StringBuffer();
     // The opening line is kept only when it holds no <? or <%, so an XML declaration or a
     // scriptlet on the first line drops that whole line from the result.
     if (line.indexOf("<?") == -1 && line.indexOf("<%") == -1)
     {
       stringBE.append(line);
     }

     // When doWrite is set, every line consumed here, including the opening one, is copied
     // unfiltered to jspWriter. Lines therefore pass through to the writer even though this method
     // swallows them from the reader.
     if(doWrite)
     {  
        jspWriter.write(line);
        jspWriter.newLine();
     }
     // Reads until the end element is seen or the file ends; the reader is left just after the
     // last line consumed, so the caller's own loop resumes from there.
     while ((line = fileReader.readLine()) != null)
     {   
        if(doWrite)
        {
           jspWriter.write(line);
           jspWriter.newLine();
        }
       // A scriptlet that opens and closes on one line is cut out and the rest kept; for example,
       // <a x="<%=v%>"/> becomes <a x=""/>.
       if (line.indexOf("<%") != -1 && line.indexOf("%>") != -1 && ignoreComment == false)
       {
         line = line.substring(0, line.indexOf("<%")) +
             line.substring(line.indexOf("%>") + 2);

         stringBE.append(line);
       }
       else if (line.indexOf("<%") != -1 && line.indexOf("%>") == -1 && ignoreComment == false)
       {
         // A scriptlet opening without its close on this line starts suppression until a line
         // containing %> arrives.
         ignoreJsp = true;
       }
       else if (line.indexOf("<!--") != -1 && line.indexOf("-->") == -1 && ignoreJsp == false)
       {
         // For a comment that opens mid-line, the text before <!-- is still kept; a line that
         // starts with the comment contributes nothing here.
         if (line.startsWith("<!--") == false)
         {
           line = line.substring(0, line.indexOf("<!--"));
           stringBE.append(line);
         }

         ignoreComment = true;
       }
       else
       {
         // Plain content lines are kept only outside any open scriptlet or comment and when they
         // contain no <?. A line that opens and closes a comment keeps just the text before it, so
         // a<!-- c -->b contributes a.
         if (line.startsWith("<!--") == false && line.indexOf("<%") == -1 && ignoreComment == false && ignoreJsp == false
             && line.indexOf("<?") == -1)
         {
           if (line.indexOf("<!--") != -1)
           {
             line = line.substring(0, line.indexOf("<!--"));
           stringBE.append(line);
           }else{
             stringBE.append(line);   
           }
         }
       }
       // Handles the line that ends a multi-line scriptlet or comment: the flag is cleared and
       // only the text after the closing marker is appended. For example, --> <b/> contributes
       // <b/>.
       if (line.indexOf("%>") != -1 || line.indexOf("-->") != -1)
       {
         if (line.indexOf("%>") != -1)
         {
           ignoreJsp = false;
           line = line.substring(line.indexOf("%>") + 2);
         }

         if (line.indexOf("-->") != -1)
         {
           line = line.substring(line.indexOf("-->") + 3);
           ignoreComment = false;
         }

         if (ignoreComment == false)
         {
           stringBE.append(line);
         }
       }

       // The block ends at the first line containing endElement once markers have been trimmed,
       // unless that line still holds <!--; an end tag inside a comment therefore does not stop
       // reading.
       if (line.indexOf(endElement) != -1 && line.indexOf("<!--") == -1)
       {
         break;
       }
     }

    return stringBE;
  }

  /**
   * <p>A Method to read the fields to validate from the validation XML block</p>
   * 
   * @param  stringBE
   */
  protected void processValidationXml(StringBuffer stringBE)
  {
    // Field names come from two sources in the block: the tag name of each element child of the
    // first root element, and the htmlId of each ValElem descendant. For <root><Name/><ValElem
    // htmlId="f1"/></root> the keys are Name, ValElem and f1; each key maps to itself.
    DOMParser parser = new DOMParser();
    try
    {
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      InputSource source = new InputSource(new ByteArrayInputStream(stringBE.toString().getBytes()));
      parser.parse(source);
      Document xml = parser.getDocument();

      // A block without a root element makes the next line fail; the exception is printed by the
      // catch below and no names are added.
      Element root = (Element) xml.getElementsByTagName("root").item(0);
      NodeList valFields = root.getChildNodes();

      for (int i=0; i<valFields.getLength();i++)
      {
        // Text and comment children are skipped by mapping them to null, so only element children
        // contribute their tag names.
        String nodeName = valFields.item(i).getNodeType() == Node.ELEMENT_NODE ? valFields.item(i).getNodeName() : null;
        if (nodeName != null)
          fieldsToValidate.put(nodeName, nodeName);
      }

      valFields = root.getElementsByTagName("ValElem");
      for (int i=0; i<valFields.getLength();i++)
      {
        String nodeName = ((Element) valFields.item(i)).getAttribute("htmlId");
        // DOM getAttribute returns an empty string for a missing attribute, so a ValElem without
        // htmlId is stored under the empty key.
        if (nodeName != null)
          fieldsToValidate.put(nodeName, nodeName);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * <p>A Method to parse the XML block from a binding specs in the jsp file</p>
   * 
   * @param  stringBE
   */
  protected void processBindingXML(StringBuffer stringBE)
  {
    // Each BindElement goes to exactly one of four branches, tested in this order: type lookup
    // (any case), a non-empty WBInfo child, type Title, and everything else. An element with both
    // lookup type and WBInfo is therefore handled only as a lookup bean.
    DOMParser parser = new DOMParser();

    try
    {
      parser.setFeature("http://xml.org/sax/features/namespaces", false);
      InputSource source = new InputSource(new ByteArrayInputStream(stringBE.toString().getBytes()));
      parser.parse(source);
      // The whole binding document is kept in bindingXml as well as being split into the tables
      // below.
      bindingXml = parser.getDocument();

      NodeList bindElements = bindingXml.getElementsByTagName("BindElement");
      for (int i = 0; i < bindElements.getLength(); i++)
      {
        Element bElement = (Element) bindElements.item(i);
        if (bElement.getAttribute("type").equalsIgnoreCase("lookup"))
        {
          LookupBindingElement lookupBe = new LookupBindingElement(bElement);
          LookupWB lookupWB = new LookupWB(lookupBe,topLevelFolder);

          // Lookup beans are stored by getWbName with no merging; a second lookup with the same
          // name replaces the first.
          wbObjects.put(lookupWB.getWbName(), lookupWB);
        }
        else if (bElement.getElementsByTagName("WBInfo").getLength() > 0 &&
                 bElement.getElementsByTagName("WBInfo").item(0).getFirstChild() != null)
        {
          WBinfo workerbean = new WBinfo(bElement);
          String wbName = bElement.getElementsByTagName("WBInfo").item(0).getFirstChild().getNodeValue();

          // When another BindElement already registered this bean, its CDO names are copied into
          // the new WBinfo before the table entry is replaced below. This keeps the bean's CDO set
          // cumulative across all the elements that reference it.
          if (wbObjects.get(wbName) != null)
          {
            WBinfo oldWb = (WBinfo)wbObjects.get(wbName);
            Enumeration e = oldWb.getCdoNames().keys();
            String name = "";

            while (e.hasMoreElements())
            {
              name = (String)e.nextElement();
              workerbean.addCdoToWb(name, oldWb.getCdoNames().get(name));
            }
          }

          wbObjects.put(workerbean.getWbName(), workerbean);

          // A SaveButton that names a worker bean is recorded both as a bean and as a binding
          // element, so it also appears under Fields.
          if (bElement.getAttribute("type").equals("SaveButton")){
            BindingElement currentBE = new BindingElement(bElement);
            allBEs.add(currentBE);
          }
        }
        else if(bElement.getAttribute("type").equals("Title")){
          // Only the first TitleInfo is read; without one, or when its text has no ':', pageTitle
          // keeps its earlier value, which is null if never set.
          Element titleInfo = (Element)bElement.getElementsByTagName("TitleInfo").item(0);
          if(titleInfo != null){
            String title = titleInfo.getFirstChild().getNodeValue();
            if(title != null && title.indexOf(":") != -1){
                // The title is cut at the first ':' and then the first [...] section is removed;
                // for example, Case [Edit]: details gives Case [Edit], then Case followed by a
                // space.
                pageTitle = title.substring(0,title.indexOf(":"));
                if(pageTitle.indexOf("[") != -1)
                    pageTitle = pageTitle.substring(0,pageTitle.indexOf("["))  + pageTitle.substring(pageTitle.indexOf("]") +1);
         
            }
          }
        }
        else
        {
          BindingElement currentBE = new BindingElement(bElement);
          allBEs.add(currentBE);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      // Any exception stops the loop, so BindElements after the failing one are not processed
      // while those before it stay in the tables.
      System.out.println(">>>>> WARNING(0):  Unable to parse Binding specs XML.  Please validate the conformity of an XML block in file " +
                         jspFileToParse);
    }
  }

  /**
   * Called when all information have been read and parsed.  To be used to create the output XML file
   *
   * @return  An Document object with all relevant information read pertaining to this file
   */
  public Document getPageInformation(Hashtable allBeans) throws IOException, SAXException
  {
    // Output children are added in this order: PageFileName, PageTitle, one IncludePage per
    // include, Fields, and WorkerBeanData when at least one bean exists. allBeans is owned by the
    // caller and keyed by class name with backslashes, so it accumulates parameter sets from every
    // page that uses a bean.
    DOMParser parser = new DOMParser();
    parser.setFeature("http://xml.org/sax/features/namespaces", false);
    String temp = "<JspPageData></JspPageData>";
    parser.parse(new InputSource(new StringReader(temp)));

    Document jspXml = parser.getDocument();

    Element rootItem = jspXml.getDocumentElement();
    Element item = jspXml.createElement("PageFileName");
    // Requires topLevelFolder to occur in jspFileToParse, otherwise substring(-1) throws. For
    // /opt/app/web/en/a.jsp and topLevelFolder web, the text is /web/en/a.jsp.
    Node text = jspXml.createTextNode("/"  + jspFileToParse.substring(jspFileToParse.indexOf(topLevelFolder)));
    item.appendChild(text);
    rootItem.appendChild(item);

    item = jspXml.createElement("PageTitle");
    text = jspXml.createTextNode(pageTitle);
    item.appendChild(text);
    rootItem.appendChild(item);

    for (int i = 0; i < includePages.size(); i++)
    {
      item = jspXml.createElement("IncludePage");
      text = jspXml.createTextNode(includePages.elementAt(i).toString());

      item.appendChild(text);
      rootItem.appendChild(item);
    }

    Element fields = jspXml.createElement("Fields");
    // Binding elements with an empty name are left out; the others receive the choice lists, the
    // validation table and the Fields element as context.
    if (allBEs.size() > 0)
    {
      for (int j = 0; j < allBEs.size(); j++)
      {
        BindingElement currentBindingElement = (BindingElement) allBEs.elementAt(j);
        if (currentBindingElement.getName().equals("") == false)
        {
          Element tempNode = currentBindingElement.getBEXmlDescription(choiceLists, fieldsToValidate, fields);
          fields.appendChild(tempNode);

        }
      }
    }

    rootItem.appendChild(fields);

    Element jspToWBNode = jspXml.createElement("WorkerBeanData");

    Enumeration enumr = wbObjects.keys();
    WBinfo wbObject = null;
    Element wbXml = null;

    // counter counts every bean in wbObjects, including lookup beans skipped below, so
    // WorkerBeanData is added whenever wbObjects is non-empty, even if it ends up with no
    // children.
    int counter = 0;
    while (enumr.hasMoreElements())
    {
      counter++;
      wbObject = (WBinfo)wbObjects.get(enumr.nextElement());
      // Any type other than Standard is handled as a LookupWB by a cast, so every entry in
      // wbObjects must be one of the two.
      if(wbObject.getType().equals("Standard")){

         wbXml = wbObject.getWBXml();
  
         //--------- Start WB definition portion -------------
         NodeList wbNames = wbXml.getElementsByTagName("WBInfo");
   
          for (int i = 0; i < wbNames.getLength(); i++)
         {
           String wbClassName = ((Element)wbNames.item(i)).getFirstChild().getNodeValue();
           // Maps the bean class to a source path under GlobalDataParser.codeLocation; com.x.Bean
           // becomes codeLocation/com/x/Bean.java, which a fresh WBParser then parses.
           String beanLocation = GlobalDataParser.codeLocation + "/" + wbClassName.replace('.', '/') + ".java";
   
           WBParser wbparser = new WBParser(beanLocation,topLevelFolder);
           wbparser.parse();
   
           //-------Tag to WB connection portion ------------
           wbClassName = wbClassName.replace('.', '\\');
           // After dots become backslashes, only qualified names such as com\x\Bean pass; a bare
           // class name is added neither to the page nor to allBeans.
           if (wbClassName.lastIndexOf("\\") != -1)
           {
             Document finalWbXml = wbparser.getWBXml();
             // The bean document is deep-copied into jspXml before lookupWbParameters runs, so the
             // page output carries the bean description without the parameter sets added to
             // finalWbXml.
             Node currentWbImportNode = jspXml.importNode(finalWbXml.getDocumentElement(), true);
   
             jspToWBNode.appendChild(currentWbImportNode);
   
             if (allBeans.get(wbClassName) == null){ // the first caller of a bean keeps the full parameter xml
               finalWbXml = lookupWbParameters(finalWbXml, wbXml, 0);
               allBeans.put(wbClassName, finalWbXml);
             }
             else{ // later callers only add their parameter set to the existing bean xml
               Document existingBeanXml = (Document)allBeans.get(wbClassName);
               // The new set is numbered after those already stored; with two ParamSet elements
               // present, this page's set gets index 2.
               int paramIndex = existingBeanXml.getElementsByTagName("ParamSet").getLength();
               finalWbXml = lookupWbParameters(finalWbXml, wbXml, paramIndex);
                
               Element paramSet = (Element)finalWbXml.getElementsByTagName("ParamSet").item(0);
   
               Element inputParams = (Element) existingBeanXml.getElementsByTagName("InputParameters").item(0);
               // The set is appended only when both elements exist and checkUniquenessOfParamSet
               // accepts it; checkRecommendedParamSet runs against the existing parameters before
               // the append.
               if(paramSet != null && inputParams != null && ParamSet.checkUniquenessOfParamSet(paramSet, inputParams,wbClassName)){
                  ParamSet p = new ParamSet();
                  p.checkRecommendedParamSet(paramSet, inputParams,wbClassName);
                  // importNode is needed because paramSet belongs to finalWbXml, while the target
                  // element belongs to the stored document.
                  inputParams.appendChild(existingBeanXml.importNode(paramSet, true));
               }
            }
           }
         }
       }else{
         
         // A lookup bean without a document is reported and skipped, but it has already been
         // counted.
         Document wbXml1 = ((LookupWB)wbObject).getLookupWBXml();
         if(wbXml1 == null){
           System.out.println("Document is null");
           continue;
         }
         Node currentWbImportNode = jspXml.importNode(wbXml1.getDocumentElement(), true);
         jspToWBNode.appendChild(currentWbImportNode);
         
         // Uses the same backslash key form as the standard beans, so both kinds share one
         // allBeans namespace.
         String wbClassName = wbObject.getWbName().replace('.', '\\');
         if (allBeans.get(wbClassName) == null){
            
            Element input = wbXml1.createElement("InputParameters");
            Element inputParams = wbXml1.createElement("LookupParamSet");
            inputParams.setAttribute("index", (new Integer(0)).toString());
            
            // The caller is jspFileToParse with the GlobalDataParser.jspLocation prefix removed;
            // with jspLocation /opt/app and file /opt/app/en/a.jsp it is /en/a.jsp. The file must
            // therefore start with that prefix.
            inputParams.setAttribute("caller", jspFileToParse.substring(GlobalDataParser.jspLocation.length()));
            inputParams.setAttribute("callerEnglishName", getJspPageTitle());
            currentWbImportNode = wbXml1.importNode(((LookupWB)wbObject).getLookupParamSet().getDocumentElement(), true);
            
           inputParams.appendChild(currentWbImportNode);
           input.appendChild(inputParams);
           // The InputParameters element goes under the first child of the document element of the
           // lookup document stored in allBeans; the copy imported into jspXml above was taken
           // before this and does not include it.
           wbXml1.getDocumentElement().getFirstChild().appendChild(input);
           allBeans.put(wbClassName, wbXml1);
         }else{
           Document existingBeanXml = (Document)allBeans.get(wbClassName);
           Element inputParams = null;
           // As with standard beans, the new LookupParamSet index is the count of those already
           // stored, so the first later caller gets 1.
           int paramIndex = existingBeanXml.getElementsByTagName("LookupParamSet").getLength();
           Element paramSet = wbXml1.createElement("LookupParamSet"); 
           paramSet.setAttribute("index", (new Integer(paramIndex)).toString());
           paramSet.setAttribute("caller", jspFileToParse.substring(GlobalDataParser.jspLocation.length()));
           paramSet.setAttribute("callerEnglishName", getJspPageTitle());
         
           try{
             currentWbImportNode = wbXml1.importNode(((LookupWB)wbObject).getLookupParamSet().getDocumentElement(), true);
             paramSet.appendChild(currentWbImportNode);
             
             inputParams = (Element)existingBeanXml.getElementsByTagName("InputParameters").item(0);
             // Only the first InputParameters of the stored document receives the set; if it has
             // none, the null causes an exception that is only logged, and nothing is appended.
             inputParams.appendChild(existingBeanXml.importNode(paramSet, true));
           }catch(Exception e){
             System.out.println(">>>>>> ERROR (1) Unable to process paramset");
            }
          }            
       }
      }
    
    if (counter>0)
        rootItem.appendChild(jspToWBNode);

    return jspXml;
  }


  /**
   * @return  <code>java.lang.String</code>
   */
  public String getJspPageFileName()
  {
    // pageFile is set only by subclasses; it is also passed to DataResearch.researchRequestField
    // when request fields are resolved.
    return pageFile;
  }

  /**
   * @return  <code>java.lang.String</code>
   */
  public String getJspPageTitle()
  {
    return pageTitle;
  }

  /**
   * @return  <code>java.lang.String[]</code>
   */
  public String[] getWorkerBeanNames()
  {
    // Lists the keys of wbObjects, standard and lookup beans alike, in Hashtable enumeration
    // order, which is not the order in which they were added.
    String[] beanNames = new String[wbObjects.size()];
    Enumeration enumr = wbObjects.keys();
    int i = 0;
    while (enumr.hasMoreElements())
    {
      beanNames[i] = (String)enumr.nextElement();
      i++;
    }

    return beanNames;
  }

  /**
   * @param  varName
   * @return  <code>java.lang.String</code>
   */
  protected String getMappedVariableName(String varName)
  {
    // Returns null for a name that the cmmap page did not map.
    return (String)cmmapValues.get(varName);
  }
  
  /**
   * <p>Method <code>processMapPage</code> reads all the variable names and values in a page declaring cmMap names.
   * A series of &lt;%!  ...%&gt; tags are used in Clarify pages to declare variables names and a 2D array (holding
   * variable names) and an array holding their maped search name for the caller page.</p>
   * 
   * @param inputPageName  The cmmap file being read by the process
   */
  private void processMapPage(String inputPageName)
  {
    // Locates the cmmap file from the first 10 characters of its include name. For
    // includes/cmmap_a.jsp and /w/en/includes/case.jsp, includes/c is found, giving
    // /w/en/includes/cmmap_a.jsp. Otherwise the name is appended to the path up to /en/ plus a
    // slash, and names shorter than 10 characters throw before any file is opened.
    String path = "";
    
    if(jspFileToParse.indexOf(inputPageName.substring(0,10)) != -1){
      path = jspFileToParse.substring(0, jspFileToParse.indexOf(inputPageName.substring(0,10))) + inputPageName;  
    }else{
      path = jspFileToParse.substring(0,jspFileToParse.indexOf("/en/") +4)+ "/" + inputPageName;
    }
    
    // Holds the names of the final int declarations in file order; the n-th entry of the mapping
    // array later pairs with the n-th name.
    ArrayList variablesPositions = new ArrayList();
    try
    {
      BufferedReader fileReader = new BufferedReader(new FileReader(new File(path)));
      String line = "";
      while ((line = fileReader.readLine()) != null)
      {
          line = line.trim();
        if (line.indexOf("final int") != -1 && line.startsWith("//") == false)
        {
          // Takes the last word before '='; for final int CASE_ID = 0; the name is CASE_ID. The
          // cut at the index of '=' minus one expects a space before '='.
          String name = line.substring(0, line.indexOf("=")-1).trim();
          name = name.substring(name.lastIndexOf(" ")).trim();
          variablesPositions.add(name);
        }

        // Reads the mapping array's body until a line equal to }; or an empty line; commented
        // lines are skipped and do not advance the index.
        if (line.indexOf("searchConditionNameMapping") != -1)
        {
          int varCount = 0;
          while (true)
          {
            line = fileReader.readLine().trim();
            if (line.equals("};") || line.equals(""))
            {
              break;
            }
            else if (line.startsWith("//") == false)
            {
              // The value is the text between the first comma and the last quote, with its opening
              // quote removed; {"x", "caseId"}, gives caseId.
              String varValue = line.substring(line.indexOf(",")+1, line.lastIndexOf("\"")).trim();
              if (varValue.startsWith("\""))
              {
                varValue = varValue.substring(1);
              }

              // Binds the value to the declared name at the same position, so the array entries
              // must follow the same order as the final int declarations.
              cmmapValues.put(variablesPositions.get(varCount), varValue);

              varCount++;
            }
          }
        }
      }

      fileReader.close();
    }
    catch (FileNotFoundException e){
      System.out.println(">>>>> WARNING(1) Unable to find mapped page" + e.getMessage());
    }
    catch (IOException e){
      System.out.println(">>>>>ERROR(1) Unable to read from mapped page file " + e.getMessage());
    }
  }

  
  /**
   * <p>Method <code>lookupWbParameters</code> reads the xml file associated with the jsp page
   * (with the same prefix name) to complete the parameter information</p>
   * 
   * @param wbInfo The workerbean information
   * @param wbXml  Element with all Parameter information from the binding specs.
   * @return Document containing all parameters of a worker bean
   */
  private Document lookupWbParameters(Document wbInfo, Element wbXml, int inputSet)
                        throws IOException, SAXException

  {
    // Returns wbInfo itself after appending to the first child of its document element: one
    // InputParameters holding a ParamSet numbered inputSet and marked with the caller, then an
    // OutputParameters built from the bean's NextPage entries. The page's sibling .xml file, when
    // present, supplies the CDO declarations.
    DOMParser parser = new DOMParser();
    Document jspXmlDocument = null;

    // A few jsp pages may not have xml files
    String xmlFileLocation = jspFileToParse.substring(0, jspFileToParse.lastIndexOf(".")) + ".xml";
    // With no sibling file, jspXmlDocument stays null and the helpers fall back to DataResearch
    // lookups alone; for /w/en/a.jsp the file checked is /w/en/a.xml.
    File xmlFile = new File(xmlFileLocation);
    if (xmlFile.exists())
    {
      try
      {
        parser.setFeature("http://xml.org/sax/features/namespaces", false);
        parser.parse(new InputSource(new FileReader(xmlFile)));
        jspXmlDocument = parser.getDocument();
      }
      catch (SAXException sxExc)
      {
        System.out.println(">>>>> ERROR(1): Unable to parse xml file " +
                           xmlFileLocation + ". Please validate XML conformity");

        // On malformed sibling XML the bean document is returned without any InputParameters or
        // OutputParameters; an IOException still propagates to the caller.
        return wbInfo;
      }
    }

    Element input = wbInfo.createElement("InputParameters");
    Node text = wbInfo.createTextNode("");
    input.appendChild(text);

    Element inputParams = wbInfo.createElement("ParamSet");
    inputParams.setAttribute("index", (new Integer(inputSet)).toString());
    inputParams.setAttribute("caller", jspFileToParse.substring(GlobalDataParser.jspLocation.length()));
    inputParams.setAttribute("callerEnglishName", getJspPageTitle()); 

    String type = wbXml.getAttribute("type");
    // A TabButton marks the first WorkerBeanData as Tab; a popup or next_page_list next page below
    // overwrites this with Save.
    if(type.equals("TabButton")){
      ((Element)wbInfo.getDocumentElement().getElementsByTagName("WorkerBeanData").item(0)).setAttribute("type", "Tab"); 
    }

    NodeList cdoParams = wbXml.getElementsByTagName("CdoParamInfo");
    NodeList cdocolParams = wbXml.getElementsByTagName("CdoColParamInfo");
    // A request CDO named requestCdo with an empty dbObject is built only when there are CDO or
    // CDO collection parameters; both lists feed the same element, and readParameterNodes skips
    // repeats.
    if (cdoParams.getLength() > 0 || cdocolParams.getLength() > 0)
    {
      Element requestCdo = wbInfo.createElement("CdoInfo");
      requestCdo.setAttribute("CdoName", "requestCdo");
      requestCdo.setAttribute("dbObject", "");

      String objectName = "";
      // The text of the first ObjectName, if any, is passed on as the object name used when
      // researching request fields.
      if(wbXml.getElementsByTagName("ObjectName").getLength() > 0)
        objectName = wbXml.getElementsByTagName("ObjectName").item(0).getFirstChild().getNodeValue();
      
      readParameterNodes(requestCdo, cdoParams, jspXmlDocument, wbInfo, parser, objectName);
      readParameterNodes(requestCdo, cdocolParams, jspXmlDocument, wbInfo, parser, objectName);

      inputParams.appendChild(requestCdo);
    }
    
    NodeList wbCdoInfoNodes = wbXml.getElementsByTagName("WBCdoInfo");
    for (int i=0;i<wbCdoInfoNodes.getLength();i++)
    {
      Element wbCdo = (Element)wbCdoInfoNodes.item(i);  
      boolean alreadyInTheList = false;
      // The duplicate check compares the source CDO name, case-sensitively, against CdoName values
      // already in this set, including the requestCdo built above.
      NodeList allCdoNodes = inputParams.getElementsByTagName("CdoInfo");
      for(int cdoCounter=0;cdoCounter<allCdoNodes.getLength();cdoCounter++){
        Element cdoElement = (Element)allCdoNodes.item(cdoCounter);
        if(cdoElement.getAttribute("CdoName").equals(wbCdo.getAttribute("name"))){
          alreadyInTheList = true;
          break;
        }
      }
      
      if(!alreadyInTheList){
        Element wbCdoNode = wbInfo.createElement("CdoInfo");
        wbCdoNode.setAttribute("CdoName", wbCdo.getAttribute("name"));
        // Fields are read while CdoName still holds the source name. Only afterwards is it renamed
        // to destinationName and completed by DataResearch.findCdoData.
        readCdoInformation(wbCdoNode, jspXmlDocument, parser, "");
        if(wbCdo.getAttribute("destinationName") != null && !wbCdo.getAttribute("destinationName").equals("")){
          wbCdoNode.setAttribute("CdoName", wbCdo.getAttribute("destinationName"));
          wbCdoNode = DataResearch.findCdoData(wbCdoNode,"", fieldsToValidate, allBEs);
        }
        inputParams.appendChild(wbCdoNode);
      }
    }

    // CDO collections are added here only when no CdoColParamInfo parameters were given, and only
    // those with a destinationName. The duplicate test against existing CdoName values ignores
    // case.
    if (cdocolParams.getLength() == 0){
        NodeList wbCdoColInfoNodes = wbXml.getElementsByTagName("WBCdoColInfo");
        for (int i = 0; i < wbCdoColInfoNodes.getLength(); i++)
        {
          Element wbCdoCol = (Element)wbCdoColInfoNodes.item(i);
          if (wbCdoCol.getAttribute("destinationName") != null &&
              wbCdoCol.getAttribute("destinationName").equals("") == false)
          {
            boolean doProcess = true;  
            NodeList existingCdoInfoSet = inputParams.getElementsByTagName("CdoInfo");
            for(int cdoInfoCounter = 0;cdoInfoCounter < existingCdoInfoSet.getLength();cdoInfoCounter++){
              Element existingCdoInfoObj = (Element)existingCdoInfoSet.item(cdoInfoCounter);
              if(existingCdoInfoObj.getAttribute("CdoName").equalsIgnoreCase(wbCdoCol.getAttribute("destinationName"))){
                doProcess = false;
                break;
              }
            }
            if(doProcess){  // skip CDOs already in the parameter set
              Element wbCdoColNode = wbInfo.createElement("CdoInfo");
              wbCdoColNode.setAttribute("CdoName", wbCdoCol.getAttribute("destinationName"));
              wbCdoColNode.setAttribute("type", wbCdoCol.getAttribute("destinationType"));
              // The source collection name is passed as oldCdoName, so field label lookups match
              // binding elements bound to the source, while the output node carries the
              // destination name and type.
              readCdoInformation(wbCdoColNode, jspXmlDocument, parser, wbCdoCol.getAttribute("name"));
              inputParams.appendChild(wbCdoColNode);
            }
          }
        }
    }

    // The set built here is always marked recommended.
    inputParams.setAttribute("recommended", "true");
    input.appendChild(inputParams);
    // Expects the document element's first child to be the element that holds the parameters;
    // OutputParameters is appended to the same element after it.
    wbInfo.getDocumentElement().getFirstChild().appendChild(input);

    // Now deal with the outputParameters
    Element outputParams = wbInfo.createElement("OutputParameters");

    text = wbInfo.createTextNode("");
    outputParams.appendChild(text);

    NodeList nextPages = wbInfo.getElementsByTagName("NextPage");

    String currentNextPage = "";
    File wbOutputXmlFile = null;

    for (int i = 0; i < nextPages.getLength(); i++)
    {
      // A NextPage with no text becomes an empty string; a value without a dot makes the extension
      // swap below throw, and it is then kept unchanged.
      currentNextPage = nextPages.item(i).getFirstChild() == null ? "" : nextPages.item(i).getFirstChild().getNodeValue();
      try{
          // The page extension is replaced with .xml, so /web/en/next.jsp becomes
          // /web/en/next.xml.
          currentNextPage = currentNextPage.substring(0,currentNextPage.lastIndexOf(".")) + ".xml";
      }catch(Exception e){}

      if (currentNextPage.indexOf("message_popup") == -1 && currentNextPage.indexOf("next_page_list") == -1)
      {
          // Removes the first length+1 characters of the value and prefixes
          // GlobalDataParser.jspLocation; with topLevelFolder web, /web/en/next.xml keeps
          // /en/next.xml. This assumes the folder name sits at the very start, after one
          // separator.
          if(currentNextPage.indexOf(topLevelFolder) != -1 && !topLevelFolder.equals("")){
              currentNextPage = GlobalDataParser.jspLocation + currentNextPage.substring(topLevelFolder.length() + 1);
          }else{
              // Pages outside the top-level folder are resolved against the parent directory of
              // GlobalDataParser.jspLocation.
              currentNextPage = GlobalDataParser.jspLocation.substring(0,GlobalDataParser.jspLocation.lastIndexOf("/")) + currentNextPage;
          }
      }
      else
      {
        // Popup and next page list pages use the xml file of the current page
        currentNextPage = jspFileToParse.substring(0, jspFileToParse.indexOf(".")) + ".xml";
        ((Element)nextPages.item(i)).getFirstChild().setNodeValue(jspFileToParse.substring(jspFileToParse.indexOf(topLevelFolder)));
        ((Element)nextPages.item(i)).setAttribute("englishName",getJspPageTitle());
        ((Element)wbInfo.getDocumentElement().getElementsByTagName("WorkerBeanData").item(0)).setAttribute("type","Save");
      }
      
      // Only an existing regular file is read. Otherwise a warning is printed unless the path ends
      // with topLevelFolder or equals the jspLocation parent, which is what an empty NextPage
      // produces.
      wbOutputXmlFile = new File(currentNextPage);
      if (wbOutputXmlFile.exists() && wbOutputXmlFile.isDirectory() == false)
      {
        // Resolve the xinclude nodes of the xml data
        try{
          // JspXMLIncludeProcessor supplies the combined text of the next page's xml, which is
          // parsed. Any xinclude:include elements still under the first JSPPage are then expanded
          // below.
          JspXMLIncludeProcessor jspXMLIncludeProcessor = new JspXMLIncludeProcessor(currentNextPage, new MetadataServletContext());
          String fullXmlString = jspXMLIncludeProcessor.getAllFilesContent();
          
          parser.parse(new InputSource(new StringReader(fullXmlString)));
          Document outputXml = parser.getDocument();
         
          Node jspPageNode = outputXml.getElementsByTagName("JSPPage").item(0);
          
          NodeList xinclude = ((Element)jspPageNode).getElementsByTagName("xinclude:include");
          int xIncludeNodes = xinclude.getLength();
          
          // The count is taken first and item(0) is used each time because the node list is live:
          // each removal shifts the next include to the front. Included content is appended at the
          // end of JSPPage, after the page's own nodes.
          for(int xNodeCount = 0; xNodeCount < xIncludeNodes; xNodeCount++ ) {
            Node toExclude = xinclude.item( 0 );
            String includeFilePath = ((Element)toExclude).getAttribute("href");
            // removeChild requires each include to be a direct child of JSPPage; a nested one
            // raises an exception that is caught and logged below, ending this page's output data.
            jspPageNode.removeChild( toExclude );
            
            jspPageNode = appendXmlIncludeNodes(includeFilePath, jspPageNode, outputXml);
          } 
          Node importNode = wbInfo.importNode( jspPageNode, true );
          outputParams.appendChild(importNode);
          
          // Whatever processOutputParameterSet returns becomes the element that later next pages
          // append to and that is finally attached below.
          outputParams = DataResearch.processOutputParameterSet(outputParams);
          
        }catch(Exception e){
          System.out.println(">>>>> ERROR(2) Unable to process next page information (" + currentNextPage + ")");
          e.printStackTrace();
        }
      }else if((currentNextPage.endsWith(topLevelFolder)==false)&&!currentNextPage.equals(GlobalDataParser.jspLocation.substring(0,GlobalDataParser.jspLocation.lastIndexOf("/")))){ 
        System.out.println(">>>>> WARNING(3):  Next Page location (" + currentNextPage + ") not found!");
      }
    }
    // OutputParameters follows InputParameters in the bean's first element; a bean with several
    // next pages gets all of their JSPPage copies in this one element.
    wbInfo.getDocumentElement().getFirstChild().appendChild(outputParams);

    return wbInfo;
  }
  
  /**
   * A method to access all the binding elements of the jsp page
   * @return  the set of all binding elements
   */
  public Vector getBindingElements(){
    // Returns the field itself, so changes made through it show up in later getPageInformation
    // output.
    return allBEs;
  }
  
  // Fills a CdoInfo node from the CDO declarations of the page's xml document
  private void readCdoInformation(Element wbCdoNode, Document jspXmlDocument, DOMParser parser, String oldCdoName) throws IOException, SAXException{
     // Searches CDOBO declarations first, then CDOVariable, each by name ignoring case, and fills
     // from the first match only. With no sibling document or no match, DataResearch.findCdoData
     // is used. Reassigning the wbCdoNode parameter only changes the local reference; the caller
     // sees what DataResearch did to the element it was given.
     if(jspXmlDocument != null){
        NodeList cdoNodes = jspXmlDocument.getElementsByTagName("CDOBO");
        if(cdoNodes.getLength() > 0){
          for(int i=0;i<cdoNodes.getLength();i++){
              if(((Element)cdoNodes.item(i)).getAttribute("name").equalsIgnoreCase(wbCdoNode.getAttribute("CdoName"))){
                  Element xmlBoCdo = (Element)cdoNodes.item(i); 
                  // A dbObject on the CDOBO is copied directly; without one,
                  // DataResearch.findCdoInformation is asked to supply it.
                  if(xmlBoCdo.getAttribute("dbObject") != null &&!xmlBoCdo.getAttribute("dbObject").equals("")){
                      wbCdoNode.setAttribute("dbObject", xmlBoCdo.getAttribute("dbObject"));
                  }else{
                      
                      wbCdoNode = DataResearch.findCdoInformation(wbCdoNode);
                  }
                  wbCdoNode.setAttribute("type","CDO");
                  // The load bean attribute is accepted with either an upper- or lower-case first
                  // letter.
                  String lbAttribute = xmlBoCdo.getAttribute("LoadBeanAttribute");
                  if(lbAttribute == null || lbAttribute.equals(""))
                    lbAttribute = xmlBoCdo.getAttribute("loadBeanAttribute");
                  
                  NodeList fieldList = xmlBoCdo.getElementsByTagName("BOField");
                  Element xmlBoField = null;
                  Element cdoParamField = null;
                  int j = 0;
                  for (j = 0; j < fieldList.getLength(); j++){
                      xmlBoField = (Element)fieldList.item(j); 
                      
                      cdoParamField = wbCdoNode.getOwnerDocument().createElement("Field");
                      // Each BOField becomes a Field whose name and dbField both come from the
                      // BOField's dbField attribute.
                      cdoParamField.setAttribute("name", xmlBoField.getAttribute("dbField"));
                      cdoParamField.setAttribute("dbField", xmlBoField.getAttribute("dbField"));
                      cdoParamField.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName"));    
                      
                      // The cdoObject is switched to the source collection name only for the label
                      // and id lookup and is reset to the current CdoName right after.
                      if(!oldCdoName.equals("")){
                        cdoParamField.setAttribute("cdoObject", oldCdoName);
                      }
                      cdoParamField = DataResearch.findFieldHtmlLabelAndId(cdoParamField, allBEs);
                      
                      cdoParamField.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName")); // After htmlName lookup object is brought back
                
                      // Datatype and size come from findFieldDataAndSize as params[0] and
                      // params[1], using the CDOBO's dbObject if present, else the one set on the
                      // CDO node.
                      if(!xmlBoCdo.getAttribute("dbObject").equals("")){
                          String[] params = DataResearch.findFieldDataAndSize(xmlBoCdo.getAttribute("dbObject"), xmlBoField.getAttribute("dbField"));
                          cdoParamField.setAttribute("dbObject", xmlBoCdo.getAttribute("dbObject"));
                          cdoParamField.setAttribute("datatype", params[0]);
                          cdoParamField.setAttribute("size", params[1]);
                      }else if(!wbCdoNode.getAttribute("dbObject").equals("")){
                          String[] params = DataResearch.findFieldDataAndSize(wbCdoNode.getAttribute("dbObject"), xmlBoField.getAttribute("dbField"));
                          cdoParamField.setAttribute("dbObject", wbCdoNode.getAttribute("dbObject"));
                          cdoParamField.setAttribute("datatype", params[0]);
                          cdoParamField.setAttribute("size", params[1]);
                      }
                
                      cdoParamField.setAttribute("required", "false");
                      // With a validation list, checkValidationRequirement decides required.
                      // Without one, only fields whose name contains objid on a CDO with a load
                      // bean attribute become required, with datatype Long Integer.
                      if(fieldsToValidate.size() != 0){
                           cdoParamField = DataResearch.checkValidationRequirement(cdoParamField, xmlBoField, wbCdoNode, fieldsToValidate, allBEs);
                      }else{
                           if((lbAttribute != null && !lbAttribute.equals("")) && cdoParamField.getAttribute("name").indexOf("objid") != -1){
                                cdoParamField.setAttribute("required", "true");
                                cdoParamField.setAttribute("datatype", "Long Integer");
                                cdoParamField.setAttribute("HRSTCS_COMMENTS", (new Integer(6)).toString());
                           }
                      }
                      
                      // A field is kept only if it has both dbObject and dbField, or is required;
                      // the same rule is applied to CDOVariable fields and request fields.
                      if((cdoParamField.getAttribute("dbObject") != null && cdoParamField.getAttribute("dbObject").equals("") == false &&
                         cdoParamField.getAttribute("dbField") != null && cdoParamField.getAttribute("dbField").equals("") == false) || cdoParamField.getAttribute("required").equals("true")){
                          wbCdoNode.appendChild((Element)cdoParamField);
                      }                  
                  }
                  
                  // j stays 0 only when the CDOBO had no BOField, so its fields are looked up
                  // through findCdoData using the load bean attribute.
                  if(j == 0){
                    wbCdoNode = DataResearch.findCdoData(wbCdoNode, lbAttribute, fieldsToValidate, allBEs);
                    // If that still gives no Field, the direct children of the first JSPPage are
                    // searched for a node with the same load bean attribute and a dbObject. The
                    // first such node supplies the dbObject for another findCdoData attempt.
                    if(wbCdoNode.getElementsByTagName("Field").getLength() == 0 && (lbAttribute != null) && lbAttribute.equals("") == false){
                        // Try to find the dbObject of a page node with the same load bean attribute
                        NodeList allNodes = jspXmlDocument.getElementsByTagName("JSPPage").item(0).getChildNodes();
                        Element currentNode = null;
                        for(int nodeCounter = 0;nodeCounter<allNodes.getLength();nodeCounter++){
                            // Text and comment children are skipped; every other child is cast to
                            // Element.
                            if(allNodes.item(nodeCounter).getNodeType() != Node.TEXT_NODE && allNodes.item(nodeCounter).getNodeType() != Node.COMMENT_NODE){// not a text or comment node
                                  currentNode = (Element)allNodes.item(nodeCounter);
                                  String nodeLB = currentNode.getAttribute("LoadBeanAttribute");
                                  
                                  if(nodeLB == null || nodeLB.equals(""))
                                    nodeLB = currentNode.getAttribute("loadBeanAttribute");
                                  if(nodeLB != null && !nodeLB.equals("") && nodeLB.equals(lbAttribute)){
                                       if(currentNode.getAttribute("dbObject") != null && !currentNode.getAttribute("dbObject").equals("")){
                                            wbCdoNode.setAttribute("dbObject", currentNode.getAttribute("dbObject"));
                                            wbCdoNode = DataResearch.findCdoData(wbCdoNode, lbAttribute, fieldsToValidate, allBEs);
                                            break;
                                       }
                                  }
                            }
                        }
                    }
                  }
                  // Returning here means that, for a name matching a CDOBO, any CDOVariable of the
                  // same name and the fallback call at the end are never reached.
                  return;
              }
          }
        }
         
        NodeList cdoVarNodes = jspXmlDocument.getElementsByTagName("CDOVariable");
        if(cdoVarNodes.getLength() > 0){
          for(int i=0;i<cdoVarNodes.getLength();i++){
              if(((Element)cdoVarNodes.item(i)).getAttribute("name").equalsIgnoreCase(wbCdoNode.getAttribute("CdoName"))){
                  Element xmlBoCdo = (Element)cdoVarNodes.item(i); 
                  wbCdoNode.setAttribute("dbObject", xmlBoCdo.getAttribute("dbObject")); 
                  wbCdoNode.setAttribute("type","cdoVariable");
                  
                // CDOVariable fields are read from Field children and take their name and datatype
                // directly, while the CDO node gets the variable's dbObject and type cdoVariable.
                NodeList fieldList = xmlBoCdo.getElementsByTagName("Field");
                Element xmlBoField = null;
                Element cdoParamField = null;
                for (int j = 0; j < fieldList.getLength(); j++){
                      xmlBoField = (Element)fieldList.item(j); 
                      
                      cdoParamField = wbCdoNode.getOwnerDocument().createElement("Field");
                      cdoParamField.setAttribute("name", xmlBoField.getAttribute("name"));
                      cdoParamField.setAttribute("datatype", xmlBoField.getAttribute("datatype"));
                      cdoParamField.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName"));
                      
                      if(!oldCdoName.equals("")){
                            cdoParamField.setAttribute("cdoObject", oldCdoName);
                      }
                      cdoParamField = DataResearch.findFieldHtmlLabelAndId(cdoParamField, allBEs);
                      
                      cdoParamField.setAttribute("cdoObject", wbCdoNode.getAttribute("CdoName")); // After htmlName lookup object is brought back
                      cdoParamField.setAttribute("required", "false");
                      
                      if(xmlBoField.getAttribute("dbObject") == null || xmlBoField.getAttribute("dbObject").equals("")){
                          // Fields without their own dbObject are researched by request field name
                          // against this page's binding elements.
                          cdoParamField = DataResearch.researchRequestField(cdoParamField, "", getJspPageFileName(), allBEs);
                                                               
                      }    
                      // Unlike the CDOBO path, validation is checked here even when
                      // fieldsToValidate is empty.
                      cdoParamField = DataResearch.checkValidationRequirement(cdoParamField, xmlBoField, wbCdoNode, fieldsToValidate, allBEs);
                        if((cdoParamField.getAttribute("dbObject") != null && cdoParamField.getAttribute("dbObject").equals("") == false &&
                           cdoParamField.getAttribute("dbField") != null && cdoParamField.getAttribute("dbField").equals("") == false) || cdoParamField.getAttribute("required").equals("true")){
                            wbCdoNode.appendChild((Element)cdoParamField);
                      }               
                }
                
                return;
              }        
          }
        }
     }
     // Reached when there is no sibling document or no declaration matches; findCdoData runs with
     // an empty load bean attribute.
     wbCdoNode = DataResearch.findCdoData(wbCdoNode,"", fieldsToValidate, allBEs);
  }
  
  // Adds the request parameter fields to the request CDO
  private void readParameterNodes(Element requestCdo, NodeList params, Document jspXmlDocument, Document 
                   wbInfo, DOMParser parser, String objectName)        
                      throws IOException, SAXException
  {  
    // For each parameter element a Field is built and added to requestCdo. A parameter is skipped
    // when requestCdo already holds a Field with the same name and urlParameterName, compared
    // ignoring case.
    for (int i = 0; i < params.getLength(); i++)
    {
      Element elemParam = (Element) params.item(i);
      boolean processField = true;
      for(int j=0;j<requestCdo.getElementsByTagName("Field").getLength();j++){
        Element existingField = (Element)requestCdo.getElementsByTagName("Field").item(j);
        if(existingField.getAttribute("name").equalsIgnoreCase(elemParam.getAttribute("field")) &&
           existingField.getAttribute("urlParameterName").equalsIgnoreCase(elemParam.getAttribute("urlParam"))){
            processField = false;
            break;
          
        }
        
      }
      if(processField){
        //  Look for information on this parameter logicalview cdo
        String[] dbInfo = findDbFieldInfo(jspXmlDocument, elemParam.getAttribute("name"), elemParam.getAttribute("field"));
        String urlParam = elemParam.getAttribute("urlParam");
        boolean trueUrlParam = true;
        // Without a urlParam the field name is used as the URL parameter, and the Field is marked
        // trueUrlParam="false".
        if (urlParam == null || urlParam.equals(""))
        {
          urlParam = elemParam.getAttribute("field");
          trueUrlParam = false;
        }
        
        // The Field is written as text and parsed, so each value is escaped; a field named a"b is
        // written as a&quot;b.
        String strParam = "<Field cdoObject=\"" + escapeAttribute(elemParam.getAttribute("name")) + "\" " +
            "name=\"" + escapeAttribute(elemParam.getAttribute("field")) + "\" " +
            "dbObject = \"" + escapeAttribute(dbInfo[0]) + "\" " +
            "dbField = \"" + escapeAttribute(dbInfo[1]) + "\" " +
            "urlParameterName=\"" + escapeAttribute(urlParam) + "\"";
        strParam = strParam + " required=\"" + escapeAttribute(dbInfo[2]) + "\"";

        if (trueUrlParam == false)
          strParam += " trueUrlParam=\"false\" ";

        strParam += "/>";
        parser.parse(new InputSource(new StringReader(strParam)));
        Document xml = parser.getDocument();
        // Parsing yields a node owned by a separate document; importNode makes it usable in
        // wbInfo, where requestCdo lives.
        Node newNode = wbInfo.importNode(xml.getDocumentElement(), true);
        Element myNode = (Element)newNode;
                
        // For searchutilityresult parameters, cdoObject becomes the destinationName of the first
        // WBCdoColInfo under the parameter's parent element, when one is set.
        if(elemParam.getAttribute("name").equals("searchutilityresult")){
          Element parent = (Element)((Element)elemParam.getParentNode()).getElementsByTagName("WBCdoColInfo").item(0);
          if(parent != null && parent.getAttribute("destinationName") != null && !parent.getAttribute("destinationName").equals("")){
              myNode.setAttribute("cdoObject",parent.getAttribute("destinationName"));
          }
        }
        
        // Request field research and the validation check run only when the sibling file gave no
        // dbObject or no dbField.
        if(dbInfo[0].equals("") || dbInfo[1].equals("")){
          myNode = DataResearch.researchRequestField(myNode, objectName, getJspPageFileName(), allBEs);
          if(fieldsToValidate.size() != 0){
            myNode = DataResearch.checkValidationRequirement(myNode, null, requestCdo,fieldsToValidate, allBEs);
          }
        }
        // The HTML label and id lookup runs for every parameter, after any research.
        myNode = DataResearch.findFieldHtmlLabelAndId(myNode, allBEs);
        if((myNode.getAttribute("dbObject") != null && myNode.getAttribute("dbObject").equals("") == false &&
          myNode.getAttribute("dbField") != null && myNode.getAttribute("dbField").equals("") == false) || myNode.getAttribute("required").equals("true")){
            requestCdo.appendChild(myNode);
        }
      }
    }
  }

  // Escapes a value for use inside a double-quoted XML attribute
  private static String escapeAttribute(String value)
  {
    // Ampersands are replaced first so the entities added afterwards are not escaped again; a&"<
    // becomes a&amp;&quot;&lt;. Only characters that matter inside a double-quoted attribute are
    // handled.
    if (value == null)
      return value;
    return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
  }
  
  /**
   * Starts from an empty dbObject and dbField, with required true only when the field name
   * contains objid. With no sibling document or no CDOBO, that default is returned; for x_objid it
   * is empty, empty, true.
   */
  private String[] findDbFieldInfo(Document jspXmlDocument, String cdoName, String fieldName){
    String[] result = new String[3];
    result[0] = "";
    result[1] = "";

    if(fieldName.indexOf("objid") == -1){
      result[2] = "false";
    }else{
      result[2] = "true";
    }
    if (jspXmlDocument == null) return result;

    NodeList cdoNodes = jspXmlDocument.getElementsByTagName("CDOBO");
    if (cdoNodes.getLength() == 0)
      return result;

    for(int i=0;i<cdoNodes.getLength();i++){
      // Unlike readCdoInformation, the CDO name must match exactly, including case.
      if(((Element)cdoNodes.item(i)).getAttribute("name").equals(cdoName)){
        result[0] = ((Element)cdoNodes.item(i)).getAttribute("dbObject");

        String lbAttribute = ((Element)cdoNodes.item(i)).getAttribute("LoadBeanAttribute");
        if(lbAttribute == null || lbAttribute.equals("")){
            lbAttribute = ((Element)cdoNodes.item(i)).getAttribute("loadBeanAttribute");
        }
        // Required becomes true when the CDO has a load bean attribute or the field is an objid.
        // Otherwise it is true only if some binding element whose HTML name is in fieldsToValidate
        // binds this exact CDO field name.
        if(lbAttribute != null && !lbAttribute.equals("")){
          result[2] = "true";
        }else{
            if(fieldName.indexOf("objid") != -1){
                result[2] = "true";    
            }else{
                Enumeration e = fieldsToValidate.keys();
                boolean matchFound = false;
                while(e.hasMoreElements()){
                    String requiredField = (String)e.nextElement();
                    for(int beCounter = 0;beCounter<allBEs.size();beCounter++){
                        BindingElement be = (BindingElement)allBEs.elementAt(beCounter);
                        if(be.getHtmlName().equals(requiredField) && be.getCdoFieldName().equals(fieldName)){
                            matchFound = true;
                            result[2] = "true";
                        }
                    }
                }
                if(!matchFound){
                    result[2] = "false";
                }
            }
        }

        NodeList fieldList = ((Element)cdoNodes.item(i)).getElementsByTagName("BOField");
        for(int j=0;j<fieldList.getLength();j++){
              // dbField is filled only from a BOField whose dbField equals the field name, and the
              // method returns at once; otherwise scanning goes on, and a later CDOBO with the
              // same name can replace dbObject and required.
              if(((Element)fieldList.item(j)).getAttribute("dbField").equals(fieldName)){
                result[1] = ((Element)fieldList.item(j)).getAttribute("dbField");
                return result;
              }        
        }
      }
    }
    return result;
  }
  
  /**
   * Resolves an xinclude href against GlobalDataParser.jspLocation and parses that file. Its own
   * includes are expanded first; then every child of its JSPPage, text nodes included, is copied
   * to the end of jspPageNode. The node passed in is always the one returned.
   */
  private Node appendXmlIncludeNodes(String includeFilePath, Node jspPageNode, Document outputXml) {
        DOMParser parser = new DOMParser();
    
        String filePath = GlobalDataParser.jspLocation + includeFilePath;
        File includedOutputFile = new File(filePath);
        // A missing file or a directory is only reported, and jspPageNode is returned unchanged.
        if ( includedOutputFile.exists() && includedOutputFile.isDirectory() == false ) {
          try {
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.parse(new InputSource(new FileReader(includedOutputFile)));
    
            Document includedOutputXml = parser.getDocument();
            Node includedJspPageNode = includedOutputXml.getElementsByTagName("JSPPage").item(0);
            
            // Resolve the nested includes
            NodeList xinclude = ((Element)includedJspPageNode).getElementsByTagName("xinclude:include");
            int xIncludeNodes = xinclude.getLength();
            
            // As in lookupWbParameters, item(0) is taken on each pass because each removal shifts
            // the live list; the count is fixed before the loop.
            for(int xNodeCount = 0; xNodeCount < xIncludeNodes; xNodeCount++ ) {
              Node toExclude = xinclude.item( 0 );
              String xincludeFilePath = ((Element)toExclude).getAttribute("href");
              includedJspPageNode.removeChild( toExclude ); 
              
              includedJspPageNode = appendXmlIncludeNodes(xincludeFilePath, includedJspPageNode, outputXml);
            }
            
            // Children are copied into outputXml through importNode, since they belong to the
            // included file's document; the source list does not grow while its nodes are appended
            // elsewhere.
            NodeList children = includedJspPageNode.getChildNodes();
            for(int i = 0; i < children.getLength(); i++) {
                Node importNode = outputXml.importNode(children.item(i), true);
                jspPageNode.appendChild(importNode);
            }
          } catch(Exception e) {
            // A failure partway leaves any children already appended in place, and the caller
            // still receives jspPageNode.
            System.out.println(">>>>> ERROR(2) Unable to process next page information ("+ filePath + ")");
          }
        } else {
          System.out.println("==========================================> File: " + filePath +" doesn't exist!");
        }
        
        return jspPageNode;
    
  }
}
