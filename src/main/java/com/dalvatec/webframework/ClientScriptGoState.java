/*
 * State type for ClientScriptGo that behaves exactly as TransferGoState.
 */
package com.dalvatec.webframework;

public class ClientScriptGoState extends TransferGoState
{
}
