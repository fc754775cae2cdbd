/*
 * Adds no members, so it behaves exactly like TransferGoData.
 */
package com.dalvatec.webframework;

public class AdvFuncStepGoData extends TransferGoData
{


}
