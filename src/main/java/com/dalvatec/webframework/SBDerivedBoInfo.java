package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * Stores the information related to a derived Bo.
 */

public class SBDerivedBoInfo {
    private String m_strClassName = "";
    private String m_strDbObjectName = "";
    private boolean m_blnIsQueryNeeded = false;
    private String[] m_strArrContainedBo = null;
    private int m_numContainedBoCount = 0;

    protected TraceComponent m_TraceComp = Trace.register(this.getClass());
    public SBDerivedBoInfo(String strClassName, String strDbObjectName, int numContainedBoSize) {
        m_strClassName = strClassName;
        m_strDbObjectName = strDbObjectName;
        if (numContainedBoSize > 0) {
            m_strArrContainedBo = new String[numContainedBoSize];
        }
    }

    /**
     * Set the class name for the derived Bo.
     *@param strClassName the class name
     */
    public void setClassName(String strClassName) {
        m_strClassName = strClassName;
    }

    /**
     * Get the name of the derived Bo.
     *@return the class Name
     */
    public String getClassName() {
        return m_strClassName;
    }

    /**
     * Set the dbObject Name for the derived Bo.
     *@param strDbObjectName dbobjectname
     */
    public void setDbObjectName(String strDbObjectName) {
        m_strDbObjectName = strDbObjectName;
    }

    
    /**
     * Get the dbObject Name for the derived Bo.
     *@return strDbObjectName 
     */
    public String getDbObjectName() {
        return m_strDbObjectName;
    }

    /**
     * Set the IsQueryNeeded value.
     *@param strIsQueryNeeded flag set the query service status for the derived bo
     */
    public void setIsQueryNeeded(String strIsQueryNeeded) {
        if (strIsQueryNeeded.equals("True")) {
            m_blnIsQueryNeeded = true;
        }
    }

    /**
     * Get the IsQueryNeeded value.
     *@return m_blnIsQueryNeeded 
     */
    public boolean  getIsQueryNeeded() {
        return m_blnIsQueryNeeded;
    }
    
    /**
     * Add a BO to the list of contained Bos.
     *@param strContainedBo the contained Bo name
     *@param strQueryMode the state of the query for the contained Bo. 
     */
    public void addContainedBo(String strContainedBo, String strQueryMode) {
        if (strQueryMode.equals("Disable")) {
            m_strArrContainedBo[m_numContainedBoCount] = "get" + strContainedBo ;
            m_numContainedBoCount++;
        }
    }


    /**
     * Get the contained Bo at the specified index.
     *@param numIndex index
     */
    public String getContainedBo(int numIndex) {
        if (numIndex < 0 || numIndex >= m_numContainedBoCount) {
            return null;
        }
        
        return m_strArrContainedBo[numIndex];
    }
    
    /**
     * Get the array of contained bos
     *@return array of Strings 
     */
    public String[] getContainedBoArray() {
        return m_strArrContainedBo;
    }
    
    /**
     * Get the count of the contained Bos.
     *@return numContainedBoCount 
     */
    public int getContainedBoCount() {
        return m_numContainedBoCount;
    }
    
}
