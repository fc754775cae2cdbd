package com.mellano.fesdk.webframework;

/**
 * Base of the CDO data whose fields live outside the CDO, in a business object: subclasses
 * override the field accessors; the in-memory field map stays empty.
 */
public abstract class SDKCdoDataBase extends SDKCdoData
{
}
