/*
 * Runs each Go or GoInline node of its SequenceGoData in order, building a GoImpl for each through
 * the factory and processing it with this object as parent, with optional performance tracing per
 * node. After the loop, or when a GoDeriveError escapes it, chaining fields are written to the
 * CdoSeqVar CDO. getCdoXml and getXdoData read the next-page worker bean go from m_goFactory, so
 * setFactory must have been called first; exec does this. Both derive the page's .xml name from
 * its .jsp name and record m_wbId as a side effect.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.uif.common.datatype.Xdo;

import java.util.Vector;

import org.w3c.dom.Node;

/**
* SequenceGo
*  
*
* Holds a SequenceGoData containing  sequence of task or jsp to be run 
* for sequence states
* 
*/
public class SequenceGo extends GoImpl {

	public static final String CDO_SEQ_VAR = "CdoSeqVar";
	public NextPageWBGoFactory m_goFactory = null;
	String 	m_wbId;
/**Function to get CdoXml Definition for the Next Page WB
*/


public String getCdoXml(String markCdo)
{
    // m_goFactory must already be set, otherwise this dereference throws NullPointerException.
    WorkerBeanGo wBeanGo =  m_goFactory.getNextPageWBGo();

    if(wBeanGo == null)
	return "";
    String wBeanCdoString ;
    if((wBeanGo.getPage()!=null)) {
          
          String nxtPageXml = wBeanGo.getPage();
          // The page name must contain ".jsp": indexOf returns -1 otherwise and substring(0,-1)
          // throws. For example, edit.jsp becomes edit.xml.
          int index = nxtPageXml.indexOf(".jsp");
          nxtPageXml = nxtPageXml.substring(0,index) + ".xml";
          
          wBeanCdoString = wBeanGo.getCdoData(nxtPageXml,markCdo);
          
      } else {
          wBeanCdoString = wBeanGo.getCdoDataFromWB(wBeanGo.getWBFullName(),markCdo);
      }
      // m_wbId is the full worker bean name, plus "_" and the page when a page is set.
      if((m_goFactory.getNextPageWBGo().getPage())!= null)
    	 m_wbId = wBeanGo.getWBFullName() + "_" + wBeanGo.getPage();
    	 else 
    	 m_wbId = wBeanGo.getWBFullName();
    	 
      // The flow id is emitted as a script variable after the CDO markup.
      String strUIID = "<script> var m_seqFlowId =\"" + m_wbId + "\"; </script>";
     return (wBeanCdoString + strUIID);
     
      

}

public void setFactory(GoFactory goFactory) {
	 // The cast requires a NextPageWBGoFactory and throws ClassCastException for any other
	 // GoFactory.
	 m_goFactory = (NextPageWBGoFactory) goFactory;
}

 /**Function to get the next Page Go  to get the data from gdodata file */
 protected void getNextPageWBGo(GoFactory goFactory) {
       if(m_goFactory == null)
              setFactory(goFactory);


       WorkerBeanGo wBeanGo =  m_goFactory.getNextPageWBGo();
       
       // Each field is added only when the sequence CDO exists, and WBNAME also needs a next-page
       // go.
       Cdo CdoSeq =  m_CDOManager.getCdoByName(CDO_SEQ_VAR);
       if(CdoSeq != null) {
        	CdoSeq.addField("isChained","True");
       }
       if(CdoSeq != null) {
        	CdoSeq.addField("userjsptag",m_goFactory.m_WrapperReq.getParameter("userjsptag"));
      }
       if(CdoSeq != null && wBeanGo != null) {
        	CdoSeq.addField("WBNAME",wBeanGo.getWBFullName());
      }
              
  }


  @Override
  protected void exec(GoFactory goFactory) throws Exception
   {


      RequestData reqData = null;
      String lineToPrint = null;
      long startid = -1;
      Vector v = ((SequenceGoData) m_GoData).getGoList();
      try {
      for(int j=0;j < v.size();j++)
      {
          Node goNode = (Node) v.elementAt(j);
          String nodeId = null;
	  // Tracing happens only when the request log opens; endTrace is still called for every node.
	  if ((reqData = m_Perf.openRequestLog(goFactory.m_JspUtil.getRequest())) != null)
	  {

		if(goNode.getAttributes().getNamedItem("id")!=null)
		{
			nodeId = goNode.getAttributes().getNamedItem("id").getNodeValue();   
			lineToPrint = new StringBuffer("exec@--Processing_SequenceGo(id=").append(nodeId).append(")").toString();
		}
		else
		{
			lineToPrint = new StringBuffer("exec@--Processing_SequenceGo(id=").toString();
		}

		startid = m_Perf.beginTrace(reqData, this, "exec", lineToPrint);
	  }

	  GoImpl go = (GoImpl)goFactory.createObject(m_CDOManager,goNode);
          go.processRequest(this,goFactory);
          // The factory is rebound after each node, so m_goFactory follows the most recent one.
          setFactory(goFactory);
          m_Perf.endTrace(reqData, this, "exec", lineToPrint, startid);
      }
	       getNextPageWBGo(goFactory);
       } catch (GoDeriveError e)
       {
     	       // The same chaining fields are recorded before rethrowing, so the CDO carries them
     	       // even when derivation fails.
     	       setFactory(goFactory);
               WorkerBeanGo wBeanGo =  m_goFactory.getNextPageWBGo();
	       
	        Cdo CdoSeq =  m_CDOManager.getCdoByName(CDO_SEQ_VAR);
	        if(CdoSeq != null) {
        		CdoSeq.addField("isChained","True");
        	}
       		if(CdoSeq != null) {
        		CdoSeq.addField("userjsptag",m_goFactory.m_WrapperReq.getParameter("userjsptag"));
      		}
       		if(CdoSeq != null && wBeanGo != null) {
        		CdoSeq.addField("WBNAME",wBeanGo.getWBFullName());
      		}

        throw e;
       }

  }
    
         
	public Xdo getXdoData(Xdo cdomgrXdo) {
		
		Xdo wBeanCdoXdo;
		// Returns null when there is no next-page go, where getCdoXml returns an empty string.
		WorkerBeanGo wBeanGo =  m_goFactory.getNextPageWBGo();
		if(wBeanGo == null)
			return null;
		
		if((wBeanGo.getPage()!=null)) {
			
			String nxtPageXml = wBeanGo.getPage();
			int index = nxtPageXml.indexOf(".jsp");
			nxtPageXml = nxtPageXml.substring(0,index) + ".xml";
			wBeanCdoXdo = wBeanGo.getXdoData(nxtPageXml,cdomgrXdo);
          
		} else {
			wBeanCdoXdo = wBeanGo.getXdoDataFromWB(wBeanGo.getWBFullName(),cdomgrXdo);
		}
		if((m_goFactory.getNextPageWBGo().getPage())!= null)
			m_wbId = wBeanGo.getWBFullName() + "_" + wBeanGo.getPage();
		else 
			m_wbId = wBeanGo.getWBFullName();
    	
		return wBeanCdoXdo;
    	 
	}

}
