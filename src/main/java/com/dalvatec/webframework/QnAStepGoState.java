/*
 * A state type that takes everything from TransferGoState and adds nothing.
 */
package com.dalvatec.webframework;

public class QnAStepGoState extends TransferGoState {	
}
