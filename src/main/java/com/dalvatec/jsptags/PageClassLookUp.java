/*
 * Rewrites root-relative links in the tag's body before writing it to the page. The body is split
 * on whitespace and each token beginning with href, src or background whose quoted value starts
 * with "/" is rebuilt around a file name mapped by the request's JspUtil; every other token passes
 * through, and tokens are rejoined with single spaces.
 */
package com.dalvatec.jsptags;

import com.dalvatec.webframework.JspUtil;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class PageClassLookUp extends BodyTagSupport
{

    public int doEndTag()
    throws JspException
    {
        try
        {
            BodyContent content = getBodyContent();
            String strBody = content.getString();
            String strBuffer = strBody;

            strBuffer = processString(strBuffer,"");
            pageContext.getOut().print(strBuffer);
        }
        catch(Exception e)
        {
            throw new JspException(e.toString());
        }
        return EVAL_PAGE;
    }

    String processString(String strActual, String strDeLimit)
    {
        StringBuffer strSBuffer = new StringBuffer();
        StringTokenizer token = new StringTokenizer(strActual);
        String strTemp = new String();
        String strBuffer = new String();
        int i=0;
        while (token.hasMoreTokens())
        {
            strTemp  = token.nextToken();
            int nIndex = -1;
            // The match works on this lowercased copy, so a rebuilt token also carries a
            // lowercased path.
            strBuffer = strTemp.toLowerCase().trim();
            for(int nLoop = 0; nLoop < m_strSearch.length; nLoop++)
            {
                if(strBuffer.startsWith(m_strSearch[nLoop]))                      //check if the patten is present
                {
                    strDeLimit      = m_strSearch[nLoop];             //get the patten , which is present in the token
                    String strValue = strBuffer.substring(strDeLimit.length());   //next loc should be a "="
                    nIndex    = strValue.trim().indexOf("=");

                    if(nIndex != -1)
                      {
                       strValue=strValue.substring(nIndex+1).trim();

                    }
                       //Check for delimitters '',"" before the first /
                    if(strValue.length() == 0)
                        break;
                    // The first character after "=" is taken as the quote and must close the value
                    // too.
                    String strBrac = strValue.substring(0,1);

                    strValue = strValue.substring(1);


                    if(strValue.startsWith("/"))
                    {
                        //look for the last occurrence of the opening quote character
                        int nQuote = strValue.lastIndexOf(strBrac);
                        if(nQuote == -1)
                        {
                            // Without a closing quote the whole body is returned unchanged, not
                            // just this token.
                            return strActual;
                        }
                        strValue = strValue.substring(0,nQuote);
                        String strMappedFile = getMappedFileName(strValue);

                        // Example: src="/img/a.gif"> gives quote ", value /img/a.gif and src=" +
                        // mapped.substring(1) + ", so text after the closing quote, such as ">",
                        // is dropped.
                        strTemp = strDeLimit + "=" + strBrac + strMappedFile.substring(1) + strBrac;
                    }//end of if
                    break;
                }//end of if
           }//end of for

           if(i++ !=0)
                strSBuffer.append(" ");

           strSBuffer.append(strTemp);

       }// all tokens have been done.
       // Restores a closing ">" that the rebuild may have dropped from the last token.
       char strEndChar =    strSBuffer.charAt( strSBuffer.length()  - 1) ;
       if(strEndChar !='>')
          strSBuffer.append(">");
       return strSBuffer.toString();
    }

    String getMappedFileName(String strFileName)
    {
        // Expects a JspUtil stored under request attribute "JspUtil" earlier in the request.
        JspUtil jspUtil = (JspUtil)pageContext.getRequest().getAttribute("JspUtil");

        return jspUtil.getMappedFilename(strFileName);
    }

    /**
     * Matched as token prefixes, in this order.
     */
    static String   m_strSearch[]= { "href","src","background"};
}
