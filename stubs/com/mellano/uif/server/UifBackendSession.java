/* Stand-in for the UIF server API (com.mellano.uif.server): a backend's own session object; the stand-in
   host never releases one itself, so it calls nothing here. */
package com.mellano.uif.server;

public interface UifBackendSession
{
}
