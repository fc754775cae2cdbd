/*
 * Declares an empty subclass of WBActionGoData, so all its behaviour comes from that parent.
 */
package com.dalvatec.webframework;

public class WBBatchActionGoData extends WBActionGoData {
  public WBBatchActionGoData() {
  }
}
