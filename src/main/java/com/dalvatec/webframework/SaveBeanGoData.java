package com.dalvatec.webframework;

/**
 * SaveBeanGoData is the Go data class for save beans.
 */
public class SaveBeanGoData extends BaseGoData {

}
