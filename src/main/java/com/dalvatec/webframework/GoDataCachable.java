package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKGoDataCachable;

/**
 * Adds nothing to SDKGoDataCachable; the constructor only forwards the name to it.
 */
public class GoDataCachable extends SDKGoDataCachable {
	public GoDataCachable(String goDataName) {
		super(goDataName);
	}

}
