package com.dalvatec.webframework;

/**
 * This class provide a state object associated with the controller for the
 * StopGo object
 * 
 */
public class StopGoState extends BaseGoState {
}
