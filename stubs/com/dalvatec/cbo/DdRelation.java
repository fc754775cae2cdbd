/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): a relation of the data
 * dictionary. A to-one relation is a column named after it holding the related objid, declared
 * as a foreign key whose constraint name is the name of the inverse (to-many) relation. */
package com.dalvatec.cbo;

public class DdRelation
{
	public static final int OTM = 1;
	public static final int MTO = 2;

	private String m_target;
	private String m_column;
	private boolean m_toOne;

	/** @param column the column holding the objid: on the owning table if toOne, else on the target */
	DdRelation(String target, String column, boolean toOne)
	{
		m_target = target;
		m_column = column;
		m_toOne = toOne;
	}

	public String getInvTableName()
	{
		return m_target;
	}

	public int getRelType()
	{
		return m_toOne ? MTO : OTM;
	}

	boolean isToOne()
	{
		return m_toOne;
	}

	String getColumn()
	{
		return m_column;
	}

	/** SQL condition joining alias 'from' (owning table) to alias 'to' (target). */
	String link(String from, String to)
	{
		return m_toOne ? to + ".OBJID = " + from + "." + Db.q(m_column)
			: to + "." + Db.q(m_column) + " = " + from + ".OBJID";
	}

	public void release()
	{
	}
}
