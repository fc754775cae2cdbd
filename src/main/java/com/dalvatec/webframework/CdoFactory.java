/*
 * Creates a Cdo wrapper for a value object or a Base object; the Base check runs last and wins,
 * and any other input returns null.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;
import com.dalvatec.xvobase.Xvo;

public class CdoFactory {
	static private CdoFactory _instance = null;
	protected CdoFactory(){
	}

	static{
		new CdoFactory();
	}

	static public Cdo create(Object o){
		Cdo cdo = null;
		if( o instanceof Xvo){
			CdoForXvo cx = new CdoForXvo();
			cx.setXvo((Xvo)o);
			cdo = cx;
		} 
		if( o instanceof Base ){
			CdoBoEx ce = new CdoBoEx("");
			ce.setObject((Base )o);
			cdo = ce;
		}
		return cdo;
	}
}
