package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.CrmAppMode;
import com.mellano.uif.common.datatype.Xdo;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A default worker bean to just open a Jsp page
 * set this worker bean as the worker bean for controller instance
 * in the nxi file, if you just want to show your Jsp page to the user.
  */

public class NextJspWB extends WorkerBeanImpl
{


    /**
     * Default constructor
     */
    public NextJspWB()
    {
        super();
    }

    /** This performs the overall processing of the request
     * including the setting of attributes and parameters in the
     * wrapped request and then calls <code> processRequest </code> method
     * @param request Incoming request.
     * @param response Server response.
     * @param beanFactory Factory used to create the workerbean.
     */
    public void processIncomingRequest(HttpServletRequest request,
                                       HttpServletResponse response,
                                       BeanFactory beanFactory)
    {
        String strNextPage = findNextPage(request);
        setNextPage(strNextPage);

        JspUtil locJspUtil = (JspUtil) request.getAttribute( "JspUtil" );
        request.setAttribute("SplitPage", "SplitPage");


        super.processIncomingRequest(request, response, beanFactory);

        if(request.getParameter("SequenceOffListflag") != null) {
            setJSOnlistFlag(false);
            request.setAttribute("jsonlstflag", new Boolean(false));
        }

        initStaticCdoCachingFlag();

        request.setAttribute("setHttpHeaders", "true");

    }

    /**
     * Processes the request and, when static cdo caching is on, places the
     * static cdo spec in the request as the attribute
     * <code>RespCdoSpec</code> (an Xdo in Uif mode, an xml string otherwise).
     * @param request Instance of HttpServletRequest.
     * @param response Instance of HttpServletResponse.
     * @param cMap Instance of ClassMapper used to instantiate the worker bean.
     */
    public void processRequest(HttpServletRequest request,
                               HttpServletResponse response, ClassMapper cMap)
    {
        super.processRequest(request, response, cMap);

        if (getStaticCdoCachingFlag()) {
              if(CrmAppMode.isUifMode()){

                    Xdo xdoData = getXdoData(response);
                    request.setAttribute("RespCdoSpec",xdoData);
                 }else{

                     String strStaticCdoSpec = getCdoData();
                     request.setAttribute("RespCdoSpec",strStaticCdoSpec);
                 }



            if (getCdoAllStaticFlag())
                request.setAttribute("CdoAllStatic", "1");
        }
    }


    public String getCdoData()
    {
        HttpServletRequest request =
            m_wbDataCtx.getRequestDataContext().getRequest();

        if(request.getParameter("bulkFlag") != null){
            String strDefinedNextPage =
                request.getParameter("_clfyNextPage");

            String windowkey  = request.getParameter("NextPageKey");
            if(strDefinedNextPage != null){
                windowkey = windowkey +":" +strDefinedNextPage;
            }

            getCdoManager().setName(windowkey);
        }

        String strNextPageXml = this.getNextPage();


        if(strNextPageXml == null) return "";
        String strTestPageXml = null;
        int iEnd = strNextPageXml.toLowerCase().indexOf(".jsp");
        if(iEnd >0)
        {
            strTestPageXml = strNextPageXml.substring(0, iEnd)+".xml";
            strNextPageXml = strTestPageXml;
        }

        return (BuildCdo(strNextPageXml, null, "STATIC"));
    }


 public  Xdo getXdoData(HttpServletResponse response)
  {
      HttpServletRequest request =
          m_wbDataCtx.getRequestDataContext().getRequest();

       if(request.getParameter("bulkFlag") != null){
            String strDefinedNextPage =  request.getParameter("_clfyNextPage");
            String windowkey  = request.getParameter("NextPageKey");
            if(strDefinedNextPage != null){
                windowkey = windowkey +":" +strDefinedNextPage;
            }

            getCdoManager().setName(windowkey);
       }
      String strNextPageXml = this.getNextPage();

      if(strNextPageXml == null) return null;
      String strTestPageXml = null;
      int iEnd = strNextPageXml.toLowerCase().indexOf(".jsp");
      if(iEnd >0)
      {
        strTestPageXml = strNextPageXml.substring(0, iEnd)+".xml";
        strNextPageXml = strTestPageXml;
      }
      return (BuildXdo(strNextPageXml, null,"STATIC"));


  }



}
