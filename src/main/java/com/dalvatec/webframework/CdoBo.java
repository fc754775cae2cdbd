package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;

/**
 * Internal interface to manage synchronization between a cdo and a cbo object
 */
public interface CdoBo extends CdoBase {

	/**
	 * Copy all fields from CDO into BO's fields.
	 * <p>
	 * 
	 * @param o
	 */
	public void copy2BO(Base o);

	/**
	 * Copy BO's field's into CDO's flat fields
	 * <p>
	 * 
	 * @param o
	 */
	public void copyFromBO(Base o);

}
