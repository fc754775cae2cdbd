/*
 * String keys for navigation values, such as the source page, action, controller type, resource
 * object, application, GID and worker bean name, shared as public constants.
 */
package com.dalvatec.webframework;

public class NavigationConstant {
  public static final String PAGE = "FromPage";
  public static final String ACTION = "Action";
  public static final String CTLTYPE = "ControllerType";
  public static final String RESOURCEOBJECT = "ResourceObject";
  public static final String APPLICATION = "ClfyApp";
  public static final String CLFYGID = "ClfyGID";
  public static final String WORKERBEANNAME = "WorkerBeanName";

}
