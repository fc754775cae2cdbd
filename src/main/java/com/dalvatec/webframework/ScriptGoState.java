/*
 * Declares no members; all behaviour is inherited from SequenceGoState.
 */
package com.dalvatec.webframework;

public class ScriptGoState extends SequenceGoState {


}
