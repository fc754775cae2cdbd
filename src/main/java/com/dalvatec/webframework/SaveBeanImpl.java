package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Enlistable;
import com.dalvatec.cbo.NonEnlistable;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * SaveBeanImpl is the base class for stateless java beans used in
 * save flows. SaveBeanImpl defines hook methods for before and
 * after update that subclasses may override. It is not mandatory to
 * override these methods.
 */
public abstract class SaveBeanImpl extends DataBeanImpl implements SaveBean {
	private boolean m_bInitCallFlag = false;
	protected TraceComponent m_TraceComp = Trace.register(this.getClass());

	/**
	 * Override this method to execute custom logic before updating.
	 */
	public void preUpdateHook() {
	}

	/**
	 * Override this method to execute custom logic after updating.
	 */
	public void postUpdateHook() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init (BeanFactory beanFactory) throws CboError {
		super.init (beanFactory);
		m_ClfyForm.disableAuthorization(true);
		
		if (!m_bInitCallFlag) {
		 	m_bInitCallFlag = true;
			init();	
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init() throws CboError {
		if (!m_bInitCallFlag) {
			m_bInitCallFlag = true;
			init(getBeanFactory());
		}
	}

	/**
	 * Runs exec(), inside a locally started transaction when the bean is
	 * enlistable and no global transaction is active; the form context is
	 * released, rolling that transaction back, when exec() fails.
	 */
	public final void execute () {
		boolean bGT = m_ClfyForm.isInGlobalTransaction_();
		boolean bLocalStartedGT = false;
		boolean bOldReleasableCtxVal = false;
		boolean bEnlistable = false;
		bEnlistable = (this instanceof Enlistable) && !(this instanceof NonEnlistable);

		try {
			if (!bGT && bEnlistable) {
				m_ClfyForm.beginTransaction();
				bLocalStartedGT = true;
			}
			bOldReleasableCtxVal = m_ClfyForm.setReleaseNotAllowed_(true, false);
			exec();
			if (bLocalStartedGT) {
				m_ClfyForm.commitTransaction();
			}
		} finally {
			m_ClfyForm.setReleaseNotAllowed_(bOldReleasableCtxVal, false);
			if (bLocalStartedGT && m_ClfyForm.isInGlobalTransaction_())
				m_ClfyForm.release();
		}
	}
}
