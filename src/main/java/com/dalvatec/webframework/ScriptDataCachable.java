package com.dalvatec.webframework;

import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

/**
 * ScriptDataCachable extends GoDataCachable to cache XML string and
 * other information of the ScriptGo.
 */
public class ScriptDataCachable extends GoDataCachable
{
	protected TraceComponent m_TraceComp;
	int m_lastmodtime_hashCode=0;/*internally used; performance benefit*/	
	String m_lastModTime=""; 
	String m_scriptName=null;
	String m_status="SUCCESS";
	String m_version=null;
	boolean m_latest=false;
	String m_scriptStatus="";
	
	/**
	 * Constructor for the cached data of the ScriptGo.
	 * 
	 * @param goDataName The name of the ScriptGo which is being cached.		 */
	public ScriptDataCachable(java.lang.String goDataName)
	{
		super(goDataName);
		m_TraceComp = Trace.register(this.getClass());
	}
	
	/**
	 * Sets the timestamp hash code. 
	 * This is an internally used method for performance reasons.
	 * 
	 * @param timehash Timestamp hash.
	 */
	public void setTimeHash(int timehash)
	{
		m_lastmodtime_hashCode=timehash;
		
	}
	
	/**
	 * Gets the timestamp hash. 
	 * This is an internally used method for performance reasons.
	 * 
	 * @return Hash code of when the ScriptGo's metadata was last cached.
	 */
	public int getTimeHash()
	{
		return m_lastmodtime_hashCode;
	}
	
	/**
	 * Sets the time when the ScriptGo's metadata was last cached.
	 * 
	 * @param timestr Timestamp.
	 */
	public void setLastModTime(String timestr)
	{
		m_lastModTime=timestr;
	}
	
	/**
	 * Gets the time when the ScriptGo's metadata was last cached.
	 */
	public String getLastModTime()
	{
		return m_lastModTime;	
	}
	
	/**
	 * Sets the script name of the ScriptGo being cached.
	 * 
	 * @param scrname The name of the script.
	 */
	public void setScriptName(String scrname){
		m_scriptName=scrname;
	}
	
	/**
	 * Gets the name of the ScriptGo being cached.
	 * 
	 * @return The name of the script.
	 */
	public String getScriptName(){
		return m_scriptName;
	}
	
	/**
	 * Sets the status of the ScriptGo that needs to be cached.
	 * 
	 * @param status The script status.
	 */
	public void setStatus(String status){
		m_status=status;
	}
	
	/**
	 * Gets the status of the currently cached ScriptGo.
	 * 
	 * @return The cached script status.
	 */
	public String getStatus(){
		return 	m_status;
	}
	
	/**
	 * Sets the xml string of the ScriptGo.
	 * 
	 * @param xmlstr XML string.
	 */
	public void setXml(String xmlstr){
		setBaseGoXml(xmlstr);
	}
	
	/**
	 * Gets the xml string of the currently cached ScriptGo.
	 * 
	 * @return The xml string of the currently cached ScriptGo.
	 */
	public String getXml(){
		return getBaseGoXml();
	}
	
	/**
	 * Sets whether the currently cached ScriptGo's metadata is the
	 * latest version.
	 * 
	 * @param islatest boolean
	 */
	public void setLatest(boolean islatest){
		m_latest = islatest;
	}
	
	/**
	 * Returns Latest as true if the version of the script being cached is 
	 * the latest version.
	 * 
	 * @return Default latest version value is false.
	 */
	public boolean isLatest(){
		return m_latest;
	}
	
	/**
	 * Sets the version of the script being cached.
	 *  
	 * @param version The script version.
	 */
	public void setVersion(String version){
		m_version = version;
	}
	
	/**
	 * Sets the status of the script being cached.
	 * 
	 * @param str The script status.
	 */
	public void setScriptStatus(String str){
		m_scriptStatus = str;
	}
	
	/**
	 * Gets the status of the script being cached.
	 * 
	 * @return The status of the script.
	 */
	public String getScriptStatus(){
		return m_scriptStatus;
	}
	
	/**
	 * Gets the version of the script being cached.
	 * 
	 * @return The version of the script.
	 */
	public String getVersion(){
		return m_version;
	}	
}
