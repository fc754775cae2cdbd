package com.dalvatec.webframework;

/**
 * SaveBeanGoState is the Go state class for save beans.
 */
public class SaveBeanGoState extends BaseGoState {

}
