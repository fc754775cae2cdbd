package com.mellano.fesdk.webframework;

import java.util.HashMap;

/**
 * The data of a CDO collection: its attributes and its rows. A row is either a row CDO
 * (ISDKCdo) or the data (ISDKCdoData) a row CDO is made over; getByIndex gives null for an
 * index out of range.
 */
public interface ISDKColData
{
	HashMap getAttributes();

	int getCount();

	Object getByIndex(int index);
}
