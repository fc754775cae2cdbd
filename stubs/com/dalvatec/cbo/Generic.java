/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the generic business
 * object, created for any table by FormContext.createGenericBO or createBO("com.dalvatec.cbo.Generic")
 * followed by setDBObjectName. All its behaviour is that of Base. */
package com.dalvatec.cbo;

public class Generic extends Base
{
}
