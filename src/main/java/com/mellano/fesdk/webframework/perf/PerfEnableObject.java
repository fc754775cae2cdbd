package com.mellano.fesdk.webframework.perf;

/**
 * The settings of the performance log, one instance for the application.
 */
public class PerfEnableObject
{
	private static PerfEnableObject s_instance;

	private boolean m_enableAll;
	private int m_bucketSize;
	private int m_reqBucketSize;
	private String m_operations;
	private String m_users;
	private boolean m_dump;
	private int m_reqCount;
	private boolean m_threadContext;

	private PerfEnableObject()
	{
	}

	/**
	 * Creates the single instance or sets the values of the existing one.
	 *
	 * @param enableAll whether anything is logged at all
	 * @param bucketSize how many user sessions are kept
	 * @param reqBucketSize how many requests are kept per session
	 * @param operations comma separated operations to log, null for all
	 * @param users comma separated user ids to log, null for all
	 * @param dump whether finished requests are written to the log file
	 * @param reqCount how many finished requests a session gathers before they are written (up to 1: each one)
	 * @param threadContext whether calls without the request find its log by their thread instead of their session
	 */
	public static synchronized PerfEnableObject createSingleInstance(boolean enableAll, int bucketSize,
			int reqBucketSize, String operations, String users, boolean dump, int reqCount, boolean threadContext)
	{
		if (s_instance == null)
		{
			s_instance = new PerfEnableObject();
		}
		s_instance.m_enableAll = enableAll;
		s_instance.m_bucketSize = bucketSize;
		s_instance.m_reqBucketSize = reqBucketSize;
		s_instance.m_operations = operations;
		s_instance.m_users = users;
		s_instance.m_dump = dump;
		s_instance.m_reqCount = reqCount;
		s_instance.m_threadContext = threadContext;
		return s_instance;
	}

	public boolean isEnableAll()
	{
		return m_enableAll;
	}

	public int getBucketSize()
	{
		return m_bucketSize;
	}

	public int getReqBucketSize()
	{
		return m_reqBucketSize;
	}

	public boolean isDump()
	{
		return m_dump;
	}

	public int getReqCount()
	{
		return m_reqCount;
	}

	public boolean isThreadContext()
	{
		return m_threadContext;
	}

	/** @return whether the user and the operation (either may be null: not checked) are to be logged */
	public boolean isTraced(String user, String operation)
	{
		return listed(m_users, user) && listed(m_operations, operation);
	}

	private static boolean listed(String list, String value)
	{
		return list == null || value == null || ("," + list.replaceAll(" ", "") + ",").indexOf("," + value + ",") >= 0;
	}
}
