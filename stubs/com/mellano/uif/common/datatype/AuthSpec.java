/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): resources ("opType:opId" or a bean
   name) whose permissions are asked for, optionally on the focus object at a result path. */
package com.mellano.uif.common.datatype;

public class AuthSpec
{
	public static final byte DENY = 0;
	public static final byte GRANT = 1;

	private String[] m_ResourceNames;
	private String m_ResultPath;
	private byte[] m_Permissions;

	public AuthSpec(String[] resourceNames, String resultPath)
	{
		m_ResourceNames = resourceNames;
		m_ResultPath = resultPath;
	}

	public String[] getResourceNames()
	{
		return m_ResourceNames;
	}

	public String getResultPath()
	{
		return m_ResultPath;
	}

	/** GRANT or DENY for each resource name. */
	public void setPermissions(byte[] permissions)
	{
		m_Permissions = permissions;
	}

	public byte[] getPermissions()
	{
		return m_Permissions;
	}
}
