/*
 * Data holder for ClientScriptGo that inherits everything from TransferGoData unchanged.
 */
package com.dalvatec.webframework;

public class ClientScriptGoData extends TransferGoData {

}
