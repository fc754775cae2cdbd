package com.dalvatec.webframework;

/**
 *
 * <p>Title: Clarify SSO Web Framework Beans</p>
 *
 * <p>Description: This class is responsible for handling the database interactions for
 * a load bean.</p>
 *
 */

public class LoadBeanGoData extends BaseGoData
{

}
