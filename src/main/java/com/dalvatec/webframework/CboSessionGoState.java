/*
 * Session go state that adds nothing to its base state.
 */
package com.dalvatec.webframework;

public class CboSessionGoState extends BaseGoState {}
