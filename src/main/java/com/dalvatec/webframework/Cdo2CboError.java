/*
 * Extends the session error with a field name and a db object type id, which stay null and -1
 * unless set through the protected setters by subclasses or classes in this package.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;

/**
 * Cbo error that also carries a field name and a db object type id
 */
public class Cdo2CboError extends CboError {

	public Cdo2CboError() {
		super();
	}

	public Cdo2CboError(String source, int errorNumber, String errorMessage) {
		super(source, errorNumber, errorMessage);
	}

	public Cdo2CboError(String source, int errorNumber, String errorMessage,
			CboError err) {
		super(source, errorNumber, errorMessage, err);
	}

	private int m_dbObjectTypeId = -1;
	private String m_fieldName = null;

	public int getDBObjectTypeId() {
		return m_dbObjectTypeId;
	}

	public String getFieldName() {
		return m_fieldName;
	}

	protected void setDbObjectTypeId(int id) {
		m_dbObjectTypeId = id;
	}

	protected void setFieldName(String fldName) {
		m_fieldName = fldName;
	}
}
