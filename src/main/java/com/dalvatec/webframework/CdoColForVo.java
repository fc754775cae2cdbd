/*
 * Holds an object and, on each setObject, rebuilds the collection data from it as an object array,
 * so anything other than an Object[] throws ClassCastException.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKColDataForObj;

/**
 * Cdo collection backed by an object array.
 */
public class CdoColForVo extends CdoCol {
	protected Object m_obj = null;

	public CdoColForVo(String name) {
		super(name);
	}

	public void setObject(Object o){
		m_obj = o;
		m_data = new SDKColDataForObj((Object[] )o);
	}
	public Object getObject(){ return m_obj; }


}
