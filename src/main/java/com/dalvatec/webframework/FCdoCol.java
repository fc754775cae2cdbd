package com.dalvatec.webframework;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The FCdoCol class represents open architecture capability for framework <br>
 * on the middle tier. This class is used when the BackEnd is CBO based and <br>
 * is a convenience class to create CdoCols for the Middle tier in Messages and <br>
 * Xml Objects.
 */
public class FCdoCol extends Serialize2Client {

	ArrayList v = null;
	FCdoManager m_mgr = null;
	String dbObject = "";
	
	/**
     * Constructs a CdoCol with the given CdoCol name.
     *
     * @param theName The name of the CdoCol
     */
	public FCdoCol(String theName){
		fname = theName;
		cname = fname;
		dbObject = theName;
		elems = new Hashtable();
		v = new ArrayList();		
	}
	
	public FCdo addCdo(){
		FCdo row = new FCdo(fname + "_" );
		row.dbObject = dbObject;
		row.cname = cname;
		v.add(row);
		row.uid = m_mgr.getUID();
		row.propName = propName;
		return row;		
	}
	
	public StringBuffer Serialize2Client(){
		StringBuffer sb = new StringBuffer();
		
		if(uid.length() == 0)
			sb.append("\n<" + fname + " type=\"" + "B" + "\" " +
					"O" + "=\"" + dbObject + "\" >\n");
		else			
			sb.append("\n<" + fname + " type=\"" + "B" + "\" " +
					"O" + "=\"" + dbObject + "\" uid=\"" + uid + "\">\n");
		
		for(int i=0; i < v.size(); i++){
			FCdo cdo = (FCdo) v.get(i);
			sb.append(cdo.Serialize2Client());
		}
		sb.append("</" + fname + ">\n");
		
		return sb;		
	}
	
	protected void setMgr(FCdoManager mgr){
		m_mgr = mgr;		
	}

	public Object serialize2Server(){
		CdoCol col = new CdoCol(fname);
		col.setDbObjectName(dbObject);
		if(uid.length() != 0)
			col.setInternalAttr("uid", uid);
		serializeAttributes2Server();
		
		for(int i=0; i < v.size(); i++){
			FCdo cdo = (FCdo) v.get(i);
			Cdo theCdo = (Cdo) cdo.serialize2Server();
			col.addByIndex(i, theCdo);					
		}		
		return col;
	}
}
