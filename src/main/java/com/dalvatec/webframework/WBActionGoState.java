/*
 * Declares an empty subclass of BaseGoState, so it inherits all state behaviour unchanged.
 */
package com.dalvatec.webframework;

public class WBActionGoState extends BaseGoState {
  public WBActionGoState() {
  }
}
