package com.dalvatec.webframework;

/**
 * The GetDocumentGoState Class maintains the documents and navigation properties of a page. <br>
 */

public class GetDocumentGoState extends PreProcessBaseGoState
{
	
   
}
