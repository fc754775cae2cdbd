package com.mellano.fesdk.webframework;

/**
 * A CDO collection whose data can be shared or merged.
 */
public interface ISDKCdoCol
{
	/** appends copies of the rows of the source collection */
	void copy(ISDKCdoCol src);

	Object getData();
}
