package com.dalvatec.webframework;

/**
 * Dummy class.  See <code><base>QueryMapGo</base></code>.
 */
public class QueryMapGoData extends BaseGoData {
	
	public QueryMapGoData(){
		super();
	}
}
