/*
 * Turns the data objects held by a CdoManager into business objects (BOs), fills them from the
 * edited fields, links them by relation and saves them in one bulk update. init runs parseXML,
 * loads the per-class settings from the XML cache, then processCdo, setupBo, queryBo, copyBo and
 * relateBo in that order, and each step reads the arrays the earlier ones built. Every Cdo column
 * and view table gets a slot number through a three-level map. Each slot holds either a BO or
 * null, together with a type flag. exec then updates, copies the results back into the return Cdos
 * named in the settings, and records refresh parameters.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Base;
import com.dalvatec.webframework.xml.wrappers.DomParser;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EditSaveBaseSB extends SaveBeanImpl
{
    /**
     * Root folder placed in front of the bean's XML path and handed to SBDbObjectDerivedBoMap;
     * with the empty default the path starts at /JavaClassesXml.
     */
    public static String WEBINFROOTDIR = "";
    
    /**
     * Slot type flags stored in m_numArrBoInstanceType. DEFAULT is 0 and is never assigned
     * explicitly: slots filled by createInsertBo keep the array's zero value. NEW slots hold a BO
     * after addNew, while UNRELATE and EMPTY slots hold null.
     */
    private static final int NUM_BO_INSTANCE_TYPE_DEFAULT = 0;
    
    private static final int NUM_BO_INSTANCE_TYPE_NEW = 1;
    
    private static final int NUM_BO_INSTANCE_TYPE_UNRELATE = 2;
    
    private static final int NUM_BO_INSTANCE_TYPE_EMPTY = 3;
    
    /**
     * Supplies m_objSBXMLInfo in init, keyed by the runtime class name; when it is null,
     * m_objSBXMLInfo stays null, and setupBo and the later steps dereference it.
     */
    private Cache m_sbXMLInfoCache = null;
    
    /**
     * Handed to every SBCdoInfo built in processCdo.
     */
    private Cache m_sbDbObjectCache = null;
    
    private SBXMLInfoCachable m_objSBXMLInfo;
    
    /**
     * Entries kept by processCdo, compacted so that only entries with db object info are present;
     * indices 0 to m_numCdoCountTotal-1 are valid and also serve as the first index of
     * m_numArrBoCdoMap.
     */
    private SBCdoInfo[] m_objArrCdoInfo;
    
    private int m_numCdoCount = 0;
    
    private int m_numCdoColCount = 0;
    
    /**
     * First set to the Cdo count plus the CdoCol count to size the arrays, then reset at the end
     * of processCdo to the number of entries actually kept; every later loop uses that value.
     */
    private int m_numCdoCountTotal = 0;
    
    /**
     * Slot array of size m_numBoInstanceMax; m_numBoInstanceCount is the next free slot and grows
     * by one per created slot. Several map cells can point to one slot when two Cdos carry the
     * same objid for the same table.
     */
    private Base[] m_objArrBoInstance = null;
    
    private int[] m_numArrBoInstanceType = null;
    
    private int m_numBoInstanceCount = 0;
    
    /**
     * Upper bound on slots: the sum over kept entries of cdo count times view table count, with 1
     * used for a plain table.
     */
    private int m_numBoInstanceMax = 0;
    
    /**
     * Slot index for each [cdo entry][column][view table]; the last dimension has length 1 for a
     * plain table.
     */
    private int[][][] m_numArrBoCdoMap = (int[][][])null;
    
    /**
     * Null until exec finishes.
     */
    private Hashtable m_RefreshParamsTable = null;
    
    /**
     * First ClfyEdit element found by parseXML; passed to the settings cache factory.
     */
    private Node m_nodeClfyEdit = null;
    
    protected CdoManager m_cdoManager = null;
    
    public EditSaveBaseSB()
    {

    }

    /**
     * setCdoManager must be called first, and setXMLCache must be called for the settings to load.
     * The step order matters: setupBo needs the arrays from processCdo, copyBo writes into BOs
     * after the query has run, and relateBo needs the created BOs and their ids.
     */
    public void init()
        throws RetryException, AbortException
    {
        parseXML();

        if (m_sbXMLInfoCache != null)
        {
            // Any exception from the cache lookup is swallowed, leaving m_objSBXMLInfo unchanged.
            try
            {
                m_objSBXMLInfo = (SBXMLInfoCachable)m_sbXMLInfoCache.getCacheObject(
                    this.getClass().getName(),
                    new SBXMLInfoCachableFactory(m_ClfySession, m_nodeClfyEdit));
            }
            catch(Exception e)
            {
            }
        }

        processCdo();

        setupBo();

        queryBo();
            
        copyBo();
        
        relateBo();
    }

    public void exec()
    {
        preUpdateHook();

    
        // Only the bulk of the first non-null slot is updated, and then the loop stops; if every
        // slot is null, no update is issued.
        for (int numBo = 0; numBo < m_numBoInstanceCount; numBo++)
        {
            if (m_objArrBoInstance[numBo] != null)
            {
                m_objArrBoInstance[numBo].getBulk().update();
                break;
            }
        }  
        
        postUpdateHook();

        updateReturnCdo();
        
        // A fresh table on each call, so getRefreshParams reflects only the last save.
        m_RefreshParamsTable = new Hashtable();
        m_RefreshParamsTable.put("SAVE_SUCCEED", "True");
        m_RefreshParamsTable.put("EDIT_ACTION", getEditAction());
    }

    public void setCdoManager(CdoManager cdoMgr)
    {
        m_cdoManager = cdoMgr;
    }
    
    public void setXMLCache(Cache sbXMLInfoCache)
    {
        m_sbXMLInfoCache = sbXMLInfoCache;
    }
    
    public void setDbObjectCache(Cache sbObjCache)
    {
        m_sbDbObjectCache = sbObjCache;
    }
    
    /**
     * Column 0 of the named entry, first view table.
     */
    public com.dalvatec.cbo.Base getBoByCdo(String strCdoName)
    {
        return getBoByCdo(strCdoName, 0, "");
    }

    public com.dalvatec.cbo.Base getBoByCdo(String strCdoName, int numIndexCol)
    {
        return getBoByCdo(strCdoName, numIndexCol, "");
    }
    
    public com.dalvatec.cbo.Base getBoByCdo(String strCdoName, String strPath)
    {
        return getBoByCdo(strCdoName, 0, strPath);
    }

    public Hashtable getRefreshParams()
    {
        return m_RefreshParamsTable;
    }
    
    /**
     * An unknown CDO name gives index -1, which getCdoInfo and getBo then use as an array index,
     * so the name must be one kept by processCdo. An empty path selects table 0; otherwise the
     * path is resolved to a view table index.
     */
    public com.dalvatec.cbo.Base getBoByCdo(
        String strCdoName,
        int numIndexCol,
        String strPath)
    {
        int numIndexCdo = getCdoInfoIndex(strCdoName);
        int numIndexTable = 0;
        
        if (!strPath.equals(""))
        {
            numIndexTable = getCdoInfo(numIndexCdo).getDbObjectInfo().getViewTableInfoIndex(strPath);
        }
        
        return getBo(numIndexCdo, numIndexCol, numIndexTable);
    }

    /**
     * Scans slots in creation order and returns the first non-null BO whose table name matches, or
     * null if none does.
     */
    public com.dalvatec.cbo.Base getBoByDbObject(String strDbObjectName)
    {
        for (int numBo = 0; numBo < m_numBoInstanceCount; numBo++)
        {
            Base bo = m_objArrBoInstance[numBo];
            if (bo != null && bo.getDdTable().getName().equals(strDbObjectName))
            {
                return bo;
            }
        }

        return null;
    }
    
    /**
     * equals is called on strObjidVal, so a BO value that is not a String never matches, and a
     * null strObjidVal throws NullPointerException.
     */
    public com.dalvatec.cbo.Base getBoByDbObject(
        String strDbObjectName,
        String strObjidVal)
    {
        for (int numBo = 0; numBo < m_numBoInstanceCount; numBo++)
        {
            Base bo = m_objArrBoInstance[numBo];
            if (bo != null && 
                bo.getDdTable().getName().equals(strDbObjectName) &&
                strObjidVal.equals(bo.getValue("objid")))
            {
                return bo;
            }
        }

        return null;
    }
    
    /**
     * For each return CDO named in the settings, copies every column's BOs back into its Cdo, one
     * view table after another, so a later table's copyFromBO runs after the earlier ones. Null
     * slots are skipped.
     */
    public void updateReturnCdo()
    {
        int numReturnCdoCount = m_objSBXMLInfo.getReturnCdoCount();
        for (int numReturnCdo = 0; numReturnCdo < numReturnCdoCount; numReturnCdo++)
        {
            String strCdoName = m_objSBXMLInfo.getReturnCdoName(numReturnCdo);
            int numIndexCdo = getCdoInfoIndex(strCdoName);
            SBCdoInfo objCdoInfo = getCdoInfo(numIndexCdo);
            int numCdoCount = objCdoInfo.getCdoCount();
            int numTable = objCdoInfo.getDbObjectInfo().getViewTableInfoCount();
            
            for (int numCol = 0; numCol < numCdoCount; numCol++)
            {
                Cdo cdoReturn = (Cdo)objCdoInfo.getCdo(numCol);
                for (int numIndexTable = 0; numIndexTable < numTable; numIndexTable++)
                {
                    Base boTmp = getBo(numIndexCdo, numCol, numIndexTable);
                    if (boTmp != null)
                    {
                        cdoReturn.copyFromBO(boTmp);
                    }
                }
            }
        }
    }
    
    public String getEditAction()
    {
        return m_objSBXMLInfo.getEditAction();
    }
    
    /**
     * Uses the runtime class, so a subclass reads its own file: for class a.b.MyBean with
     * WEBINFROOTDIR "/web" the result is /web/JavaClassesXml/a/b/MyBean.xml.
     */
    private String getBeanXmlRealPath()
    {
        String strBeanName = this.getClass().getName();
        String strPartPath = strBeanName.replace('.', '/');
        
        String str1 = WEBINFROOTDIR;
        String str2 = "/JavaClassesXml";
        String str3 = strPartPath;
        String str4 = ".xml";
        
        String strPath = str1 + str2 + "/" + str3 + str4;
        
        return strPath;
    }
    
    /**
     * A parse failure, or a file without a ClfyEdit element, leaves m_nodeClfyEdit null;
     * exceptions are swallowed.
     */
    protected void parseXML()
    {
        String strXMLPath = getBeanXmlRealPath();
        try
        {
            DomParser xParser = new DomParser();
            // Nodes are expanded fully rather than deferred, validation is off and parsing is
            // namespace-aware.
            xParser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            xParser.setFeature("http://xml.org/sax/features/validation", false);
            xParser.setFeature("http://xml.org/sax/features/namespaces", true);

            Document document = xParser.parse(strXMLPath);
            NodeList elements = document.getElementsByTagName("ClfyEdit");
            if (elements.getLength() > 0)
            {
                Node element = elements.item(0);
                if (element != null)
                {
                    setEditXMLNode(element);
                }
            }
        } catch(Exception e)
        {
        }
    }
    
    /**
     * Builds one SBCdoInfo per single Cdo and per CdoCol, keeps those whose db object is known,
     * and sizes each map entry. Example: a Cdo on a view with 3 tables and a CdoCol of 4 Cdos on a
     * plain table give map[0] = int[1][3] and map[1] = int[4][1], so m_numBoInstanceMax grows by 3
     * + 4 = 7.
     */
    protected void processCdo()
    {
        Object[] objArrCdoName = m_cdoManager.getCdoNameList().toArray();
        Object[] objArrCdoColName = m_cdoManager.getCdoColNameList().toArray();
        m_numCdoCount = objArrCdoName.length;
        m_numCdoColCount = objArrCdoColName.length;
        m_numCdoCountTotal = m_numCdoCount + m_numCdoColCount;
        m_objArrCdoInfo = new SBCdoInfo[m_numCdoCountTotal];
        m_numArrBoCdoMap = new int[m_numCdoCountTotal][][];
        
        SBCdoInfo objCdoInfo = null;
        String strCdoName = "";
        
        int iNum = 0;
        int idxDbObject = 0;
        
        // Process Cdo
        for (iNum = 0; iNum < m_numCdoCount; iNum++)
        {
            strCdoName = (String)objArrCdoName[iNum];
            Cdo objCdo = m_cdoManager.getCdoByName(strCdoName);
            
            objCdoInfo = new SBCdoInfo(strCdoName);
            objCdoInfo.setClfySession(m_ClfySession);
            // Session and db object cache are set before setDbObjectName, and getDbObjectInfo is
            // read only after it.
            objCdoInfo.setDbObjectCache(m_sbDbObjectCache);
            
            objCdoInfo.initCdoArray(1);
            objCdoInfo.addCdo(objCdo);
            objCdoInfo.setDbObjectName(objCdo.getDbObjectName());
            
            // Entries without db object info are dropped, so idxDbObject falls behind iNum and the
            // kept entries sit at the front of the array.
            if(objCdoInfo.getDbObjectInfo() != null)
            {
                m_objArrCdoInfo[idxDbObject] = objCdoInfo;                
                if(objCdoInfo.getDbObjectInfo().getIsView())
                {
                    int numTableCount = objCdoInfo.getDbObjectInfo().getViewTableInfoCount();
                    // A single Cdo has one column; a view gets one cell per view table.
                    m_numArrBoCdoMap[idxDbObject] = new int[1][numTableCount];
                    m_numBoInstanceMax += numTableCount;
                }
                else
                {
                    m_numArrBoCdoMap[idxDbObject] = new int[1][1];
                    m_numBoInstanceMax += 1;
                }
                
                idxDbObject = idxDbObject + 1;
            }
        }

        // Process CdoCol
        for (iNum = 0; iNum < m_numCdoColCount; iNum++)
        {
            strCdoName = (String)objArrCdoColName[iNum];            
            CdoCol objCdoCol = m_cdoManager.getCdoColByName(strCdoName);
              
            objCdoInfo = new SBCdoInfo(strCdoName);
            objCdoInfo.setClfySession(m_ClfySession);
            objCdoInfo.setDbObjectCache(m_sbDbObjectCache);            

            // A CdoCol has one column per Cdo it holds.
            int numCdoCount = objCdoCol.getCdoCount();
            objCdoInfo.initCdoArray(numCdoCount);
            objCdoInfo.setDbObjectName(objCdoCol.getDbObjectName());
            for(int iNumCdo = 0; iNumCdo < numCdoCount; iNumCdo++)
            {
                objCdoInfo.addCdo((Cdo)objCdoCol.getCdoAt(iNumCdo));
            }
            
            if(objCdoInfo.getDbObjectInfo() != null)
            {
                m_objArrCdoInfo[idxDbObject] = objCdoInfo;
                if(objCdoInfo.getDbObjectInfo().getIsView())
                {
                    int numTableCount = objCdoInfo.getDbObjectInfo().getViewTableInfoCount();
                    m_numArrBoCdoMap[idxDbObject] = new int[numCdoCount][numTableCount];
                    m_numBoInstanceMax += numCdoCount * numTableCount;
                }
                else
                {
                    m_numArrBoCdoMap[idxDbObject] = new int[numCdoCount][1];
                    m_numBoInstanceMax += numCdoCount;
                }
                
                idxDbObject = idxDbObject + 1;
            }
        }
        
        m_numCdoCountTotal = idxDbObject;
    }
    
    /**
     * Allocates the slots and walks every entry, then every table, then every column, which is the
     * order in which slot numbers are handed out.
     */
    protected void setupBo()
    {
        m_objArrBoInstance = new Base[m_numBoInstanceMax];
        m_numArrBoInstanceType = new int[m_numBoInstanceMax];
    
        
        for (int numCdo = 0; numCdo < m_numCdoCountTotal; numCdo++)
        {
            setupBoCdo(numCdo);
        }
    }

    private void setupBoCdo(
        int numIndexCdo)
    {
        int numTableCount = m_objArrCdoInfo[numIndexCdo].getViewTableInfoCount();
        for (int numTable = 0; numTable < numTableCount; numTable++)
        {
            setupBoTable(numIndexCdo, numTable);
        }
    }
    
    private void setupBoTable(
        int numIndexCdo,
        int numIndexTable)
    {
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
        
        SBViewTableInfo objViewTableInfo = objCdoInfo.getViewTableInfo(numIndexTable);
        String strDbObjectName = objViewTableInfo.getTableName();
        String strObjidFieldName = objViewTableInfo.getObjidFieldName();
        // A table with no objid field never gets a BO: each column gets an EMPTY slot, which
        // relateBo skips.
        if (strObjidFieldName == null)
        {
            int numCdoCountEmpty = objCdoInfo.getCdoCount();
            for (int numCol = 0; numCol < numCdoCountEmpty; numCol++)
            {
                m_objArrBoInstance[m_numBoInstanceCount] = null;
                m_numArrBoInstanceType[m_numBoInstanceCount] = NUM_BO_INSTANCE_TYPE_EMPTY;
                m_numArrBoCdoMap[numIndexCdo][numCol][numIndexTable] = m_numBoInstanceCount;
                m_numBoInstanceCount = m_numBoInstanceCount + 1;
            }
            return;
        }
        
        String strClassName = "";
        
        // Derived BO settings give the class name for createBO, whether the BO is queried by
        // filter, and the getter names of contained BOs; without them a generic BO is built.
        SBDerivedBoInfo objDerivedBoInfo = getDerivedBoInfo(strDbObjectName);
        boolean blnIsQueryNeeded = false;
        String[] strContainedBoGetter = null;
        if (objDerivedBoInfo != null)
        {
            strClassName = objDerivedBoInfo.getClassName();
            blnIsQueryNeeded = objDerivedBoInfo.getIsQueryNeeded();
            if (blnIsQueryNeeded)
            {
                strContainedBoGetter = objDerivedBoInfo.getContainedBoArray();
            }
        }
        
        int numCdoCount = objCdoInfo.getCdoCount();
        for (int numCol = 0; numCol < numCdoCount; numCol++)
        {            
            createBo(
                strClassName,
                blnIsQueryNeeded,
                strContainedBoGetter,
                strDbObjectName,
                strObjidFieldName,
                objCdoInfo.getCdo(numCol),
                numIndexCdo,
                numCol,
                numIndexTable);
        }
    }
    
    private void createBo(
        String strClassName,
        boolean blnIsQueryNeeded,
        String[] strContainedBoGetter,
        String strDbObjectName,
        String strObjidFieldName,
        Cdo objCdo,
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable)
    {
        // A non-empty objid means reuse or load the record. For an empty objid: a dirty objid
        // field gives UNRELATE, other dirty fields give NEW, and otherwise the slot is EMPTY.
        String strObjidValue = objCdo.getFieldValue(strObjidFieldName);
        if (!strObjidValue.equals(""))
        {
            int numBoIndex;
            // Linear search over the slots already created for a BO of the same table with the
            // same non-empty objid. Example: two Cdos in one CdoCol both carrying objid "12" for
            // the same table; the second finds the first's slot, numBoIndex stops below
            // m_numBoInstanceCount, and its map cell points there without a new slot.
            for (numBoIndex = 0; numBoIndex < m_numBoInstanceCount; numBoIndex++)
            {
                Base boExisted = m_objArrBoInstance[numBoIndex];
                if (boExisted != null &&
                    boExisted.getDdTable().getName().equals(strDbObjectName))
                {
                    Object objObjidValueExisted = boExisted.getValue("objid");
                    if (objObjidValueExisted != null)
                    {                           
                        String strObjidValueExisted = objObjidValueExisted.toString();
                        if (!strObjidValueExisted.equals("") && 
                            strObjidValueExisted.equals(strObjidValue))
                        {
                            break;
                        }
                    }
                }
            }
            
            if (numBoIndex < m_numBoInstanceCount)
            {
                m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable] = numBoIndex;
                return;
            }
            
            createInsertBo(
                strClassName,
                blnIsQueryNeeded,
                strContainedBoGetter,
                strDbObjectName,
                strObjidValue, 
                numIndexCdo,
                numIndexCol,
                numIndexTable);
        }
        else
        {                               
            // The objid was cleared, so there is nothing to load; the UNRELATE flag lets relateBo
            // handle the link.
            if (objCdo.isFieldDirty(strObjidFieldName))
            {
                m_objArrBoInstance[m_numBoInstanceCount] = null;
                m_numArrBoInstanceType[m_numBoInstanceCount] = NUM_BO_INSTANCE_TYPE_UNRELATE;
                m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable] = m_numBoInstanceCount;
                m_numBoInstanceCount = m_numBoInstanceCount + 1;
            }
            else
            {
                if (isCdoDirty(
                    objCdo,
                    numIndexCdo,
                    numIndexTable))
                {
                    createInsertBoNew(
                        strClassName,
                        strDbObjectName,
                        numIndexCdo,
                        numIndexCol,
                        numIndexTable);
                }
                else
                {
                    m_objArrBoInstance[m_numBoInstanceCount] = null;
                    m_numArrBoInstanceType[m_numBoInstanceCount] = NUM_BO_INSTANCE_TYPE_EMPTY;
                    m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable] = m_numBoInstanceCount;
                    m_numBoInstanceCount = m_numBoInstanceCount + 1;
                }
            }
        }
    }
    
    /**
     * addNew gives the BO a blank record; copyBo later fills it, either with copy2BO(bo, 200) or
     * with all mapped view fields.
     */
    private void createInsertBoNew(
        String strClassName,
        String strDbObjectName,
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable)
    {
        Base bo = null;
        if (strClassName != null && !strClassName.equals(""))
        {
            bo = (Base)m_ClfyForm.createBO(strClassName);
        }
        else
        {
            bo = m_ClfyForm.createGenericBO(strDbObjectName);
        }

        bo.setQueryMode(2);
        bo.addNew();
        m_objArrBoInstance[m_numBoInstanceCount] = bo;
        m_numArrBoInstanceType[m_numBoInstanceCount] = NUM_BO_INSTANCE_TYPE_NEW;
        m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable] = m_numBoInstanceCount;
        m_numBoInstanceCount = m_numBoInstanceCount + 1;
    }
    
    private void createInsertBo(
        String strClassName,
        boolean blnIsQueryNeeded,
        String[] strContainedBoGetter,
        String strDbObjectName,
        String strObjidValue,
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable)
    {
        Base bo = null;
        if (strClassName != null && !strClassName.equals(""))
        {
            bo = (Base)m_ClfyForm.createBO(strClassName);

            // A query-needed derived BO is selected by filter. Each contained BO named by a getter
            // is switched to query mode 2 through reflection; a getter that is missing or fails is
            // skipped silently.
            if (blnIsQueryNeeded)
            {
                if (strContainedBoGetter != null)
                {
                    int numContainBoCount = strContainedBoGetter.length;
                    Class cc = bo.getClass();
                    for (int numTmp = 0; numTmp < numContainBoCount; numTmp++)
                    {
                        try
                        {
                            Method invokeMethod = cc.getMethod(strContainedBoGetter[numTmp], null);
                            Base boContained = (Base)invokeMethod.invoke(bo, null);
                            boContained.setQueryMode(2);
                        } catch(Exception e)
                        {
                        }
                    }
                }

                if (strObjidValue != null && !strObjidValue.equals(""))
                {
                    // Surrounding whitespace is trimmed first; Long.parseLong throws
                    // NumberFormatException for a non-numeric objid, and nothing here catches it.
                    bo.setFilter("objid=" + Long.parseLong(strObjidValue.trim()));
                }
            }
            else
            {
                bo.setQueryMode(2);
            }
        }
        else
        {
            bo = m_ClfyForm.createGenericBO(strDbObjectName);
            bo.setQueryMode(2);
        }

        // Otherwise the record is added by id; when the query-needed flag is set, the filter above
        // selects it instead.
        if (!strObjidValue.equals("") && !blnIsQueryNeeded)
        {
            bo.addById(strObjidValue);
        }
        
        // The type is left at the array's zero value, NUM_BO_INSTANCE_TYPE_DEFAULT.
        m_objArrBoInstance[m_numBoInstanceCount] = bo;
        m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable] = m_numBoInstanceCount;
        m_numBoInstanceCount = m_numBoInstanceCount + 1;
    }
    
    protected void queryBo()
    {
        preQueryHook();
    
        // Like exec, queries only the bulk of the first non-null slot; no query runs if all slots
        // are null.
        for (int numBo = 0; numBo < m_numBoInstanceCount; numBo++)
        {
            if (m_objArrBoInstance[numBo] != null)
            {
                m_objArrBoInstance[numBo].getBulk().query();
                break;
            }
        }
            
        postQueryHook();
    }
    
    protected void copyBo()
    {    
        for (int numIndexCdo = 0; numIndexCdo < m_numCdoCountTotal; numIndexCdo++)
        {
            copyBoCdo(numIndexCdo);
        }
    }
    
    private void copyBoCdo(
        int numIndexCdo)
    {          
        int numTableCount = m_objArrCdoInfo[numIndexCdo].getViewTableInfoCount();

        for (int numTable = 0; numTable < numTableCount; numTable++)
        {
            copyBoTable(numIndexCdo, numTable);
        }
    }
    
    private void copyBoTable(
        int numIndexCdo,
        int numIndexTable)
    {
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
        SBViewTableInfo objViewTableInfo = objCdoInfo.getViewTableInfo(numIndexTable);
        
        String strCdoName = objCdoInfo.getCdoName();
        String strPath = objViewTableInfo.getPath();
        
        // Both values are looked up in the XML settings by CDO name and view table path.
        boolean blnUpdatable = getIsUpdatable(strCdoName, strPath);
        String strRelateType = getRelateType(strCdoName, strPath);
            
        if (objCdoInfo.getIsView())
        {
            copyBoFromViewCdo(
                numIndexCdo,
                numIndexTable,
                blnUpdatable,
                strRelateType);
        }
        else
        {
            copyBoFromTableCdo(
                numIndexCdo,
                numIndexTable,
                blnUpdatable,
                strRelateType);
        }
    }
    
    private void copyBoFromTableCdo(
        int numIndexCdo,
        int numIndexTable,
        boolean blnUpdatable,
        String strRelateType)
    {           
        // Tables that are not updatable are left as loaded.
        if (blnUpdatable)
        {
            SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
            int numCdoCount = objCdoInfo.getCdoCount();
            
            for (int numCol = 0; numCol < numCdoCount; numCol++)
            {
                Cdo objCdo = objCdoInfo.getCdo(numCol);            
                Base bo = getBo(numIndexCdo, numCol, numIndexTable);
                int numBoType = getBoType(numIndexCdo, numCol, numIndexTable);

                if (numBoType == NUM_BO_INSTANCE_TYPE_NEW)
                {
                    // NEW BOs get copy2BO with 200. Every other slot, including null ones of EMPTY
                    // or UNRELATE type, goes to the one-argument overload.
                    objCdo.copy2BO(bo, 200);
                }
                else
                {
                    objCdo.copy2BO(bo);
                }
            }        
        }
    }
    
    private void copyBoFromViewCdo(
        int numIndexCdo,
        int numIndexTable,
        boolean blnUpdatable,
        String strRelateType)
    {
        if (blnUpdatable)
        {
            SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
            SBViewTableInfo objViewTableInfo = objCdoInfo.getDbObjectInfo().getViewTableInfo(numIndexTable);
            String strObjidFieldName = objViewTableInfo.getObjidFieldName();
            // Tables without an objid field are skipped; their slots are all EMPTY.
            if (strObjidFieldName == null || strObjidFieldName.equals(""))
            {
                return;
            }
            
            int numFieldCount = objViewTableInfo.getFieldNameArrCount();
            int numCdoCount = objCdoInfo.getCdoCount();
            String strViewFieldName;
            
            // iNum is shared by both inner loops and reset to 0 after each column; without the
            // reset only the first column with a BO would get fields copied.
            int iNum = 0;
            
            for (int numCol = 0; numCol < numCdoCount; numCol++)
            {
                Cdo objCdo = objCdoInfo.getCdo(numCol);            
                Base bo = getBo(numIndexCdo, numCol, numIndexTable);
                
                if (bo != null)
                {
                    int numBoType = getBoType(numIndexCdo, numCol, numIndexTable);
                    // A new record gets every mapped field, while an existing one gets only the
                    // fields the user changed, so unchanged queried values stay. A failing
                    // setValue skips that field and the rest continue.
                    if (numBoType == NUM_BO_INSTANCE_TYPE_NEW)
                    {
                        for (; iNum < numFieldCount; iNum++)
                        {
                            strViewFieldName = objViewTableInfo.getViewFieldName(iNum);
                            try
                            {
                                bo.setValue(
                                    objViewTableInfo.getTableFieldName(iNum),
                                    objCdo.getFieldValue(strViewFieldName));
                            } catch(Exception e)
                            {
                            }
                        }
                    }
                    else
                    {
                        for (; iNum < numFieldCount; iNum++)
                        {
                            strViewFieldName = objViewTableInfo.getViewFieldName(iNum);
                            if (objCdo.isFieldDirty(strViewFieldName))
                            {
                                try
                                {
                                    bo.setValue(
                                        objViewTableInfo.getTableFieldName(iNum),
                                        objCdo.getFieldValue(strViewFieldName));
                                } catch(Exception e)
                                {
                                }
                            }
                        }                
                    }
                    iNum = 0;
                }
            }
        }
    }
    
    protected void relateBo()
    {         
        for (int numIndexCdo = 0; numIndexCdo < m_numCdoCountTotal; numIndexCdo++)
        {
            relateBoCdo(numIndexCdo);
        }
    }
    
    private void relateBoCdo(
        int numIndexCdo)
    {
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
        String strCdoName = objCdoInfo.getCdoName();
              
        int numRelationCount = m_objSBXMLInfo.getRelationInfoCount();
        
        for (int numIdxRel = 0; numIdxRel < numRelationCount; numIdxRel++)
        {
            SBRelationInfo objRelation =  m_objSBXMLInfo.getRelationInfo(numIdxRel);
            if (objRelation != null)
            {
                String strRelToCdoName = objRelation.getCdoNameTo();
                
                // Relations are matched by their target CDO; the source CDO is the parent whose BO
                // receives relateById or unrelate calls.
                if (strRelToCdoName.equals(strCdoName))
                {
                    String strParentCdoName = objRelation.getCdoNameFrom();
                    int numIndexParent = getCdoInfoIndex(strParentCdoName);
                    // A parent not kept by processCdo, with index -1, is ignored.
                    if (numIndexParent >= 0)
                    {
                        String strRelationName = objRelation.getName();
                        int numRelType = objRelation.getRelType();
                        
                        SBCdoInfo objCdoInfoParent = m_objArrCdoInfo[numIndexParent];
                        
                        // The link runs between the base tables of the two db objects.
                        int numIndexBase = objCdoInfo.getDbObjectInfo().getIndexBaseObject();
                        int numIndexBaseParent = objCdoInfoParent.getDbObjectInfo().getIndexBaseObject();
                        
                        // Relations at CDO level use the relate type stored for an empty path.
                        String strRelateType = getRelateType(objCdoInfo.getCdoName(), "");
    
                        int numCdoCount = objCdoInfo.getCdoCount();
                        int numCdoCountParent = objCdoInfoParent.getCdoCount();
                        
                        // One child column is related to every parent column; otherwise the
                        // columns pair up only when both counts match. Example: child 1 and parent
                        // 3 give three calls with child column 0; child 2 and parent 3 give none.
                        if (numCdoCount == 1)
                        {
                            for (int numColParent = 0; numColParent < numCdoCountParent; numColParent++)
                            {
                                relateBo(
                                    numIndexCdo,
                                    0,
                                    numIndexBase,
                                    numIndexParent,
                                    numColParent,
                                    numIndexBaseParent,
                                    strRelationName,
                                    strRelateType,
                                    numRelType);
                            }
                        }
                        else
                        {
                            if (numCdoCountParent == numCdoCount)
                            {
                                for (int numCol = 0; numCol < numCdoCount; numCol++)
                                {
                                    relateBo(
                                        numIndexCdo,
                                        numCol,
                                        numIndexBase,
                                        numIndexParent,
                                        numCol,
                                        numIndexBaseParent,
                                        strRelationName,
                                        strRelateType,
                                        numRelType);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        // Then links tables inside a view: each view table with a parent index is related to that
        // parent table, column by column, within the same entry.
        int numTableCount = objCdoInfo.getViewTableInfoCount();
        
        for (int numTable = 0; numTable < numTableCount; numTable++)
        {
            relateBoTable(numIndexCdo, numTable);
        }
    }
    
    private void relateBoTable(
        int numIndexCdo,
        int numTableIndex)
    {
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];        
        SBViewTableInfo objViewTableInfo = objCdoInfo.getViewTableInfo(numTableIndex);
        
        int numParentIndex = objViewTableInfo.getParentIndex();
        if (numParentIndex >= 0)
        {
            String strRelationName = objViewTableInfo.getRelationName();
            int numRelType = objViewTableInfo.getRelType();
            
            String strRelateType = getRelateType(objCdoInfo.getCdoName(), objViewTableInfo.getPath());
            
            int numCol = objCdoInfo.getCdoCount();
            for (int numColTmp = 0; numColTmp < numCol; numColTmp++)
            {
                relateBo(
                    numIndexCdo,
                    numColTmp,
                    numTableIndex,
                    numIndexCdo,
                    numColTmp,
                    numParentIndex,
                    strRelationName,
                    strRelateType,
                    numRelType);
            }
        }
    }
    
    private void relateBo(
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable,
        int numIndexCdoParent,
        int numIndexColParent,
        int numIndexTableParent,
        String strRelationName,
        String strRelateType,
        int numRelType)
    {                
        int numIndexBo = m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable];
        // EMPTY children have no BO and nothing to relate.
        if (m_numArrBoInstanceType[numIndexBo] == NUM_BO_INSTANCE_TYPE_EMPTY)
        {
            return;
        }
        
        int numIndexBoParent = m_numArrBoCdoMap[numIndexCdoParent][numIndexColParent][numIndexTableParent];
        // A parent with no BO or no records has nothing to relate.
        if (m_objArrBoInstance[numIndexBoParent] == null ||
            m_objArrBoInstance[numIndexBoParent].getCount() <= 0)
        {
            return;
        }
        
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
        SBViewTableInfo objViewTableInfo = objCdoInfo.getViewTableInfo(numIndexTable);
        
        String strObjidFieldName = objViewTableInfo.getObjidFieldName();
        if (strObjidFieldName == null || strObjidFieldName.equals(""))
        {
            return;
        }

        // A new parent record is linked to the child's id directly. Here the child is DEFAULT or
        // NEW and so never null, because EMPTY returned above and UNRELATE is excluded.
        if (m_numArrBoInstanceType[numIndexBoParent] == NUM_BO_INSTANCE_TYPE_NEW &&
            m_numArrBoInstanceType[numIndexBo] != NUM_BO_INSTANCE_TYPE_UNRELATE)
        {
            m_objArrBoInstance[numIndexBoParent].relateById(
                m_objArrBoInstance[numIndexBo].getId(),
                strRelationName);
        }
        else
        {
            Cdo objCdo = objCdoInfo.getCdo(numIndexCol);
            String strObjidVal = objCdo.getFieldValue(strObjidFieldName);
            
            // Default: a changed non-empty objid is related by that id, and a cleared objid
            // unrelates all, both only for rel types other than 1 and 5. An empty, unchanged objid
            // means createBo made the child a NEW record, so its id is used.
            if(strRelateType.equals("Default"))
            {
                if (strObjidVal != null && !strObjidVal.equals(""))
                {
                    if (objCdo.isFieldDirty(strObjidFieldName))
                    {
                        if (numRelType != 1 && numRelType != 5)
                        {
                            m_objArrBoInstance[numIndexBoParent].relateById(strObjidVal, strRelationName);
                        }
                    }
                }
                else
                {
                    if (objCdo.isFieldDirty(strObjidFieldName))
                    {
                        if (numRelType != 1 && numRelType != 5)
                        {
                            m_objArrBoInstance[numIndexBoParent].unrelateAll(strRelationName);
                        }
                    }
                    else
                    {
                        m_objArrBoInstance[numIndexBoParent].relateById(
                            m_objArrBoInstance[numIndexBo].getId(),
                            strRelationName);
                    }
                }
            }
            else if(strRelateType.equals("New"))
            {
                if (strObjidVal != null && !strObjidVal.equals(""))
                {
                    m_objArrBoInstance[numIndexBoParent].relateById(strObjidVal, strRelationName);
                }
                else
                {
                    if (!objCdo.isFieldDirty(strObjidFieldName))
                    {
                        m_objArrBoInstance[numIndexBoParent].relateById(
                            m_objArrBoInstance[numIndexBo].getId(),
                            strRelationName);
                    }
                }
            }
            else if(strRelateType.equals("Remove"))
            { 
                if (numRelType != 1 && numRelType != 5)
                {
                    m_objArrBoInstance[numIndexBoParent].unrelateAll(strRelationName);
                }
                else
                {
                    if (strObjidVal != null && !strObjidVal.equals(""))
                    {
                        m_objArrBoInstance[numIndexBoParent].unrelateById(
                            strObjidVal, 
                            strRelationName);
                    }    
                }
            }
        }
    }
    
    /**
     * Returns null for EMPTY and UNRELATE slots.
     */
    private Base getBo(
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable)
    {
        return m_objArrBoInstance[m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable]];
    }
    
    private int getBoType(
        int numIndexCdo,
        int numIndexCol,
        int numIndexTable)
    {
        return m_numArrBoInstanceType[m_numArrBoCdoMap[numIndexCdo][numIndexCol][numIndexTable]];
    }
    
    private void setEditXMLNode(Node clfyEdit)
    {
        m_nodeClfyEdit = clfyEdit;
    }
    
    private SBDerivedBoInfo getDerivedBoInfo(String strDbObjectName)
    {
        return m_objSBXMLInfo.getDerivedBoInfo(strDbObjectName);
    }
    
    private String getDerivedBoClassName(String strDbObjectName)
    {
        // Builds a new SBDbObjectDerivedBoMap from WEBINFROOTDIR on every call.
        return (new SBDbObjectDerivedBoMap(WEBINFROOTDIR)).getDerivedBoClassName(strDbObjectName);
    }
    
    private boolean getIsUpdatable(String strCdoName, String strPath)
    {
        return m_objSBXMLInfo.getIsUpdatable(strCdoName, strPath);
    }
    
    private String getRelateType(String strCdoName, String strPath)
    {
        return m_objSBXMLInfo.getRelateType(strCdoName, strPath);
    }
    
    /**
     * Linear search; the first match wins, and -1 means none.
     */
    private int getCdoInfoIndex(String strCdoName)
    {
        for (int iNum = 0; iNum < m_numCdoCountTotal; iNum++)
        {
            if (m_objArrCdoInfo[iNum].getCdoName().equals(strCdoName))
                return iNum;
        }
        
        return -1;
    }

    private SBCdoInfo getCdoInfo(int numIndex)
    {
        return m_objArrCdoInfo[numIndex];
    }
    
    /**
     * For a view, only the fields mapped to the given view table count. For a table, every field
     * except objid counts.
     */
    private boolean isCdoDirty(
        Cdo objCdo,
        int numIndexCdo,
        int numIndexTable)
    {       
        SBCdoInfo objCdoInfo = m_objArrCdoInfo[numIndexCdo];
                
        if (objCdoInfo.getDbObjectInfo().getIsView())
        {
            SBViewTableInfo objViewTableInfo = objCdoInfo.getDbObjectInfo().getViewTableInfo(numIndexTable);
            int numFieldCount = objViewTableInfo.getFieldNameArrCount();
            
            for (int j = 0; j < numFieldCount; j++)
            {            
                String strViewFieldName = objViewTableInfo.getViewFieldName(j);
                if (objCdo.isFieldDirty(strViewFieldName))
                {
                    return true;
                }
            }
        }
        else
        {
            Vector vFieldNames = objCdo.getFieldNameList();
            int numNamesLen = vFieldNames.size();
            String strName;
            
            for (int j = 0; j < numNamesLen; j++)
            { 
                strName = (String)vFieldNames.get(j);
                if (strName.equals("objid"))
                    continue;
                
                if (objCdo.isFieldDirty(strName))
                {
                    return true;
                }
            }
        }

        return false;        
    }
}
