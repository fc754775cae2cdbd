/* Stand-in for the AIF (application integration framework) repository: the operations deployed; nothing in
   this tree deploys (adds) one, so it holds none. */
package com.mellano.aif.repository;

import com.mellano.aif.datamodel.Operation;
import com.mellano.uif.common.ServiceNotFoundException;

public class OperationStore
{
	private static OperationStore s_Store = new OperationStore();

	public static OperationStore get()
	{
		return s_Store;
	}

	/** The operation with this id: ServiceNotFoundException, for no operation is deployed here. */
	public Operation queryOperationById(String id)
	{
		throw new ServiceNotFoundException("AIF", id);
	}

	/** The operations whose id and category match the patterns: none is deployed here. */
	public Operation[] queryOperationByIdAndCategory(String idPattern, String categoryPattern)
	{
		return new Operation[0];
	}
}
