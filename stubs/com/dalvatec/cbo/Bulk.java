/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the business objects of a
 * form context taken together, queried and written as one. */
package com.dalvatec.cbo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

public class Bulk
{
	private FormContext m_ctx;

	Bulk(FormContext ctx)
	{
		m_ctx = ctx;
	}

	public void query()
	{
		Vector bos = m_ctx.bos();
		for (int i = 0; i < bos.size(); i++)
		{
			Base bo = (Base)bos.elementAt(i);
			if (bo.isRoot())
			{
				bo.query();
			}
		}
	}

	/** Writes all new and changed records; outside a transaction as one transaction of its own. */
	public void update()
	{
		Connection c = m_ctx.connection();
		boolean own = c == null;
		try
		{
			if (own)
			{
				c = Db.connect();
				c.setAutoCommit(false);
			}
			Vector bos = m_ctx.bos();
			for (int i = 0; i < bos.size(); i++)
			{
				((Base)bos.elementAt(i)).update(c);
			}
			if (own)
			{
				c.commit();
			}
		}
		catch (SQLException e)
		{
			throw Db.error("Bulk.update", e);
		}
		finally
		{
			if (own)
			{
				try
				{
					c.rollback();
					c.close();
				}
				catch (SQLException e)
				{
				}
			}
		}
	}
}
