package com.dalvatec.webframework;

/**
 * The GetDocumentGoData Class transfers data per request <br>
 * to GetDocumentGo<br>
 */

public class GetDocumentGoData extends PreProcessBaseGoData
{
	
}
