package com.mellano.fesdk.webframework;

/**
 * A client data object whose data can be shared or merged.
 */
public interface ISDKCdo
{
	/** merges the fields of the source CDO into this one */
	void copy(ISDKCdo src);

	Object getData();
}
