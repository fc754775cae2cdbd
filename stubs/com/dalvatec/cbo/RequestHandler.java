/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): what Session.doRequest
 * calls back, on the session, to run a request. */
package com.dalvatec.cbo;

import mellano.core.CoreSession;

public interface RequestHandler
{
	void callBack(Object context, CoreSession session) throws Throwable;
}
