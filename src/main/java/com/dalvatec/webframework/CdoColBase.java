package com.dalvatec.webframework;

/**
 * Cdo flat collection Internal use.
 */
public interface CdoColBase extends CdoColSerializable {

	/**
	 * returns db object name
	 */
	public String getDbObjectName();

	/**
	 * sets db object name
	 */
	public void setDbObjectName(String dbObjectName);

	/**
	 * returns cdo name
	 */
	public String getName();

	/**
	 * Creates a new cdo in the collection
	 * <p>
	 * 
	 * @return the new CDO
	 */
	public CdoBase addNew();

	/**
	 * sets cdo col custom attribute
	 */
	public void setCustomAttr(String attr, String value);

	/**
	 * returns cdo col custom attribute
	 */
	public String getCustomAttr(String attr);

}
