/*
 * Compares and ranks ParamSet elements of a DOM tree. The static uniqueness check scans every
 * ParamSet under a given node. It reports whether one of them already matches the candidate in its
 * CdoInfo names and in the name, urlParameterName and cdoObject of their Field children. The
 * recommendation check finds the first ParamSet already marked recommended="true" and scores both
 * sets with the private Field counters. It moves the mark to the candidate when the candidate
 * scores no worse. Both methods work only on the DOM they are given and keep no state of their
 * own.
 */
package com.dalvatec.webframework.metadataparser.dataobjects;

import com.dalvatec.webframework.metadataparser.utility.SortedElement;
import com.dalvatec.webframework.metadataparser.utility.SortedVector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ParamSet {
  //check uniqueness of param sets withing currentHtml WB
  public static synchronized boolean checkUniquenessOfParamSet(Node paramSet, Node inputParams, String wbname)
  {
    // Stays true unless some ParamSet under inputParams matches paramSet, so true means the
    // candidate is unique; an inputParams with no ParamSet also yields true.
    boolean result = true;

    Element myParamSet = (Element) paramSet;
    // getElementsByTagName returns all descendants in document order, so nested CdoInfo or
    // ParamSet elements are counted and compared too.
    NodeList cdoNodes = ((Element)paramSet).getElementsByTagName("CdoInfo");
    NodeList allParamSets = ((Element) inputParams).getElementsByTagName("ParamSet");

    for(int i=0; i<allParamSets.getLength(); i++)
    {
      // Both flags are reset for each tested set, so a mismatch found in one set never carries
      // over to the next.
      boolean identicalCdos = true;
      boolean identicalFields = true;
      Element testParamsSet = (Element) allParamSets.item(i);
      NodeList testCdoInfoList = testParamsSet.getElementsByTagName("CdoInfo");

      //compare number of CdoInfo nodes
      if(cdoNodes.getLength() == testCdoInfoList.getLength())
      {
        //get cdo names
        SortedVector cdoNodesNames = new SortedVector();
        // Names from both sets are read at the same index, which stays in range only because the
        // CdoInfo counts were found equal just above.
        SortedVector testCdoNodesNames = new SortedVector();
        for(int nodeCounter=0; nodeCounter<cdoNodes.getLength(); nodeCounter++)
        {
          cdoNodesNames.add(((Element)cdoNodes.item(nodeCounter)).getAttribute("CdoName"));
          testCdoNodesNames.add(((Element)testCdoInfoList.item(nodeCounter)).getAttribute("CdoName"));
        }
        //check names
        for(int cdoNameCounter=0; cdoNameCounter<cdoNodesNames.size(); cdoNameCounter++)
        {
          //compare node names, then compare number of fields within these
          if(!cdoNodesNames.elementAt(cdoNameCounter).equals(testCdoNodesNames.elementAt(cdoNameCounter))
              || SortedElement.getElementByAttribute(myParamSet,"CdoInfo","CdoName",(String) cdoNodesNames.elementAt(cdoNameCounter)).getElementsByTagName("Field").getLength()!=
              SortedElement.getElementByAttribute(testParamsSet,"CdoInfo","CdoName",(String) testCdoNodesNames.elementAt(cdoNameCounter)).getElementsByTagName("Field").getLength())
          {
            // Set when the names at one position differ (case-sensitive) or when the CdoInfo
            // looked up by that name in each set holds a different number of Field descendants;
            // e.g. both sets naming A but with 2 and 3 fields fail here.
            identicalCdos = false;
          }
        }
        //if the param sets contains the same cdo objects check the fields within these
        if(identicalCdos)
        {
          // The field-level pass only runs when every CDO name and field count matched, so the
          // positional pairing below never runs past either list.
          for(int cdoNameCounter=0; cdoNameCounter<cdoNodesNames.size(); cdoNameCounter++)
          {
              Element myCdoNode = SortedElement.getElementByAttribute(myParamSet,"CdoInfo","CdoName",(String)cdoNodesNames.elementAt(cdoNameCounter));
              Element myTestCdoNode = SortedElement.getElementByAttribute(testParamsSet,"CdoInfo","CdoName",(String) testCdoNodesNames.elementAt(cdoNameCounter));
              SortedVector myCdoFields = new SortedVector();
              SortedVector myTestCdoFields = new SortedVector();
              //get fields names
              for(int fieldCounter=0; fieldCounter<myCdoNode.getElementsByTagName("Field").getLength(); fieldCounter++)
              {
                myCdoFields.add(((Element)myCdoNode.getElementsByTagName("Field").item(fieldCounter)).getAttribute("name"));
              }
              for(int fieldCounter=0; fieldCounter<myTestCdoNode.getElementsByTagName("Field").getLength(); fieldCounter++)
              {
                myTestCdoFields.add(((Element)myTestCdoNode.getElementsByTagName("Field").item(fieldCounter)).getAttribute("name"));
              }
              //compare fields
              for(int fieldCounter=0; fieldCounter<myCdoFields.size(); fieldCounter++)
              {
                // Fields are paired by position in the two name lists and looked up again by name;
                // the lists have equal length because the per-CDO field counts matched.
                Element myField = SortedElement.getElementByAttribute(myCdoNode,"Field","name",(String)myCdoFields.elementAt(fieldCounter));
                Element myTestField = SortedElement.getElementByAttribute(myTestCdoNode,"Field","name",(String)myTestCdoFields.elementAt(fieldCounter));
                //compare names, urlParamNames and cdoObjects of theese fields
                if(!myField.getAttribute("name").equalsIgnoreCase(myTestField.getAttribute("name")))
                {
                  // Field names are compared ignoring case, unlike the case-sensitive CDO names.
                  identicalFields = false;
                }
                else if(!myField.getAttribute("urlParameterName").equalsIgnoreCase(myTestField.getAttribute("urlParameterName"))&&!(myField.getAttribute("urlParameterName").equals("")))
                {
                  // An empty urlParameterName on the candidate side matches any value, but not the
                  // other way round; e.g. candidate "" against "id" passes, while "id" against ""
                  // fails.
                  identicalFields = false;
                }
                else if(!myField.getAttribute("cdoObject").equalsIgnoreCase(myTestField.getAttribute("cdoObject"))&&!(myField.getAttribute("cdoObject").equals(""))&&!(myField.getAttribute("cdoObject").equals("searchutilityresult"))&&!(myTestField.getAttribute("cdoObject").equals("searchutilityresult")))
                {
                  // A cdoObject mismatch is tolerated when the candidate's value is empty or
                  // either side is exactly "searchutilityresult".
                  identicalFields = false;
                }
              }
          }
        }

        //if the cdo objects and fields with the compared param sets are the same the method shall return false
        if(identicalCdos && identicalFields)
        {
             // One fully matching set is enough, so the scan stops at the first one.
             result = false;
             break;
        }
      }
    }
    return result;
  }

  //checks if paramSet should be recommended
  //as recommended we consider the param set that has:
  //- has fewer unresolved fields
  //- has fewer unresolved urlParameters
  //- has less SearchUtilityFields
  //- contains number of Required Fields if next page is not a Create Page (ie. Save page)
  public void checkRecommendedParamSet(Element currentParamSet, Element allParamSets, String className)
  {
    // All ParamSet descendants of allParamSets; the first with recommended="true" is taken as the
    // current recommendation.
    NodeList allExistingParamSets = allParamSets.getElementsByTagName("ParamSet");
    Element recommendedParamSet = null;
    //find already recommended ParamSet (if any)
    for(int paramSetCounter=0; paramSetCounter<allExistingParamSets.getLength();paramSetCounter++)
    {
      Element tempParamSet = (Element)allExistingParamSets.item(paramSetCounter);
      if(tempParamSet.getAttribute("recommended")!=null && tempParamSet.getAttribute("recommended").equals("true"))
      {
        recommendedParamSet = tempParamSet;
        break;
      }
    }

    //if no recommended yet -> set currentParamSet to recommended
    if(recommendedParamSet==null)
    {
      // With no recommendation present, the candidate wins unconditionally.
      currentParamSet.setAttribute("recommended","true");
    }
    else
    {
      // A recommended set with no CdoInfo keeps its mark; the candidate is marked false and
      // nothing is scored.
      if(recommendedParamSet.getElementsByTagName("CdoInfo").getLength()==0){currentParamSet.setAttribute("recommended","false");return;}
      //recommendedParamSet
      int recommendedNumberOfNodes = recommendedParamSet.getElementsByTagName("CdoInfo").getLength();
      getAllCdoNames(recommendedParamSet);
      // Lower counts are better for every score, including required fields, and each is compared
      // against the candidate's below.
      int recommendedUnresolvedFields = countUnresolvedFieldsInParamSet(recommendedParamSet);
      int recommendedSearchUtilityFields = countSearchUtilityFields(recommendedParamSet);
      int recommendedUnresolvedUrlNames = countUnresolvedUrlNames(recommendedParamSet);
      int recommendedRequiredFields = countRequiredFields(recommendedParamSet);

      //currentParamSet
      int currentNumberOfNodes = currentParamSet.getElementsByTagName("CdoInfo").getLength();
      getAllCdoNames(currentParamSet);
      int currentUnresolvedFields = countUnresolvedFieldsInParamSet(currentParamSet);
      int currentSearchUtilityFields = countSearchUtilityFields(currentParamSet);
      int currentUnresolvedUrlNames = countUnresolvedUrlNames(currentParamSet);
      int currentRequiredFields = countRequiredFields(currentParamSet);

      //check if the current param set has at least one required field and the next page is not the define page
      boolean faulRequiredFields = false;
      // faulRequiredFields flags a candidate that drops all required fields while the recommended
      // set has some.
      if(currentRequiredFields==0 && recommendedRequiredFields>0)
      {
        faulRequiredFields=true;
      }
      // The flag is cleared when className contains "Create" but not "Save", so there a candidate
      // without required fields may still win.
      if(className.indexOf("Create")!=-1 && className.indexOf("Save")==-1)
      {
        faulRequiredFields=false;
      }
      // The candidate must be no greater on every count, including total Field count, and ties go
      // to it. E.g. recommended (2 CdoInfo, 5 fields, 1 unresolved, 1 unresolved URL, 2 required)
      // loses to a candidate with (1, 3, 0, 0, 1).
      if(currentNumberOfNodes<=recommendedNumberOfNodes && currentUnresolvedFields <= recommendedUnresolvedFields && currentSearchUtilityFields <= recommendedSearchUtilityFields && currentUnresolvedUrlNames <= recommendedUnresolvedUrlNames
         && currentRequiredFields <=recommendedRequiredFields && !faulRequiredFields && currentParamSet.getElementsByTagName("Field").getLength()<=recommendedParamSet.getElementsByTagName("Field").getLength())
      {
        //mark the former recommended as recommended=false and acquire param set in output  structure
        recommendedParamSet.setAttribute("recommended","false");
        // The demoted set is removed and a deep copy imported into the same document is appended
        // as its former parent's last child. After this, recommendedParamSet refers to the
        // detached node, not the copy in the tree.
        Element parent =(Element) recommendedParamSet.getParentNode();
        Document xmlDocument = recommendedParamSet.getOwnerDocument();
        parent.removeChild(recommendedParamSet);
        parent.appendChild(xmlDocument.importNode(recommendedParamSet,true));
        //currentParamSet as recommended
        currentParamSet.setAttribute("recommended","true");
      }
      else if(currentNumberOfNodes>recommendedNumberOfNodes && currentUnresolvedFields <= recommendedUnresolvedFields && currentSearchUtilityFields <= recommendedSearchUtilityFields  && currentUnresolvedUrlNames <= recommendedUnresolvedUrlNames
               && currentRequiredFields <=recommendedRequiredFields && !faulRequiredFields && currentParamSet.getElementsByTagName("Field").getLength()<=recommendedParamSet.getElementsByTagName("Field").getLength())
      {
        //mark the former recommended as recommended=false and acquire param set in output  structure
        recommendedParamSet.setAttribute("recommended","false");
        // This branch differs from the one above only in requiring more CdoInfo nodes, so together
        // they accept the candidate whatever its CdoInfo count.
        Element parent =(Element) recommendedParamSet.getParentNode();
        Document xmlDocument = recommendedParamSet.getOwnerDocument();
        parent.removeChild(recommendedParamSet);
        parent.appendChild(xmlDocument.importNode(recommendedParamSet,true));
        //currentParamSet as recommended
        currentParamSet.setAttribute("recommended","true");
      }
      else
      {
        // Any count larger than the recommended set's, or a set faulRequiredFields, leaves the
        // current recommendation in place.
        currentParamSet.setAttribute("recommended","false");
      }
    }
  }
  /**
   * Collects the CdoName of each CdoInfo descendant in document order, with an empty string for a
   * missing attribute.
   */
  private SortedVector getAllCdoNames(Element paramSet)
  {
    SortedVector allNames = new SortedVector();
    NodeList cdos = paramSet.getElementsByTagName("CdoInfo");
    for(int i=0; i<cdos.getLength(); i++)
    {
      Element cdo = (Element)cdos.item(i);
      allNames.add(cdo.getAttribute("CdoName"));
    }
    return allNames;
  }

  /**
   * A Field counts as unresolved when dbObject or dbField is empty; DOM getAttribute returns ""
   * for an absent attribute, so a missing one counts too.
   */
  private int countUnresolvedFieldsInParamSet(Element paramSet)
  {
      int counter=0;
      NodeList fields = paramSet.getElementsByTagName("Field");
      for(int i=0; i<fields.getLength(); i++)
      {
        Element field = (Element)fields.item(i);
        if(field.getAttribute("dbObject").equals("")||field.getAttribute("dbField").equals(""))counter++;
      }
      return counter;
  }

  /**
   * Only the exact value "true" counts; an absent attribute, "True" or "false" do not.
   */
  private int countRequiredFields(Element paramSet)
  {
      int counter = 0;
      NodeList fields = paramSet.getElementsByTagName("Field");
      for(int i=0; i<fields.getLength(); i++)
      {
        Element field = (Element)fields.item(i);
        if(!field.getAttribute("required").equals("") && field.getAttribute("required").equals("true")) counter++;
      }
      return counter;
  }

  /**
   * Only an explicit trueUrlParam="false" counts; a Field without the attribute is not counted.
   */
  private int countUnresolvedUrlNames(Element paramSet)
  {
      int counter=0;
      NodeList fields = paramSet.getElementsByTagName("Field");
      for(int i=0; i<fields.getLength(); i++)
      {
        Element field = (Element)fields.item(i);
        if(field.getAttribute("trueUrlParam")!=null && field.getAttribute("trueUrlParam").equals("false")) counter++;
      }
      return counter;
  }

  private int countSearchUtilityFields(Element paramSet)
  {
      int counter=0;
      NodeList fields = paramSet.getElementsByTagName("Field");
      for(int i=0; i<fields.getLength(); i++)
      {
        Element field = (Element)fields.item(i);
        // Matched ignoring case here, while the uniqueness check compares "searchutilityresult"
        // exactly.
        if(field.getAttribute("cdoObject").equalsIgnoreCase("searchutilityresult"))counter++;
      }
      return counter;
  }
}
