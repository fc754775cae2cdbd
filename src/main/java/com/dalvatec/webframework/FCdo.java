package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The FCdo class represents open architecture capability for framework <br>
 * on the middle tier. This class is used when the BackEnd is CBO based and <br>
 * is a convenience class to create Cdos for the Middle tier in Messages and <br>
 * Xml Objects.
 */
public class FCdo extends Serialize2Client {
	protected String dbObject = "";
	private Hashtable fields = null;

    /**
     * Constructs a Cdo with the given Cdo name.
     *
     * @param theName The name of the Cdo
     */
	public FCdo(String theName) {
		// The Cdo name also becomes the default cname and the database object name.
		fname = theName;
		cname = fname;
		fields = new Hashtable();
		dbObject = fname;
	}

	/**
	 * Holds one entry per distinct field name, not one per FField.
	 */
	public Vector getFieldNameList() {
		Vector v = new Vector();
		for (Enumeration enumr = fields.keys(); enumr.hasMoreElements();) {
			v.add(enumr.nextElement());
		}
		return v;
	}

    /**
     * Gets the FField object given a field name.
     *
     * @param name The field name
     *
     * @return The FField object in this Cdo.
    */
	public FField getField(String name) {
		// Only the first FField added under a name is returned; later ones with the same name
		// appear only when serialized.
		ArrayList v = (ArrayList) fields.get(name);
		if (v == null)
			return null;
		return (FField) v.get(0);
	}

    /**
     * Creates a new FField object to a Cdo.
     *
     * @param name The name of the FField in Cdo
     * @param value The value of the FField
     *
     * @return The FField object in this Cdo.
    */	
	public FField addField(String name, String value) {
		// Each name maps to a list, so adding a name that already exists appends another FField
		// rather than replacing the first one.
		ArrayList tbl = (ArrayList) fields.get(name);
		if (tbl == null) {
			tbl = new ArrayList();
			fields.put(name, tbl);
		}
		FField field = new FField(name, value);
		tbl.add(field);
		return field;
	}

	public Object serialize2Server() {
		Cdo cdo = new Cdo(fname);
		cdo.setDbObjectName(dbObject);
		if (uid.length() != 0)
			cdo.setInternalAttr("uid", uid);
		serializeAttributes2Server();
		// Hashtable enumeration order is unspecified, so fields are not emitted in the order they
		// were added.
		for (Enumeration enumr = fields.keys(); enumr.hasMoreElements();) {
			Object key = enumr.nextElement();
			ArrayList v = (ArrayList) fields.get(key);
			for (int i = 0; i < v.size(); i++) {
				FField field = (FField) v.get(i);
				// A field whose elems holds an "R" entry goes to addMultiField; any other field
				// goes to addField.
				if (field.elems.get("R") == null)
					cdo.addField(field);
				else
					cdo.addMultiField(field);
			}
		}
		return cdo;
	}

	public StringBuffer Serialize2Client() {
		StringBuffer sb = new StringBuffer();
		// uid is read with length(), so it must be non-null; an empty uid leaves the uid attribute
		// out.
		if (uid.length() == 0) {
			sb.append("\n<" + fname + " type=\"" + "A"
					+ "\" " + "O" + "=\""
					+ dbObject + "\"");
		} else {
			sb.append("\n<" + fname + " type=\"" + "A"
					+ "\" " + "O" + "=\""
					+ dbObject + "\" uid=\"" + uid + "\"");
		}
		sb.append(serializeAttributes());
		sb.append(">\n");
		for (Enumeration enumr = fields.keys(); enumr.hasMoreElements();) {
			Object key = enumr.nextElement();
			ArrayList v = (ArrayList) fields.get(key);
			for (int i = 0; i < v.size(); i++) {
				FField field = (FField) v.get(i);
				sb.append(field.Serialize2Client());
			}
		}
		sb.append("</" + fname + ">\n");
		return sb;
	}

	protected StringBuffer serialize2XmlSchema() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" ?>\n");
		sb.append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n");
		sb.append("  <xsd:element name=\"");
		sb.append(fname + "\">\n");
		sb.append("    <xsd:complexType>\n");
		sb.append("      <xsd:all>\n");

		for (Enumeration enumr = fields.keys(); enumr.hasMoreElements();) {
			Object key = enumr.nextElement();
			ArrayList v = (ArrayList) fields.get(key);
			for (int i = 0; i < v.size(); i++) {
				FField field = (FField) v.get(i);
				sb.append(field.serialize2XmlSchema());
			}
		}
		sb.append("      </xsd:all>\n");
		sb.append("      <xsd:attribute name=\"type\" fixed=\"Cdo\" />\n");
		sb.append("      <xsd:attribute name=\"O\" type=\"xsd:string\" />\n");
		sb.append("      <xsd:attribute name=\"uid\" type=\"xsd:string\" />\n");
		sb.append("    </xsd:complexType>\n");
		sb.append("  </xsd:element>\n");
		sb.append("</xsd:schema>\n\n");
		return sb;
	}

}
