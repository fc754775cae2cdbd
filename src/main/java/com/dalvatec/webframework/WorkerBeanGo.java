package com.dalvatec.webframework;

import com.mellano.crm.uif.WorkerBeanSvcInvoker;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.mellano.uif.common.datatype.Xdo;
import com.dalvatec.util.trace.Trace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Go that creates and wraps a WorkerBean and exposes its CDO data for use
 * in JSP.
 */

public class WorkerBeanGo extends GoImpl {

  // Private Data
  private HttpServletRequest m_request; // The HTTP request

  String jspPageStart = "<JSPPage>";
  String jspPageEnd = "</JSPPage>";
  String xmlStart = "<xml Id=\"CDO\">";
  String xmlEnd = "</xml>";
  WorkerBeanImpl wb; // the worker bean
  String m_nextPage;
  private StringBuffer m_cdoData; // Cdo data of the underlying worker bean
  private Xdo m_xdoData = null;

  public String getWB() {
    return m_GoData.getGoId();

  }

  public String getPage() {
    return m_nextPage;
  }

  public void setPage(String nextPage) {

    m_nextPage = nextPage;
  }

  /**
   * Use the WorkerBean.getCdoData() method to first get the cdo and then add
   * the cdo data to the cdo stored
   * 
   * @param String
   *          strJspXmlFilename
   * @param String
   *          extraCdo
   */
  public String getCdoData(String strJspXmlFilename, String extraCdo) {
    // reset justOneList flag so that it allows lists to be in the JSP
    wb.setJSOnlistFlag(false); // end

    if (m_cdoData == null) {
      m_cdoData = new StringBuffer(wb.getCdoData(strJspXmlFilename, extraCdo));
      if (!CrmAppMode.isUifMode()) {
        wb.cleanUp();
      }
    }
    if (extraCdo != null) {
      // if there is only header information, add an appropriate starting
      // <JSPPage>
      // otherwise, extract out the inside of the <JSPPage> </JSPPage>
      // tags before adding extra Cdo and then re-add the <JSPPage> tags.
      if (m_cdoData.length() < 1) {
        m_cdoData.append("<XML id=\"CDO\"><JSPPage id=\"DEFAULT\">");
      } else {
        String strCdo = m_cdoData.substring(0, m_cdoData.indexOf("</JSPPage>"));
        m_cdoData.replace(0, m_cdoData.length(), strCdo);
      }
      m_cdoData.append(extraCdo);
      m_cdoData.append("</JSPPage></XML>");
    }
    return m_cdoData.toString();
  } // getCdoData(String strJspXmlFilename,String extraCdo)

  /**
   * Use the WorkerBean.getCdoDataFromWB() method to first get the cdo and then
   * add the cdo data to the cdo stored
   * 
   * @param String
   *          strWorkerBeanName
   * @param String
   *          extraCdo
   */
  public String getCdoDataFromWB(String strWorkerBeanName, String extraCdo) {
    // reset justOneList flag so that it allows lists to be in the JSP
    wb.setJSOnlistFlag(false);

    if (m_cdoData == null) {
      m_cdoData = new StringBuffer(wb.getCdoDataFromWB(strWorkerBeanName,
              extraCdo));
      if (!CrmAppMode.isUifMode()) {
        wb.cleanUp();
      }
    }
    if (extraCdo != null) {
      // if there is only header information, add an appropriate starting
      // <JSPPage>
      // otherwise, extract out the inside of the <JSPPage> </JSPPage>
      // tags before adding extra Cdo and then re-add the <JSPPage> tags.
      if (m_cdoData.length() < 1) {
        m_cdoData.append("<XML id=\"CDO\"><JSPPage id=\"DEFAULT\">");
      } else {
        String strCdo = m_cdoData.substring(0, m_cdoData.indexOf("</JSPPage>"));
        m_cdoData.replace(0, m_cdoData.length(), strCdo);
      }
      m_cdoData.append(extraCdo);
      m_cdoData.append("</JSPPage></XML>");
    }
    return m_cdoData.toString();
  } // getCdoDataFromWB(String strWorkerBeanName,String extraCdo)

  public String getWBFullName() {
    return m_GoData.getPath().replace('/', '.') + "." + m_GoData.getGoId();
  }

  /**
   * Creates the worker bean and stores it in the retained state of the Go.
   * Conforms to the general contract for the exec(GoFactory) method.
   * 
   * @param a
   *          factory for managing mutable persistent state in Go's.
   * @see GoImpl.exec(GoFactory)
   */
  protected void exec(GoFactory goFactory) throws Exception {
    String workerBean = m_GoData.getPath().replace('/', '.') + "."
            + m_GoData.getGoId();
    HttpServletResponse response = null;
    BeanFactory beanFactory = goFactory.getBeanFactory();
    m_request = goFactory.m_JspUtil.getRequest();
    m_request.getSession();
    // in UIF mode the worker bean is created through the service invoker
    if (CrmAppMode.isUifMode())
      wb = (WorkerBeanImpl) WorkerBeanSvcInvoker.createWorkerBean(m_request,
              workerBean, null);
    else
      wb = (WorkerBeanImpl) com.mellano.fesdk.webframework.ControllerServlet.createWorkerBean(m_request,
              workerBean, null);
    wb.setCdoMgr(m_CDOManager);
    wb.processIncomingRequest(m_request, response, beanFactory);
    if (wb.getException() != null) {
      throw wb.getException();
    }

  } // exec(GoFactory)

  protected void updateCDO() {
    RequestData reqData = null;
    String lineToPrint = null;
    long startid = -1;

    // start of performance timing code
    if ((reqData = m_Perf.openRequestLog(m_request)) != null) {
      lineToPrint = "WorkerBeanGo::exec@--getCdoData";
      startid = m_Perf.beginTrace(reqData, this, "updateCDO", lineToPrint);
    }
    // end of performane timing code

    // retrieve nextPage parameter value from the request
    String nextPage = m_request.getParameter("_clfyNextPage");

    if (nextPage != null) {
      nextPage = nextPage.trim();
      if (nextPage.length() == 0)
        nextPage = null;
    }
    setPage(nextPage);
    String cdoRawData;
    String strNextPage = "";
    if ((nextPage != null) && (nextPage.length() > 0)) {
      Trace.info(m_TraceComp, nextPage.toString());
      int iEnd = nextPage.toLowerCase().indexOf(".jsp");
      if (iEnd > 0) {
        // replace the .jsp with .xml and get XML cdoData
        strNextPage = nextPage.substring(0, iEnd) + ".xml";
      }
      cdoRawData = getCdoData(strNextPage, null);
      // strip out the header and footer before adding the XML to the cdo
      // manager
      for (cdoRawData = cdoRawData.substring(xmlStart.length()); cdoRawData
              .charAt(0) == '\n'
              || cdoRawData.charAt(0) == '\r'; cdoRawData = cdoRawData
              .substring(1))
        ;
      cdoRawData = cdoRawData.substring(jspPageStart.length());
      cdoRawData = cdoRawData.substring(0, cdoRawData.lastIndexOf(xmlEnd));
      cdoRawData = cdoRawData.substring(0, cdoRawData.lastIndexOf(jspPageEnd));
      m_CDOManager.addXML(cdoRawData, true);
    } else {
      String workerBean = m_GoData.getPath().replace('/', '.') + "."
              + m_GoData.getGoId();
      cdoRawData = getCdoDataFromWB(workerBean, null);
      // strip out the header and footer before adding the XML to the cdo
      // manager
      for (cdoRawData = cdoRawData.substring(xmlStart.length()); cdoRawData
              .charAt(0) == '\n'
              || cdoRawData.charAt(0) == '\r'; cdoRawData = cdoRawData
              .substring(1))
        ;
      // strip out the remaining header and the footers of the cdo data
      cdoRawData = cdoRawData.substring(jspPageStart.length());
      cdoRawData = cdoRawData.substring(0, cdoRawData.lastIndexOf(xmlEnd));
      cdoRawData = cdoRawData.substring(0, cdoRawData.lastIndexOf(jspPageEnd));

      // append cdo data xml to cdo manager
      m_CDOManager.addXML(cdoRawData, true);
    }

    // start of performance timing code - end updateCDO
    m_Perf.endTrace(reqData, this, "updateCDO", lineToPrint, startid);
    // end of performane timing code
  }
  
  
public Xdo getXdoData(String strJspXmlFilename, Xdo cdomgrXdo) {
    
    wb.setJSOnlistFlag(false);
    

    if (m_xdoData == null) {
        m_xdoData = wb.getXdoData(strJspXmlFilename, cdomgrXdo);
    }

    setPage(wb.findNextPage(m_request));
    
    return m_xdoData;
  }

public Xdo getXdoDataFromWB(String strWorkerBeanName, Xdo cdomgrXdo) {
  
  wb.setJSOnlistFlag(false);
  
  if (m_xdoData == null) {
      m_xdoData = wb.getXdoDataFromWB(strWorkerBeanName, cdomgrXdo);
  }

  setPage(wb.findNextPage(m_request));
  
  return m_xdoData;
  
}
  
  
  
} // WorkerBeanGo
