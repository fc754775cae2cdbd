/*
 * Handles logon for the web front end: it either logs a user in from a posted logon form or checks
 * that an ordinary request already has a logged-in user, and otherwise chooses a logon or logoff
 * page. processRequest hands every request to processLogonRequest. For a form post, that method
 * sets locale and time zone with cookies, logs in through sessionLogin, checks the license and
 * privilege class for the requested application, and prepares a mail session. Rejected steps
 * inside its main try block end in routeToLogon, which picks the page, fills the locale and time
 * zone choice lists through setPageLocaleAttr and records the next page. Every call needs the CBO
 * Session already stored under the HTTP session attribute "SessionObject", and messages for the
 * logon page travel in the ERROR_MSG request attribute.
 */
package com.dalvatec.webframework;

import mellano.oms.web.OmsLogin;

import com.mellano.fesdk.webframework.ClassMapper;
import com.mellano.fesdk.webframework.LocaleManagerBase;
import com.mellano.fesdk.webframework.LogonGenericWB;
import com.mellano.fesdk.webframework.perf.datastructure.PerfUsrStaticData;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.ChoiceList;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;
import com.dalvatec.common.CookieUtil;
import com.dalvatec.common.EmailSession;

import java.net.InetAddress;
import java.util.Vector;

import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LogonBaseWB extends LogonGenericWB {
    /**
     * Request attribute keys under which setPageLocaleAttr publishes the locale and time zone
     * value and label lists for the logon page.
     */
    public static String LOCALE_STR = "locale_str";
    public static String LOCALE_VAL = "locale_val";
    public static String TIMEZONE_STR = "tz_str";
    public static String TIMEZONE_VAL = "tz_val";
    /**
     * Key of the request attribute that holds the message shown on the logon page. Several failure
     * paths write it, and routeToLogon reads it back as the text of the CboError it throws for an
     * isUamsRequest request.
     */
    public static String ERROR_MSG = "err_msg";
    /**
     * Keys for the locale, time zone and application preselected on the logon page. They come from
     * the submitted form or from cookies, depending on the bSetToCur flag.
     */
    public static String SELECTED_LOCALE = "sel_locale";
    public static String SELECTED_TIME_ZONE = "sel_time_zone";    
    public static String SELECTED_APP_NAME = "sel_app_name";

    /**
     * Page paths set by the constructor and exposed through the getters. routeToLogon returns one
     * of the two.
     */
    protected String m_strLogoffPage = null;
    protected String m_strLogonPage = null;

    /**
     * Cookie max age in seconds. Integer.MAX_VALUE keeps the Locale, Timezone and AppName cookies
     * for as long as the browser allows, so the next logon page can preselect them.
     */
    public static int NUM_COOKIE_EXPIRES_LOCALE_TIME_ZONE = Integer.MAX_VALUE;

    private static final String ORDERING_SETTINGS_PATH = "clarifyenv/Ordering";
    /**
     * When this license is valid right after login, processLogonRequest also calls
     * OmsLogin.loginToOms. The imOrder and OMS branches check against the same string.
     */
    public static final String ORDERING_LICENSE = "UNIV_CM_OM";

    public LogonBaseWB() {
        m_strLogoffPage = "/commonjsp/timeout_popup.jsp";
        m_strLogonPage = "/isupport/logon.jsp";
    }

    /**
     * The logon result page is not used here, because routeToLogon already records it through
     * setNextPage, or throws for an isUamsRequest request.
     */
    @Override
    public void processRequest(HttpServletRequest p_Request, HttpServletResponse p_Response, ClassMapper p_classMapper) {
    	// For an isUamsRequest request, the session data context is copied into the request before
    	// logon runs. The chain-worker-bean flag is forced to true only for the duration of the
    	// logon call, and its earlier value is put back afterwards.
    	if (isUamsRequest(p_Request)) {
    		ClfySessionDataCtx clfySDC = (ClfySessionDataCtx)getWorkerBeanDataCtx().getRequestDataContext().getSessionDataCtx();
    		if (clfySDC != null) {
    			clfySDC.copyToRequest(p_Request);
    		}
            // We want to process login as part of the UAMS chain
            boolean wasChainWorkerBean = ((CboServletRequest)p_Request).getChainWorkerBeanFlag();
            ((CboServletRequest)p_Request).setChainWorkerBeanFlag(true);
            processLogonRequest(p_Request, p_Response, null);
            // Restore the old value in case this wasn't the first WorkerBean to be chained
            ((CboServletRequest)p_Request).setChainWorkerBeanFlag(wasChainWorkerBean);
    	} else {
    		processLogonRequest(p_Request, p_Response, null);		
    	}
    }

    /**
     * Logon processing, can be overwritten by product workerbeans.  The
     * common logon processing steps are:
     * 1. check logon page or not
     * 2. set locale/timezone
     * 3. check session login
     * 4. check license validation
     * 5. check privilege
     * 6. related to bookmark url if any
     */
    public String processLogonRequest(HttpServletRequest p_Request, HttpServletResponse p_Response,
                            BeanFactory p_BeanFactory) {
        // Returns null when the request may go on, or the page path that routeToLogon chose. A
        // form post carries "login_page", and every other request only has its logged-in user
        // checked.
        HttpSession session = p_Request.getSession();
        String strBookmark = p_Request.getParameter("bookmark_url");

        // put bookmark into the request in case if logon is needed
        if ( (strBookmark != null) && (strBookmark.length() != 0) ) {
            // The bookmark is copied into request attributes so that the logon page shown after a
            // failed check can carry it forward.
            p_Request.setAttribute("bookmark_url", strBookmark);
        }

        // Without the CBO Session this throws before the try block, so no logon page is chosen and
        // no error message attribute is set.
        Session ClfySession = (Session)session.getAttribute("SessionObject");
        if ( ClfySession == null ) {
            throw new CboError("LoginBaseWB.processIncomingRequest", -1, "CBO Session is null");
        }
        
        String strReturn = null;
        boolean bSetToCur = false;
        String m_strErrMsg = null;

        LocaleManagerBase localeMgr = getLocaleManager();
        // UTF-8 is used when no locale manager exists. The charset serves both request decoding
        // and the response content type.
        String strCharset = "UTF-8";
        if ( localeMgr != null ) {
            strCharset = ((LocaleManagerBase)localeMgr).getCharacterEncoding();
        }
        try {
            if (p_Request.getParameter("login_page") != null) {
                String strXmlUrl = p_Request.getParameter("xml_url");
                if ((strXmlUrl != null) && (strXmlUrl.length() != 0) ) {
                    // xml_url is kept only when non-empty, and it lives in the HTTP session so it
                    // survives the logon round trip.
                    session.setAttribute("xml_url", strXmlUrl);
                }

                // A locale failure routes with bSetToCur false, so the logon page preselects
                // values from cookies. Failures after this point pass true, which keeps the values
                // the user just submitted.
                if ( setSessionLocaleInfo(p_Request, p_Response, ClfySession) == false )
                {
                    bSetToCur = false;
                    strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
                    return strReturn;
                }

                try {
                    // A failure to set the encoding is ignored and login continues.
                    p_Request.setCharacterEncoding(strCharset);
                }
                catch (Exception e) {}

                // On failure, sessionLogin has already put the license or login message into
                // ERROR_MSG.
                if ( sessionLogin(p_Request, ClfySession) == false ) {
                    bSetToCur = true;
                    strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
                    return strReturn;
                }

                if (ClfySession.isLicenseValid(ORDERING_LICENSE)) {
                    OmsLogin.loginToOms(p_Request, ClfySession);
                }
                // Login is successful, create the performance record for this session
                ClfyPerfManager.getClfyPOImpl().openSessionLog(p_Request,
                                new PerfUsrStaticData(ClfySession.getItem("user.login_name").toString(),
                                                                                    ClfySession.getItem("employee.first_name").toString(),
                                                                                    ClfySession.getItem("employee.last_name").toString(),
                                                                                    p_Request.getRemoteAddr().toString(),
                                                                                    p_Request.getServerName().toString(),
                                                                                    InetAddress.getLocalHost().getHostAddress()));


                // check license and privilege
                String strAppName = p_Request.getParameter("Login_To");
                // Defaults for names that match no branch below: license UNIV_CSUPT and the
                // isupport privilege class. Matching ignores case, so "isales" and "New_iSales"
                // both select UNIV_CSALE and the isales class.
                String strLic = "";
                String strPrivWB = "com.dalvatec.isupport.common.PrivilegeCheckApplicationWB";
                if (strAppName.equalsIgnoreCase("iCallCenter"))
                {
                    strLic = "UNIV_CCC";
                }
                else if ((strAppName.equalsIgnoreCase("iSales")) || (strAppName.equalsIgnoreCase("New_iSales")))
                {
                    strLic = "UNIV_CSALE";
                    strPrivWB = "com.dalvatec.isales.common.PrivilegeCheckApplicationWB";
                }
                else if (strAppName.equalsIgnoreCase("imOrder") || strAppName.equalsIgnoreCase("New_imOrder"))
                {
                    // The imOrder names use the ordering license and its privilege class when that
                    // license is valid, and fall back to UNIV_ORD with the morder class when it is
                    // not.
                    if (ClfySession.isLicenseValid("UNIV_CM_OM"))
                    {
                        strLic = "UNIV_CM_OM";
                        strPrivWB = "mellano.oms.web.common.util.PrivilegeCheckApplicationWB";
                    } else {
                        strLic = "UNIV_ORD";
                        strPrivWB = "com.dalvatec.morder.common.util.PrivilegeCheckApplicationWB";
                    }
                }
                else if (strAppName.equalsIgnoreCase("OMS"))
                {
                    strLic = "UNIV_CM_OM";
                    strPrivWB = "mellano.oms.web.common.util.PrivilegeCheckApplicationWB";
                }
                else if(strAppName.equalsIgnoreCase("iBillingManager"))
                {
                    strLic = "UNIV_BLM";
                    strPrivWB = "com.dalvatec.billingmanager.common.lisence.PrivilegeCheckApplicationWB";
                }
                else if(strAppName.equalsIgnoreCase("iAdmin"))
                {
                    // iAdmin has no license, and the check below skips it by name, so only its
                    // privilege class decides.
                    strLic = "";
                    strPrivWB = "com.dalvatec.iadmin.common.PrivilegeCheckApplicationWB";
                }
                else if(strAppName.equalsIgnoreCase("CIM"))
                {
                    strLic = "UNIV_CIM";
                    strPrivWB = "com.dalvatec.cim.common.PrivilegeCheckApplicationWB";
                }
                else if((strAppName.equalsIgnoreCase("Analytics")) || (strAppName.equalsIgnoreCase("New_Analytics")))
                {
                    strLic = "UNIV_ANLYTCS";
                    strPrivWB = "com.dalvatec.analytics.common.util.PrivilegeCheckApplicationWB";
                }
                else if(strAppName.equalsIgnoreCase("iQuality")) {
                    strLic = "UNIV_QLT";
                    strPrivWB = "com.dalvatec.quality.common.PrivilegeCheckApplicationWB";
                }
                else if(strAppName.equalsIgnoreCase("iChangeManager")) {
                    strLic = "UNIV_CMR";
                    strPrivWB = "com.dalvatec.changemanager.common.PrivilegeCheckApplicationWB";
                    // When UNIV_CMR is valid, the license checked below becomes UNIV_QLT. A user
                    // holding both passes, a user holding only UNIV_CMR is rejected, and a user
                    // without UNIV_CMR is checked against UNIV_CMR.
                    if (ClfySession.isLicenseValid(strLic)) {
                        strLic = "UNIV_QLT";
                    }
                }
                else
                {
                    strLic = "UNIV_CSUPT";
                }
                
                // Notifier requires a different privilege check class
            	// than the one of the application it logs in to.
                String strIsNotifier = p_Request.getParameter("__IsNotifier");
                // __IsNotifier cannot be null here, because setSessionLocaleInfo already returned
                // false for that case. A notifier login always uses the notifier privilege class,
                // and hasLicense starts as "true".
                if (strIsNotifier.equals("true")) {
                	strPrivWB = "com.dalvatec.notifier.common.PrivilegeCheckApplicationWB";
                	p_Request.setAttribute("hasLicense", "true");
                } 

                // Without the license, a normal login fails with a logout and the current form
                // values. A notifier login goes on and only records hasLicense as "false".
                if (!strAppName.equalsIgnoreCase("iAdmin") && !ClfySession.isLicenseValid(strLic))
                {
                	// If we are invoking Notifier, save a request attribute 
                    // that keeps track if the user has a license to the
                	// requested application
                	if (!strIsNotifier.equals("true")) {
                		m_strErrMsg = ClfySession.findString("SUP2_LICENSE_INVALID");
                        p_Request.setAttribute(ERROR_MSG, m_strErrMsg);
                        ClfySession.logout();
                        bSetToCur = true;
                        strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
                        return strReturn;
                	}
                	p_Request.setAttribute("hasLicense", "false");
                }

                // The privilege check runs for every form login, notifier included, against the
                // class name chosen above. A failure logs out and redisplays the form with the
                // submitted values.
                if (!ClfySession.getPrivObject(strPrivWB))
                {
                    m_strErrMsg = ClfySession.findString("SUP2_PRIVILEGE_INVALID");
                    p_Request.setAttribute(ERROR_MSG, m_strErrMsg);
                    ClfySession.logout();
                    bSetToCur = true;
                    strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
                    return strReturn;
                }

                // The mail session is prepared only after the license and privilege checks pass,
                // and its failures never block login.
                setEmailSession(p_Request, session, ClfySession);
            }
            else {
                // A request without a logged-in user id, or without a WorkerBean parameter, is
                // routed. An isUamsRequest request first gets one transparent sessionLogin attempt
                // and returns null on success, so the chain goes on.
                if ( checkUserId(p_Request, ClfySession) == false
                    || (p_Request.getParameter("WorkerBean") == null))
                {
                    if(isUamsRequest(p_Request)) {
                    	if (sessionLogin(p_Request, ClfySession)) {
                    		return null;
                    	}
                    }
                    bSetToCur = false;
                    strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
                    return strReturn;
                }
            }
        }
        catch (Exception e)
        {
            // The message becomes the exception's toString text. For an isUamsRequest request,
            // routeToLogon inside the try throws CboError, this catch routes again, and that
            // second throw leaves the method.
            m_strErrMsg = e.toString();
            p_Request.setAttribute(ERROR_MSG, m_strErrMsg);
            bSetToCur = false;
            strReturn = routeToLogon(p_Request, p_Response, ClfySession, bSetToCur);
            return strReturn;
        }

        // set content type, default is html
        HttpSession httpSession = p_Request.getSession();
        // The content type is set only when the session is not marked as a UIF request, and a
        // missing attribute counts as not marked. On success strReturn is still null here.
        Boolean uifReq = (Boolean)httpSession.getAttribute("UIFRequest");
        if(uifReq == null || !uifReq){
        	p_Response.setContentType("text/html; charset=" + strCharset);
        }
        return strReturn;
    }

    /**
     * Applies the submitted locale and time zone to the CBO Session and stores them, with the
     * application name, in long-lived cookies. Any exception removes the locale cookies through
     * rmLocaleCookie, sets a fixed message and returns false. A missing __IsNotifier parameter
     * throws at the equals call and so also ends in false.
     */
    private boolean setSessionLocaleInfo(HttpServletRequest p_Request,
                                         HttpServletResponse p_Response,
                                         Session ClfySession) {
        String strLocale = p_Request.getParameter("__locale");
        String strTimezone = p_Request.getParameter("__timezone");

        String strAppName =  p_Request.getParameter("Login_To");
        String strIsNotifier = p_Request.getParameter("__IsNotifier");
        try {
            // The resource locale is set before the data locale and time zone. If either call
            // throws, no cookie is added.
            ClfySession.setResourceLocale(strLocale);
            ClfySession.setLocale(strLocale, strTimezone);

            Cookie cookieLocale = new Cookie("Locale", strLocale);
            cookieLocale.setMaxAge(NUM_COOKIE_EXPIRES_LOCALE_TIME_ZONE);
            p_Response.addCookie(cookieLocale);

            Cookie cookieTimezone = new Cookie("Timezone", strTimezone);
            cookieTimezone.setMaxAge(NUM_COOKIE_EXPIRES_LOCALE_TIME_ZONE);
            p_Response.addCookie(cookieTimezone);
            
            String strCookieAppName;
            // A notifier login stores "iNotifier" as the AppName cookie, so the logon page later
            // preselects the notifier rather than the application it logged in to.
            if (strIsNotifier.equals("true"))
            {
                strCookieAppName = "iNotifier";
            }
            else
            {
                strCookieAppName = strAppName;
            }
                
            Cookie cookieAppName = new Cookie("AppName", strCookieAppName);
            cookieAppName.setMaxAge(NUM_COOKIE_EXPIRES_LOCALE_TIME_ZONE);
            p_Response.addCookie(cookieAppName);
            
            // The session attribute always gets the real application name, even for notifier
            // logins.
            p_Request.getSession(true).setAttribute("application",strAppName);
        } catch (Exception e) {
            rmLocaleCookie(p_Response);
            String m_strErrMsg = "The timezone/locale was not set correctly. Please choose a new one.";
            p_Request.setAttribute(ERROR_MSG, m_strErrMsg);
            return false;
        }

        return true;
    }

    /**
     * Maps the error number of a failed login to a message key and stores the text in ERROR_MSG.
     * Some keys are formatted with the single parameter "UNIV_ALL", others are looked up as plain
     * strings, and any unknown number gets SUP2_LOGIN_FAILED.
     */
    private void setLogonErrorMessage(CboError ex,
                                     HttpServletRequest p_Request,
                                     Session ClfySession) {
        String  errMessage;
        String[] params = new String[1];
        params[0] = new String("UNIV_ALL");

        int errNumber = ex.getNumber();

        if(errNumber == 145752452)
        {
            errMessage = ClfySession.formatMessage("SUP2_LICENSE_ERR_LOGIN_LIMIT_EXCEEDED",
                                                    params);
        }
        else if(errNumber == 145754166)
        {
            errMessage = ClfySession.formatMessage("SUP2_LICENSE_ERR_EXPIRED", params);
        }
        else if(errNumber == 145752459)
        {
            errMessage = ClfySession.findString("SUP2_LICENSE_ERR_DATA_CORRUPTION_PERIOD_EXPIRED");
        }
        else if(errNumber == 145752456)
        {
            errMessage = ClfySession.findString("SUP2_LICENSE_ERR_LICENSE_DATA_CORRUPTION");
        }
        else if(errNumber == 145752534)
        {
            errMessage = ClfySession.formatMessage("SUP2_LICENSE_INVALID_LICENSE_TYPE_NAME", params);
        }
        else if(errNumber == 145752454)
        {
            errMessage = ClfySession.findString("SUP2_LICENSE_CHECKOUT_BUSY_RETRY");
        }
        else
        {
            errMessage = ClfySession.findString("SUP2_LOGIN_FAILED");
        }
        p_Request.setAttribute(ERROR_MSG, errMessage);
    }

    /**
     * Returns true right away for a ticket login whose session status is already 1. Otherwise it
     * logs in with the form credentials, using a missing password as an empty string and a
     * lifetime of 0. Only CboError is turned into a message and false. Other exceptions reach the
     * caller's catch.
     */
    protected boolean sessionLogin(HttpServletRequest p_Request, Session ClfySession) {
        String strUserName = p_Request.getParameter("__username");
        String strPassword = p_Request.getParameter("__password");

        // Check if this login was done transparently using UAMS Ticket ID.
        // In that case, we do not want to log the user in again
        String loggedInUsingTicket = (String)p_Request.getAttribute("LoggedInUsingTicket");
        if (loggedInUsingTicket != null && loggedInUsingTicket.equals("true") && ClfySession.getStatus() == 1) {
            return true;
        }
        if (strPassword == null) {
            strPassword = "";
        }

        p_Request.getParameter("Login_To");
        int lifeTime = 0;


        try {
            String strExternalLogonFlag = (String)p_Request.getAttribute("clfyExternalAuthLogonFlag");
            // The external-auth flag is a request attribute, not a parameter. When it is "true",
            // the login overload with the extra boolean and null arguments is used.
            if (strExternalLogonFlag != null && strExternalLogonFlag.equalsIgnoreCase("true")) {
                ClfySession.login(strUserName, strPassword,
                                                 5,"",0,lifeTime,true,null,"UNIV_ALL");
            }
            else {
                ClfySession.login(strUserName, strPassword,
                                                 5, "",0, lifeTime, "UNIV_ALL");
            }
        } catch(CboError ex) {
            setLogonErrorMessage(ex, p_Request, ClfySession);
            return false;
        }

        Object cfgBohItem = ClfySession.getItem("Config_itm.BOH implemented.i_value");
        // The extra lookup in processBOH runs only when the configuration item reads exactly "1".
        if (cfgBohItem !=null && cfgBohItem.toString().equals("1")) {
        	processBOH(ClfySession, strUserName);
        }

        return true;
    }

    /**
     * A user id is read only when the session status is 1. Exceptions while reading it are
     * swallowed, so they count as having no user.
     */
    private boolean checkUserId(HttpServletRequest p_Request, Session ClfySession) {
        String user_id = null;

        try {
        	if (ClfySession.getStatus() == 1) {
            	user_id = (String)ClfySession.getItem("user.id");
        	}
        }
        catch (Exception e)
        {
        }

        if (user_id == null || user_id.length() == 0) {
            String m_strErrMsg = null;
            String targetName = p_Request.getParameter("WorkerBean");
            String bookMark   = p_Request.getParameter("fromBookmark");

            // The timeout message is set only for a worker bean request that did not come from a
            // bookmark. Bookmark and bare requests go to the logon page with no message.
            if ( (targetName != null) && (targetName.length() > 0) && (bookMark == null) ) {
                m_strErrMsg = ClfySession.findString("SUP2_WEB_CLFY_SESSION_TIME_OUT");
                p_Request.setAttribute(ERROR_MSG, m_strErrMsg);
            }

            return false;
        }

        return true;
    }

    /**
     * Reuses the EmailSession kept in the HTTP session, or creates one from the CBO Session. When
     * authentication fails, it retries once with the submitted username and password, setting only
     * those that were supplied. Every later mail error is ignored.
     */
    private void setEmailSession(HttpServletRequest p_Request, HttpSession session, Session ClfySession) {
        EmailSession mailer = (EmailSession)session.getAttribute("EmailSession");
        if ( mailer == null ) {
            mailer = new EmailSession(ClfySession);
            session.setAttribute("EmailSession", mailer);
        }

        try {
            mailer.testConnect();
        } catch(AuthenticationFailedException e) {
            String strUserName = p_Request.getParameter("__username");
            String strPassword = p_Request.getParameter("__password");
            if ( strUserName != null ) {
                mailer.setUserName(strUserName);
            }
            if ( strPassword != null ) {
                mailer.setPassword(strPassword);
            }
            try {
                mailer.testConnect();
            } catch(AuthenticationFailedException ex) {
            } catch(javax.mail.MessagingException ey) {
            }
        } catch(javax.mail.MessagingException e) {
        }
    }

    /**
     * Reads the worker bean name from request attributes, not parameters. It throws CboError when
     * the name is absent and DisplayableException with the localized text when the privilege is
     * missing.
     */
    private void checkWorkerbeanPriv(HttpServletRequest p_Request, Session ClfySession) {

        String strWbName = (String)p_Request.getAttribute("WorkerBean");
        if ( strWbName == null ) {
            throw new CboError("LogonWB.processIncomingRequest", -1, "Workerbean is null!!");
        }

        if ( ClfySession.getPrivObject(strWbName) == false ) {
            String reactiveCheckErrMsg = (String)ClfySession.findString( "BOS_OPERATION_NOT_AUTHORIZED" );
            throw new DisplayableException( reactiveCheckErrMsg );
        }
    }

    /**
     * Builds the locale and time zone choices for the logon page and decides which entries are
     * preselected. The four comma lists are cut in step, but only the first (values) and the
     * fourth (labels) are kept.
     */
    private void setPageLocaleAttr(HttpServletRequest p_Request, Session ClfySession, boolean bSetToCur) {
            Vector locale_val = new Vector();
            Vector locale_str = new Vector();
            Vector tz_val = new Vector();
            Vector tz_str = new Vector();

            String strLocaleNameList1 = ClfySession.getLocaleNameList(18);
            String strLocaleNameList2 = ClfySession.getLocaleNameList(20);
            String strLocaleNameList3 = ClfySession.getLocaleNameList(17);
            String strLocaleNameList4 = ClfySession.getLocaleNameList(48);

            int numIndexComma1 = strLocaleNameList1.indexOf(',');
            int numIndexComma2 = 0;
            int numIndexComma3 = 0;
            int numIndexComma4 = 0;
            int numLength1 = strLocaleNameList1.length();

            int numLength2 = strLocaleNameList2.length();
            int numLength3 = strLocaleNameList3.length();
            int numLength4 = strLocaleNameList4.length();
            // walk the comma separated lists in parallel
            while (numIndexComma1 > 0)
            {
                numIndexComma2 = strLocaleNameList2.indexOf(',');
                numIndexComma3 = strLocaleNameList3.indexOf(',');
                numIndexComma4 = strLocaleNameList4.indexOf(',');

                locale_val.addElement(strLocaleNameList1.substring(0, numIndexComma1));

                locale_str.addElement(strLocaleNameList4.substring(0, numIndexComma4));

                strLocaleNameList1 = strLocaleNameList1.substring(numIndexComma1+1, numLength1);
                strLocaleNameList2 = strLocaleNameList2.substring(numIndexComma2+1, numLength2);
                strLocaleNameList3 = strLocaleNameList3.substring(numIndexComma3+1, numLength3);
                strLocaleNameList4 = strLocaleNameList4.substring(numIndexComma4+1, numLength4);

                numLength1 = strLocaleNameList1.length();
                numLength2 = strLocaleNameList2.length();
                numLength3 = strLocaleNameList3.length();
                numLength4 = strLocaleNameList4.length();

                numIndexComma1 = strLocaleNameList1.indexOf(',');
            }


                locale_val.addElement(strLocaleNameList1);
                locale_str.addElement(strLocaleNameList4);

            ChoiceList colTimezoneChoiceList = ClfySession.getTimeZoneChoiceList();
            int numCount = colTimezoneChoiceList.getCount();
            // The choice list is indexed from 1 to getCount inclusive. Each value is the title and
            // each label is "title - description", and the list is released once read.
            for (int i=1; i <= numCount; i++)
            {
                tz_val.addElement(colTimezoneChoiceList.getItem(i).getTitle());
                tz_str.addElement(colTimezoneChoiceList.getItem(i).getTitle()+ " - " +
                               colTimezoneChoiceList.getItem(i).getDescription());
            }

            colTimezoneChoiceList.release();
            p_Request.setAttribute(LOCALE_STR, locale_str);
            p_Request.setAttribute(LOCALE_VAL, locale_val);
            p_Request.setAttribute(TIMEZONE_STR, tz_str);
            p_Request.setAttribute(TIMEZONE_VAL, tz_val);

            Cookie[] colCookies = p_Request.getCookies();
            CookieUtil cookieUtil = new CookieUtil(colCookies);
            String curLocale = "";
            String curTimezone = "";
            String curAppName = "";
            // bSetToCur true redisplays the values just submitted, while false uses the cookies
            // written by setSessionLocaleInfo. A missing parameter or cookie is passed through
            // unchanged.
            if (bSetToCur)
            {
                curLocale = p_Request.getParameter("__locale");
                curTimezone = p_Request.getParameter("__timezone");
                curAppName = p_Request.getParameter("Login_To");
            }
            else
            {
                curLocale = cookieUtil.getCookie("Locale");
                curTimezone = cookieUtil.getCookie("Timezone");
                curAppName = cookieUtil.getCookie("AppName");
            }

            p_Request.setAttribute(SELECTED_LOCALE, curLocale);
            p_Request.setAttribute(SELECTED_TIME_ZONE, curTimezone);
            p_Request.setAttribute(SELECTED_APP_NAME, curAppName);
    }

    public String getLoginBeanName() { return null; }

    public String getLogonPage() { return m_strLogonPage; }

    public String getLogoffPage() { return m_strLogoffPage; }

    /**
     * A WorkerBean request that is neither a form post nor from a bookmark gets the logoff page,
     * as with an expired session. Every other request gets the logon page.
     */
    private String routeToLogon(HttpServletRequest request, HttpServletResponse response, Session ClfySession, boolean bSetToCur ) {
        String strReturn = null;

        // show the logoff page for a worker bean request that is not a login
        if (request.getParameter("WorkerBean") != null
            && request.getParameter("login_page") == null
            && request.getParameter("fromBookmark") == null)
            strReturn = m_strLogoffPage;
        else
            strReturn = m_strLogonPage;

        // The choice lists and the content type are set before the isUamsRequest check, so they
        // are also in place when the method throws instead of recording a next page.
        setPageLocaleAttr(request, ClfySession, bSetToCur);
        LocaleManagerBase localeMgr = getLocaleManager();
        String strCharset = "UTF-8";
        strCharset = ((LocaleManagerBase)localeMgr).getCharacterEncoding();
        // set content type, default is html
        HttpSession httpSession = request.getSession();
        Boolean uifReq = (Boolean)httpSession.getAttribute("UIFRequest");
        if(uifReq == null || !uifReq){
        	response.setContentType("text/html; charset=" + strCharset);
        }
        
        if (isUamsRequest(request)) {
        	throw new CboError("LoginBaseWB.processIncomingRequest", -1, (String)request.getAttribute(ERROR_MSG));
        }
        // Only non-UAMS requests reach this point, so setNextPage records the chosen page before
        // it is returned.
        setNextPage(strReturn);
        return strReturn;
    }

    /**
     * One query on the business object context fills both the user, filtered by login name, and
     * its related boh_be children. When at least one child exists and its id is non-null, that id
     * is stored as the ASM attribute "BE".
     */
    private void processBOH(Session ClfySession, String strUserName) {
        BoContext boContext = ClfySession.getBoContextInGT();

        // get user object
        Generic boUser = boContext.createGenericBO("user");
        boUser.setDataFields("*");
        boUser.addFilterCondition("login_name", "=", strUserName);

        // get boh_be object
        Generic boBoh = boContext.createGenericBO("boh_be");
        boBoh.setDataFields("objid, id");
        boBoh.setParentBO(boUser);
        boBoh.setParentRelation("switch_user2boh_be");

        boContext.query();

        if (boBoh.getCount() > 0) {
            Object id = boBoh.getValue("id");
            if ( id != null )
            {
                ClfySession.setAsmAttribute("BE", id.toString());
            }
        }

        // release all resources
        boBoh.release();
        boBoh = null;
        boUser.release();
        boUser = null;
        boContext.release();
        boContext = null;
    }
}
