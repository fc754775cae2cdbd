/*
 * Builds a cache object for one table or view from the data dictionary. It looks the table up,
 * walks its fields and records each one's type name, length and an attribute string. For a view it
 * also builds a field map as XML text, as JavaScript text and as a CdoViewSchema. For a plain
 * table it instead collects default values read from a newly added generic business object.
 * getDataTypeById turns numeric field types into the names that the two default-value helpers
 * branch on.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;
import com.dalvatec.cbo.DdDataDict;
import com.dalvatec.cbo.DdField;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;

/**
 * The type-name constants are both what getDataTypeById returns and what the default-value helpers
 * compare against, so changing one value changes both sides.
 */
public class tbCachableFactory extends CachableFactory {

	public static final String FIELD = "Field";
	public static final String ISDIRTY = "isDirty";
	public static final String KEY = "name";
	public static final String DBFIELD = "dbField";
	public static final String DBOBJECT = "dbObject";
	public static final String CURRENCY = "Currency";
	public static final String DATETIME = "Datetime";
	public static final String DECIMAL = "Decimal";
	public static final String DOUBLE = "Double";
	public static final String FLOAT = "Float";
	public static final String INTEGER = "Integer";
	public static final String STRING = "String";

	/**
	 * Returns null for every key; only buildTBCache produces a populated cache.
	 */
	public Cachable build(String key) throws Exception {

		return null;
	}

	/**
	 * Builds the table cache for the given table or view from the data
	 * dictionary.
	 * 
	 * @param tbname
	 *            the name of the table or view
	 * @param mySession
	 *            If <code>mySession</code> is <code>null</code> an exception is
	 *            thrown
	 * @param myForm
	 *            If <code>myForm</code> is <code>null</code> an exception
	 *            is thrown
	 * @return The built cache
	 * @exception Exception
	 *                if an error occurs while building the cache
	 */
	public Cachable buildTBCache(String tbname, Session mySession,
			FormContext myForm) throws Exception {

		DdField Field = null;
		DdField ofld = null; // origin field
		String fldName = "";
		String typename = "";
		String fldinfo = "";
		String xmlStr = "";

		StringBuffer strbuf1 = new StringBuffer(1000);
		StringBuffer strbuf2 = new StringBuffer();
		CdoViewSchema viewSch = null;
		String otbname = ""; // name of origin table
		String ofldname = ""; // name of origin field
		String alias = ""; // alias (relation path)
		String fldDefVal = "";
		Generic m_genBo = null;
		boolean skipViewSchema = false;
		DdDataDict m_ddDataDict = null;
		DdTable m_ddTable = null;
		DdTable otb = null; // origin table
		TBCachable tbCache = null;

		try {
			if (mySession == null)
				throw new Exception("session is null.");

			if (myForm == null)
				throw new Exception("clfyForm is null");

			// The table name serves as both the cache key and the stored table name.
			tbCache = new TBCachable(tbname);
			tbCache.setTableName(tbname);
			tbCache.setKey(tbname);

			// m_ddDataDict is a local set to null above, so a new dictionary object is created on
			// every call and released just before the successful return.
			if (m_ddDataDict == null) {
				m_ddDataDict = (DdDataDict) mySession
						.createObj("Clarify.DdDataDict");
			}
			m_ddTable = m_ddDataDict.getTableByName(tbname);
			if (m_ddTable == null)
				throw new Exception("Table " + tbname
						+ " not found in the data dictionary.");

			int fldcount = m_ddTable.getFieldCount();
			boolean isView = m_ddTable.isView();
			// A view opens the XML root element and the JavaScript assignment that each field map
			// is appended into. A table gets a generic object whose addNew record supplies the
			// initial field values used as defaults.
			if (isView) {
				strbuf1.append(
						new StringBuilder("<").append("ViewSchema").append(" ")
								.append("O").append("=\"").append(tbname)
								.append("\">").append("\n").toString());
				// construct javascript object part of the cached viewmap
				strbuf2
						.append("ViewSchemaList[ViewSchemaList.length-1][\""
								+ tbname + "\"]={\nFieldMap:new Array(");
				viewSch = new CdoViewSchema(tbname);
			} else { // not a view
				m_genBo = myForm.createGenericBO(tbname);

				m_genBo.addNew();
			}

			for (int j = 0; j < fldcount; j++) {

				Field = m_ddTable.getFieldByIndex(j);

				if (Field == null)
					continue;

				boolean isChoice = Field.isChoice();

				boolean isForeign = Field.isForeignKey();

				// Choice fields are keyed by their logical name, all others by their physical
				// name.
				if (isChoice) {
					fldName = Field.getLogicalName();
				} else {
					fldName = Field.getName();
				}

				int fieldlen = Field.getArraySize();
				int fieldtype = Field.getCBOType();

				typename = getDataTypeById(fieldtype);

				// For example, type id 5 with array size 80 gives the text ` T="String" M="80"`.
				fldinfo = new StringBuilder().append(" ").append("T").append(
						"=\"").append(typename).append("\"").append(" ")
						.append("M").append("=\"").append(fieldlen).append(
								"\"").toString();
				// Non-choice foreign keys go only to the relation-field map; every other field is
				// recorded with its length, type and info string.
				if (isForeign && !isChoice) {
					tbCache.addRelField(fldName, fldinfo);
				}

				else {
					tbCache.addFieldLength(fldName, fieldlen);
					tbCache.addFieldType(fldName, typename);
					tbCache.addField(fldName, fldinfo);
				}

				// if it is a view, construct the view schema
				if (isView) {
					// Once a view field has no origin table, the view map is set to empty and
					// schema building stops for all remaining fields. The closing block after the
					// loop is then skipped, so no partial XML or JavaScript is stored.
					if (!skipViewSchema) {
						otb = Field.getOriginTable();

						if (otb != null) {
							otbname = otb.getName();
							ofld = Field.getOriginField();
							ofldname = ofld.getName();
							alias = Field.getViewRelationPath();
							// construct XML part for view map in cached object
							// and javascript object
							if (j != 0) {
								strbuf2.append(",");
							}
							strbuf1.append(
									new StringBuilder().append("<").append(
											"FieldMap").append(" ").append("V")
											.append("=\"").append(fldName)
											.append("\" ").append("TN").append(
													"=\"").append(otbname)
											.append("\" ").append("TF").append(
													"=\"").append(ofldname)
											.append("\" ").append("H").append(
													"=\"").append(alias)
											.append("\" />").append("\n")
											.toString());
							strbuf2.append(new StringBuilder().append("{")
									.append("V").append(":\"").append(fldName)
									.append("\",").append("TN").append(":\"")
									.append(otbname).append("\",").append("TF")
									.append(":\"").append(ofldname).append(
											"\",").append("H").append(":\"")
									.append(alias).append("\"}\n").toString());

							// construct CdoViewSchema object

							viewSch.addFieldMap(fldName, ofldname, otbname,
									alias);

						} else {
							tbCache.setViewMap("");
							skipViewSchema = true;
						}

					}

				}

				// get the table field default value
				else {

					Object defValObj = null;
					Object NoneEncodeDefValObj = null;
					// No defaults are read for any field of the "user" table, nor for the password
					// field of "web_user".
					if ((!tbname.equals("user"))
							&& (!(tbname.equals("web_user") && fldName
									.equals("password")))) {

						defValObj = getDefValObj(mySession, m_genBo, fldName,
								typename);
						NoneEncodeDefValObj = getNonEncodeDefValObj(m_genBo,
								fldName, typename);

						// Currency and Decimal fields are flagged as special in addition to
						// getting the default "0".
						if ((typename.equals("Currency"))
								|| (typename.equals("Decimal"))) {
							tbCache.addFldSpecial(fldName, typename);
						}
					}

					// Choice fields never get a stored default. Non-choice foreign keys go to the
					// relation defaults, and the rest go to the field defaults plus an unencoded
					// copy when one exists.
					if (defValObj != null) {

						if (isForeign && !isChoice)
							tbCache.addRelFieldDefVal(fldName, defValObj);

						else {
							if (!isChoice) {
								tbCache.addFieldDefVal(fldName, defValObj);
								if (NoneEncodeDefValObj != null)
									tbCache.addFieldNonEncodeDefVal(fldName,
											NoneEncodeDefValObj);
							}
						}
					}
				}

			} // end for loop

			// Closes the root element and the `new Array(` and `{` opened earlier. For one mapped
			// field the JavaScript reads
			// `ViewSchemaList[ViewSchemaList.length-1]["v"]={\nFieldMap:new
			// Array({V:"a",TN:"t",TF:"f",H:"p"}\n)};`.
			if (isView && !skipViewSchema) {

				strbuf1
						.append("</" + "ViewSchema" + ">" + "\n");
				strbuf2.append(")};");
				xmlStr = strbuf1.toString();

				// construct the cache view map
				tbCache.setViewMap(xmlStr);

				// Add viewSchemaObj as part of the table cache

				tbCache.setViewSchemaObj(viewSch);
				tbCache.setViewMapJsObj(strbuf2.toString());
			}

			m_ddDataDict.release();

			return tbCache;
		} // end try

		catch (Exception e) {
			// Any failure, including the null-argument checks, is rethrown with this prefix; only
			// the message is kept, not the cause or stack.
			throw new Exception("buildTableCache():" + e.getMessage());
		}

	}

	/**
	 * String and Integer defaults come from toHtmlString, with null or empty mapped to null.
	 * Datetime, Float and Double return the raw getValue result, and Currency and Decimal always
	 * return "0". Any other type name, including the empty name for an unknown id, yields null.
	 */
	protected Object getDefValObj(Session mySession, Generic m_genBo,
			String fldName, String typename) {

		Object defValue = null;
		String strDefVal = "0";

		if (typename.equals(STRING) || typename.equals(INTEGER)) {

			strDefVal = m_genBo.toHtmlString(fldName);

			if ((strDefVal == null) || strDefVal.equals("")) {
				return null;
			} else {
				return strDefVal;
			}
		}

		else if (typename.equals(DATETIME) || typename.equals(FLOAT)
				|| typename.equals(DOUBLE)) {
			defValue = m_genBo.getValue(fldName);

			return defValue;
		}

		// Currency and Decimal default to zero
		else if (typename.equals(CURRENCY) || typename.equals(DECIMAL)) {
			strDefVal = "0";
			return strDefVal;
		}
		return null;

	}

	/**
	 * Returns the plain toString value only for String fields whose value is non-empty and differs
	 * from toHtmlString. Otherwise it returns null, so an unencoded copy is stored only when the
	 * two forms differ.
	 */
	protected Object getNonEncodeDefValObj(Generic m_genBo, String fldName,
			String typename) {

		Object defValObj = null;

		String strValue = "0";
		String strHtmlValue = null;

		if (typename.equals(STRING)) {
			strValue = m_genBo.toString(fldName);
			strHtmlValue = m_genBo.toHtmlString(fldName);
			if ((strValue == null) || strValue.equals(""))
				return null;
			if (strValue.equals(strHtmlValue))
				return null;
			else
				return strValue;
		}

		return null;

	}

	/**
	 * Ids 2 to 8 map to names; any other id returns the empty string. That empty name matches none
	 * of the helper branches, so such fields get no default and an empty T attribute.
	 */
	public String getDataTypeById(int typeid) {

		String typeName = "";

		switch (typeid) {
		case 2:
			typeName = tbCachableFactory.INTEGER;
			break;
		case 5:
			typeName = tbCachableFactory.STRING;
			break;
		case 3:
			typeName = tbCachableFactory.FLOAT;
			break;
		case 4:
			typeName = tbCachableFactory.DOUBLE;
			break;
		case 6:
			typeName = tbCachableFactory.DATETIME;
			break;
		case 7:
			typeName = tbCachableFactory.CURRENCY;
			break;
		case 8:
			typeName = tbCachableFactory.DECIMAL;
			break;
		}

		return typeName;
	}

}
