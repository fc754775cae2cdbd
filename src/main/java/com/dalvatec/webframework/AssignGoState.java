/*
 * Declares AssignGoState, which adds no members to BaseGoState.
 */
package com.dalvatec.webframework;

public class AssignGoState extends BaseGoState
{}
