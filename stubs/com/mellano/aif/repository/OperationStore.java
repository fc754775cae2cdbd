/* Stand-in for the AIF (application integration framework) repository: the operations deployed (added
   with deploy), found by id or by SQL LIKE patterns ('%' any run of characters, '_' one) on id and category. */
package com.mellano.aif.repository;

import com.mellano.aif.datamodel.Operation;
import com.mellano.uif.common.ServiceNotFoundException;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class OperationStore
{
	private static OperationStore s_Store = new OperationStore();

	private TreeMap m_Operations = new TreeMap(); // id -> Operation

	public static OperationStore get()
	{
		return s_Store;
	}

	/** Adds the operation, in place of one deployed with its id. */
	public synchronized void deploy(Operation operation)
	{
		m_Operations.put(operation.getId(), operation);
	}

	/** The operation with this id: ServiceNotFoundException if none is deployed. */
	public synchronized Operation queryOperationById(String id)
	{
		Operation operation = (Operation) m_Operations.get(id);
		if (operation == null)
		{
			throw new ServiceNotFoundException("AIF", id);
		}
		return operation;
	}

	/** The operations whose id and category match the patterns, by id. */
	public synchronized Operation[] queryOperationByIdAndCategory(String idPattern, String categoryPattern)
	{
		Vector found = new Vector();
		for (Iterator it = m_Operations.values().iterator(); it.hasNext(); )
		{
			Operation operation = (Operation) it.next();
			if (like(operation.getId(), idPattern) && like(operation.getCategory(), categoryPattern))
			{
				found.addElement(operation);
			}
		}
		return (Operation[]) found.toArray(new Operation[found.size()]);
	}

	private static boolean like(String value, String pattern)
	{
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return value.matches(regex.toString());
	}
}
