/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the context business
 * objects are created in. It owns their transaction: outside one, reads and writes go to the
 * database's shared autocommit connection; beginTransaction opens a connection of its own that
 * commitTransaction commits and release without commit rolls back. A child context that is
 * enlisted shares its parent's transaction. */
package com.dalvatec.cbo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public abstract class FormContext
{
	private Session m_session;
	private FormContext m_parent;
	private Connection m_conn;
	private boolean m_releaseNotAllowed;
	private Vector m_bos = new Vector();

	FormContext(Session session, FormContext parent)
	{
		m_session = session;
		m_parent = parent;
	}

	public Session getSession()
	{
		return m_session;
	}

	/** The connection of the transaction this context is in, null outside one. */
	Connection connection()
	{
		return m_parent != null ? m_parent.connection() : m_conn;
	}

	Vector bos()
	{
		return m_bos;
	}

	void forget(Base bo)
	{
		m_bos.removeElement(bo);
	}

	public Generic createGenericBO(String table)
	{
		Generic bo = new Generic();
		bo.attach(this);
		bo.setDBObjectName(table);
		m_bos.addElement(bo);
		return bo;
	}

	/** A business object by class name, e.g. "com.dalvatec.cbo.Generic" (table set by setDBObjectName). */
	public Object createBO(String className)
	{
		Object o = m_session.createObj(className);
		if (o instanceof Base)
		{
			((Base)o).attach(this);
			m_bos.addElement(o);
		}
		return o;
	}

	public Object createBean(String className)
	{
		return m_session.createObj(className);
	}

	public Object createObj(String className)
	{
		return m_session.createObj(className);
	}

	/** Turns the session's role based authorization checks off (true) or on again. */
	public void disableAuthorization(boolean disable)
	{
		m_session.setItem("Misc.DisableAuthorization", Boolean.valueOf(disable));
	}

	public void beginTransaction()
	{
		if (m_parent != null)
		{
			m_parent.beginTransaction();
			return;
		}
		try
		{
			if (m_conn == null)
			{
				m_conn = Db.connect();
				m_conn.setAutoCommit(false);
			}
		}
		catch (SQLException e)
		{
			throw Db.error("FormContext.beginTransaction", e);
		}
		m_session.m_txCtx = this;
	}

	public void commitTransaction()
	{
		if (m_parent != null)
		{
			m_parent.commitTransaction();
			return;
		}
		end(true);
	}

	private void end(boolean commit)
	{
		if (m_conn == null)
		{
			return;
		}
		try
		{
			if (commit)
			{
				m_conn.commit();
			}
			else
			{
				m_conn.rollback();
			}
			m_conn.close();
		}
		catch (SQLException e)
		{
			throw Db.error("FormContext.endTransaction", e);
		}
		finally
		{
			m_conn = null;
			if (m_session.m_txCtx == this)
			{
				m_session.m_txCtx = null;
			}
		}
	}

	public boolean isInGlobalTransaction_()
	{
		return connection() != null;
	}

	public void setReleaseNotAllowed_(boolean notAllowed)
	{
		m_releaseNotAllowed = notAllowed;
	}

	/** @return the previous setting; the second argument is not used */
	public boolean setReleaseNotAllowed_(boolean notAllowed, boolean unused)
	{
		boolean old = m_releaseNotAllowed;
		m_releaseNotAllowed = notAllowed;
		return old;
	}

	/** Releases the business objects; rolls back a transaction that was not committed. */
	public void release()
	{
		if (m_releaseNotAllowed)
		{
			return;
		}
		m_bos.removeAllElements();
		end(false);
	}
}
