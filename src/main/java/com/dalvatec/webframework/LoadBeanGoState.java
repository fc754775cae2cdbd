package com.dalvatec.webframework;

/**
 *
 * <p>Title: Clarify SSO Web Framework Beans</p>
 *
 * <p>Description: Class to do state for images button clicks in WebBoot.
 * </p>
 */

public class LoadBeanGoState extends BaseGoState
{

}
