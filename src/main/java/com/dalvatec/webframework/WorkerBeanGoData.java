package com.dalvatec.webframework;

/** Data of the WorkerBeanGo */

public class WorkerBeanGoData extends BaseGoData {

  /**
   * Declares no fields or methods beyond those of BaseGoData.
   */
  public WorkerBeanGoData() {}

}
