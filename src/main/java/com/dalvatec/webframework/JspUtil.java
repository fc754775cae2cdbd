package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;
import com.dalvatec.common.StringUtil;
import com.dalvatec.jsptags.ClfyMenuTag;
import com.dalvatec.util.TagDefaultHandler;
import com.dalvatec.util.chelp.iHelp;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringBufferInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Common utilities required by the each jsp page.  Each jsp
 * implements an instance of this class.
 */
public class JspUtil extends com.mellano.fesdk.webframework.JspUtil
{
  protected HttpServletRequest	m_httpRequest	= null;
  protected HttpSession		m_httpSession	= null;
  protected Session		m_cboSession	= null;
  protected String		m_strJspFilename= null;
  /**
   * Stays true until setRequest inspects the User-Agent.
   */
  protected boolean		m_bDisabledSupported = true;
  protected ServletContext	m_servletContext= null;
  protected static iHelp	m_helpMapper	= null;
  protected static TagDefaultHandler m_tagDefaultHandler = null;
  /**
   * Relative to the web application root and ends with "/", so class paths are appended directly.
   */
  protected final static String WBXMLFILEPATH  = "WEB-INF/JavaClassesXml/";
  public static String getServerType()
  {
    return m_strWebAppServer;
  }

  // ***** Trace Component **************************************

  protected TraceComponent m_TraceComp = Trace.register(getClass());

  /**
   * This declaration must stay above the static block. Initializers run in source order, so
   * placing it below would reset the detected server type to "".
   */
  private static String m_strWebAppServer="";
  static
  {
    if(m_strWebAppServer.length() <= 0)
    {
      String serverName=null;
      try
      {
        // WebLogic is checked first, so if both properties are set the result is "Weblogic". If
        // neither is set the type stays "".
        serverName = System.getProperty("weblogic.Name");
        if(serverName != null && serverName.length()>0)
        {
           m_strWebAppServer = "Weblogic";
        }
        else
        {
          serverName = System.getProperty("was.install.root");
           if(serverName != null && serverName.length()>0)
            m_strWebAppServer = "WebSphere";
        }
      }
      catch(Exception e)
      {
           e.printStackTrace();
      }
    }
  }


  public void setRequest(HttpServletRequest req)
  {
    m_httpRequest = req;
    // getSession() creates a session if none exists. If the "SessionObject" attribute is absent,
    // m_cboSession stays null, and most methods here dereference it.
    m_httpSession = req.getSession();
    // get the contextual information
    m_cboSession = (Session) m_httpSession.getAttribute("SessionObject");
    setDisabledSupported(req);
  }

  public HttpServletRequest getRequest()
  {
    return m_httpRequest;
  }

  public String getCharset()
  {
    // The charset from m_locMgr takes precedence. Otherwise the session's browser charset is used,
    // and a null or empty result makes convertParameter return its input unchanged.
    String strCharset = "UTF-8";

    if(m_locMgr != null)
    {
      strCharset = m_locMgr.getCharacterEncoding();
    }
    else
    {
       strCharset = (String)
         m_cboSession.getItem("locale.browser_charset");
    }
    return strCharset;
  }

  public void setJspFilename(String strJspFilename)
  {
    m_strJspFilename = strJspFilename;
  }

  public String getJspFilename()
  {
    return m_strJspFilename;
  }
  public void setServletContext(ServletContext context)
  {
     m_servletContext = context;
  }

  public ServletContext getServletContext()
  {
    return  m_servletContext;
  }


  /**
   * Convert a parameter into the correct encoding.    <p>
   *
   * @param strParam  input string to be converted
   * @return Converted string
   */
  public String convertParameter(String strParam)
    throws IOException
  {
    // Without a session object the parameter is returned unconverted.
    if(m_cboSession == null)
      return strParam;
    return convertParameter(strParam, getCharset());
  }

  public static String convertParameter(String strParam, String strCharset)
    throws IOException
  {
    BufferedReader	reader;
    String		strCurLine;
    String		strResult;

    if((strParam == null) || (strParam.length() == 0))
      return strParam;

    if(strCharset == null || strCharset.length() == 0)
      return strParam;

    // reparse the string if we need to
    strResult = "";
    // StringBufferInputStream keeps only the low eight bits of each char, so a parameter whose
    // bytes arrived one per char is re-decoded in strCharset. For example, "Ã©" (0xC3, 0xA9) read
    // as UTF-8 becomes "é".
    reader = new BufferedReader(new InputStreamReader(new StringBufferInputStream(strParam), strCharset));
    // readLine splits on "\n", "\r" or "\r\n", and the lines are joined again with "\r\n". So a
    // lone "\n" comes back as "\r\n" and a trailing line break is dropped.
    strResult = reader.readLine();
    strCurLine = reader.readLine();
		// optimize it if it is one line
    if(strCurLine != null)
    {
      StringBuffer  myStr;

      myStr = new StringBuffer(strResult);
      for(; strCurLine != null; strCurLine = reader.readLine())
      {
        myStr.append("\r\n");
        myStr.append(strCurLine);
      }
      strResult = myStr.toString();
    }
    return strResult;
  }

  /**
   * Get the help URL for the passed in application and help id.
   *
   * @param strAppName	application name
   * @param strHelpId   help id
   *
   * @return Complete URL
   */

  public String getHelpUrl(String strAppName, String strHelpId)
  {

    // The mapper is created once and shared by all instances. The second check inside the lock
    // stops two threads that both saw null from creating it twice.
    if(JspUtil.m_helpMapper == null)
    {
      synchronized(JspUtil.class)
      {
        if( JspUtil.m_helpMapper == null)
        {
          m_helpMapper = new iHelp();
          m_helpMapper.Init(m_servletContext.getRealPath("/"));
        }
      }
    }

    return m_helpMapper.getURL(strAppName, strHelpId);
  }

  /**
   * Get the default value for the attribute or property
   *
   * @param strTagName The tag name the default value being looking for
   * @param strName   name of the attribute.
   *
   * @return The value of the default.
   */

  public String getTagAttrDefault(String strTagName, String strName)
  {

    // The handler is created on first use and shared by all instances; it is read from the web
    // application root.
    if(JspUtil.m_tagDefaultHandler == null)
    {
         m_tagDefaultHandler = new TagDefaultHandler();
         m_tagDefaultHandler.Init(m_servletContext.getRealPath("/"));
    }
      return m_tagDefaultHandler.getattrValue(strTagName, strName);
  }

  /**
   * Get the default value for the property of the tag
   *
   * @param strTagName The tag name the default value being looking for
   * @param strPropName   name of the property.
   * @param strAttrName   name of the attribute.
   *
   * @return The value of the default.
   */

  public String getTagAttrDefault(String strTagName, String strPropName,
                 String strAttrName)
  {

    if(JspUtil.m_tagDefaultHandler == null)
    {
         m_tagDefaultHandler = new TagDefaultHandler();
         m_tagDefaultHandler.Init(m_servletContext.getRealPath("/"));
    }
      return m_tagDefaultHandler.getattrValue(strTagName, strPropName,
                                               strAttrName);
  }

  /**
   * Get the default value for the property of the tag
   *
   * @param strTagName The tag name the default value being looking for
   * @param strQName   second lookup key.
   * @param strPropName   name of the property.
   * @param strAttrName   name of the attribute.
   *
   * @return The value of the default.
   */

  public String getTagAttrDefault(String strTagName, String strQName,
                 String strPropName, String strAttrName)
  {

    if(JspUtil.m_tagDefaultHandler == null)
    {
         m_tagDefaultHandler = new TagDefaultHandler();
         m_tagDefaultHandler.Init(m_servletContext.getRealPath("/"));
    }
      return m_tagDefaultHandler.getattrValue(strTagName,strQName,
                                               strPropName, strAttrName);
  }

  /**
   * get the filename that is of mapped to the user's page class
   *
   * @param strFilename		pass in a filename; note the filename
   *				should starts with "/"
   *
   * @return the file name
   */
  public String getMappedFilename(String strFilename)
  {
    return getMappedFilename(strFilename, false);
  }

  /**
   * Returns the input unchanged when it is blank, the session status is not 1, no page class is
   * set, the mapped file does not exist, or anything throws. For example, "/a/b.jsp?x=1" with page
   * class "pc" becomes "/pageclass/pc/a/b.jsp?x=1" when that file exists.
   */
  public String getMappedFilename(String strFilename, boolean translatePreFileName)
  {
    try
    {
      if(strFilename==null || strFilename.trim().length()<1)
      {
        return strFilename;
      }
      int nIdxReqParams = strFilename.indexOf("?");
      String strReqParams = null;
      String strTmpFilename = strFilename;

      if(nIdxReqParams != -1)
      {
        strReqParams = strFilename.substring(nIdxReqParams);
        strTmpFilename = strFilename.substring(0, nIdxReqParams);
      }

      Trace.info(m_TraceComp, " Query String Params : " + strReqParams);

      // check whether the session is valid; if not, exit
      if(m_cboSession.getStatus() != 1)
        return strFilename;

      // get the user page class
      String strPageClass = (String)m_cboSession.getItem("page_class.name");
      Trace.info(m_TraceComp, "-- User Page Class : " +
                                strPageClass + " -- \n");


      if(strPageClass==null || strPageClass.trim().length()<1)
      {
        return strFilename;
      }

      
      // The query string was stripped first, so the existence check below sees only the path.
      // strTmpFilename should start with "/" to separate it from the page class.
      String strMappedFilename ="/pageclass/"+strPageClass+strTmpFilename;

      if (translatePreFileName)
      {
        // The stamp is rewritten before the existence check, so the check applies to the renamed
        // path.
        strMappedFilename = newPrePageClassName(strMappedFilename);
      }
      // check whether the path exists
      String strSysFilename = getServletContext().getRealPath(strMappedFilename);
      File file = new File(strSysFilename);
      if(!file.exists())
      {
        return strFilename;
      }

      if(strReqParams != null)
      {
        strMappedFilename += strReqParams;
      }

      return strMappedFilename;
    }
    catch(Exception ex)
    {
      String strMsg = "Failed to get Mapped filename, error: ";
      strMsg += ex.getMessage();
      strMsg += ", returning baseline file " + strFilename;
      Trace.error(m_TraceComp, "JspUtil::GetMappedFileName()", strMsg);
      return strFilename;
    }
  }

    /**
     * Replaces the time stamp in a pre-processed page name
     *    [.../preXXXXdir/myPage.TIME_STAMP.jsp]
     * with the last modification time of the original page
     *    [.../myPage.jsp]
     *  If the original JSP page does not exist or can't be read, then
     * the original (pre processed) page name is returned.
     *
     * @param pageClassName The original pre-processed page
     * @return The java compilation usable filename
     */
    private String newPrePageClassName(String pageClassName)
    {
        String newPath = pageClassName;
        String preDirName = (String)getServletContext().getAttribute("preProcessJspGenDir");
        if (preDirName == null)
        {
            preDirName = "pre";
        }

        // The directory name goes into the regex unescaped, so any regex metacharacters in the
        // context attribute are interpreted. Either "<name>" or "<name>base" matches as the
        // directory.
        String preDirPattern = preDirName+"|"+preDirName+"base";
        new File(pageClassName);
        String pathSep = File.separator;
        // Groups are 1 = prefix, 2 = generator directory, 3 = page name, 4 = ".digits" stamp, 5 =
        // ".jsp". For example, "/pageclass/pc/pre/myPage.123.jsp" gives origPath
        // "/pageclass/pc/myPage.jsp" and becomes "/pageclass/pc/pre/myPage.<lastModified>.jsp".
        // The separator is File.separator, so the path only matches when it uses that separator.
        String preProcJspPathExpr = "(.*)("+ preDirPattern+")\\" + pathSep +
            "([^\\" + pathSep + "]+)" +
            "(\\.\\d+)" +
            "(\\.jsp)";
        Pattern p = Pattern.compile(preProcJspPathExpr);
        Matcher m = p.matcher(pageClassName);
        if (m.find())
        {
            String origPath = m.group(1)+m.group(3)+m.group(5);
            String origRealPath = getServletContext().getRealPath(origPath);
            // getRealPath returns null when the resource has no file-system path; origPath is then
            // tried as a plain file path.
            File origFile = (origRealPath == null) ? new File (origPath) : new File (origRealPath);
            if (origFile.exists() && origFile.canRead())
            {
                // lastModified is in milliseconds, so the new stamp is a decimal millisecond
                // count.
                String origStamp = new Long(origFile.lastModified()).toString();
                newPath = m.group(1) + m.group(2) +
                    pathSep + m.group(3) + "." +
                    origStamp + m.group(5);
            }
        }
        return newPath;
    }


  /**
   * Check whether the license is valid.    <p>
   *
   * @param strLicenseName license name
   * @return true if the license is valid
   */
  public boolean getLicense(String strLicenseName)
  {
    return m_cboSession.isLicenseValid(strLicenseName);
  }
  /**
   * Check whether the license is valid.    <p>
   *
   * @param strLicenseName license name
   * @return true if the license is valid
   */
  public boolean isLicenseValid(String strLicenseName)
  {
    return m_cboSession.isLicenseValid(strLicenseName);
  }

  /**
   * Check whether the licenses are valid.    <p>
   *
   * @param strMultiLicense license names separated by "*"
   * @return true if the licenses are valid
   */
  public boolean isMultiLicenseValid(String strMultiLicense)
  {
    // Names are separated by "*" and checked left to right; checking stops at the first invalid
    // one. For example, "A*B*C" checks A, then B, then C. An empty segment, as in "A**B", is
    // passed on as "".
    int pos=strMultiLicense.indexOf("*");
    if(pos!=-1) {
      return (m_cboSession.isLicenseValid(strMultiLicense.substring(0,pos)) &&
             isMultiLicenseValid(strMultiLicense.substring(pos+1,strMultiLicense.length())));
    }else {
      return m_cboSession.isLicenseValid(strMultiLicense);
    }
  }

  /**
   * Return a string as the parameter for the DISABLED      <p>
   * attribute of a input element if the license is not     <p>
   * valid.                                                  <p>
   *
   * @param strLicenseName		license name
   * @return "disabled" if the license is invalid
   */
  public String getLicenseDisabled(String strLicenseName)
  {
    if(!isLicenseValid(strLicenseName))
    {
      Trace.debug(m_TraceComp, "getLicenseDisabled: disabled");
      if (isDisabledSupported())
        return "disabled";
      else
      {
        String strMsg = "You do not have access to this function";
        // The returned text goes into the element's attribute list. It cancels the click and
        // strikes the label through instead of disabling it.
        return "onclick=\"alert('" + strMsg + "');return false\" style=\"text-decoration: line-through\"";
      }
    }
    else
      return "";
  }


  /**
   * Check whether the objName exists.	<p>
   *
   * @param strObjectName object name
   * @return true if the priv is valid
   */
  public boolean getPriv(String strObjectName, String strDescription)
  {
    return m_cboSession.getPrivObject(strObjectName);
  }


  /**
   * Return a string as the parameter for the DISABLED      <p>
   * attribute of a input element if the priv is not        <p>
   * valid.                                                 <p>
   *
   * @param strObjectName		object name
   * @return "disabled" if the priv is invalid
   */
  public String getPrivDisabled(String strObjectName, String strDescription)
  {
    if(!getPriv(strObjectName, strDescription))
    {
      Trace.debug(m_TraceComp, "getPrivDisabled: disabled");
      if (isDisabledSupported())
        return "disabled";
      else
      {
        String strMsg = "You do not have access to this function";
        return "onclick=\"alert('" + strMsg + "');return false\" style=\"text-decoration: line-through\"";
      }
    }
    else
      return "";
  }

  /**
   * Sets the session locale from the browser's Accept-Language header.
   */
  public void setBrowserLocale()
  {
    try
    {
      String strAcceptLanguage = m_httpRequest.getHeader("Accept-Language");
      // the header may be absent
      if (strAcceptLanguage == null) {
          strAcceptLanguage = "";
      }
      m_cboSession.setLocale(strAcceptLanguage,"");
    }
    catch(Exception e)
    {
      Trace.error(m_TraceComp, e.toString());
    }
  }

  private static boolean isAsciiLetterOrNumber(byte b)
  {
    // Java bytes are signed, so bytes 0x80 and above are negative and always fall through to
    // percent-encoding.
    if(  (b >= 0x30 && b <= 0x39) ||
         (b >= 0x41 && b <= 0x5A) ||
         (b >= 0x61 && b <= 0x7A))
      return true;
    else
      return false;
  }

  private static String byteToHex(byte b)
  {
   char [] hexDigit = {'0','1','2','3','4','5','6','7','8','9','a','b',
                       'c','d','e','f'};
   // The mask after the shift drops sign extension; (byte)0xE9 gives "e9".
   char[] array = { hexDigit[(b >> 4) & 0x0f], hexDigit[b & 0x0f] };

   return new String(array);
  }

  /**
   * Encodes the bytes of the session charset. Only ASCII letters and digits are kept and a space
   * becomes '+'. Every other byte, including '-', '.', '_' and '*', becomes lowercase %xx. For
   * example, "a b/é" in UTF-8 gives "a+b%2f%c3%a9".
   */
  public String URLEncode(String strInput)
    throws IOException
  {
        byte [] multibyteBytes = strInput.getBytes(getCharset());
        String strHex = "";
        for(int k=0;k<multibyteBytes.length;k++)
        {
          if(isAsciiLetterOrNumber(multibyteBytes[k]))
          {
            strHex += (char)multibyteBytes[k];
          }
          else if( multibyteBytes[k] == 0x20)
          {
            strHex += '+';
          }
          else
          {
            strHex += ("%" + byteToHex(multibyteBytes[k]));
          }
        }
        return strHex;
  }

  public void refreshSessionContext(String strPwd)
  {
      // no password supplied then use the current password
    if (!strPwd.equals(""))
    {
       m_cboSession.refreshContext(strPwd);
    }
    else
    {
       m_cboSession.refreshContext();
    }
  }

  /**
   * Keeps one bean per tag in the HTTP session. Storing an equal bean again does nothing. A
   * different bean replaces the old one, which is released. A null bean removes and releases the
   * stored one. Storing the same bean under a second tag throws BOS_BEAN_SAVED_TWICE.
   */
  public void saveLoadBean(String strBeanTag, LoadBean loadBean)
  {
    LoadBean	beanWithSameName = null;
    Hashtable savedBeans = (Hashtable) m_httpSession.getAttribute("SavedBeans");

    // Nothing is stored and nothing is to be removed, so the table is not created.
    if( loadBean == null && savedBeans == null)
        return;

    //do lazy instantiation
    if( savedBeans == null)
    {
      savedBeans = new Hashtable();
      m_httpSession.setAttribute("SavedBeans", savedBeans);
    }

    // if the same bean is BeanTag is already there then simply return
    beanWithSameName = (LoadBean)savedBeans.get( strBeanTag);

    if(beanWithSameName != null && beanWithSameName.equals(loadBean)) {
      return;
    }

    //You may either be replacing an older bean name with a different bean
    //or a new one.
    if(beanWithSameName != null) {
      // The old bean is removed and released before the duplicate check below. So even when that
      // check throws, this tag no longer holds its previous bean.
      savedBeans.remove( strBeanTag);
      //In this case an old bean should be released.
      ((LoadBean)beanWithSameName).release();
    }

    if( loadBean == null) {
      return;
    }

    // Hashtable.contains compares values, not keys, so this finds the bean stored under any other
    // tag.
    if( savedBeans.contains( loadBean)) {
      throw new CboError(m_cboSession,
                         "JspUtil.saveLoadBean",
                         "BOS_BEAN_SAVED_TWICE",
                         new String[] { strBeanTag});
    }

    savedBeans.put( strBeanTag, loadBean);
  }

  /**
   * Retrieves the bean from a saved collection based on a key.
   **/
  public LoadBean retrieveLoadBean( String strBeanTag)
  {
    Hashtable savedBeans = (Hashtable) m_httpSession.getAttribute("SavedBeans");

    if( savedBeans == null)
    {
      return null;
    }
    return (LoadBean) savedBeans.get( strBeanTag);
  }

  /*
   * replace '\n' with '<br>'
   */
  public String formatMultilineText( String strText)
  {
    if ( strText == null)
    {
      return null;
    }
    if ( strText.length() == 0)
    {
      return strText;
    }

    StringUtil strReplace = new StringUtil();
    strText = strReplace.strSubstitute(strText,"\n","<br>");
    return strText;
  }

  public String makeHttpFtpHyperlinks( String strText)
  {
    int    numIndex = 0;
    int    numStartIndex = 0;
    int    numEndIndex = 0;
    int    numSpaceIndex = 0;
    String strNewText = "";
    String TextString = strText;
    String TextStringLowerCase = strText.toLowerCase();

    while ((numIndex != -1) && (numEndIndex != -1))
    {
       // The earliest of the three scheme matches is chosen. Positions found in the lowercase copy
       // are used on the original text.
       int numIndex1 = TextStringLowerCase.indexOf("http://", numStartIndex);
       int numIndex2 = TextStringLowerCase.indexOf("ftp://", numStartIndex);
       int numIndex3 = TextStringLowerCase.indexOf("https://", numStartIndex);
       numIndex = -1;
       if (numIndex1 != -1)
       {
          numIndex = numIndex1;
       }

       if ((numIndex2 != -1) && ((numIndex2 < numIndex) || (numIndex == -1)))
       {
          numIndex = numIndex2;
       }

       if ((numIndex3 != -1) && ((numIndex3 < numIndex) || (numIndex == -1)))
       {
          numIndex = numIndex3;
       }

       if (numIndex != -1)
       {
          numSpaceIndex = TextString.indexOf(" ", numIndex);
          numEndIndex = TextString.indexOf("\n", numIndex);
          if ((numEndIndex != -1) && ((numSpaceIndex > numEndIndex) || (numSpaceIndex == -1)))
          {
            strNewText = strNewText +
                         TextString.substring(numStartIndex,numIndex) +
                         "<a HREF=" +
                         TextString.substring(numIndex, numEndIndex) +
                         " target=_blank>" +
                         TextString.substring(numIndex, numEndIndex) +
                         "</a>";
            numStartIndex = numEndIndex;
          }
          else
          {
            numEndIndex = TextString.indexOf(" ", numIndex);
            if (numEndIndex != -1)
            {
               strNewText = strNewText +
                            TextString.substring(numStartIndex,numIndex)+
                            "<a HREF=" +
                            TextString.substring(numIndex, numEndIndex) +
                            " target=_blank>" +
                            TextString.substring(numIndex, numEndIndex) +
                            "</a>";
            }
            else
            {
               strNewText = strNewText +
                            TextString.substring(numStartIndex,numIndex)+
                            "<a HREF=" +
                            TextString.substring(numIndex) +
                            " target=_blank>" +
                            TextString.substring(numIndex) +
                            "</a>";
            }
            numStartIndex = numEndIndex;
          }
       }
       else
       {
           strNewText = strNewText+TextString.substring(numStartIndex);
       }
    }

    return strNewText;

  }

  /**
   * Like makeHttpFtpHyperlinks, except each stretch of non-URL text is wrapped in a link to strURL
   * and every URL anchor in the middle is followed by a space.
   */
  public String makeHttpFtpHyperlinks2( String strURL, String strText)
  {
    int    numIndex = 0;
    int    numStartIndex = 0;
    int    numEndIndex = 0;
    int    numSpaceIndex = 0;
    String strNewText = "";
    String TextString = strText;
    String TextStringLowerCase = strText.toLowerCase();

    while ((numIndex != -1) && (numEndIndex != -1))
    {
       int numIndex1 = TextStringLowerCase.indexOf("http://", numStartIndex);
       int numIndex2 = TextStringLowerCase.indexOf("ftp://", numStartIndex);
       int numIndex3 = TextStringLowerCase.indexOf("https://", numStartIndex);
       numIndex = -1;
       if (numIndex1 != -1)
       {
          numIndex = numIndex1;
       }

       if ((numIndex2 != -1) && ((numIndex2 < numIndex) || (numIndex == -1)))
       {
          numIndex = numIndex2;
       }

       if ((numIndex3 != -1) && ((numIndex3 < numIndex) || (numIndex == -1)))
       {
          numIndex = numIndex3;
       }

       if (numIndex != -1)
       {
          numSpaceIndex = TextString.indexOf(" ", numIndex);
          numEndIndex = TextString.indexOf("\n", numIndex);

            if ((numEndIndex != -1) && ((numSpaceIndex > numEndIndex) || (numSpaceIndex == -1)))
            {
              strNewText = strNewText +
                           "<a HREF=" + strURL + ">" +
                           TextString.substring(numStartIndex,numIndex) + "</a>" +
                           "<a HREF=" +
                           TextString.substring(numIndex, numEndIndex - 1) +
                           " target=_blank>" +
                           TextString.substring(numIndex, numEndIndex - 1) +
                           "</a> ";
              numStartIndex = numEndIndex - 1;
            }
            else
            {
              numEndIndex = TextString.indexOf(" ", numIndex);
              if (numEndIndex != -1)
              {
                 strNewText = strNewText +
                              "<a HREF=" + strURL + ">" +
                              TextString.substring(numStartIndex,numIndex) + "</a>"+
                              "<a HREF=" +
                              TextString.substring(numIndex, numEndIndex) +
                              " target=_blank>" +
                              TextString.substring(numIndex, numEndIndex) +
                              "</a> ";
              }
              else
              {
                 strNewText = strNewText +
                              "<a HREF=" + strURL + ">" +
                              TextString.substring(numStartIndex,numIndex) + "</a>"+
                              "<a HREF=" +
                              TextString.substring(numIndex) +
                              " target=_blank>" +
                              TextString.substring(numIndex) +
                              "</a>";
              }
              // The space that ended the URL is skipped here, since a space was already appended
              // after the anchor.
              numStartIndex = numEndIndex + 1;
            }
       }
       else
       {
          strNewText = strNewText +
                              "<a HREF=" + strURL + ">" +
                              TextString.substring(numStartIndex) + "</a>";
       }


    }

    return strNewText;

  }


  /*
   * Returns the Current Date in the user's time zone.
   */
  public String getCurrentDate()
  {
     Date currentTime = new java.util.Date();
	   return m_cboSession.toString(currentTime, 6);
  }

  /*
   * Returns the Current Date in the user's time zone.
   * The time portion of the date is set to 00:00:00.
   */
  public String getCurrentDateDefault()
  {
     Date currentDate = new java.util.Date();

     Calendar currentTime = Calendar.getInstance();
     currentTime.setTime(currentDate);

     // The time is shifted into the user's zone before the fields are zeroed, so the result is the
     // user's midnight. It is then shifted back to local time for formatting. Milliseconds are
     // left as they were.
     currentTime = (Calendar)m_cboSession.convertTimeZone("local", currentTime, "user");

     currentTime.set(Calendar.HOUR_OF_DAY, 0);
     currentTime.set(Calendar.MINUTE, 0);
     currentTime.set(Calendar.SECOND, 0);

     Object currentTimeDefault =
                 m_cboSession.convertTimeZone("user", currentTime, "local");

	   return m_cboSession.toString(currentTimeDefault, 6);
  }

  public boolean isDisabledSupported() {
    return m_bDisabledSupported;
  }

  protected void setDisabledSupported(HttpServletRequest request) {
    String strUA = request.getHeader("User-Agent");
    m_bDisabledSupported = true;
    // Only a User-Agent starting "Mozilla" with "4.7" at index 8 and without "compatible" is
    // treated as lacking "disabled", e.g. "Mozilla/4.7 [en]". The flag is reset to true first, so
    // an earlier request's value never carries over.
    if (strUA != null && strUA.startsWith("Mozilla") &&
      strUA.indexOf("4.7") == 8 && strUA.indexOf("compatible") == -1) {
      m_bDisabledSupported = false;
    }
  }

  public static void clearMenuCache(ServletContext context) {
    ClfyMenuTag.clearCache(context);
  }
  public void clearMenuCache() {
    ClfyMenuTag.clearCache(getServletContext());
  }
  /**
   * Escapes the characters that would end or break a quoted JavaScript string literal, whether
   * single- or double-quoted. All other characters pass through unchanged.
   */
  public String javascriptEncode(String strIn) {
    if (strIn == null) {
      return null;
    }

     StringBuffer strRet = new StringBuffer();

    int len = strIn.length();
    for (int i = 0; i < len; i++) {
      char chr = strIn.charAt(i);

      if (chr == '\n')       strRet.append("\\n");
      else if (chr == '\f')  strRet.append("\\f");
      else if (chr == '\r')  strRet.append("\\r");
      else if (chr == '\b')  strRet.append("\\b");
      else if (chr == '\t')  strRet.append("\\t");
      else if (chr == '\'')  strRet.append("\\\'");
      else if (chr == '"')   strRet.append("\\\"");
      else if (chr == '\\')  strRet.append("\\\\");
      else strRet.append(chr);

    }

     return strRet.toString();
  }

  /*
  * This function gets the class description file .xml for the supplied class,
  * walking up its superclasses until a matching file is found
  * param - strBeanName the class name
  */

  public String mapBean2BeanXml(String beanName){
   Trace.info(m_TraceComp, "mapping bean - " + beanName);
   return mapBean2BeanXml(beanName, getServletContext().getRealPath(WBXMLFILEPATH));
  }

  /**
   * Looks for the XML description of the class and then of each superclass; the first existing
   * file wins. For example, "a.b.C" is looked up as "<path>/a/b/C.xml". The class itself is
   * checked twice and java.lang.Object is never checked. The class must be loadable with
   * Class.forName.
   */
  public static  String mapBean2BeanXml(String strBeanName, String wbXMLFilePath){
    Class myClass=null;
    Class superClass=null;
    String strXmlBeanName = strBeanName;

    if(strBeanName == null)
      return null;

    try {
    myClass = Class.forName(strBeanName);
    superClass = myClass;
    while(superClass != null){

      strXmlBeanName = strXmlBeanName.replace('.','/');

      strXmlBeanName = wbXMLFilePath +"/"+strXmlBeanName + ".xml";

      File sourcefile = new File(strXmlBeanName);

      if(sourcefile.isFile())
        return strXmlBeanName;

      strXmlBeanName = superClass.getName();

      myClass = superClass;

      superClass = myClass.getSuperclass();

    }
    }catch (ClassNotFoundException e){
      // An unloadable class name surfaces as a CboError rather than a null result.
      throw new CboError("mapBean2BeanXml",-1,e.getMessage());

    }catch(SecurityException se){
      throw se;
    }

    return null;
  }

  /**
   * Uses the session's mapped class name and does not walk superclasses, unlike mapBean2BeanXml.
   */
  protected String getBeanXmlRealPath(String strBeanName){
    String strMappedName = m_cboSession.getMappedClassName(strBeanName);

    String strPartPath = strMappedName.replace('.','/');

    String strPath = WBXMLFILEPATH + strPartPath + ".xml";

    String strRealPath = getServletContext().getRealPath(strPath);

    return strRealPath;

  }

  /**
   * Returns milliseconds since the epoch. It returns -1 when the target is null, not found, not a
   * file: URL, or not readable.
   */
  public long getLastModified(String target) {

     String pathInfo = target;
     if (pathInfo == null) {
         return -1;
     }

     URL resourceURL = null;
     try {
         resourceURL = getServletContext().getResource(pathInfo);
     } catch (MalformedURLException e) {
         resourceURL = null;
     }
     if (resourceURL == null) {
         return -1;
     }
     if ("file".equals(resourceURL.getProtocol())) {
         File file = new File(resourceURL.getFile());
         if (file != null) {
             if (!file.exists() || !file.canRead()) {
                 return -1;
     }

             return file.lastModified();
     } else {
             return -1;
     }
     } else {
         return -1;
     }
  }
}
