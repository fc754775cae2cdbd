/*
 * Declares no members; all behaviour is inherited from BaseGoState.
 */
package com.dalvatec.webframework;

public class SequenceGoState extends BaseGoState {

}
