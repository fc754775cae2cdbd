/*
 * After the superclass run, reads step, status and message from the go data, maps the numeric
 * status, and writes all three into the step CDO through the factory.
 */
package com.dalvatec.webframework;

/**
 * A "Go" class to update the state step, status, and message values
 */

public class DynaStepGo extends GoImpl {
  public DynaStepGo() {
    super();
    }

   /**
    * Overides super class implementation
    */
  protected void exec(GoFactory goFactory) throws Exception {
      super.exec( goFactory );
      ((DynaStepGoData)( ( DynaStepGoData ) m_GoData ) ).init(m_CDOManager, goFactory.m_JspUtil.m_cboSession);
      String stepId = ((DynaStepGoData)( ( DynaStepGoData ) m_GoData ) ).getStepField();
      String status = ((DynaStepGoData)( ( DynaStepGoData ) m_GoData ) ).getStatusField();
      String msg    = ((DynaStepGoData)( ( DynaStepGoData ) m_GoData ) ).getMessageField();
      // A status that is not an integer throws NumberFormatException.
      int statusInt = new Integer(status).intValue();
      // goFactory must be a NextPageWBGoFactory, or a ClassCastException is thrown.
      NextPageWBGoFactory m_goFactory = (NextPageWBGoFactory )goFactory;
      // Status 4 gives step END and complete; 1 keeps the step and gives show_page; any other
      // value gives END and keeps the numeric string, e.g. "3".
      if(statusInt == 4) {
        stepId = "END";
        status = "complete";
      }
      else if (statusInt == 1) {
        status = "show_page";
      }
      else {
        stepId = "END";
      }
      m_goFactory.updateSCRStepCdoStepId(m_CDOManager, stepId);
      m_goFactory.updateSCRStepCdoStatus(m_CDOManager, status);
      m_goFactory.updateSCRStepCdoMessage(m_CDOManager, msg);
    }
}
