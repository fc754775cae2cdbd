/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the form context the
 * session hands out; it also queries its business objects together. */
package com.dalvatec.cbo;

public class BoContext extends FormContext
{
	BoContext(Session session, FormContext parent)
	{
		super(session, parent);
	}

	/** A context in this one's transaction if enlisted, else an independent one. */
	public FormContext getChildBoContext_(boolean enlist)
	{
		return new BoContext(getSession(), enlist ? this : null);
	}

	/** Queries all business objects created in this context (children through their parents). */
	public void query()
	{
		query((Base[])bos().toArray(new Base[0]));
	}

	/** Queries the objects given that have no parent; their children follow them. */
	public void query(Base[] bos)
	{
		for (int i = 0; i < bos.length; i++)
		{
			if (bos[i].isRoot())
			{
				bos[i].query();
			}
		}
	}
}
