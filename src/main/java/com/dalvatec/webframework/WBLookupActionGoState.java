/*
 * Declares an empty subclass of TransferGoState that adds only a no-argument constructor.
 */
package com.dalvatec.webframework;

public class WBLookupActionGoState extends TransferGoState {
    
  public WBLookupActionGoState() {}

}
