package com.dalvatec.webframework;

import java.util.Hashtable;

/**
 * The FField class represents open architecture capability for framework <br>
 * on the middle tier. This class is used when the BackEnd is CBO based and <br>
 * is a convenience class to create CDO fields.
 */
public class FField extends Serialize2Client {
	protected boolean isClientValue = true;

    /**
     * Constructs a field with the given name and value.
     *
     * @param theName The name of the field
     * @param theValue The value of the field
     */
	public FField(String theName, String theValue) {
		fname = theName;
		elems = new Hashtable();
		if (theValue != null)
			super.setValue(theValue);
		else
			super.setValue("");
	}

	public void setValue(String theValue) {
		if (theValue != null)
			super.setValue(theValue);
		else
			super.setValue("");
	}

	protected StringBuffer serialize2XmlSchema() {
		return null;
	}

}
