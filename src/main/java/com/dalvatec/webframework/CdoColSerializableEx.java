package com.dalvatec.webframework;

/**
 * Cdo collection is a set of Cdos. So CDO and Cdo serializable.
 * This CdoColSerializableEx extends CdoColSerializable with more methods:getName(),getDbObjectName().
 * It won't have node data for each Cdo in <CdoCollection>...</CdoCollection>.
 * An example applet or Javascript for xml-jsp loads the xml file and initializes CdoCol instances with CdoColLoader process.
 * @see     		CdoCol
 * @see     		CdoColSerializerExBase
 */
public interface CdoColSerializableEx extends CdoColSerializable {
	public abstract String getName();
	public abstract String getDbObjectName();
	public abstract  CdoSerializableEx getCdoSerializableAt(int index);
	public abstract StringBuffer getHeader();
	public abstract String getMiscJsObj();
}
