/*
 * Holds an Xvo array alongside the named collection, reached only through its setter and getter.
 */
package com.dalvatec.webframework;

import com.dalvatec.xvobase.Xvo;

/**
 * Cdo collection holding an Xvo array.
 */
public class CdoColForXvoArray extends CdoCol {
	private Xvo[ ] m_xvo = null;

	public CdoColForXvoArray(String name) {
		super(name);
	}

	public void setXvoArray(Xvo[ ] x){
		m_xvo = x;
	}

	public Xvo[ ] getXvoArray(){
		return m_xvo;
	}	

	
}
