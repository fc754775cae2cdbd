/*
 * Base data bean that either creates its own form context or borrows a child of a BO context, and
 * keeps a bean factory bound to that context and session. setSession creates a local form context
 * and a factory if none exist, then opens a request log for the session tag. setBoContext swaps in
 * a child context, releasing the local one first. m_ClfyFormIsLocal records whether the bean
 * created the current context, and release uses it to choose between releasing the context and
 * only flagging it.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.perf.util.RequestData;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Enlistable;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.NonEnlistable;
import com.dalvatec.cbo.Session;

public abstract class DataBeanImpl implements DataBean
{
        protected BeanFactory m_factory = null;

        protected Session m_ClfySession = null;

        protected FormContext m_ClfyForm = null;

        protected ClfyPerfImpl m_Perf = null;

        protected RequestData m_reqData = null;
        /**
         * True only while m_ClfyForm was created by setSession; every borrowed child context sets
         * it false.
         */
        protected boolean m_ClfyFormIsLocal = true;

        public DataBeanImpl ()
        {
                m_Perf = ClfyPerfManager.getClfyPOImpl();
        }


        public void setBeanFactory ( BeanFactory newFactory )
        {
        }


        public BeanFactory getBeanFactory ( )
        {
                return m_factory;
        }


        /**
         * A form context and a factory are created only when none exist yet, so calling this after
         * setBoContext keeps the borrowed context. A request log is opened on every call,
         * including repeat calls.
         */
        public void setSession ( Session newSession )
        {
                m_ClfySession = newSession;
                if ( m_ClfyForm == null )
                {
                        m_ClfyForm = m_ClfySession.createFormContext();
                        m_ClfyFormIsLocal = true;
                }
                if ( m_factory == null )
                {
                        m_factory = new BeanFactory();
                        if ( m_ClfySession != null )
                        {
                                m_factory.setCboSession( m_ClfySession );
                                m_factory.setFormContext ( m_ClfyForm );
                        }
                }
                m_reqData = m_Perf.openRequestLog(m_ClfySession.getSessionTag());
        }


        public Session getSession ( )
        {
        	return m_ClfySession;
        }


        public void setBoContext ( BoContext BoCtx )
        {
                if ( BoCtx == null ) { return; }
                
                // A locally created context is released before it is replaced; a borrowed one is
                // simply dropped.
                if(m_ClfyForm != null && m_ClfyFormIsLocal) 
                { 
                        m_ClfyForm.release();
                        m_ClfyFormIsLocal = false;
                }
                
                // Beans that are Enlistable but not NonEnlistable request the child context with
                // true; every other bean requests it with false.
                if (this instanceof Enlistable && !(this instanceof NonEnlistable))
                {
                        m_ClfyForm = BoCtx.getChildBoContext_(true);
                        m_ClfyFormIsLocal = false;
                }
                else
                {
                        m_ClfyForm = BoCtx.getChildBoContext_(false);
                        m_ClfyFormIsLocal = false;
                }
                // Points the factory at the same context as the bean, if a factory exists.
                if ( m_factory != null )
                {
                        m_factory.setFormContext ( m_ClfyForm );
                }
        }


         public void init ( BeanFactory beanFactory )
         {
         }

         public void preQueryHook(){
         }

         public void postQueryHook(){
         }

        public void release ( )
        {
                if ( m_ClfyForm != null && m_ClfyFormIsLocal )
                {
                        // Any exception from the release or the trace is ignored, and the
                        // reference is cleared either way.
                        try
                        {
                                m_ClfyForm.release ( );
                                
                                String strTrace = this.getClass().getName() + " released with instance id " + this.hashCode();
                                m_ClfySession.trace("release", strTrace);
                        }
                        catch ( Exception e )
                        {
                        }
                        m_ClfyForm = null;
                }
                else if(m_ClfyForm != null) {
                        m_ClfyForm.setReleaseNotAllowed_(false);
                }
            }
	}
