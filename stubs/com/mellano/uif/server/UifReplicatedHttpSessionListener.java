/* Stand-in for the UIF server API (com.mellano.uif.server): told when a client session was copied to
   this server after a failover; the stand-in host runs on one server, so it calls nothing here. */
package com.mellano.uif.server;

public interface UifReplicatedHttpSessionListener
{
}
