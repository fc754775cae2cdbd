/*
 * Reads the lookup and search settings of one binding element from its XML: list and filter page
 * names, the list and filter WB and LB class names, the search state class, several free-text
 * settings, two flags and a list of filter fields. The constructor hands the element to
 * parseLookupBindingElement, which overwrites each default only when a matching tag holds text, so
 * absent tags keep the defaults set in the field initialisers. Flags are kept as the strings
 * "True" or "False" rather than booleans, and the getters return the stored values directly,
 * including the filter field list itself.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LookupBindingElement extends BindingElement {

  private String listJspPage = "";
  private String filterJspPage = "";
  /**
   * Default class names used when SearchListWB, SearchListLB, SearchFilterWB or SearchFilterLB are
   * missing or empty in the XML.
   */
  private String listWB = "com.dalvatec.common.filter.SearchFilterBaseWB";
  private String listLB = "com.dalvatec.common.filter.SearchBaseLB";
  private String filterWb = "com.dalvatec.common.filter.SearchFilterEditBaseWB";
  private String filterLb = "com.dalvatec.common.filter.FilterBaseLB";

  /**
   * Default used when SearchStateObjName is missing or empty.
   */
  private String searchStateObject = "com.dalvatec.common.search.SearchStateBase";
  private String userJspTag = "";
  private String xFilterName = "";
  /**
   * Stored as the string "False" or "True"; isSearchAgainstView and isListPageFirst return these
   * strings, not booleans.
   */
  private String searchAgainstView = "False";
  private String isListPageFirst = "False"; 
  private String searchListAction = "";
  private String searchUserData1 = "";
  private String searchUserData2 = "";
  private String searchUserData3 = "";
  private String uniqueFieldList = "";

  /**
   * FilterField entries in parse order: every FilterBEInfo entry first, then every FilterCdoInfo
   * entry.
   */
  private Vector filterFields = new Vector();
  
  /**
   * The whole element is parsed once here; there are no setters, so the values are fixed after
   * construction.
   */
  public LookupBindingElement(Element element)
  {
    parseLookupBindingElement(element);
  }
  
  public String getListJspPage() {
    return listJspPage;
  }
  
  public String getFilterJspPage() {
    return filterJspPage;
  }
  
  public String getListWB() {
    return listWB;
  }
  
  public String getListLB() {
    return listLB;
  }
  
  public String getFilterWB() {
    return filterWb;
  }
  
  public String getFilterLB() {
    return filterLb;
  }
  
  public String getSearchStateObject() {
    return searchStateObject;
  }
  
  public String getUserJspTag() {
    return userJspTag;
  }
  
  public String getXFilterName() {
    return xFilterName;
  }  
  
  public String getSearchListAction() {
    return searchListAction;
  }  
  
  public String getUniqueFieldList() {
    return uniqueFieldList;
  } 

  public String getSearchUserData1() {
    return searchUserData1;
  } 

  public String getSearchUserData2() {
    return searchUserData2;
  } 

  public String getSearchUserData3() {
    return searchUserData3;
  } 
  
  public Vector getFilterFields() {
    return filterFields;
  }

  public String isSearchAgainstView() {
    return searchAgainstView;
  }

  public String isListPageFirst() { 
    return isListPageFirst;
  }
  
  private void parseLookupBindingElement(Element element)
  {      
    // Each lookup below takes the first descendant with the tag name anywhere under the element
    // and reads the value of its first child node; a missing tag, a tag with no children or an
    // empty value keeps the field default. For <ListJspPage>list.jsp</ListJspPage> listJspPage
    // becomes "list.jsp".
    Node xmlListJspPage = element.getElementsByTagName("ListJspPage").item(0);
    if (xmlListJspPage != null && xmlListJspPage.getChildNodes().item(0) != null && !xmlListJspPage.getChildNodes().item(0).getNodeValue().equals("")) {
      listJspPage = xmlListJspPage.getChildNodes().item(0).getNodeValue();
    }	  
    Node xmlListWb = element.getElementsByTagName("SearchListWB").item(0);
    if (xmlListWb != null && xmlListWb.getChildNodes().item(0) != null && !xmlListWb.getChildNodes().item(0).getNodeValue().equals("")) {
      listWB = xmlListWb.getChildNodes().item(0).getNodeValue();
    }
    Node xmlListLb = element.getElementsByTagName("SearchListLB").item(0);
    if (xmlListLb != null && xmlListLb.getChildNodes().item(0) != null && !xmlListLb.getChildNodes().item(0).getNodeValue().equals("")) {
      listLB = xmlListLb.getChildNodes().item(0).getNodeValue();
    }

    // XfilterName is matched with this exact capitalisation, since DOM tag names are
    // case-sensitive.
    Node xmlXFilter = element.getElementsByTagName("XfilterName").item(0);
    if (xmlXFilter != null && xmlXFilter.getChildNodes().item(0) != null && !xmlXFilter.getChildNodes().item(0).getNodeValue().equals("")) {
      xFilterName = xmlXFilter.getChildNodes().item(0).getNodeValue();
    }
    // if value of XML = "1" then set searchAgainstView to "True".
    Node xmlSearchAgainstView = element.getElementsByTagName("SearchAgainstView").item(0);
    // Only the exact text "1" sets "True"; "0", "true" or any other text leaves "False".
    if (xmlSearchAgainstView!=null && xmlSearchAgainstView.getChildNodes().item(0) != null && xmlSearchAgainstView.getChildNodes().item(0).getNodeValue().equals("1"))
        searchAgainstView = "True";

    Node xmlFilterJspPage = element.getElementsByTagName("FilterJspPage").item(0);
    if (xmlFilterJspPage != null && xmlFilterJspPage.getChildNodes().item(0) != null && !xmlFilterJspPage.getChildNodes().item(0).getNodeValue().equals("")) {
      filterJspPage = xmlFilterJspPage.getChildNodes().item(0).getNodeValue();
    }	  
    // SearchListAction, SearchFilterWB, SearchFilterLB and the rest follow the same first-tag,
    // first-child, non-empty rule as above.
    Node searchActionXml = element.getElementsByTagName("SearchListAction").item(0);
    if (searchActionXml != null && searchActionXml.getChildNodes().item(0) != null && !searchActionXml.getChildNodes().item(0).getNodeValue().equals("")) {
      searchListAction = searchActionXml.getChildNodes().item(0).getNodeValue();
    }	  
    Node filterWbXML = element.getElementsByTagName("SearchFilterWB").item(0);
    if (filterWbXML != null && filterWbXML.getChildNodes().item(0) != null && !filterWbXML.getChildNodes().item(0).getNodeValue().equals("")) {
      filterWb = filterWbXML.getChildNodes().item(0).getNodeValue();
    }    
    Node filterLbXML = element.getElementsByTagName("SearchFilterLB").item(0);
    if (filterLbXML != null && filterLbXML.getChildNodes().item(0) != null && !filterLbXML.getChildNodes().item(0).getNodeValue().equals("")) {
      filterLb = filterLbXML.getChildNodes().item(0).getNodeValue();
    }	  
    Node searchStateXML = element.getElementsByTagName("SearchStateObjName").item(0);
    if (searchStateXML != null && searchStateXML.getChildNodes().item(0) != null && !searchStateXML.getChildNodes().item(0).getNodeValue().equals("")) {
      searchStateObject = searchStateXML.getChildNodes().item(0).getNodeValue();
    }
    Node userJspXML = element.getElementsByTagName("UserJspTag").item(0);
    if (userJspXML != null && userJspXML.getChildNodes().item(0) != null && !userJspXML.getChildNodes().item(0).getNodeValue().equals("")) {
      userJspTag = userJspXML.getChildNodes().item(0).getNodeValue();
    }
    
    Node searchData1 = element.getElementsByTagName("SearchUserData1").item(0);
    if (searchData1 != null && searchData1.getChildNodes().item(0) != null && !searchData1.getChildNodes().item(0).getNodeValue().equals("")) {
      searchUserData1 = searchData1.getChildNodes().item(0).getNodeValue();
    }
    
    Node searchData2 = element.getElementsByTagName("SearchUserData2").item(0);
    if (searchData2 != null && searchData2.getChildNodes().item(0) != null && !searchData2.getChildNodes().item(0).getNodeValue().equals("")) {
      searchUserData2 = searchData2.getChildNodes().item(0).getNodeValue();
    }
    
    Node searchData3 = element.getElementsByTagName("SearchUserData3").item(0);
    if (searchData3 != null && searchData3.getChildNodes().item(0) != null && !searchData3.getChildNodes().item(0).getNodeValue().equals("")) {
      searchUserData3 = searchData3.getChildNodes().item(0).getNodeValue();
    }
    
    // The unique field list is kept as one unsplit string.
    Node uniqueFieldsXML = element.getElementsByTagName("UniqueFieldList").item(0);
    if (uniqueFieldsXML != null && uniqueFieldsXML.getChildNodes().item(0) != null && !uniqueFieldsXML.getChildNodes().item(0).getNodeValue().equals("")) {
      uniqueFieldList = uniqueFieldsXML.getChildNodes().item(0).getNodeValue();
    }
    
    // if value of XML = "True" then set isListPageFirst to "True".
    Node xmllistPageFirst = element.getElementsByTagName("IsListPageFirst").item(0);
    // Unlike SearchAgainstView, this flag needs the exact, case-sensitive text "True"; "true" or
    // "1" leaves "False".
    if (xmllistPageFirst != null && xmllistPageFirst.getChildNodes().item(0) != null && xmllistPageFirst.getChildNodes().item(0).getNodeValue().equals("True")) 
        isListPageFirst = "True";

    // FilterBEInfo elements give name, urlparam, operator and isRawParam but no field attribute,
    // so their cdoField stays empty.
    NodeList fFields = element.getElementsByTagName("FilterBEInfo");

    for (int i = 0; i < fFields.getLength(); i++) {
      Element filterFieldElement = (Element)fFields.item(i);
      FilterField field = new FilterField();   
      field.setName(filterFieldElement.getAttribute("name"));
      field.setUrlParameter(filterFieldElement.getAttribute("urlparam"));
      field.setOperator(filterFieldElement.getAttribute("operator"));
      String rawType = filterFieldElement.getAttribute("isRawParam");

      // isRawParam is compared ignoring case, so "TRUE" or "True" both set the flag; a missing
      // attribute reads as an empty string and leaves it false.
      if (rawType.equalsIgnoreCase("true")) {
        field.setIsRaw(true);
      }

      filterFields.add(field);
    }

    // FilterCdoInfo elements are read the same way and also carry a field attribute for cdoField;
    // they are appended after all FilterBEInfo entries.
    fFields = element.getElementsByTagName("FilterCdoInfo");

    for (int i = 0; i < fFields.getLength(); i++) {
      Element filterFieldElement = (Element)fFields.item(i);
      FilterField field = new FilterField();   
      field.setName(filterFieldElement.getAttribute("name"));
      field.setCdoField(filterFieldElement.getAttribute("field"));
      field.setUrlParameter(filterFieldElement.getAttribute("urlparam"));
      field.setOperator(filterFieldElement.getAttribute("operator"));
      String rawType = filterFieldElement.getAttribute("isRawParam");

      if (rawType.equalsIgnoreCase("true")) {
        field.setIsRaw(true);
      }

      filterFields.add(field);
    }
  }
}
