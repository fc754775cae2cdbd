package com.dalvatec.webframework.metadataparser;

import com.dalvatec.webframework.metadataparser.utility.DataLibrary;
import com.dalvatec.webframework.metadataparser.utility.ParserClassMap;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
* This class performs the necessary parsing to extract information from worker beans.  The information gathered here will be used in
* conjunction w/ the actual java file to build the xml output file for the worker beans.
*
**/
public class WBParser
{
    //PRIVATE OBJECTS NEEDED TO PARSE THE JAVA FILE
    private String wbName;
    private String wbFile;
    private String packageName;

    //VALUES TO BE RETURNED
    private Vector nextPage = new Vector();
    /**
     * Empty defaults let getWBXml() run even when reflection failed.
     */
    private String loadBean = "";
    private String saveBean = "";
    private String parentClass = "";
    private String interfaceImplemented = "";
    private Hashtable requestParams = new Hashtable();
    private String topLevelFolder = "";


    /**
     * Constructor
     * @param incomingFile The location/name of the worker bean file being inspected
     */
    public WBParser(String incomingFile, String topLevelFolder)
    {
        wbFile = incomingFile;
        this.topLevelFolder = topLevelFolder;
    }


    /**
     * This is the main driver class for the parsing of this worker bean.
     */
    public void parse()
    {
        //CONVERT FILE TO QUALIFIED CLASS NAME
        while(wbFile.indexOf("\\")!=-1)
        {
            // Each backslash and the character after it become one slash, so separators are
            // expected as doubled backslashes: a path written a\\b (two backslashes) becomes a/b.
            wbFile=wbFile.substring(0,wbFile.indexOf("\\"))+"/"+wbFile.substring(wbFile.indexOf("\\")+2);
        }
        if(wbFile.indexOf(".java")!=-1)
        {
            wbFile = wbFile.substring(0,wbFile.indexOf(".java"));
        }
        // Keeps everything from the "com/" after "/com/" on, so "/src/com/x/Y" gives "com.x.Y";
        // with no "/com/" the index is -1 and the whole path is kept.
        wbFile = wbFile.substring(wbFile.indexOf("/com/")+1).replace('/', '.');
        int lastDot = wbFile.lastIndexOf(".");
        // With no dot the package is empty and wbName is the whole string, since lastDot+1 is 0.
        packageName = (lastDot!=-1) ? wbFile.substring(0, lastDot) : "";
        wbName = wbFile.substring(lastDot+1);


        //USE REFLECTION TO OBTAIN THE NEXT PAGE(S) FOR THIS WORKER BEANS
        try
        {
            //INSTANTIATE CLASS BEING READ
            Class javaClass = Class.forName(wbFile);
            // Class.toString() adds a "class " prefix, so ParentClass holds e.g. "class
            // com.a.Base". It is assigned before the getters are looked up, so it survives their
            // failure.
            parentClass = javaClass.getSuperclass().toString();

            //FIND METHOD WE'RE LOOKING FOR AND INVOKE
            Method loadBeanRetriever =  javaClass.getMethod("getLoadBeanName");
            Method saveBeanRetriever =  javaClass.getMethod("getSaveBeanName");
            Method nextPageRetriever =  javaClass.getMethod("getNextPage");

            // Needs a public no-argument constructor. All three getters are looked up first, so a
            // missing one stops here before any instance is built, leaving the bean names empty.
            Object wbInstance = javaClass.newInstance() ;

            // Each getter is invoked twice, once for the null test and once for the value, so any
            // side effect in it runs twice.
            if(loadBeanRetriever.invoke(wbInstance)!=null) loadBean = (String)loadBeanRetriever.invoke(wbInstance);
            else loadBean = "";
            if(saveBeanRetriever.invoke(wbInstance)!=null) saveBean = (String)saveBeanRetriever.invoke(wbInstance);
            else saveBean = "";
            // Reflection adds at most one page per call, but the Vector is never cleared, so
            // calling parse() again appends a duplicate.
            if(nextPageRetriever.invoke(wbInstance)!=null) nextPage.add(""+(String)nextPageRetriever.invoke(wbInstance));

        } catch (ClassNotFoundException e)
        {
            System.out.println(">>>>> WARNING(1): Unable to instantiate class in WBParser: "+e.getMessage());
        } catch(NoSuchMethodException e1)
        {
            System.out.println(">>>>> WARNING(1): Unable to invoke reflection methods in class: "+e1.getMessage());
        } catch(IllegalAccessException e2)
        {
            System.out.println(">>>>> ERROR(1): Unable to invoke reflection methods in class: "+e2.getMessage());
        } catch(InstantiationException e3)
        {
            System.out.println(">>>>> ERROR(1): Unable to invoke reflection methods in class: "+e3.getMessage());
        }  catch(InvocationTargetException e4)
        {
            System.out.println(">>>>> ERROR(1): Unable to invoke reflection methods in class: "+e4.getMessage());
        } catch(NoClassDefFoundError e5)
        {
            System.out.println(">>>>> ERROR(1): Unable to invoke reflection methods in class: "+e5.getMessage()+"\n"+
                                "PLEASE CHECK YOUR CLASSPATH!");
        }
    }


    /**
     * @return The name of this java class
     */
    public String getWBName()
    {
        return wbName;
    }

    /**
     * @return Table of request parameters found in this worker bean
     */
    public Hashtable getRequestParams()
    {
        return requestParams;
    }


    /**
     * @return The save bean as a String
     */
    public String getSaveBeanName()
    {
        return saveBean;
    }

    /**
     * @return The load bean as a String
     */
    public String getLoadBeanName()
    {
        return loadBean;
    }


    /**
     * This method returns a Document object with an xml version of this worker bean's data inside
     */
    public Document getWBXml()
        throws IOException, SAXException
    {
        //NEW DOMPARSER INSTANTIATION -- THIS WILL HOLD THE VALUES WE READ FROM THE COMPILED JAVA CLASS
        DOMParser parser = new DOMParser();

        // This seed parses to a root element named "xml" with a version attribute, not an XML
        // declaration, so WorkerBeanData is nested under <xml>.
        String temp = "<xml version=\"1.0\"></xml>";
        InputSource source = new InputSource(new ByteArrayInputStream(temp.getBytes()));
        parser.parse(source);

        Document wbXml = parser.getDocument();
        Element root = wbXml.getDocumentElement();
        Element rootItem = wbXml.createElement("WorkerBeanData");
        rootItem.setAttribute("type", "Show");
        root.appendChild(rootItem);

        //PACKAGE NAME
        Element item = wbXml.createElement("PackageName");
        Node text = wbXml.createTextNode(packageName);
        item.appendChild(text);
        rootItem.appendChild(item);

        //JAVA CLASS PATH
        String tempName = wbFile.replace('/', '.');
        // parse() must run first. After it wbFile is already "com.a.B", which holds no ".com.", so
        // the index is -1 and the whole name is kept.
        tempName = tempName.substring(tempName.indexOf(".com.")+1);

        String classPath = tempName;

        String tempWbName = tempName.substring(tempName.lastIndexOf(".")+1);

        // Needs a dotted class name; with no dot lastIndexOf is -1 and this substring throws. For
        // "com.a.B" the path is "/com/a" and the name "B".
        tempName = tempName.substring(0,tempName.lastIndexOf("."));
        tempName = "/"+tempName.replace('.', '/');
        item = wbXml.createElement("WorkerBeanJavaPath");
        text = wbXml.createTextNode(tempName);
        item.appendChild(text);
        rootItem.appendChild(item);

        //JAVA CLASS NAME
        item = wbXml.createElement("WorkerBeanName");
        text = wbXml.createTextNode(tempWbName);
        item.appendChild(text);
        rootItem.appendChild(item);

        //FULLY QUALIFIED CLASS NAME
        item = wbXml.createElement("WorkerBeanClassPath");
        text = wbXml.createTextNode(classPath);
        item.appendChild(text);
        rootItem.appendChild(item);

        //SUPERCLASS NAME
        item = wbXml.createElement("ParentClass");
        text = wbXml.createTextNode(parentClass);
        item.appendChild(text);
        rootItem.appendChild(item);

        //NEXT PAGE
        if(nextPage.size()==0)
        {
            //CHECK THE XML FILE AND GET THE NEXT PAGE
            String testPage = checkXmlNextPage(classPath);
            if(testPage!=null) nextPage.add(testPage);
        }

        //RUN THROUGH EACH ITEM IN NEXTPAGE VECTOR
        if(nextPage.size()>0)
        {
            for(int j=0;j<nextPage.size();j++)
            {
                String currentNextPage = (String)nextPage.elementAt(j);
                // Every entry must contain a dot or this throws. The last extension becomes .jsp,
                // so "x/p.xml" gives "x/p.jsp".
                currentNextPage = currentNextPage.substring(0,currentNextPage.lastIndexOf("."))+".jsp";

                item = wbXml.createElement("NextPage");
                text = wbXml.createTextNode(currentNextPage);
                item.appendChild(text);

                //PARSE THIS JSP PAGE TO OBTAIN ITS ENGLISH TITLE
                String englishName = researchEnglishNameOfNextPage(currentNextPage);
                item.setAttribute("englishName", englishName);

                rootItem.appendChild(item);
            }
        } else
        {
            //NO NEXT PAGE FOUND -- WRITE AN EMPTY ONE
            item = wbXml.createElement("NextPage");
            text = wbXml.createTextNode("");
            item.appendChild(text);
            rootItem.appendChild(item);
        }

        //NUMBER OF NEXT PAGES
        item = wbXml.createElement("NumberOfNextPages");
        // When nothing was found an empty NextPage element is still written, but this count stays
        // 0.
        text = wbXml.createTextNode(new Integer(nextPage.size()).toString());
        item.appendChild(text);
        rootItem.appendChild(item);

        //LOAD BEAN
        String tempBeanName = "";
        String tempBeanPath = "";
        if(!loadBean.equals(""))
        {
            if(loadBean.indexOf(".")!=-1)
            {
                tempBeanName = loadBean.substring(loadBean.lastIndexOf(".")+1);
                // A bean name with no dot yields an empty path and name. "com.a.LoadB" gives path
                // "/com/a" and name "LoadB".
                tempBeanPath='/'+loadBean.substring(0, loadBean.lastIndexOf(".")).replace('.', '/');
            }
        }
        item = wbXml.createElement("LoadBeanPath");
        text = wbXml.createTextNode(tempBeanPath);
        item.appendChild(text);
        rootItem.appendChild(item);
        item = wbXml.createElement("LoadBeanName");
        text = wbXml.createTextNode(tempBeanName);
        item.appendChild(text);
        rootItem.appendChild(item);

        //SAVE BEAN
        tempBeanName = tempBeanPath = "";
        if(!saveBean.equals(""))
        {
            if(saveBean.indexOf(".")!=-1)
            {
                tempBeanName = saveBean.substring(saveBean.lastIndexOf(".")+1);
                tempBeanPath='/'+saveBean.substring(0, saveBean.lastIndexOf(".")).replace('.', '/');
            }
        }
        item = wbXml.createElement("SaveBeanPath");
        text = wbXml.createTextNode(tempBeanPath);
        item.appendChild(text);
        rootItem.appendChild(item);
        item = wbXml.createElement("SaveBeanName");
        text = wbXml.createTextNode(tempBeanName);
        item.appendChild(text);
        rootItem.appendChild(item);

        return wbXml;
    }

    /**
     * @return Vector of next pages
     */
    public Vector getNextPages()
    {
        return nextPage;
    }


    /**
     * @return The mapped field name, or the name as-is if it can't be resolved
     * @param name The field or request parameter name to resolve
     */
    private String findRealFieldName(String name)
    {
        try {
            //RETURN IT AS-IS IF:
            if((name.indexOf(".")==-1 && interfaceImplemented.equals(""))) return name; //FIELD OR VALUE IS NOT A FIELD VAR, OF INTERFACE, OR REQUEST METHOD CALL
            else if(name.indexOf(".")==-1 && !interfaceImplemented.equals("")) return ParserClassMap.getInterfaceVariable(interfaceImplemented, name);
            else if(name.lastIndexOf(".")==-1) return name;
            else
            {
                //NEED TO LOOK UP THE EQUIVALENT FIELD NAME FOR THE CLASS IN FRONT OF THE LAST DOT
                String className = name.substring(0, name.lastIndexOf(".")).trim();
                String varName = "";
                if(className.startsWith("com.dalvatec"))
                {
                    className = className.substring(className.lastIndexOf(".")+1);
                    varName = name.substring(name.lastIndexOf(".")+1, name.length());
                } else
                {
                    varName = name.substring(name.indexOf(".")+1, name.length());
                }

                //CHECK TO SEE IF THE CLASS IS KNOWN
                if(ParserClassMap.getClassLocation(className)==null)
                {
                    System.out.println(">>>>> WARNING(2): Unable to process class: "+className+" in "+wbName);
                    return name;
                } else
                {
                    //NAMES ENDING IN "I" ARE INTERFACES
                    if(className.endsWith("I"))
                    {
                        return ParserClassMap.getInterfaceVariable(className, varName);
                    } else
                    {
                        return ParserClassMap.getClassVariable(className, varName);
                    }
                }
            }
        } catch(Exception e)
        {
            e.printStackTrace();

            System.out.println(">>>>> WARNING(2): Unable to process request param name: " +name+" in WorkerBean "+wbName);
            return name;
        }
    }


    /**
     * @return The next page found in the worker bean's xml file, or null
     * @param classPath The fully qualified class name of the worker bean
     */
    private String checkXmlNextPage(String classPath)
    {
        // For "com.a.B" this reads beanXmlLocation + "/com/a/B.xml".
        String fileLocation = GlobalDataParser.beanXmlLocation+'/'+classPath.replace('.', '/')+".xml";
        String myNextPage = null;

        File xmlFile = new File(fileLocation);

        if(xmlFile.exists())
        {
            //TRY TO PARSE THE FILE CONTENTS INTO A TEMP VARIABLE
            try
            {
                //NEW DOMPARSER INSTANTIATION -- THIS WILL TRY TO EXTRACT THE CORRECT NEXT PAGE VALUES
                DOMParser parser = new DOMParser();
                // External general and parameter entities are not resolved, so only the file's own
                // content is parsed.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                //STORE FILE INFORMATION
                InputSource source = new InputSource(new FileInputStream(xmlFile));
                parser.parse(source);

                //GET DOCUMENT TREE
                Document wbXml = parser.getDocument();
                Element root = wbXml.getDocumentElement();
                NodeList goNodes = root.getElementsByTagName("Go");
                //ONLY THE FIRST GO ELEMENT IS CHECKED
                int i=0;
                // Only the first Go element is read. A type other than "Presentation" leaves the
                // result null.
                if(i<goNodes.getLength())
                {
                    //READ IN THAT ELEMENT
                    Element pres = (Element)goNodes.item(i);
                    if(pres.getAttribute("type").equals("Presentation"))
                    {
                        myNextPage = pres.getAttribute("Id");
                        // An Id without ".xml" yields null, so no next page is recorded.
                        if(myNextPage.indexOf(".xml")!=-1)
                        {
                            myNextPage = myNextPage.replaceFirst(".xml", ".jsp");
                        } else
                        {
                            myNextPage = null;
                        }
                    }
                }
                xmlFile = null;

            } catch(Exception e)
            {
                System.out.println(">>>>>ERROR(1) Unable to read next page: "+xmlFile.getAbsolutePath());
                e.printStackTrace();
                return null;
            }
        }
        return myNextPage;
    }


    /**
     * This method initiates the parsing of the next page and returns the English name of the page
     * @param currentNextPage The next page to look up
     * @return The page title, or "updatePage" for message popup pages
     */
    private String researchEnglishNameOfNextPage(String currentNextPage)
    {
        String englishName = "";

        //MAKE SURE THIS IS A JSPPAGE

        try {
            // A name with no dot throws here and is kept unchanged.
            currentNextPage = currentNextPage.substring(0, currentNextPage.lastIndexOf("."))+".jsp";
        } catch(Exception e)
        {
        }

        //LOCATE NEXT PAGE IN JSP LOCATION
        String testNextPage = currentNextPage.substring(1);

        //ONLY PROCESS NON-UPDATE POPUP PAGES
        if(currentNextPage.indexOf("update_message_popup")==-1 && currentNextPage.indexOf("message_popup")==-1)
        {
            //LOCATE EXACT LOCATION OR BASE IT ON POSITION OF TEST NEXT PAGE
            if(currentNextPage.indexOf(topLevelFolder)!=-1 && !topLevelFolder.equals(""))
            {
                // Assumes the top-level folder follows a one-character prefix. With jspLocation
                // "/web/app", folder "app" and page "/app/x/p.jsp" this gives "/web/app/x/p.jsp".
                currentNextPage = GlobalDataParser.jspLocation+currentNextPage.substring(topLevelFolder.length()+1);
            } else if(testNextPage.indexOf("/")!=-1 && GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0, testNextPage.indexOf("/")))!=-1)
            {
                // If the page's first path segment appears in jspLocation, jspLocation is cut just
                // before that segment and the page path is appended.
                currentNextPage = GlobalDataParser.jspLocation.substring(0,GlobalDataParser.jspLocation.indexOf(testNextPage.substring(0, testNextPage.indexOf("/"))))+"/"+testNextPage;
            } else
            {
                // Otherwise the page is resolved against the parent folder of jspLocation.
                currentNextPage = GlobalDataParser.jspLocation.substring(0,GlobalDataParser.jspLocation.lastIndexOf("/"))+"/"+currentNextPage;
            }


            //IF NEXTPAGE HAS ALREADY BEEN PARSED, DON'T PARSE IT
            DataLibrary lib = DataLibrary.getInstance();
            // Titles are cached by resolved path, so each JSP is parsed once; a null title means
            // the page has not been stored yet.
            String title = lib.getPageTitle(currentNextPage);
            if(title!=null)
            {
                 return title;
            } else
            {
                JspParser parser = new JspParser(currentNextPage, topLevelFolder);
                parser.parse();

                //STORE INFO IN THE DATA STORE
                lib.storePageInfo(currentNextPage, parser);

                return parser.getJspPageTitle();
            }
        } else
        {
            return "updatePage";
        }

    }


}
