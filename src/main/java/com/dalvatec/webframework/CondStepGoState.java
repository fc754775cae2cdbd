/*
 * State type for CondStepGo that adds nothing to NoTransferGoState.
 */
package com.dalvatec.webframework;

public class CondStepGoState extends NoTransferGoState
{

}
