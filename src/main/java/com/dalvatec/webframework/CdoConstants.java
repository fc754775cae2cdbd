/*
 * Extends the inherited constants with one more string constant, "fa".
 */
package com.dalvatec.webframework;

public class CdoConstants extends com.mellano.fesdk.webframework.CdoConstants {

    public final static String FACDOCOLNAME = "fa";
}
