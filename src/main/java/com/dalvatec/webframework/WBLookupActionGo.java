package com.dalvatec.webframework;

public class WBLookupActionGo extends TransferGo {

  public WBLookupActionGo() {
    super();

  }

  // GoImpl methods

  /**
   * Process the GoFactory object by delegating to TransferGo.
   * 
   * @param goFactory
   *          a factory for managing mutable persistent state in Go's.
   */

  protected void exec(GoFactory goFactory) throws Exception {
    super.exec(goFactory);

  } //exec(GoFactory)

} //WBLookupActionGo
