/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): what a backend licenses a client. */
package com.mellano.uif.common.datatype;

public class LicenseSpec
{
	private String m_BackendId;
	private String[] m_DisallowedFunctions;
	private String[] m_LicensedApps;

	public LicenseSpec(String backendId, String[] disallowedFunctions, String[] licensedApps)
	{
		m_BackendId = backendId;
		m_DisallowedFunctions = disallowedFunctions;
		m_LicensedApps = licensedApps;
	}

	public String[] getDisallowedFunctions()
	{
		return m_DisallowedFunctions;
	}

	public String[] getLicensedApps()
	{
		return m_LicensedApps;
	}
}
