package com.dalvatec.webframework;

import com.dalvatec.common.search.SearchBaseLB;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Document;

/**
* SearchTypeMapping Class for providing the util functions.
* <p>
*/
public class SearchTypeMapping
{
    //This class has static  methods only, no need to instantiate it..
    //So nobody should be able to create an instance
    private SearchTypeMapping()
    {}



   /**
     *Sets search specific functionality to the ResultLoad Bean.
     *@ param sbLB a SearchBaseLB.
     *@ return a SerchBaseLB.
     */
    public static SearchBaseLB updateLoadBean(SearchBaseLB sbLB)
    {
        Object m_Object = sbLB.getAttribute("result");
        sbLB.setAttribute("ResultTDM", m_Object);

        return sbLB;
    }


   /**
     *Converts the preCreated JDom CDO definition to a DOM Document.
     * @return the DOM Document, or null if the conversion fails.
     */
    public static  Document getCdoData()
    {
        org.jdom.Document docCdoData = buildCdo();
        DOMOutputter outputter = new DOMOutputter();
        try {
        Document domCdoData = outputter.output(docCdoData);
        return domCdoData;
        }

        catch(JDOMException ex){ex.printStackTrace();}

        return null;
    }

   /**
     *Creates CDO definition through JDOM API and returns JDOM Document.
     *@return  JDocument.
     */
    private static org.jdom.Document buildCdo()
    {
        Element xmlElement = new Element("xml");
        Element jspElement;
        Element cdocol;

       xmlElement.setAttribute("Id", "CDO");
       xmlElement.setAttribute("genSchema", "false");

       jspElement  = new Element("JSPPage");
       jspElement.setAttribute("name","searchutilityxmldata");
       jspElement.setAttribute("id","clfy0");

       cdocol = new Element("CDOCOL");
       cdocol.setAttribute("name","ResultTDM");
       cdocol.setAttribute("LoadBeanAttribute","ResultTDM");
       cdocol.setAttribute("dbObject","");
       cdocol.setAttribute("LBStartIndex","cdobostart");
       cdocol.setAttribute("LBEndIndex","cdoboend");
       cdocol.setAttribute("id","clfy1");

       jspElement.addContent(cdocol);

       xmlElement.addContent(jspElement);

       org.jdom.Document newCdoData = new org.jdom.Document(xmlElement);

       return newCdoData;

    }


}
