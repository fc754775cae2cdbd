/* Stand-in for the UIF server API (com.mellano.uif.server): a backend's own session object. */
package com.mellano.uif.server;

public interface UifBackendSession
{
	void release();
}
