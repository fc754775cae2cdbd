/* Stand-in for the AIF (application integration framework) repository: the operations known, in memory. */
package com.mellano.aif.repository;

import com.mellano.aif.datamodel.Operation;
import com.mellano.uif.common.ServiceNotFoundException;

import java.util.Vector;
import java.util.regex.Pattern;

public class OperationStore
{
	private static OperationStore s_Store = new OperationStore();

	private Vector m_Operations = new Vector();

	public static OperationStore get()
	{
		return s_Store;
	}

	/** Adds or replaces (by id) an operation. */
	public synchronized void add(Operation operation)
	{
		Operation old = find(operation.getId());
		if (old != null)
		{
			m_Operations.remove(old);
		}
		m_Operations.add(operation);
	}

	private synchronized Operation find(String id)
	{
		for (int i = 0; i < m_Operations.size(); i++)
		{
			Operation op = (Operation) m_Operations.get(i);
			if (op.getId().equals(id))
			{
				return op;
			}
		}
		return null;
	}

	/** The operation with this id; ServiceNotFoundException if there is none. */
	public Operation queryOperationById(String id)
	{
		Operation op = find(id);
		if (op == null)
		{
			throw new ServiceNotFoundException("AIF", id);
		}
		return op;
	}

	/** The operations whose id and category match the patterns ('%' or '*' any text, '_' one character). */
	public synchronized Operation[] queryOperationByIdAndCategory(String idPattern, String categoryPattern)
	{
		Pattern id = like(idPattern);
		Pattern category = like(categoryPattern);
		Vector result = new Vector();
		for (int i = 0; i < m_Operations.size(); i++)
		{
			Operation op = (Operation) m_Operations.get(i);
			if (id.matcher(op.getId()).matches() && category.matcher(String.valueOf(op.getCategory())).matches())
			{
				result.add(op);
			}
		}
		return (Operation[]) result.toArray(new Operation[result.size()]);
	}

	private static Pattern like(String pattern)
	{
		StringBuffer re = new StringBuffer();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '%' || c == '*')
			{
				re.append(".*");
			}
			else if (c == '_')
			{
				re.append('.');
			}
			else
			{
				re.append(Character.isLetterOrDigit(c) ? "" : "\\").append(c);
			}
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
	}
}
