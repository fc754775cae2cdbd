package com.dalvatec.webframework;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The FCdoManager class represents open architecture capability for framework <br>
 * on the middle tier. This class is used when the BackEnd is CBO based and <br>
 * is a convenience class to create CdoManagers for the Middle tier in Messages and <br>
 * Xml Objects.
 */
public class FCdoManager extends Serialize2Client {
	private Hashtable cdos = null;
	private Hashtable cols = null;
	protected boolean uidIgnore = false;
	protected String m_rootName;
	protected int m_rootCDOType = -1;

    /**
     * Counter for the unique IDs handed out by getUID.
     */
	private int intUID = 1;
	public String getUID() {
		if (uidIgnore)
			return "";
		return intUID++ + "";
	}

	protected void setRootName(String name) {
		m_rootName = name;
	}

	protected void setRootCdoType(int type) {
		m_rootCDOType = type;
	}

    /**
     * Constructs a CdoManager.
     */
	public FCdoManager() {
		cdos = new Hashtable();
		cols = new Hashtable();
		
		
	}
	
	public FCdo addCdo(String name) {
		Object o = cdos.get(name);
		if (o != null)
			return (FCdo) o;
		FCdo cdo = new FCdo(name);
		cdo.uid = getUID();
		cdo.propName = name;
		cdos.put(name, cdo);
		return cdo;
	}
	
	public FCdoCol addCdoCol(String name) {
		Object o = cols.get(name);
		if (o != null)
			return (FCdoCol) o;
		FCdoCol cdocol = new FCdoCol(name);
		cdocol.uid = getUID();
		cdocol.propName = name;
		cdocol.setMgr(this);
		cols.put(name, cdocol);
		return cdocol;
	}

	public FCdo getCdo(String name) {
		return (FCdo) cdos.get(name);
	}

	public FCdoCol getCdoCol(String name) {
		return (FCdoCol) cols.get(name);
	}

	public StringBuffer Serialize2Client() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration enumcdos = cdos.keys(); enumcdos.hasMoreElements();) {
			Object key = enumcdos.nextElement();
			FCdo cdo = (FCdo) cdos.get(key);
			sb.append(cdo.Serialize2Client());
		}
		for (Enumeration enumcols = cols.keys(); enumcols.hasMoreElements();) {
			Object key = enumcols.nextElement();
			sb.append(((FCdoCol) cols.get(key)).Serialize2Client());
		}
		return sb;
	}
	
	protected StringBuffer serialize2XmlSchema() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration enumcdos = cdos.keys(); enumcdos.hasMoreElements();) {
			Object key = enumcdos.nextElement();
			FCdo cdo = (FCdo) cdos.get(key);
			sb.append(cdo.serialize2XmlSchema());
		}
		return sb;
	}

	protected Vector getCdoNameList() {
		Enumeration enumcdos = cdos.keys();
		Vector v = new Vector();
		for (; enumcdos.hasMoreElements();) {
			Object key = enumcdos.nextElement();
			v.add(key);
		}
		return v;
	}

	protected Vector getCdoColNameList() {
		Enumeration enumcdos = cols.keys();
		Vector v = new Vector();
		for (; enumcdos.hasMoreElements();) {
			Object key = enumcdos.nextElement();
			v.add(key);
		}
		return v;
	}	

	public Object serialize2Server() {
		CdoManager mgr = new CdoManager();
		for (Enumeration enumcdos = cdos.keys(); enumcdos.hasMoreElements();) {
			Object key = enumcdos.nextElement();
			FCdo cdo = (FCdo) cdos.get(key);
			mgr.addChildCdo((Cdo) cdo.serialize2Server());
		}
		for (Enumeration enumcols = cols.keys(); enumcols.hasMoreElements();) {
			Object key = enumcols.nextElement();
			mgr.addChildCdoCol((CdoCol) ((FCdoCol) cols.get(key))
					.serialize2Server());
		}
		// root type 1 is a single Cdo, anything else a CdoCol
		if (m_rootCDOType == 1)
			return mgr.getCdoByName(m_rootName);
		return mgr.getCdoColByName(m_rootName);
	}

}
