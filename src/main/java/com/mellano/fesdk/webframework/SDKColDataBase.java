package com.mellano.fesdk.webframework;

/**
 * Base of the CDO collection data whose rows live outside the collection, in a business
 * object: a row is the object's data at a position, and new rows are added to the object.
 */
public abstract class SDKColDataBase implements ISDKColData
{
	/** adds a new row to the object and returns its data */
	public abstract ISDKCdoData add();

	/** adds the row data at the index */
	public abstract void addByIndex(int index,ISDKCdoData data);

	protected void throwError(String message,int type)
	{
		throw new CdoError(message,type);
	}
}
