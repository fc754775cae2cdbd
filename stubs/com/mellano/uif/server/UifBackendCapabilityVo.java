/* Stand-in for the UIF server API (com.mellano.uif.server): what a backend tells the server it can do. */
package com.mellano.uif.server;

public class UifBackendCapabilityVo
{
	private boolean m_J2EETransactionSupported;

	public void setJ2EETransactionSupported(boolean supported)
	{
		m_J2EETransactionSupported = supported;
	}
}
