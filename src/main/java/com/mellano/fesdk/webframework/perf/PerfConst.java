package com.mellano.fesdk.webframework.perf;

import java.util.HashMap;
import java.util.Map;

/**
 * Constants of the performance log.
 */
public class PerfConst
{
	/** Entry types of a request: the start and the end of a traced call, an inserted (measured elsewhere) time. */
	public static final int TYPE_START = 0;
	public static final int TYPE_END = 1;
	public static final int TYPE_INSERT = 2;

	/** Names of the entry types by Integer type. */
	public static final Map typeRequestEntry = new HashMap();

	/** HttpSession attribute holding the key of the session's performance log. */
	public static final String ATTR_SESSION_KEY = "PerfSessionKey";

	/** HttpServletRequest attribute holding the RequestData of the request. */
	public static final String ATTR_REQUEST_DATA = "PerfRequestData";

	static
	{
		typeRequestEntry.put(new Integer(TYPE_START), "START");
		typeRequestEntry.put(new Integer(TYPE_END), "END");
		typeRequestEntry.put(new Integer(TYPE_INSERT), "INSERT");
	}
}
