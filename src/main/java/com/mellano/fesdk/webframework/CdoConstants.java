package com.mellano.fesdk.webframework;

/**
 * Names of the attributes a CDO, a CDO collection and a CDO field carry in the CDO XML.
 */
public abstract class CdoConstants
{
	/** database object (table or view) of a CDO or collection */
	public static final String DB_OBJECT="O";
	/** node type of a CDO ("A") or collection ("B") */
	public static final String TYPE="type";
	/** dirty flag of a field, "true" or "false" */
	public static final String DIRTY="D";
	/** maximum length of a field */
	public static final String MAX_LENGTH="M";
	/** data type of a field (String, Integer, Datetime, ...) */
	public static final String DATA_TYPE="T";
}
