/*
 * Adds application constants to the SDK's ControlConst: keys for configuration and context
 * attributes, plus two application server name values.
 */
package com.dalvatec.webframework;

public class ControlConst extends com.mellano.fesdk.webframework.ControlConst
{
	

	
	public static final String	CBOHTTPLISTENER			= "ClfyHttpSessionListenerObj";
	public static final String	TRACEMODE						= "TraceMode";
	public static final String	CDOSPEC							= "CdoSpec";
	public static final String	PREPROC_JSP_GENDIR	= 	"preProcessJspGenDir";
	public static final String	CLFYQUEUETYPE				= "ClfySessionRequestType";
	
	
	public static final String APP_SERVER_WLS 	= "Weblogic";
	public static final String APP_SERVER_WS	= "WebSphere";	 
	
}
