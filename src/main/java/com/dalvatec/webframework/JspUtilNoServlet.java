/*
 * Overrides the bean XML path lookup to start from DeployJSP's static root directory.
 */
package com.dalvatec.webframework;

public class JspUtilNoServlet extends JspUtil
{
  protected String getBeanXmlRealPath(String strBeanName){
    return DeployJSP.m_rootDir + "/"+WBXMLFILEPATH+ strBeanName +".xml";
  }

}
