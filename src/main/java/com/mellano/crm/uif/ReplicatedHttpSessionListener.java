package com.mellano.crm.uif;

import javax.servlet.http.HttpSession;

/**
 * Interface to notify components stored in a UifClientSession that the
 * crm HttpSession associated with it was replicated after a failover.
 */
public interface ReplicatedHttpSessionListener {

    /**
     * hsession is the crm HttpSession that was replicated after the failover.
     */
    void sessionReplicated(HttpSession hsession);

}
