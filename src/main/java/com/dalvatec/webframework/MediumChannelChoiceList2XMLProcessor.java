package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Choice;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.util.trace.Trace;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The MediumChannelChoiceList2XMLProcessor class will process the
 * "choicelist" tag, which basically executes mediums/channels which are
 * related to the maintained object, on non-dynamic processing.
 */
public class MediumChannelChoiceList2XMLProcessor
    extends ChoiceList2XMLProcessor
{

    private static final String CACHE_CHANNELKEY_STR = "2Channel_CL";

    /**
     * Default Constructor for  MediumChannelChoiceList2XMLProcessor
     */
    public MediumChannelChoiceList2XMLProcessor()
    {
        m_TraceComp = Trace.register(getClass());
        setCLType("medium");
    }


    /**
    * Returns the key for the medium-channel choice list
    *
    * @return   String     Key unique to the medium-channel choice list
    * @exception  Exception  Throws 'Exception'
    * @see String
    */
    protected String getKey()
        throws Exception
    {
        String strKey;
        strKey = m_strDBObject + m_strName + CACHE_CHANNELKEY_STR;
        return strKey;
    }


    /**
     * Assigns the values for medium-channel choicelist tags
     *
     * @param    node     A tag of medium-channel choice list
     * @exception  Exception  Throws 'Exception'
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Node;
     */
    private void setMediumChannelList(Node node) throws Exception
    {
        NamedNodeMap attributes;
        attributes = node.getAttributes();
        String strAttrName,strAttrValue;
        Node attrNode;

        strAttrName = null;
        strAttrValue = null;

        for (int i=0; i<attributes.getLength(); i++)
        {
            attrNode = attributes.item(i);
            strAttrName = attrNode.getNodeName();
            strAttrValue = attrNode.getNodeValue();
            if (strAttrName.equals("name"))
                m_strName = strAttrValue;
            else if (strAttrName.equals("dbObject"))
                m_strDBObject = strAttrValue;
        }

        /*
         * verify if  the compulsory attributes are there
         */
        if (m_strName == null || m_strName.length() == 0)
        {
            throw new Exception("CDOMediumChannelChoiceList: 'name' is a required attribute.");
        }

        if (m_strDBObject == null || m_strDBObject.length() == 0)
        {
            throw new Exception("CDOMediumChannelChoiceList: 'dbObject' is a required attribute. It is case sensitive.");
        }

    }


    /**
     * Processes the medium-channel choice list tag
     *
     * @param    node     A tag of medium-channel choice list
     * @exception  Exception  Throws 'Exception'
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Node;
     */
    public void processSpec(Node node)
        throws Exception
    {
        boolean status;
        status  = readXMLCDOSpec(node);
        if (status == false)
            return;

        Vector vec;
        setDBInfo("medium");
        vec = getCachedEntry();
        if(vec==null)
            return;
        setupSerializerSpec(vec);
    }

    /**
     * Extracts the values for medium-channel choicelist tags
     *
     * @param    node     A tag of medium-channel choice list
     * @exception  Exception  Throws 'Exception'
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Node;
     */
    protected boolean readXMLCDOSpec(Node node)
    throws Exception
    {
        if(m_dataOption.equals("DYNAMIC"))
            return(false);

        /*
         * if node not found, throw an exception.
         */
        if (node == null)
        throw new Exception("CDOMediumChannelChoiceList: Invalid choicelist node");

        if (node.getNodeType() == Node.ELEMENT_NODE)
        setMediumChannelList(node);
        else
        throw new Exception("Not a CDOMediumChannelChoiceList tag");

        return(true);
    }


    /**
     * Constructs XML for medium-channel choicelist tags
     *
     * @exception  Exception  Throws 'Exception'
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Node;
     */
    protected Vector generateXML()
    throws Exception
    {
        Vector vec = new Vector();
        int nNumMediums;
        ChoiceList choiceListObj=null;
        ChoiceList mediumChoiceListObj=null;

        nNumMediums = 0;
        try
        {
            String listName = getSession().findString("OAB_GSL_NAME_CMCN_RESPONSE");
            mediumChoiceListObj = getChoiceListFromName("medium", "medium2gbst_elm", listName);
            nNumMediums = mediumChoiceListObj.getCount();
        }
        catch(CboError e)
        {
            Trace.debug(m_TraceComp, "failed to retrieve 'medium'");
            mediumChoiceListObj = null;
        }

        if (nNumMediums <= 0) return vec;
        String strTitle="", strId="";
        Choice choice;
        ArrayList channelColNameList = new ArrayList();
        ArrayList channelColObjList = new ArrayList();

        CdoCol col = new CdoCol(getName());
        vec.add(col);

        String strCdoColName;
        col.setDbObjectName("medium");
        for (int i = 1; i <= nNumMediums; i++)
        {
            choice = mediumChoiceListObj.getItem(i);
            strTitle = choice.getTitle();

            try
            {
                choiceListObj = getChoiceListFromName("channel_inst",
                "channel_inst2channel", strTitle);
            }
            catch(CboError e)
            {
                choiceListObj = null;
                Trace.debug(m_TraceComp, "failed to retrieve for " + strTitle);
            }
            if (choiceListObj != null && choiceListObj.getCount() > 0)
            {
                createCdo(col, choice);

                strId = choice.getId();
                channelColNameList.add(getName()+"_"+strId);
                channelColObjList.add(choiceListObj);
            }
            choice.release();
        }
        if (null != mediumChoiceListObj)
        mediumChoiceListObj.release();

        setDBInfo("channel");
        while (channelColNameList.size() >0)
        {
            strCdoColName = (String)channelColNameList.remove(0);
            choiceListObj = (ChoiceList)channelColObjList.remove(0);
            if (choiceListObj != null)
            {
                ChoiceList2CdoCol col1 = new ChoiceList2CdoCol(strCdoColName, choiceListObj);
                vec.addAll(col1.getColObjList());
                choiceListObj.release();
            }
        }
        channelColNameList.clear();
        channelColObjList.clear();
        return vec;
    }

    /**
     * Sets the data base information for each of medium-channel choicelist tags
     *
     * @param    strType     Type of the medium-channel choicelist
     * @exception  Exception  Throws 'Exception'
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Node
     */
    protected void setDBInfo(String strType)
    throws Exception
    {
        m_strDBType = strType;
        m_strValueDBField = "objid";
        m_strRefIdDBField = "ref_id";
        if (strType.equalsIgnoreCase("medium"))
        {
            m_nDBTypeNum = 6;
            m_strTitleDBField = "title";
            m_strStateDBField = "state";
            m_strDescDBField  = "description";
            m_strRankDBField = "type";
        }
        else if (strType.equalsIgnoreCase("channel"))
        {
            m_nDBTypeNum = 5;
            m_strTitleDBField = "title";
            m_strStateDBField = null;
            m_strDescDBField  = "designation";
            m_strRankDBField = null;
        }
        else
        {
            throw new Exception("setDBInfo: Invalid choicelist type: " +strType);
        }
    }

    /**
     * Forms a CDO string for medium-channel choicelist tags
     *
     * @param  col      Column name of the medium-channel choicelist
     * @param  choice   A choicelist tag
     * @see MediumChannelChoiceList2XMLProcessor
     * @see Choice
     * @see CdoCol
     */
    protected void createCdo(CdoCol col, Choice choice)
    {
        String strTitle, strId, strDesc, strRefId, strRank;
        int nRank;
        Cdo cdo;

        strTitle = choice.getTitle();
        strId = choice.getId();
        strDesc = choice.getDescription();
        strRefId = choice.getRefId();
        cdo = (Cdo)col.addNew();
        cdo.addField(m_strValueDBField, strId);
        cdo.addField(m_strTitleDBField, strTitle);
        cdo.addField(m_strDescDBField, strDesc);
        cdo.addField(m_strRefIdDBField,strRefId);

        // medium type
        if (m_nDBTypeNum == 6)
        {
            String strState = "";
            Integer iState = (Integer)choice.getState();
            strState = iState.toString();

            nRank = choice.getRank();
            strRank= Integer.toString(nRank);
            cdo.addField(m_strRankDBField, strRank);
            cdo.addField(m_strStateDBField, strState);
        }
        /*
         * The cdo is read only, we do not allow the changes to
         * be sent back.
         */
        cdo.disableFieldAttribute("D");
    }

    /**
    * Normally returns true, medium not supports dynamic and
    * hence returns false
    *
    * @return    boolean     if data is dynamic or static
    * @see String;
    */
    protected boolean getDynStaticData()
    {
        if (m_dataOption.equals("DYNAMIC"))
            return false;
        else
            return true;
    }

}
