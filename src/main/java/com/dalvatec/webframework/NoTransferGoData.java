package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import org.w3c.dom.Element;

/**
 * This class holds the information for a NoTransfer go object taken from
 * its xml element, used in the go object's exec() for processing.
 */

public class NoTransferGoData extends BaseGoData
{

  protected Element m_Doc = null;
  private CdoManager m_CDOManager = null;
  private Session m_cboSession = null;

  private String m_stepId = "";


     /**
     * Sets the go element from the document element.
     */

     public void setDoc(){
      m_Doc = m_DocElement;

     }




  /**
    * Sets the clfy Session
     */
    public void setSession(Session clfySession)
    {
        m_cboSession = clfySession;
    }


    public void setCDOManager(CdoManager CDOMger)
    {
        m_CDOManager = CDOMger;
    }


    /**
     * Initializes this go data object with the CDOMger, the session and
     * the go element.
     * @param CDOMger CdoManager with the cdos' data storage
     * @param ClfySession the clfy session
     *
     */
    public void init( CdoManager CDOMger, Session ClfySession)
    {

     setCDOManager(CDOMger);
     setSession(ClfySession);
     setDoc();

    }

    /**
     * Returns the stepId attribute of the go element.
     * @return the stepId String.
     */

    public String getStepId()
    {
           m_stepId = m_Doc.getAttribute("stepId");
           return m_stepId;
    }

}
