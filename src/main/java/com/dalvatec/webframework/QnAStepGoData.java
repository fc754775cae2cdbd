/*
 * A data type that takes everything from TransferGoData and adds nothing.
 */
package com.dalvatec.webframework;

public class QnAStepGoData extends TransferGoData {	
}
