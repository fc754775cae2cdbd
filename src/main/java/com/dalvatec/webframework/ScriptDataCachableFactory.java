/*
 * Builds a ScriptDataCachable for one script from database rows read through Generic business
 * objects created on the form, and expands the choice lists inside the stored script XML. build
 * stores the key, checks that session, form and identifiers are set, and then calls
 * buildGoDataCache. That method either takes the PM path through ScrPMShowPageData, or runs
 * retrieveScriptVersionTimestamp, validateProcessBoResult, checkLatest, getScript and
 * parseXmlString in that order, as m_revMode allows. These steps pass results to each other
 * through the member fields, so the session, form, mode and identifier setters must be called
 * before build.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.SDKGoDataCachableFactoryBase;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.script.ScrPMShowPageData;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
This class is to retrieve SCRIPT's meta data from base tier server
*/
public class ScriptDataCachableFactory extends SDKGoDataCachableFactoryBase 
{
    /**
     * Each query method replaces this field with a fresh BO. validateProcessBoResult reads the one
     * left by retrieveScriptVersionTimestamp, so it has to run before checkLatest or getScript
     * replaces it.
     */
    protected Generic m_processBo = null;
    protected Generic m_procDiagBo = null;
    protected String m_goObjid = null;
    protected String m_version = null;
    /**
     * Compared exactly with "Test" in the query filters and key choice. validateProcessBoResult
     * compares it with "play" ignoring case.
     */
    protected String m_mode = "Test"; 
    protected String m_scrXml = null;
    /**
     * Starts as SUCCESS and is set by validateProcessBoResult. NOT_EXIST makes buildGoDataCache
     * skip getScript and store an empty key.
     */
    protected String m_status = "SUCCESS";
    protected boolean m_pmScript = false;
    protected boolean m_latest = true;
    protected boolean m_validateStatus = true;
    /**
     * Holds the hash code of the last_updated text, not a time value.
     */
    protected int m_lastModTime = 0;
    protected String m_lastModTimeStr = "";
    /**
     * "ALL" runs both the version lookup and the script fetch, "VERSION_ONLY" runs only the
     * lookup, and "SCRIPT_ONLY" runs only the fetch.
     */
    protected String m_revMode = "ALL";
    protected boolean m_checkLatest = false;   
    protected int m_lastmodtime_hashCode = 0;
    /**
     * The status_rank column as text, copied from the row found by retrieveScriptVersionTimestamp.
     */
    protected String m_scriptStatus = "";
    
    protected FormContext m_clfyForm = null;
    protected Session m_session = null;
    protected BeanFactory m_beanFactory = null;
    
    /**
    Set the BeanFactory.
    @param bf BeanFactory    
    */
    public void setBeanFactory(BeanFactory bf) 
    {
        m_beanFactory = bf;
    }
    
    /**
    Return the BeanFactory.
    */
    public BeanFactory getBeanFactory() 
    {
        return m_beanFactory;
    }

    /**
    Return the JspUtil.
    */
    public JspUtil getJspUtil() 
    {
        // Casts the base class's SDK JspUtil to this package's JspUtil, so the stored object must
        // be of that type or a ClassCastException follows.
        return (JspUtil)super.getSDKJspUtil();
    }

    /**
    Set the form, it is for cbo.
    */
    public void setForm(FormContext myForm) 
    {
        m_clfyForm = myForm;
    }
    
    /**
    Retrieve the form, it is for cbo.
    */
    public FormContext getForm() 
    {
        return m_clfyForm;
    }

    /**
    Set the session, it is for cbo.
    */
    public void setSession(Session mySession) 
    {
        m_session = mySession;
    }
    
    /**
    Retrieve the session, it is for cbo.
    */
    public Session getSession() 
    {
        return m_session;
    }
    /**
    Build the cache for GoData.
    @param key String
    */
    public Cachable build(String key) throws Exception 
    {
        m_key = key;
        // Missing members make build return null instead of throwing.
        if (!RequiredMembersNotNull()) 
        {
            return null;
        }
        return(buildGoDataCache());
    }
    
    
    /**
    This method is to double check if all the required properties have been set.
    */
    protected boolean RequiredMembersNotNull()
    {
        if (getSession() == null) return false;
        if (getForm() == null) return false;
        
        if (getSession() == null) return false;
        if (getForm() == null) return false;

        // Needs either an objid, or both a script id and a version. For example, objid null, id
        // "S1" and version null returns false.
        if (m_goObjid == null && 
            (m_goId == null || 
             m_version ==null)) return false;
    
        return true;
    }
    
    /**
    This method is to cache GoData.
    @return com.mellano.fesdk.webframework.Cachable
    */
    public Cachable buildGoDataCache()
    {
        ScriptDataCachable scrCachable = null;    
        try
        {
            // The PM path skips the version lookup, the validation and the choice expansion, and
            // uses m_goId and m_version exactly as they were set.
            if (m_pmScript) 
            {
              scrCachable = getPMScript();
              return scrCachable;
            }
            
            if (m_revMode.equals("ALL") ||
                m_revMode.equals("VERSION_ONLY")) 
            {
                // An explicit id plus version, or an objid, means a specific revision was asked
                // for, so checkLatest has to decide m_latest.
                if ((m_version != null && !m_version.equals("") && m_goId != null && !m_goId.equals("")) ||
                    (m_goObjid != null && !m_goObjid.equals(""))) 
                {
                    m_checkLatest = true;
                }
                // Must run before validation, because validateProcessBoResult reads the row this
                // query leaves in m_processBo.
                retrieveScriptVersionTimestamp();
                
                if (m_validateStatus) validateProcessBoResult();
                
                // With no specific revision, the lookup already picked the newest version, so
                // m_latest keeps its value.
                if (m_checkLatest && m_version != null) m_latest = checkLatest();
            }
            // A missing script has no process row to fetch, so getScript is skipped on NOT_EXIST.
            if ((m_revMode.equals("ALL") ||
                 m_revMode.equals("SCRIPT_ONLY")) &&
                 !m_status.equals("NOT_EXIST")) getScript();
        
            scrCachable = new ScriptDataCachable(m_goId + m_version + m_lastModTimeStr);
            // Chooses the cache key. In Test mode or for an inactive script, the key includes the
            // timestamp hash, so an edited script gets a new key. For example, id "S1", version
            // "2" and hash "12345" give "S1212345" in Test mode and "S12" in active play mode.
            if (m_status.equals("NOT_EXIST"))
            {
                scrCachable.setKey("");    
            }
            else if (m_mode.equals("Test") || m_status.equals("NOT_ACTIVE"))
            {
                scrCachable.setKey(m_goId + m_version+ m_lastModTimeStr);
            } 
            else
            {
                scrCachable.setKey(m_goId + m_version);
            }
            scrCachable.setScriptName(m_goId);
            scrCachable.setStatus(m_status);
            scrCachable.setLatest(m_latest);
            scrCachable.setVersion(m_version);
            scrCachable.setLastModTime(m_lastModTimeStr);
            scrCachable.setScriptStatus(m_scriptStatus);
            
            // parseXmlString may replace m_scrXml with the expanded XML before it is stored. Its
            // returned element is not used here.
            if (m_revMode.equals("ALL") ||
                m_revMode.equals("SCRIPT_ONLY")) parseXmlString();
            scrCachable.setBaseGoXml(m_scrXml);
        }
        catch (Exception e)
        { 
            // Failures in any step come back as AbortException with only the message text kept.
            throw new AbortException("goDataCache():" + e.getMessage()); 
        }
        
        return scrCachable;        
        
    }
    
    
    /**
    This method is to retrieve ScriptVersion and Last Mod Time.
    */
    protected void retrieveScriptVersionTimestamp()
    {
        // Queries open_script_v. An objid wins over id plus version, and with neither it looks up
        // the script by name alone.
        m_processBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_processBo.setDBObjectName("open_script_v");
        m_processBo.setDataFields("*");
        if (m_goObjid != null && !m_goObjid.equals("")) 
        {
            // toSQLNumber throws NumberFormatException for non-numeric text, which
            // buildGoDataCache turns into AbortException.
            m_processBo.setFilter("process_objid = " +  toSQLNumber(m_goObjid) );
            m_checkLatest = true;
        }
        else if (m_version != null && !m_version.equals(""))
        {
            m_processBo.setFilter("script_name = " + getSession().toSQLString(m_goId,0,5)
                + " and version = " + toSQLNumber(m_version));
            m_checkLatest = true;    
        }
        else 
        {
            // Test mode accepts any status, while other modes accept only rows with status_rank 3,
            // the rank validateProcessBoResult treats as active.
            if (m_mode.equals("Test")) {
                m_processBo.setFilter("script_name = " + getSession().toSQLString(m_goId,0,5) );
            } 
            else {
                m_processBo.setFilter("script_name = " + getSession().toSQLString(m_goId,0,5)
                    + " and status_rank = 3");
            }
            // Sorting by version descending puts the newest revision in the first row, which is
            // the row read below.
            m_processBo.setSortOrder("version D");
        }
        m_processBo.query();
        // With no rows, the identifiers keep the caller's values and validateProcessBoResult later
        // sets NOT_EXIST.
        if (m_processBo.getCount() > 0) 
        {
            // Replaces the caller's identifiers with the database values, so getScript and
            // checkLatest query with the objid and version of the row actually found.
            m_goId = m_processBo.toString("script_name");
            m_version = m_processBo.toString("version");
            m_goObjid = m_processBo.toString("process_objid");
            m_scriptStatus = m_processBo.toString("status_rank");
            String lastModTime = m_processBo.toString("last_updated");
            m_lastModTime = lastModTime.hashCode();
            // The hash may be negative, for example "-123". It only changes when the last_updated
            // text changes.
            m_lastModTimeStr = new String(new Integer(m_lastModTime).toString());
        }
    }
    
    /**
    This method is to retrieve the script.
    */        
    protected void getScript()
    {
        m_processBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_processBo.setDBObjectName("process");
        m_processBo.setDataFields("*");
        // The objid is normally filled by the lookup above, so the id-and-version filter is used
        // mainly when that lookup did not run (SCRIPT_ONLY).
        if (m_goObjid != null && !m_goObjid.equals("")) 
        {
            m_processBo.setFilter("objid=" + toSQLNumber(m_goObjid));
        } 
        else 
        {
            m_processBo.setFilter("id =" + 
                m_session.toSQLString(m_goId,0,5)
                + " and version = " 
                + toSQLNumber(m_version));
        }
        
        // A child BO on proc_diag rows of type 0, tied to the process BO through the
        // process2proc_diag relation.
        m_procDiagBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_procDiagBo.setDBObjectName("proc_diag");
        m_procDiagBo.setDataFields("*");
        m_procDiagBo.setFilter("type=0");
        m_procDiagBo.setParentBO(m_processBo);
        m_procDiagBo.setParentRelation("process2proc_diag");
        
        // Querying the parent's bulk loads the parent and the child together, so it is the child's
        // count that is tested next.
        m_processBo.getBulk().query();
        if (m_procDiagBo.getCount() > 0) {
            // Keeps only the first diagram row's diag text. With no row, m_scrXml keeps its
            // earlier value.
            m_scrXml = 
                m_procDiagBo.getValue("diag").toString();
        }    
    }

    
    /**
    This method is to validate the script.
    */
    protected void validateProcessBoResult()
    {
        // The checks below are ordered and the first match wins. For example, type 1 with rank 5
        // gives ARCHIVED even if is_validated is "0".
        if (m_processBo.getCount() > 0) 
        {
            // The casts expect Integer values from the BO.
            Integer typeInt = (Integer) m_processBo.getValue("type");
            int typei = typeInt.intValue();
            
            Integer rankInt = (Integer) m_processBo.getValue("status_rank");
            int ranki = rankInt.intValue();
    
            //If the type is not 1 or 2, it is not a script
            if (typei != 1 && typei != 2) m_status = "NOT_A_SCRIPT";
    
            //If the status is archived, it is not valid anymore.
            else if (ranki == 5) m_status = "ARCHIVED";
            
            //If it has never been validated, it is marked as not validated
            else if (m_processBo.toString("is_validated").equals("0")) m_status = "NOT_VALIDATED";
    
            //if it is not in active mode and the user is in play mode, it is not an active script.
            else if (ranki != 3 && m_mode.equalsIgnoreCase("play")) m_status = "NOT_ACTIVE"; 
        }
        else 
        {
            // buildGoDataCache reacts to this status by skipping getScript and storing an empty
            // key.
            m_status = "NOT_EXIST";
        }
    }
    
    /**
    Compare the latest version of the script.    
    @return boolean - m_latest
    */
    protected boolean checkLatest()
    {
        // Replaces m_processBo, so the script row read earlier is no longer available through it.
        m_processBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_processBo.setDBObjectName("open_script_v");
        m_processBo.setDataFields("process_objid");
        // The revision is latest when no higher version exists, and outside Test mode only active
        // (rank 3) higher versions count. For example, version 2 is not latest in Test mode if any
        // version 3 exists, but is latest in play mode if that version 3 has another rank.
        if (m_mode.equals("Test"))
        {
            m_processBo.setFilter("script_name =" 
                + getSession().toSQLString(m_goId,0,5)
                + " and version > " 
                + toSQLNumber(m_version));
        } 
        else
        {    
            m_processBo.setFilter("script_name =" 
                + getSession().toSQLString(m_goId,0,5)
                + " and version > " 
                + toSQLNumber(m_version)
                + " and status_rank = 3");
        }
        m_processBo.query();
        if (m_processBo.getCount() == 0) {
            return true;
        } 
        else return false;    
    } 

    /**
    Format a numeric value as a SQL number literal.
    @param value String
    @return String - the number literal
    */
    private String toSQLNumber(String value)
    {
        // Trimming and BigDecimal put only number text into the SQL filter. For example, " 007 "
        // becomes "7" and "1e3" becomes "1000", and non-numeric text throws NumberFormatException.
        return new BigDecimal(value.trim()).toPlainString();
    }
    
    /**
    parse the xml, output the xml string with Choice list expanded.
    */
      
    public Element parseXmlString()
    {
        // Empty or missing XML returns null without parsing.
        if (m_scrXml == null || m_scrXml.equals("") ) return null;
        
        DOMParser m_parser = new DOMParser(); 
        Element m_element = null;
        Document m_doc = null;

        try 
        {
            // external entities and DTDs are not resolved
            m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            m_parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            InputSource src = new InputSource(new StringReader(m_scrXml));
            m_parser.parse(src);
            m_doc = m_parser.getDocument();
            // Both expansions run before the test, so user lists and database lists are both
            // expanded even when the first one finds tags.
            boolean findUserChoice = ExpandUserChoiceList(m_doc);
            boolean findClfyChoice = ExpandClfyChoiceList(m_doc);
            if (findUserChoice || findClfyChoice)
            {    
                // The string is only re-serialized when a list tag was found, so XML without lists
                // keeps its exact original text. printXml returns null if serializing fails.
                m_scrXml = printXml(m_doc);
            }
            m_element = m_doc.getDocumentElement();            
        }
        catch ( SAXException e1 ) 
        {
            m_element = null;
            // Parse failures are reported as GoError code 3.
            throw new GoError(3, "Catch SAXException, parse GoData failed.  " + e1.getMessage() );
        }
        catch ( IOException e2 ) 
        {
            m_element = null;
            throw new GoError(3, "Catch IOException, parse GoData failed." );
        }
    
        return m_element;
    }
 
    /**
    set the goData Objid
    @param objid String    
    */
    public void setGoObjid(String objid) 
    {
        m_goObjid = objid;
    }
    
    /**
    Expand the User Choice List    
    */
    protected boolean ExpandUserChoiceList(Document doc)
    {
        boolean findChoice = false;
        // New Item elements have a different tag name, so inserting them does not change this
        // list's length while the loop runs.
        NodeList chlist = doc.getElementsByTagName("UserChoiceList");
        if (chlist != null)
        {
            if (chlist.getLength() != 0)
            {
                for (int i = 0; i < chlist.getLength() ; i++)
                {
                    Node chNode = chlist.item(i);
                    Node choiceAttr = chNode.getAttributes().getNamedItem("name");
                    // A UserChoiceList element without a name attribute makes getNamedItem return
                    // null and this call throws.
                    String choiceStr = choiceAttr.getNodeValue();
                    Node parentNode = chNode.getParentNode();
                    InsertUserChoice(doc, choiceStr, chNode, parentNode );
                }
                // Returns true whenever a tag exists, even if its list turns out to have no items,
                // so the XML is then re-serialized.
                findChoice = true;
            }
        }
        return findChoice;
    }

    /**
    Expand the Clarify choice List
    */
    protected boolean ExpandClfyChoiceList(Document doc)
    {
        boolean findChoice = false;
        // Items are inserted before each ChoiceList element and the element itself stays in the
        // document.
        NodeList chlist = doc.getElementsByTagName("ChoiceList");
        if (chlist != null)
        {
            if (chlist.getLength() != 0)
            {
                for (int i = 0; i < chlist.getLength() ; i++)
                {
                    Node chNode = chlist.item(i);
                    Node choiceAttr = chNode.getAttributes().getNamedItem("name");
                    String choiceStr = choiceAttr.getNodeValue();
                    Node parentNode = chNode.getParentNode();
                    InsertClfyChoice(doc, choiceStr, chNode, parentNode );
                }
                findChoice = true;
            }
        }
        return findChoice;
    }

    /**
    Expand the Choice list from Clarify    
    */
    protected void InsertClfyChoice(Document doc, String choiceStr, Node cNode, Node pNode)
    {
        // Finds the list by title and loads its gbst_elm children through the parent relation with
        // one query on the list BO.
        Generic m_gbstLstBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_gbstLstBo.setDBObjectName("gbst_lst");
        m_gbstLstBo.setDataFields("*");
        m_gbstLstBo.setParentRelation("gbst_elm2gbst_lst");
        m_gbstLstBo.setFilter("title=" + getSession().toSQLString(choiceStr,0,5));
        
        Generic m_gbstelmBo = (Generic) getForm().createBO("com.dalvatec.cbo.Generic");
        m_gbstelmBo.setDBObjectName("gbst_elm");
        m_gbstelmBo.setDataFields("*");
        m_gbstelmBo.setParentBO(m_gbstLstBo);
        m_gbstelmBo.setParentRelation("gbst_lst2gbst_elm");
        m_gbstLstBo.query();    

        int nItems = m_gbstelmBo.getCount();        
        // Items are inserted before cNode in row order. For example, rows A and B give Item A,
        // Item B and then the ChoiceList element.
        for (int i = 1; i <= nItems; i++) 
        {
            // Value and text come from toHtmlString, while InsertUserChoice uses the raw title.
            String strTitle = m_gbstelmBo.toHtmlString("title");  
                                
            Element newElement = doc.createElement("Item");
            // The score attribute is added with no value set.
            Attr scoreAttr = doc.createAttribute("score");
            Attr valAttr = doc.createAttribute("value");
            valAttr.setNodeValue(strTitle);
            Node newNode = newElement;
            newElement.setAttributeNode(scoreAttr);
            newElement.setAttributeNode(valAttr);
            Node textNode = doc.createTextNode(strTitle);
            newElement.appendChild(textNode);
            pNode.insertBefore(newElement, cNode);
            
            m_gbstelmBo.moveNext();
       }
    }
    
    /**
    Expand the user Choice list
    */
    protected void InsertUserChoice(Document doc, String choiceStr, Node cNode, Node pNode)
    {                
        // Items are read with 1-based indexes. Each Choice is released after its Item is built,
        // and the list is released after the loop.
        ChoiceList ch = m_session.getUserChoiceListByName(choiceStr);
        int nItems = ch.getCount();
        
        for (int i = 1; i <= nItems; i++) 
        {
            Choice choice = ch.getItem(i);
            String strTitle = choice.getTitle();                 
                                
            Element newElement = doc.createElement("Item");
            Attr scoreAttr = doc.createAttribute("score");
            Attr valAttr = doc.createAttribute("value");
            valAttr.setNodeValue(strTitle);
            Node newNode = newElement;
            newElement.setAttributeNode(scoreAttr);
            newElement.setAttributeNode(valAttr);
            Node textNode = doc.createTextNode(strTitle);
            newElement.appendChild(textNode);
            pNode.insertBefore(newElement, cNode);
            choice.release();
        }
        ch.release();
    }
   
   
    /**
    Return the pm script from base tier server
    @return ScriptDataCachable - the scrCachable
    */
    protected ScriptDataCachable getPMScript()
    {
        try
        {   
            ScrPMShowPageData pm = new ScrPMShowPageData();                                
            // Fetches the script XML by objid and serializes the root element as indented UTF-8.
            Document doc = pm.getScriptXML(getSession(), m_goObjid);
    
            OutputFormat format = new OutputFormat(doc, "UTF-8", true);
            format.setIndent(1);
    
            StringWriter stringOut = new StringWriter();            
            XMLSerializer serial = new XMLSerializer(stringOut, format);
            serial.asDOMSerializer();
            serial.serialize(doc.getDocumentElement());
    
            String strXml = stringOut.toString();    
            // The key here is id plus version with no timestamp hash, the status is always
            // SUCCESS, and m_latest is not copied.
            ScriptDataCachable scrCachable = new ScriptDataCachable(m_goId + m_version);
            scrCachable.setKey(m_goId + m_version);
            scrCachable.setScriptName(m_goId);
            scrCachable.setVersion(m_version);
            scrCachable.setStatus("SUCCESS");
            scrCachable.setBaseGoXml(strXml);
            
            return scrCachable;
        }
        catch (IOException e) { throw new AbortException("IOException error caught: " + e.getMessage());}
        }

    /**
    Print xml string out.
    @param doc Document [Dom object].
    @return String - xml string.    
    */
    private String printXml(Document doc)
    {
        // On IOException the error is printed to standard error and null is returned.
        String strXml = null;
        try 
        {    
            OutputFormat format = new OutputFormat(doc, "UTF-8", true);
            format.setIndent(1);
            StringWriter stringOut = new StringWriter();            
            XMLSerializer serial = new XMLSerializer(stringOut, format);
            serial.asDOMSerializer();
            serial.serialize(doc.getDocumentElement());
            strXml = stringOut.toString();
        }
        catch (IOException e)
        {
            System.err.println(e);
        }
        return strXml;
    }

    /**
    Return the goObjid
    @return String - the goData objid
    */
    public String getGoObjid() 
    {
        return m_goObjid;
    }

    /**
    Return the scrXml
    @return String - the script xml
    */
    protected String getScrXml() 
    {
        return m_scrXml;
    }

    /**
    Set the script version
    @param ver String - version
    */
    public void setVersion(String ver) 
    {
        m_version = ver;
    }


    /**
    Set the script mode. Test or play mode.
    @param mode String
    */
    public void setMode(String mode)
    {
        m_mode = mode;
    }

    /**
    Set the script revision mode.
    @param mode String
    */
    public void setRevMode(String mode)
    {
        m_revMode = mode;
    }

    /*
        m_validateStatus = true means it needs to valiate the script
    */
    public void valiadteStatus()
    {
        // m_validateStatus already starts as true, so calling this changes nothing unless the
        // field was set false elsewhere.
        m_validateStatus = true;
    }

    /**
    set the last modify time stamp.
    @param lastmodtime int
    */
    public void setLastModTime(int lastmodtime)
    {
        // retrieveScriptVersionTimestamp overwrites this value whenever it finds a row.
        m_lastModTime = lastmodtime;
    }

    /**
    Return the last modify time stamp.
    @return m_lastModTime int    
    */
    public int getLastModTime()
    {
        return m_lastModTime;
    }

    /**
    set the int to String last modify time stamp.
    @param lastmodtime String
    */
    public void setLastModTimeStr(String lastmodtime)
    {
        m_lastModTimeStr = lastmodtime;
    }

    /**
    Return the m_LastModTimeStr
    @return m_LastModTimeStr String    
    */
    public String getLastModTimeStr()
    {
        return m_lastModTimeStr;
    }
    
    /**
     * Only "1" turns the PM path on. Any other value leaves the flag as it was, and a null
     * argument throws.
     */
    public void setPmScript(String pm)
    {
        if (pm.equals("1"))
            m_pmScript = true;
    }
   
}
