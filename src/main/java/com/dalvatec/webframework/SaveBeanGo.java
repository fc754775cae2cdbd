package com.dalvatec.webframework;

/**
 * SaveBeanGo is the Go class for save beans.
 */
public class SaveBeanGo extends GoImpl {

}
