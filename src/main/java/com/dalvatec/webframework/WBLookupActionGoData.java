/*
 * Declares an empty subclass of TransferGoData that adds only a no-argument constructor.
 */
package com.dalvatec.webframework;

public class WBLookupActionGoData extends TransferGoData {
    
  public WBLookupActionGoData() {}

}
