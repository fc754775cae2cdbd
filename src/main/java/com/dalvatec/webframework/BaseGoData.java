/*
 * Abstract base that registers a trace component for its runtime class when constructed and holds
 * a JspUtil supplied by callers through setJspUtil.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKBaseGoData;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 *  Base Go Data
 *
 */
public abstract class BaseGoData extends SDKBaseGoData {

   
    protected TraceComponent m_TraceComp;
    protected JspUtil m_JspUtil;
    
    public BaseGoData()
    {
        // getClass() returns the concrete subclass, so each subclass traces under its own
        // component.
        m_TraceComp = Trace.register(getClass());
    }
        
    public void setJspUtil(JspUtil jutil)
    {
        m_JspUtil = jutil;
    }
    
    public JspUtil getJspUtil()
    {
        return m_JspUtil;
    }
}
