package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data class for the DynaStepGo class
 */

public class DynaStepGoData extends BaseGoData {
  
  private CdoManager m_CDOManager = null;
  private Session m_cboSession;
  protected Element  m_Doc = null;
  private String m_stepField = "";
  private String m_statusField = "";
  private String m_msgField = "";
  /**
   * Keeps a reference to the current xml element
   */

  private void setDoc() {
    m_Doc = m_DocElement;
  }
 /**
  *   Sets the Clarify Session
  */

  public void setSession( Session cboSession ){
    m_cboSession = cboSession;
  }
 /**
  *   Sets the CDO manager
  */

  public void setCDOManager( CdoManager CDOMger)
   {
    m_CDOManager = CDOMger;
   }
  /**
  *   Returns the Step Field
  */
    public String getStepField(){
     
      return m_stepField;
    }
  /**
  *   Returns the Status Field
  */
    public String getStatusField(){
      
        return m_statusField;
      }
  /**
  *   Returns the Message Field
  */
      public String getMessageField(){
          
            return m_msgField;
          }


  /**
  *   Retrieves the step info from the workbook xml
  */
   public void getStepInfo()
    {

      NodeList nodeList = m_DocElement.getChildNodes();
      int goLength = nodeList.getLength();

      for ( int m_PC=0; m_PC<goLength; m_PC++)
       {
         Node item = nodeList.item(m_PC);
         String nodeName = item.getNodeName();
         // Get StepInfo from the XML
         if(nodeName.equalsIgnoreCase("StepInfo")){
              
              String cdoName = getCdo( item );           
              if (cdoName != null){
                Cdo procStatusCdo = m_CDOManager.getCdoByName(cdoName);
                  
                        Node stepFieldNode = item.getAttributes().getNamedItem("stepField");
                        Node statusFieldNode = item.getAttributes().getNamedItem("statusField");
                        Node msgFieldNode = item.getAttributes().getNamedItem("msgField");
                        
                        String stepField   = "";
                        String statusField = "";
                        String msgField    = "";
                        
                        if(stepFieldNode != null)
                        {
                          stepField = stepFieldNode.getNodeValue();
                        }
                        if(statusFieldNode != null)
                          {
                            statusField = statusFieldNode.getNodeValue();
                          }
                        if(msgFieldNode != null)
                          {
                            msgField = msgFieldNode.getNodeValue();
                          }
                          
                          // Get the values for the step, status and message
                          m_stepField = procStatusCdo.getFieldValue(stepField);
                          m_statusField = procStatusCdo.getFieldValue(statusField);
                          m_msgField = procStatusCdo.getFieldValue(msgField);
                  }          
             }
       }
    }
  /**
  *   Gets the Cdo name from the xml
  */    
    public String getCdo(Node node)
      {
        String cdoName = null;
        Node attNode = node.getAttributes().getNamedItem("cdoName");
        if ( attNode != null )
          {
            cdoName = (String)(attNode.getNodeValue());         
          }
          else{
            return null;
          } 
          return cdoName;
      }

  /**
   *This gets the required data and populates the data object
   */  
   
  public void init( CdoManager CDOMger, Session cboSession) {
    setCDOManager( CDOMger );
    setSession( cboSession );
    setDoc();
    getStepInfo();
  }
 
}
