package com.mellano.crm.uif;

import java.util.Map;

public interface UifClientSessionHook {

    /**
     * Server-specific hook to notify a component that it is time to
     * initialize one of its objects on a new UifClientSession.
     * 
     * @param requestContext
     * @param in_params
     * @throws Exception
     */
    void onClientSessionInitialized(
    		CrmRequestContext requestContext, 
            Map in_params) throws Exception;
}
