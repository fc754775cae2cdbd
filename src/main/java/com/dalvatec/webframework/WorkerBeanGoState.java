/*
 * Holds a worker bean Go's state, adding nothing to BaseGoState.
 */
package com.dalvatec.webframework;

public class WorkerBeanGoState extends BaseGoState {
  public WorkerBeanGoState() {}
}
