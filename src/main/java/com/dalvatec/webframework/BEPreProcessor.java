package com.dalvatec.webframework;

import org.w3c.dom.Node;

/**
 * This interface is used by BE framework to create a JavaScript object out of BE XML. The
 * class which implements this interface uses BE XML as input and create a JavaScript object
 * from BE XML. This provide an easy mapping to get BE information on client side.
 */

public interface BEPreProcessor
{

   /**
    * Method to recursively process the BE node. The method converts BE Node to a JS
    * Object.
    * 
    * @param BENode BE Node which needs to be processed
    * @return JavaScript object in String format
    * @throws Exception
    */

   public String getScriptString( Node BENode ) throws Exception;

}
