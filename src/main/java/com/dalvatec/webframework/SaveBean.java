package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;

/**
 * SaveBean is the interface of the base class for stateless java beans
 * used in save flows.
 */
public interface SaveBean {
    /**
     * <code>init</code> initializes the bean.
     *
     * @exception CboError if an error occurs
     */
    public void init() throws CboError;

    /**
     * <code>exec</code> This is the REAL bean method (equivalent to
     * 'execute' in an EJB, and 'doPost' in an HttpServlet)
     *
     * @exception CboError if an error occurs
     */
    public void exec() throws CboError;

    /**
     * <code>release</code> removes any information that was built into
     * the bean in preparation for use during the current transaction.
     */
    public void release();
}
