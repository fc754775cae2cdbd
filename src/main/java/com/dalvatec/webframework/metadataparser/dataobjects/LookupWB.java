/*
 * Builds two small DOM documents that describe a lookup worker bean from the LookupBindingElement
 * held by this object. One document gives the bean's short name, slash-separated package path and
 * dotted class path. The other carries the lookup parameters and filter fields. In that second
 * document, the NextPage entry gets an englishName attribute holding the title of the target JSP,
 * which is read from the DataLibrary cache or else parsed with JspParser and then cached. Both
 * builders catch every exception, print it and return null, so callers must check for null.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import com.dalvatec.webframework.metadataparser.GlobalDataParser;
import com.dalvatec.webframework.metadataparser.JspParser;
import com.dalvatec.webframework.metadataparser.utility.DataLibrary;

import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Worker bean info for lookups, whose bean name comes from the binding element's list worker bean
 * class name.
 */
public class LookupWB extends WBinfo{
  LookupBindingElement lookupBe = null;
  /**
   * Folder prefix that researchEnglishNameOfNextPage swaps for GlobalDataParser.jspLocation when
   * resolving page paths; an empty value turns that swap off.
   */
  String topLevelFolder = "";
  public LookupWB(LookupBindingElement lookupBE, String topLevelFolder)
  {
    lookupBe = lookupBE;
    this.topLevelFolder = topLevelFolder;
    wbName = lookupBe.getListWB();
    type = "Lookup";
    cdos=new Hashtable();
  }

  public void setLookupBindingElementData()
  {

  }

  public Document getLookupWBXml()
  {
    try{
      DOMParser parser = new DOMParser();
      // Parsing this string gives a root element named xml with a version attribute, and the
      // WorkerBeanData element is hung under it.
      String temp = "<xml version=\"1.0\"></xml>";
      InputSource source = new InputSource(new ByteArrayInputStream(temp.getBytes()));
      parser.parse(source);
      Document wbXml = parser.getDocument();
      Element root = wbXml.getDocumentElement();

      Element rootItem = wbXml.createElement("WorkerBeanData");
      rootItem.setAttribute("type","Lookup");
      root.appendChild(rootItem);

      Element item = wbXml.createElement("WorkerBeanName");
      // Keeps the text after the last dot, so "com.acme.FooWB" gives "FooWB"; with no dot,
      // lastIndexOf gives -1 and the whole name is kept.
      Node text = wbXml.createTextNode(lookupBe.getListWB().substring(lookupBe.getListWB().lastIndexOf(".")+1));
      item.appendChild(text);
      rootItem.appendChild(item);

      // Turns the class name into a path and drops the last segment, so "com.acme.FooWB" becomes
      // "/com/acme/FooWB" and then "/com/acme".
      String tempName = "/"+lookupBe.getListWB().replace('.','/');
      tempName = tempName.substring(0,tempName.lastIndexOf("/"));

      item = wbXml.createElement("WorkerBeanJavaPath");
      text = wbXml.createTextNode(tempName);
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("WorkerBeanClassPath");
      text = wbXml.createTextNode(lookupBe.getListWB());
      item.appendChild(text);
      rootItem.appendChild(item);

      return wbXml;
    }
    catch (Exception e)
    {
      // Any parse or DOM failure ends here with null rather than a partial document.
      System.out.println(">>>>>ERROR(1) Unable to process lookup worker bean "+e.getMessage());
      return null;
    }
  }

  /**
   * Unlike getLookupWBXml, the root element here is LookupData itself, and the parameter elements
   * are its direct children.
   */
  public Document getLookupParamSet()
  {
    try
    {
      DOMParser parser = new DOMParser();
      String temp = "<LookupData></LookupData>";
      InputSource source = new InputSource(new ByteArrayInputStream(temp.getBytes()));
      parser.parse(source);
      Document wbXml = parser.getDocument();
      Element rootItem = wbXml.getDocumentElement();

      Element item = wbXml.createElement("NextPage");
      Node text = wbXml.createTextNode(lookupBe.getListJspPage());
      item.appendChild(text);
      // The page title is only looked up for a non-empty page, because
      // researchEnglishNameOfNextPage strips the first character and would fail on an empty
      // string.
      if(lookupBe.getListJspPage()!=null&&!lookupBe.getListJspPage().equals(""))
      {
        String englishName = researchEnglishNameOfNextPage(lookupBe.getListJspPage());
        item.setAttribute("englishName",englishName);
      }
      else
      {
        item.setAttribute("englishName","");
      }
      rootItem.appendChild(item);

      item = wbXml.createElement("LookupLB");
      text = wbXml.createTextNode(lookupBe.getListLB());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("FilterJspPage");
      text = wbXml.createTextNode(lookupBe.getFilterJspPage());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("FilterWB");
      text = wbXml.createTextNode(lookupBe.getFilterWB());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("FilterLB");
      text = wbXml.createTextNode(lookupBe.getFilterLB());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("SearchStateObject");
      text = wbXml.createTextNode(lookupBe.getSearchStateObject());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("UserJspTag");
      text = wbXml.createTextNode(lookupBe.getUserJspTag());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("XFilterName");
      text = wbXml.createTextNode(lookupBe.getXFilterName());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("SearchListAction");
      text = wbXml.createTextNode(lookupBe.getSearchListAction());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("searchUserData1");
      text = wbXml.createTextNode(lookupBe.getSearchUserData1());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("searchUserData2");
      text = wbXml.createTextNode(lookupBe.getSearchUserData2());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("searchUserData3");
      text = wbXml.createTextNode(lookupBe.getSearchUserData3());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("searchAgainstView");
      text = wbXml.createTextNode(lookupBe.isSearchAgainstView());
      item.appendChild(text);
      rootItem.appendChild(item);

      item = wbXml.createElement("ListPageFirst");
      text = wbXml.createTextNode(lookupBe.isListPageFirst());
      item.appendChild(text);
      rootItem.appendChild(item);

      // Each FilterField becomes one Field child carrying its settings as attributes, in the order
      // the Vector holds them.
      item = wbXml.createElement("FilterFields");
      Vector fields = lookupBe.getFilterFields();
      for(int i=0; i<fields.size(); i++)
      {
        FilterField f = (FilterField) fields.elementAt(i);

        Element fieldNode = wbXml.createElement("Field");
        fieldNode.setAttribute("name", f.getName());
        fieldNode.setAttribute("operator", f.getOperator());
        fieldNode.setAttribute("urlParameter", f.getUrlParameter());
        fieldNode.setAttribute("cdoField", f.getCdoField());
        // The raw flag is written as the text "true" or "false".
        fieldNode.setAttribute("isRaw",(new Boolean(f.isRaw())).toString());
        item.appendChild(fieldNode);
      }
      rootItem.appendChild(item);
      return wbXml;

    }
    catch (Exception e)
    {
      System.out.println(">>>>>ERROR(1) Unable to process lookup param set "+e.getMessage());e.printStackTrace();
      return null;
    }
  }
  /**
   * Resolves a next-page reference to a JSP file path and returns that page's title, or
   * "updatePage" for message popups.
   */
  private String researchEnglishNameOfNextPage(String currentNextPage)
  {
    String englishName = "";
    try{
      // Swaps the extension for .jsp, so "/app/list.do" becomes "/app/list.jsp"; with no dot,
      // substring(0,-1) throws and the path is kept as given.
      currentNextPage = currentNextPage.substring(0,currentNextPage.lastIndexOf("."))+".jsp";
    }
    catch(Exception e){}
    // Drops the leading character, taken to be a slash, so that the first folder name can be
    // matched against jspLocation.
    String testNextPage = currentNextPage.substring(1);
    if(currentNextPage.indexOf("update_message_popup")!=-1 || currentNextPage.indexOf("message_popup")!=-1)
    {
      return "updatePage";
    }
    else if(currentNextPage.indexOf(topLevelFolder)!=-1 &&!topLevelFolder.equals(""))
      {
      //replace topLevel with jspLocation
      currentNextPage = GlobalDataParser.jspLocation + currentNextPage.substring(topLevelFolder.length()+1);
      }
    else if(testNextPage.indexOf("/")!=-1 && GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0,testNextPage.indexOf("/")))!=-1)
    {
      // The first folder of the page occurs inside jspLocation, so jspLocation is cut just before
      // that folder and the page path is appended after it.
      currentNextPage = GlobalDataParser.jspLocation.substring(0, GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0,testNextPage.indexOf("/"))))+"/"+testNextPage;
    }
    else
    {
      // Fallback: the page is resolved against the parent directory of jspLocation.
      currentNextPage = GlobalDataParser.jspLocation.substring(0, GlobalDataParser.jspLocation.lastIndexOf("/"))+"/"+currentNextPage;
    }
    DataLibrary lib = DataLibrary.getInstance();
    // A null result means the page has not been parsed yet.
    String title = lib.getPageTitle(currentNextPage);
    if(title!=null)return title;
    // The page is parsed once and stored under its resolved path, so later lookups of the same
    // page are answered from the cache.
    JspParser parser = new JspParser(currentNextPage, topLevelFolder);
    parser.parse();
    lib.storePageInfo(currentNextPage,parser);
    return parser.getJspPageTitle();
  }
}
