/*
 * Creates objects by type name through a cbo Session, gives data beans the form context, and turns
 * selected creation errors into displayable exceptions. The session comes from a constructor, from
 * the form context's own session, or from setCboSession. A recognised license error number is
 * mapped to a localized session message and rethrown as a DisplayableException. ACCESS_DENIED_ERR
 * is also wrapped, and any other CboError propagates unchanged.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

public class BeanFactory 
{
    protected  Session m_ClfySession;
    protected FormContext m_FormContext = null;
    protected TraceComponent m_TraceComp;
    /**
     * Equals the number thrown when no session is set, so that case is also wrapped as
     * displayable.
     */
    protected static final int ACCESS_DENIED_ERR=-1;

    public BeanFactory(Session clfySession)
    {
        m_ClfySession = clfySession;
        m_TraceComp = Trace.register(getClass());
    }
    
    public BeanFactory(FormContext form)
    {
        m_FormContext = form;
        // With a null form the session stays null until setCboSession supplies one.
        if (form != null)
            m_ClfySession = form.getSession();
        m_TraceComp = Trace.register(getClass());
    }
    
    public BeanFactory()
    {
        m_TraceComp = Trace.register(getClass());
    }
    public FormContext getFormContext()
    {
        return(m_FormContext);
    }
    /**
     * Leaves the session unchanged and only affects the BoContext given to beans created
     * afterwards.
     */
    public void setFormContext(FormContext newBoCtx )
    {
        m_FormContext = newBoCtx;
    }

    /*
     *  Sets the cbo session used to create objects.
     */
    public void setCboSession( Session cboSession )
    {
        m_ClfySession = cboSession;
    }

    public Object createObject(String objectType)
        //  Improve the error handling!!
    {
        String errMessage = null;
        Object wbobj = null;
        // Single UNIV_ALL argument used by the formatMessage license messages.
        String[] params = new String[1];
        params[0] = new String("UNIV_ALL");
        
        try
        {
            // Caught below with number -1, which matches ACCESS_DENIED_ERR, so the caller receives
            // a DisplayableException and the session is never used for a message.
            if (m_ClfySession == null )
                throw ( new CboError("BeanFactory:createObject", -1, "formcontext or session is null"));

            wbobj = m_ClfySession.createObj(objectType);
            if ( wbobj instanceof DataBean )
                ((DataBeanImpl)wbobj).setBoContext((BoContext)m_FormContext);
            Trace.info(m_TraceComp, "Session - created class name : " + wbobj.getClass());
            return wbobj;
        }
        catch(CboError cboEx)
        {
            int errNumber = cboEx.getNumber();
            // map license errors to displayable messages
            if(errNumber == 145752452)
                errMessage = m_ClfySession.formatMessage("SUP2_LICENSE_ERR_TIMEOUT_LIMIT_EXCEEDED",params);
            else if(errNumber == 145754166)
                errMessage = m_ClfySession.formatMessage("SUP2_LICENSE_ERR_EXPIRED",params);
            else  if (errNumber == 145752459)
                errMessage = m_ClfySession.findString("SUP2_LICENSE_ERR_DATA_CORRUPTION_PERIOD_EXPIRED");
            else if (errNumber == 145752456)
                errMessage = m_ClfySession.findString("SUP2_LICENSE_FAIL_SIGNATURE_CHECK");
            else if (errNumber == 145752534)
                errMessage = m_ClfySession.formatMessage("SUP2_LICENSE_INVALID_LICENSE_TYPE_NAME", params);
            else if (errNumber == 145752454)
                errMessage = m_ClfySession.findString("SUP2_LICENSE_CHECKOUT_BUSY_RETRY");
            // Only the six listed numbers set errMessage; the new error keeps the original number.
            if(errMessage != null)
            {
                CboError err = new CboError("CreateObject: License Validation", errNumber, errMessage);
                throw (new DisplayableException(err));
            }
            else if(errNumber == ACCESS_DENIED_ERR)
                 throw (new DisplayableException(cboEx));
            throw cboEx;
        }
    }

}
