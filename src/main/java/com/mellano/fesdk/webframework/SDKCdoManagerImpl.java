package com.mellano.fesdk.webframework;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * Holds the CDOs and CDO collections of a page by name; the lists come in name order.
 */
public abstract class SDKCdoManagerImpl implements SDKCdoManager
{
	protected Hashtable m_cdos=new Hashtable();
	protected Hashtable m_cols=new Hashtable();
	protected LocaleManagerBase m_localeMgr=null;

	public void setLocaleManager(Object localeMgr)
	{
		m_localeMgr=(LocaleManagerBase)localeMgr;
	}

	/**
	 * Puts a CDO or CDO collection under the name, or merges it into the one of that name.
	 * Other objects are not kept.
	 */
	public void copyFromObj(Object obj,String name)
	{
		if (obj instanceof ISDKCdo)
		{
			ISDKCdo cdo=(ISDKCdo)m_cdos.get(name);
			if (cdo==null) {m_cdos.put(name,obj);}
			else if (cdo!=obj) {cdo.copy((ISDKCdo)obj);}
		}
		else if (obj instanceof ISDKCdoCol)
		{
			ISDKCdoCol col=(ISDKCdoCol)m_cols.get(name);
			if (col==null) {m_cols.put(name,obj);}
			else if (col!=obj) {col.copy((ISDKCdoCol)obj);}
		}
	}

	public Object getSDKCdoByName(String name)
	{
		return m_cdos.get(name);
	}

	public Object getSDKCdoColByName(String name)
	{
		return m_cols.get(name);
	}

	public String[] getSDKCdoNameList()
	{
		return names(m_cdos);
	}

	public String[] getSDKCdoColNameList()
	{
		return names(m_cols);
	}

	public SDKCdoBase[] getSDKCdoList()
	{
		String[] names=getSDKCdoNameList();
		SDKCdoBase[] list=new SDKCdoBase[names.length];
		for (int i=0;i<names.length;i++) {list[i]=(SDKCdoBase)m_cdos.get(names[i]);}
		return list;
	}

	public SDKCdoColBase[] getSDKCdoColList()
	{
		String[] names=getSDKCdoColNameList();
		SDKCdoColBase[] list=new SDKCdoColBase[names.length];
		for (int i=0;i<names.length;i++) {list[i]=(SDKCdoColBase)m_cols.get(names[i]);}
		return list;
	}

	private static String[] names(Hashtable tbl)
	{
		String[] names=(String[])tbl.keySet().toArray(new String[0]);
		Arrays.sort(names);
		return names;
	}
}
