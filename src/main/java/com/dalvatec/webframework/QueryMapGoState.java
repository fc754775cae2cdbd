package com.dalvatec.webframework;

/**
 * Doesn't do anything.  See <code><base>QueryMapGo</base></code>.
 */
public class QueryMapGoState extends BaseGoState {

	public QueryMapGoState(){
		super();
	}
}
