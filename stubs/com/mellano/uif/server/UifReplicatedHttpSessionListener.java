/* Stand-in for the UIF server API (com.mellano.uif.server): told when a client session was copied to
   this server after a failover. */
package com.mellano.uif.server;

public interface UifReplicatedHttpSessionListener
{
	void sessionReplicated(UifClientSession cs);
}
