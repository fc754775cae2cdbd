/*
 * Adds no members, so it behaves exactly like TransferGoState.
 */
package com.dalvatec.webframework;

public class AdvFuncStepGoState extends TransferGoState
{

}
