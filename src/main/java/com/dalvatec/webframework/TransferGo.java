/*
 * Initialises its TransferGoData, writes the step id to the factory's SCR step CDO, marks all CDOs
 * for the request, and always ends by throwing GoDeriveError that carries the step id.
 */
package com.dalvatec.webframework;

public class TransferGo extends GoImpl
{


   private NextPageWBGoFactory m_goFactory = null;  
   
   
   public TransferGo()
   {
      super();
  
   }
    
   public void setFactory(GoFactory goFactory)
   {
      // The cast requires a NextPageWBGoFactory; any other factory causes a ClassCastException.
      m_goFactory = (NextPageWBGoFactory) goFactory;
   }
	                
   protected void exec(GoFactory goFactory) throws Exception
   {  
   
      ((TransferGoData)m_GoData).init(m_CDOManager, goFactory.m_JspUtil.m_cboSession);
      String stepId = ((TransferGoData)m_GoData).getStepId();
      
      setFactory(goFactory);
      m_goFactory.updateSCRStepCdoStepId(m_CDOManager, stepId);
      
   	  m_goFactory.markAllCdos(m_CDOManager, goFactory.m_JspUtil.getRequest());

      // exec never returns normally; the step id leaves it only in this error's message.
      throw new GoDeriveError("Sending client stepID = " + stepId);
      
   }  // end of exec
}
