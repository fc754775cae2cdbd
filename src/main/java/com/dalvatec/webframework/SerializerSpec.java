/*
 * Serializes value objects for the client. serializeCdo and serializeCol choose a serializer by
 * the runtime type of the wrapped instance. Cdo and CdoCol go to the extended serializers, which
 * emit a JS object or XML depending on isJsObj(). Any other type goes to a serializer from
 * GlobalSerializerFactory, which gets the stored session and writes through serialize2Client.
 * serializeCdoMgr appends its output through appendAddnlStr instead of returning it. For the
 * factory path, setSession should be called before serializing so that serializers receive a
 * session instead of null.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKCdoManagerImpl;
import com.mellano.fesdk.webframework.SDKSerializerSpecBase;
import com.mellano.fesdk.webframework.colSerializerInfo;
import com.mellano.fesdk.webframework.serializerInfo;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

/**
 * This class could be used to serialize specific value objects, currently it
 * supports cdo, cdo col and cdo manager. This class will create proper
 * serializer for a given specific value object and serialize it either as
 * XML or as a JS object string.
 */
public class SerializerSpec extends SDKSerializerSpecBase {
	/**
	 * Passed to every serializer built by the factory; it stays null until setSession is called.
	 */
	protected Session m_session = null;
	protected FormContext m_form = null;
	protected StringBuffer m_addnlStrbuf = null;

	public void setSession(Session se) {
		m_session = se;
	}

	public void setForm(FormContext form) {
		m_form = form;
	}

	/** serializes the controller's cdo here. */
	public StringBuffer serializeCdo(serializerInfo info) {
		StringBuffer sb = null;
		Object theCdo = info.getInstance();
		String[] m_fieldNameList;
		m_fieldNameList = info.getFieldList();
		// Only this branch honours isJsObj(); the factory branch below calls serialize2Client for
		// either flag.
		if (theCdo instanceof Cdo) {
			CdoSerializerExBase serializer = new CdoSerializerExBase();
			serializer.setName(info.getName());
			serializer.setInstance((Cdo) theCdo);
			if (m_fieldNameList != null)
				serializer.setFieldNameArray(m_fieldNameList);
			if (isJsObj()) {
				sb = serializer.serialize2JsObj();
			} else {
				sb = serializer.serialize2xml();
			}
		} else {
			GlobalSerializerFactory gFactory = new GlobalSerializerFactory();
			CdoSerializerBase serializer = gFactory.getSerializerInstance(theCdo);
			// Path info is only ever switched on here, never explicitly off, so the factory
			// serializer keeps its own default when the info object does not request it.
			if (info.isPathInfo()) {
				serializer.setPathInfo(true);
			}
			serializer.setName(info.getName());
			serializer.setClfySession(m_session);
			if (m_fieldNameList != null) {
				int fcount = m_fieldNameList.length;
				// Joins names with commas and no trailing separator, for example {"id","name"}
				// becomes "id,name"; an empty array yields an empty list string.
				StringBuffer fnamelist = new StringBuffer();
				for (int i = 0; i < fcount; i++) {
					String fname = m_fieldNameList[i].toString();
					fnamelist.append(fname);
					if (i != (fcount - 1)) {
						fnamelist.append(",");
					}
				}
				serializer.setFieldNameList(fnamelist.toString());
			}
			sb = serializer.serialize2Client();
		}
		return sb;
	}

	/** serialize cdoCol here */
	public StringBuffer serializeCol(colSerializerInfo info) {
		StringBuffer sb = null;
		Object theCdoCol = info.getInstance();
		String[] m_fieldNameList;
		m_fieldNameList = info.getFieldList();
		// Same two-way dispatch as serializeCdo, keyed on CdoCol instead of Cdo.
		if (theCdoCol instanceof CdoCol) {
			CdoColSerializerExBase serializer = new CdoColSerializerExBase();
			serializer.setName(info.getName());
			serializer.setInstance((CdoCol) theCdoCol);
			if (m_fieldNameList != null)
				serializer.setFieldNameArray(m_fieldNameList);
			if (isJsObj()) {
				sb = serializer.serialize2JsObj();
			} else {
				sb = serializer.serialize2xml();
			}
		} else {
			GlobalSerializerFactory gFactory = new GlobalSerializerFactory();
			CdoSerializerBase serializer = gFactory.getSerializerInstance(theCdoCol);
			if (info.isPathInfo()) {
				serializer.setPathInfo(true);
			}
			serializer.setName(info.getName());
			serializer.setClfySession(m_session);
			if (m_fieldNameList != null) {
				int fcount = m_fieldNameList.length;
				StringBuffer fnamelist = new StringBuffer();
				for (int i = 0; i < fcount; i++) {
					String fname = m_fieldNameList[i].toString();
					fnamelist.append(fname);
					if (i != (fcount - 1)) {
						fnamelist.append(",");
					}
				}
				serializer.setFieldNameList(fnamelist.toString());
			}
			sb = serializer.serialize2Client();
		}
		return sb;
	}

	public void serializeCdoMgr(SDKCdoManagerImpl cdomgr) {
		// The cast fails with ClassCastException for any manager that is not a CdoManager.
		CdoManager clfyCdoMgr = (CdoManager) cdomgr;
		if (isJsObj()) {
			appendAddnlStr(clfyCdoMgr.getMarkedString(false, true));
		} else
			appendAddnlStr(clfyCdoMgr.getMarkedXMLString());
	}
}
