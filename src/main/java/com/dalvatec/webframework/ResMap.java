/*
 * Resolves object names by passing them through unchanged, creates objects from fully qualified
 * class names by reflection, and grants every privilege check.
 */
package com.dalvatec.webframework;

import com.dalvatec.webframework.xml.DomTableManager;

/**
 * Security classes look for a map that holds object name and its privilages
 *
 */
public class ResMap {
	private DomTableManager dom;

	/**
	 * Creates the DOM table manager.
	 */
	public void ResMap() {
		dom = new DomTableManager();
	}

	public void init(){}

	/**
	 * The looked-up map value is always null here, so the input string is returned as is.
	 */
	public String getMapString(String strPId,String strIn){
	    String strMap=null;
	    if(strMap!=null)
	        return strMap;
	    return strIn;
	}

	/**
	 * Null or empty names give null; otherwise the class is loaded with Class.forName and built
	 * through its public no-argument constructor, and any reflection error goes to the caller.
	 */
	public Object getObject(String strPId,String strObjectName) throws ClassNotFoundException,InstantiationException,IllegalAccessException{

	    if(strObjectName==null || strObjectName.equals(""))
	        return null;
	    String strMap=strObjectName;
	    if(strMap!=null){
		    Class clsObject = Class.forName(strObjectName);
		    Object objNew = (Object)clsObject.newInstance();
	        return objNew;
	    }
	    return null;

	}

	public boolean getPriv(String strPID,String strString){
	    return true;
	}


	public String getObjectName(String strPId,String strObjectName){
	    if(strObjectName==null || strObjectName.equals(""))
	        return null;
	    return strObjectName;
	}


}
