package com.dalvatec.webframework;

/**
 * Saves the case page through the save bean CaseSaveSB.
 */
public class CaseSaveWB extends EditSaveBaseWB
{
	public CaseSaveWB()
	{
		m_SaveBeanName = "com.dalvatec.webframework.CaseSaveSB";
	}
}
