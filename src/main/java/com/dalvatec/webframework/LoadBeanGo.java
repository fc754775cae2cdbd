package com.dalvatec.webframework;

/**
 *
 * <p>Title: Clarify SSO Web Framework Beans</p>
 *
 * <p>Description: Class to allow data processing for images button clicks in WebBoot.
 * </p>
 */

public class LoadBeanGo extends GoImpl
{

  public LoadBeanGo()
  {

  }

}
