/* Stand-in for the UIF server API (com.mellano.uif.server): where the server reads its configuration
   node; the stand-in host reads no configuration, so it calls nothing here. */
package com.mellano.uif.server;

public interface UifConfigReader
{
}
