/*
 * Keeps a cacheable, named bulk of CdoQueryBo entries as a singly linked chain. The chain is
 * linked through setNext and getNext, with head and tail references so each append takes constant
 * time.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

public class CdoQueryBulk extends Cachable
{
	protected CdoQueryBo m_firstQueryBo = null;
	protected CdoQueryBo m_lastQueryBo = null;
	protected TraceComponent		m_TraceComp = Trace.register(this.getClass());
	/**
	 * Constructor
	 */
	public CdoQueryBulk(String bulkname)
	{
		super(bulkname);
	}
	
	
	protected void insertCdoQueryBo(CdoQueryBo qBo)
	{
		// The first insert makes the entry both head and tail; later inserts link it after the
		// current tail.
		if (m_firstQueryBo == null) {
			m_firstQueryBo = qBo;
		}
		else {
			m_lastQueryBo.setNext(qBo);
		}
		m_lastQueryBo = qBo;
	}
	
	protected String printQboInfo()
	{
		String infoStr = "CdoQueryBos for CdoQueryBulk " + this.getKey() + " are:";
		for (CdoQueryBo c = m_firstQueryBo;  c!=null ;c = (CdoQueryBo)c.getNext())  {
			// Keys are appended with no separator between them.
			infoStr = infoStr + c.getKey() ;
		}
		return infoStr;
	}
}
