package com.dalvatec.webframework;

/**
 * State object for a serverBFGo.
 */
public class ServerBFGoState extends PreProcessDerivedGoState {
}
