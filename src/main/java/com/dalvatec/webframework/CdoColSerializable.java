package com.dalvatec.webframework;

import java.io.Serializable;

/**
 * Cdo collection is a set of Cdos. So CDO and Cdo serializable.
 * It is used to transfer data from server to client.
 * An example applet or Javascript for xml-jsp loads the xml file and initializes CdoCol instances with CdoColLoader process.
 *
 */
public interface CdoColSerializable extends Serializable {
	public abstract CdoBase getCdoAt(int i);
	public abstract int getCdoCount();
}
