/*
 * Holds one cached choice list as a string buffer or a column vector, under the key passed to
 * setKey by either add method.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.util.Vector;

/**
 * A cache entry.
 */
public class clCacheEntry extends Cachable {

	protected TraceComponent m_TraceComp;
	protected StringBuffer strXML = null;
	protected Vector m_ColList = null;

	public clCacheEntry() {
		m_TraceComp = Trace.register(this.getClass());
	}

	// Used by clCachableFactory.java::createCacheObj()
	public void addChoiceListString(String strKey, StringBuffer strCLString) {

		strXML = strCLString;
		setKey(strKey);
	}

	/**
	 * Returns the stored buffer whatever key is passed, or null when addChoiceListString has not
	 * been called.
	 */
	public StringBuffer getChoiceListString(String strKey) {

		return strXML;
	}

	// Used by clCachableFactory.java::createCacheObj()
	public void addChoiceListCol(String strKey, Vector vec) {
	
		m_ColList = vec;
		setKey(strKey);
	}

	/**
	 * Returns the stored vector whatever key is passed, or null when addChoiceListCol has not been
	 * called.
	 */
	public Vector getChoiceListCol(String strKey) {

		return m_ColList;
	}

}
