/*
 * Declares no members of its own and takes everything from BaseGoState.
 */
package com.dalvatec.webframework;

public class TransferGoState extends BaseGoState{

}
