package com.dalvatec.webframework.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class should be instantiated to access Clarify web application via URL
 * programmatically (HTTPURLConnection). It keeps track of
 * cookies from response header.
 * There are two sets of elements, "Page parameters" such as name and value of form
 * fields,
 * and "Global parameters" such as session IDs, locale and login infomation.
 * Page parameters are set at each page (URL) and need to be reset with
 * resetPageParams()
 * before calling another URL. Form fields is a special kind of page parameters
 * as they are
 * required for POST only.
 * Global parameters are set only once right after instantiating the object and
 * appending
 * to every request during an applicaiton session.
 * 
 * Trace levels can be 0 for off, 1 for basic messages or 2 for includint
 * debugging infomation.
 */
public class ClfyURISubmitter {

    // available trace levels
    public static final int TRACE_LEVEL_INFO  = 1;
    public static final int TRACE_LEVEL_DEBUG = 2;
    public static final int TRACE_OFF         = 0;

    /**
     * Sets url for posting.
     */
    public void setLogon_ServletURL(String p_url) {
        m_servletURL = p_url;
    }

    String getLogon_ServletURL() {
        return m_servletURL;
    }

    /**
     * Sets application name for login.
     */
    public void setLogon_LoginToAppName(String p_appName) {
        m_loginToAppName = p_appName;
    }

    String getLogon_LoginToAppName() {
        return m_loginToAppName;
    }

    /**
     * Sets username for logon.
     */
    public void setLogon_UserName(String p_userName) {
        m_userName = p_userName;
    }

    String getLogon_UserName() {
        return m_userName;
    }

    /**
     * Sets password for logon.
     */
    public void setLogon_Password(String p_password) {
        m_password = p_password;
    }

    String getLogon_Password() {
        return m_password;
    }

    /**
     * Sets locale for logon. Default value is "en-us".
     */
    public void setLogon_Locale(String p_locale) {
        m_locale = p_locale;
    }

    String getLogon_Locale() {
        return m_locale;
    }

    /**
     * Sets timezone for logon. Default value is "PST".
     */
    public void setLogon_TimeZone(String p_timeZone) {
        m_timeZone = p_timeZone;
    }

    String getLogon_TimeZone() {
        return m_timeZone;
    }

    /**
     * Sets IsNotifier for logon. Default value is "false".
     */
    public void setLogon_IsNotifier(String p_strIsNotifier) {
        m_isNotifier = p_strIsNotifier;
    }

    String getLogon_IsNotifier() {
        return m_isNotifier;
    }

    /**
     * Sets user agent for header fields. Default value is "MSIE 6.0".
     */
    public void setHeader_UserAgent(String p_ua) {
        m_userAgent = p_ua;
    }

    String getHeader_UserAgent() {
        return m_userAgent;
    }

    /**
     * Sets encoding for header fields. Default value is "UTF-8".
     */
    public void setHeader_Encoding(String p_enc) {
        m_encoding = p_enc;
    }

    String getHeader_Encoding() {
        return m_encoding;
    }

    /**
     * Sets form fields for POST. Calling resetPageParams() can reset the value.
     */
    public void setFormField(String p_fldName, String p_fldValue) {
        m_formFields.put(p_fldName, p_fldValue);
    }

    public HashMap getFormFields() {
        return m_formFields;
    }

    /**
     * Adds more parameters for POST or GET. Calling resetPageParams() can reset the value.
     */
    public void setParameter(String p_paramName, String p_paramValue) {
        m_otherParams.put(p_paramName, p_paramValue);
    }

    public HashMap getParameters() {
        return m_otherParams;
    }

    /**
     * Gets response from POST method. If no existing session, it will perform login
     * operation automatically before POST. If the access fails due to existing
     * sesion TIMEOUT, it will relogin and retry POST.
     */
    public String doPost() throws Exception {

        // Query parameters go into the URL and form fields into the body; both are URL-encoded
        // with m_encoding.
        StringBuffer sbUrl = new StringBuffer();
        StringBuffer sbBody = new StringBuffer();
        Iterator fldI = m_formFields.keySet().iterator();
        Iterator paramI = m_otherParams.keySet().iterator();

        // Runs before login() so a missing credential throws here instead of inside
        // URLEncoder.encode.
        checkRequiredParams();
        // A null cookie means no login has happened yet. After invalidateSession() the cookie is
        // not null, so the request is sent first and relogin relies on the timeout check below.
        if (m_sessionCookie == null) {
            info("doPost(): no existing session, calling login()...");
            login();
            info("doPost(): logon suceeded!!!");
        }

        sbUrl.append(m_servletURL);
        boolean firstParam = true;
        while (paramI.hasNext()) {
            if (firstParam) {
                sbUrl.append("?");
                firstParam = false;
            }
            else {
                sbUrl.append("&");
            }
            String name = (String)paramI.next();
            String value = (String)m_otherParams.get(name);
            sbUrl.append(URLEncoder.encode(name, m_encoding)).append("=").append(URLEncoder.encode(value, m_encoding));
        }

        boolean firstFld = true;
        while (fldI.hasNext()) {
            if (firstFld) {
                firstFld = false;
            }
            else {
                sbBody.append("&");
            }
            String name = (String)fldI.next();
            String value = (String)m_formFields.get(name);
            sbBody.append(URLEncoder.encode(name, m_encoding)).append("=").append(URLEncoder.encode(value, m_encoding));
        }

        postURL(sbUrl.toString(), sbBody.toString(), true);

        // check if the session is timeout and retry
        if (m_response.indexOf("timeout_popup.jsp") != -1
                || m_response.indexOf("<message>TIMEOUT</message>") != -1) {
            // Cleared before login() so that a missing Set-Cookie in the new login response leaves
            // no stale session behind.
            m_sessionCookie = null;
            info("doPost(): existing session is timeout and has to relogin");
            login();
            postURL(sbUrl.toString(), sbBody.toString(), true);
        }

        return m_response;
    }

    /**
     * Gets response from GET method. If no existing session, it will perform login
     * operation automatically before GET. If the access fails due to existing
     * sesion TIMEOUT, it will relogin and retry GET.
     */
    public String doGet() throws Exception {

        StringBuffer sbUrl = new StringBuffer();
        Iterator paramI = m_otherParams.keySet().iterator();

        checkRequiredParams();
        if (m_sessionCookie == null) {
            info("doGet(): no existing session, calling login()...");
            login();
            info("doGet(): logon suceeded!!!");
        }

        sbUrl.append(m_servletURL);
        boolean firstParam = true;
        while (paramI.hasNext()) {
            if (firstParam) {
                sbUrl.append("?");
                firstParam = false;
            }
            else {
                sbUrl.append("&");
            }
            String name = (String)paramI.next();
            String value = (String)m_otherParams.get(name);
            // Unlike doPost, names and values are appended as given, so callers must pass them
            // already URL-encoded.
            sbUrl.append(name).append("=").append(value);
        }

        getURL(sbUrl.toString());

        // check if the session is timeout and retry
        if (m_response.indexOf("timeout_popup.jsp") != -1
                || m_response.indexOf("<message>TIMEOUT</message>") != -1) {
            m_sessionCookie = null;
            info("doGet(): existing session is timeout and has to relogin");
            login();
            getURL(sbUrl.toString());
        }

        return m_response;
    }

    public void invalidateSession() {
        info("The existing session is invalidated");
        // A non-null placeholder stops the automatic login before the next request; the server's
        // timeout answer then forces the relogin.
        m_sessionCookie = "INVALID_SESSION_ID";
    }

    /**
     * Resets form fields (required for POST only) and other parameters (for both POST and
     * GET). Call it after a post or a get page before setting parameters for the next
     * page.
     */
    public void resetPageParams() {
        // New maps replace the old ones rather than clearing them, so maps returned earlier by
        // getFormFields() or getParameters() keep their contents.
        m_formFields = new HashMap();
        m_otherParams = new HashMap();
    }

    public void info(String msg) {
        // Info messages print at levels 1 and 2; debug messages print only at level 2.
        if (m_traceLevel >= TRACE_LEVEL_INFO) {
            System.out.println("Trace info: " + msg);
        }
    }

    public void debug(String msg) {
        if (m_traceLevel == TRACE_LEVEL_DEBUG) {
            System.out.println("Trace debug: " + msg);
        }
    }

    public void setTraceLevel(int lvl) {
        m_traceLevel = lvl;
    }

    // -------------------------------------------------

    /**
     * Reads the whole response into a string.
     */
    private String getResponse(BufferedReader p_bufReader) {
        // Each line is rewritten with println's line separator. On an IOException the text read so
        // far is returned.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        String line = null;

        try {
            while ((line = p_bufReader.readLine()) != null) {
                pw.println(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return sw.toString();
    }

    /**
     * Calls postURL() with login parameters (must to be set first).
     */
    private String login() throws Exception {

        StringBuffer sbUrl = new StringBuffer();
        StringBuffer sbBody = new StringBuffer();

        sbUrl.append(m_servletURL);
        // Only the username and password are URL-encoded; the other values are appended unchanged.
        sbBody.append("__username=").append(URLEncoder.encode(m_userName, m_encoding));
        sbBody.append("&__password=").append(URLEncoder.encode(m_password, m_encoding));
        sbBody.append("&WorkerBean=").append("com.dalvatec.common.StaticPageWB");
        sbBody.append("&nextStaticPage=").append("/commonjsp/desktop/desktop.jsp");
        sbBody.append("&Login_To=").append(m_loginToAppName);
        sbBody.append("&login_page=true");
        sbBody.append("&__locale=").append(m_locale);
        sbBody.append("&__timezone=").append(m_timeZone);
        sbBody.append("&__IsNotifier=").append(m_isNotifier);

        // Passing false sends no cookie and makes postURL capture the new session cookie from the
        // response.
        return postURL(sbUrl.toString(), sbBody.toString(), false);
    }

    /**
     * Posts a URL with given HTTP header informatoin and parameters.
     */
    private String postURL(String p_strUrl, String p_strBody, boolean p_hasSession) {

        debug("post url: " + p_strUrl);
        // the login body carries the password and is not traced
        debug("post body: " + (p_hasSession ? p_strBody : "(login parameters)"));

        try {

            // Construct data
            URL url = new URL(p_strUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("User-Agent", m_userAgent);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + m_encoding);
            // This is the body's char count. It equals the byte count only while the body is
            // ASCII, which URLEncoder output always is.
            conn.setRequestProperty("Content-Length", new Integer(p_strBody.length())
                    .toString());
            debug("content length: " + p_strBody.length());

            // set cookie if available
            if (p_hasSession) {
                conn.addRequestProperty("Cookie", m_sessionCookie);
            }

            // Send data
            OutputStreamWriter owrt = new OutputStreamWriter(conn.getOutputStream());
            owrt.write(p_strBody);
            owrt.flush();
            owrt.close();

            // get response headers for post
            int respCode = conn.getResponseCode();
            debug("POST METHOD response code: " + respCode);
            String respMessage = conn.getResponseMessage();
            debug("POST METHOD response message: " + respMessage);

            // extract cookie if it's the first time (login)
            if (!p_hasSession) {
                // Only the login response is scanned; later Set-Cookie headers are ignored.
                extractSessionIdCookie(conn);
            }

            // Get the response
            InputStream urlIS = conn.getInputStream();
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(urlIS));
            m_response = getResponse(inputReader);
        }
        catch (MalformedURLException e) {
            // MalformedURLException is caught before IOException and leaves m_response holding the
            // previous response.
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            m_response = "";
        }

        return m_response;
    }

    /**
     * Gets a URL with constructed URL from setParameter().
     * It extracts response (BufferedReader) via getResponse().
     * 
     * @return The returned message from the servlet is stored in private variable
     *         m_response.
     */
    private String getURL(String p_strUrl) {

        debug("get url: " + p_strUrl);

        try {

            // Construct data
            URL url = new URL(p_strUrl);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();

            conn.setDoInput(true);
            // No output stream is opened, so the request is still sent as a GET.
            conn.setDoOutput(true);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", m_userAgent);
            conn.setRequestProperty("Content-Encoding", m_encoding);
            conn.setRequestProperty("Content-Length", "0"); // no body in GET
            // This always sends the cookie; doGet() runs login() first when no session is held.
            conn.addRequestProperty("Cookie", m_sessionCookie);

            // get response headers
            int respCode = conn.getResponseCode();
            debug("GET METHOD response code: " + respCode);
            String respMessage = conn.getResponseMessage();
            debug("GET METHOD response message: " + respMessage);

            // Get the response
            InputStream urlIS = conn.getInputStream();
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(urlIS));
            m_response = getResponse(inputReader);
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
            m_response = "";
        }

        return m_response;
    }

    /**
     * extracts the session id from HttpURLConnection only when
     * session IDs are available in response header
     * (Set-Cookie). This method is only performed at the first
     * login page and then stored in the private variable
     * m_sessionCookie.
     * 
     * @param p_conn
     *            The java.Net.HttpURLConnection object to check.
     */
    private void extractSessionIdCookie(HttpURLConnection p_conn) {

        // Header index 0 is the status line, with a null key. The loop ends at the first index
        // where both key and value are null, which is past the last header.
        String headerName = p_conn.getHeaderFieldKey(0);
        String headerValue = p_conn.getHeaderField(0);
        int i = 0;

        while (headerName != null || headerValue != null) {
            headerName = p_conn.getHeaderFieldKey(i);
            headerValue = p_conn.getHeaderField(i);

            // The header name match is case-sensitive. The first Set-Cookie containing JSESSIONID
            // wins, and the search stops there.
            if ("Set-Cookie".equals(headerName) && headerValue.indexOf(SESSIONID_NAME) != -1) {
                int start = headerValue.indexOf(SESSIONID_NAME);
                // Keeps only the name=value pair: "JSESSIONID=ABC123; Path=/" becomes
                // "JSESSIONID=ABC123". If the header has no ";", the pair runs to the end of the
                // value.
                int end = headerValue.indexOf(";", start);
                if (end == -1) {
                    end = headerValue.length();
                }

                m_sessionCookie = headerValue.substring(start, end);
                debug("Set-Cookie header is: ");
                debug("Set-Cookie: " + m_sessionCookie);
                break;
            }
            i++;
        }

    }

    /**
     * Checks all required parameters are set
     */
    private void checkRequiredParams() throws Exception {
        // Only the four login values are mandatory; the optional ones start with the defaults
        // declared below.
        if (m_servletURL == null) {
            throw new Exception("Required parameter SERVLET URL is missing");
        }
        if (m_loginToAppName == null) {
            throw new Exception("Required parameter LOGIN_TO_APP_NAME is missing");
        }
        if (m_userName == null) {
            throw new Exception("Required parameter USER_NAME is missing");
        }
        if (m_password == null) {
            throw new Exception("Required parameter PASSWORD is missing");
        }
    }

    String                 m_response      = null;
    /**
     * Holds "JSESSIONID=<value>" and is sent as the Cookie header; it is null until a login
     * response supplies it.
     */
    String                 m_sessionCookie = null;
    int                    m_traceLevel    = TRACE_OFF;

    // mandatory paramters for login
    String                 m_servletURL    = null;
    String                 m_loginToAppName = null;
    String                 m_userName      = null;
    String                 m_password      = null;
    // optional paramters
    String                 m_locale        = "en-us";
    String                 m_timeZone      = "PST";
    String                 m_isNotifier    = "false";
    String                 m_userAgent     = "MSIE 6.0";
    String                 m_encoding      = "UTF-8";

    // parameters for POST and GET
    HashMap                m_otherParams   = new HashMap();
    HashMap                m_formFields    = new HashMap();

    private static final String SESSIONID_NAME  = "JSESSIONID";
}
