/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): marks an XBean as a public
 * service. */
package com.dalvatec.cbo;

public interface Public
{
}
