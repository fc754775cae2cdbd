/*
 * Declares an empty subclass of WBActionGoState, which inherits all its behaviour unchanged.
 */
package com.dalvatec.webframework;

public class WBBatchActionGoState extends WBActionGoState {
  public WBBatchActionGoState() {
  }
}
