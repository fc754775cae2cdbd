package com.dalvatec.webframework;

/**
 * The Clarify performance log as the performance monitor pages read it: the
 * sessions, their requests and the entries of a request as CDO collections
 * (the Clfy... methods of ClfyPerfImpl). No page of this tree reads it, so it
 * declares none of them.
 */
public interface InterfaceClfyPerf
{
}
