/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): marks a bean whose work
 * stays out of the global transaction. */
package com.dalvatec.cbo;

public interface NonEnlistable
{
}
