package com.dalvatec.webframework;

import com.dalvatec.cbo.Enlistable;

/**
 * Saves the posted CDOs by the spec CaseSaveSB.xml (under WEB-INF/JavaClassesXml)
 * in the transaction of its worker bean and writes the audit trail of the
 * edited case (CDO caseCdo).
 */
public class CaseSaveSB extends EditSaveBaseSB implements Enlistable
{
	public void preUpdateHook()
	{
		AuditTrailUtil.logAuditTrail(m_ClfyForm, getBoByCdo("caseCdo"), AuditTrailUtil.ACTION_MODIFY, "AUDIT_CASE");
	}
}
