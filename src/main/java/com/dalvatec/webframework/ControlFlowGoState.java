/*
 * Subclass of BaseGoState adding only an empty no-argument constructor.
 */
package com.dalvatec.webframework;

public class ControlFlowGoState extends BaseGoState {
	public ControlFlowGoState() {
	}
}
