package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.CacheObject;
import com.dalvatec.cbo.Session;

import java.util.GregorianCalendar;

// holds the application and user choice list caches, rebuilt when the session time stamps change
public class ChoiceListCache extends CacheObject
{
	protected	boolean				m_bCacheCreated 		= false;
	protected boolean				m_bClearAppCache		= false;
	protected boolean				m_bClearUserCache		= false;
	protected Cache					m_appChoiceCacheTree	= null;
	protected Cache					m_userChoiceCacheTree	= null;
	protected GregorianCalendar		m_timeStampUserList		= new GregorianCalendar(1900, 0, 1);
	protected GregorianCalendar		m_timeStampAppList		= new GregorianCalendar(1900, 0, 1);
	private final String			USERLISTS 				= "user lists";
	private final String			APPLISTS				= "application lists";

	public ChoiceListCache()
	{
   	}
	
	public Cache getAppChoiceListTree(Session clfySession)
	{
		GregorianCalendar calSessionTimeStamp = clfySession.getTimeStamp(APPLISTS);	// get time stamp from session framework
		
		String strCacheAppListTimeStamp = m_timeStampAppList.getTime().toString();
		String strSessionTimeStamp =  calSessionTimeStamp.getTime().toString();
		if (!strSessionTimeStamp.equals(strCacheAppListTimeStamp)) // cache not correct anymore
			return null;
		
		return m_appChoiceCacheTree;
	}
	
	public Cache getUserChoiceListTree(Session clfySession)
	{
		GregorianCalendar calSessionTimeStamp = clfySession.getTimeStamp(USERLISTS);	// get time stamp from session framework
		
		String strCacheUserListTimeStamp = m_timeStampUserList.getTime().toString();
		String strSessionTimeStamp = calSessionTimeStamp.getTime().toString();
		if (!strSessionTimeStamp.equals(strCacheUserListTimeStamp)) // cache not correct anymore
			return null;
		
		return m_userChoiceCacheTree;
	}
	
	public synchronized void reSync(int eReason)
	{
		m_bCacheOutOfSync = true;
	}
	
	public synchronized boolean sync_Data(Session clfySession)
	{
	
		if(doUpdateCache(clfySession) == false)
			return true;
		
		m_bCacheCreated = true;
		if (m_bClearAppCache) // clear app specific cache
		{
			Cache tmp = new Cache(25);
			m_appChoiceCacheTree = tmp;
		}
		if (m_bClearUserCache)
		{
			Cache tmp = new Cache(120);
			m_userChoiceCacheTree = tmp;
		}

		return true;
	}
	protected boolean  doUpdateCache(Session clfySession)
	{
		m_bClearAppCache = false;
		m_bClearUserCache =  false;
		
		// get current session time Stamps
		GregorianCalendar dateConfigItmUserList = clfySession.getTimeStamp(USERLISTS);
		GregorianCalendar dateConfigItmAppList = clfySession.getTimeStamp(APPLISTS); 
			
		// update app lists
		String strCacheAppListTimeStamp = m_timeStampAppList.getTime().toString();
		String strConfigItemAppListTimeStamp = dateConfigItmAppList.getTime().toString();
		
		if ((m_bCacheCreated == false)||
				!strConfigItemAppListTimeStamp.equals(strCacheAppListTimeStamp))
		{
			m_timeStampAppList = (GregorianCalendar)dateConfigItmAppList.clone(); 	// get app cache time stamp
			m_bClearAppCache = true;
		}

   		// User info list test
		String strCacheUserListTimeStamp = m_timeStampUserList.getTime().toString();
		String strConfigItemUserListTimeStamp = dateConfigItmUserList.getTime().toString();

		// see if no sync needed, time stamps are same
		if ((m_bCacheCreated == false)||
				!strConfigItemUserListTimeStamp.equals(strCacheUserListTimeStamp)) // otherwise recache user lists
		{
			m_timeStampUserList =  (GregorianCalendar) dateConfigItmUserList.clone(); 

			m_bClearUserCache = true;
		}
		
		if(m_bClearUserCache == false && m_bClearAppCache == false)
			return false;
		
		return true;
	}

}
