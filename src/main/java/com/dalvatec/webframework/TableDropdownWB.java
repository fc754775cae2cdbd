package com.dalvatec.webframework;

import javax.servlet.http.HttpServletRequest;

/**
 * a simple WB to initialize the table dropdown query (no pre-select)
 */
public class TableDropdownWB extends WorkerBeanImpl
{


      protected void setupLoadBean(HttpServletRequest reqt)
      {
      
            Cdo myCdo = m_CDOManager.getCdoByName("tabledropdownCDO");
          
            myCdo.markResponse("controlid,bename,cdoheadername,cdocolname");
           
            super.setupLoadBean(reqt);
      }
}
