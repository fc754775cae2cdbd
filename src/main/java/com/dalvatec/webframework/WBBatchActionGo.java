package com.dalvatec.webframework;

public class WBBatchActionGo extends WBActionGo {

  public WBBatchActionGo() {
    super();

  }

  // GoImpl methods

  public String getActionType() {
    return "WBBatchActionGo";
  }

  /**
   * Process the GoFactory object by delegating to WBActionGo.
   * 
   * @param goFactory
   *          a factory for managing mutable persistent state in Go's.
   */

  protected void exec(GoFactory goFactory) throws Exception {
    super.exec(goFactory);

  } //exec(GoFactory)

} //WBBatchActionGo
