package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKColData;

/**
 * Column data Class for Cidn.
 */
public class CdoColData extends SDKColData {    
	protected void throwError(String st,int num){
		throw new CdoError(st,num);
	}
}
