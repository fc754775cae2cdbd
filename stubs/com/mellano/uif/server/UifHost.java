/* Stand-in for the UIF server: the host's part in running a UIF backend adapter and no more. It loads
   CrmBackendAdapter by class name, initializes it as backend "crm" (the adapter reads its root path from
   the Clarify environment file named by system property clarify.env), logs on sa/sa through the CBO
   stand-in, opens an iAdmin client session with the ticket, runs services, asks for service names,
   tables, metadata and the licence spec, prints what each returns and closes. */
package com.mellano.uif.server;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.Xdo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import mellano.core.vo.VoFieldDef;
import mellano.core.vo.VoMetaData;

public class UifHost
{
	public UifBackendAdapter m_Adapter;
	public UifClientSession m_Session;
	private int m_Requests;

	public UifHost() throws Throwable
	{
		m_Adapter = (UifBackendAdapter) Class.forName("com.mellano.crm.uif.CrmBackendAdapter").newInstance();
		m_Adapter.initialize("crm", new HashMap());
		Application app = new Application();
		app.initialize();
		Session logon = app.createSession();
		logon.login("sa", "sa");
		m_Session = new UifClientSession("host", logon.getAsmTicket());
		HashMap input = new HashMap();
		input.put("application_name", "iAdmin");
		input.put("LOCALE", Locale.US);
		m_Adapter.initClientSession(m_Session, input);
		logon.release();
	}

	/** Runs a service with the Xdo as its "topXdo" input and returns the result's output. */
	public Object call(String type, String name, Xdo top) throws Throwable
	{
		HashMap input = new HashMap();
		input.put("topXdo", top);
		return m_Adapter.executeOperation(m_Session, "r" + (++m_Requests), new SvcInputVo(type, name, input)).getOutput();
	}

	/** An Xdo of the named values: name, value, name, value, ... */
	public static Xdo xdo(Object[] nameValues)
	{
		Xdo xdo = new Xdo("");
		for (int i = 0; i < nameValues.length; i += 2)
		{
			xdo.setValue((String) nameValues[i], nameValues[i + 1]);
		}
		return xdo;
	}

	public void close()
	{
		m_Adapter.closeClientSession(m_Session);
		m_Adapter.close();
	}

	private static String show(Object val)
	{
		StringBuffer buf = new StringBuffer();
		if (val instanceof Xdo)
		{
			val = ((Xdo) val).valueMap_();
		}
		if (val instanceof Object[])
		{
			Object[] arr = (Object[]) val;
			buf.append('[');
			for (int i = 0; i < arr.length; i++)
			{
				buf.append(i > 0 ? ", " : "").append(show(arr[i]));
			}
			return buf.append(']').toString();
		}
		if (!(val instanceof Map))
		{
			return String.valueOf(val);
		}
		buf.append('{');
		for (Iterator it = ((Map) val).entrySet().iterator(); it.hasNext(); )
		{
			Map.Entry e = (Map.Entry) it.next();
			buf.append(e.getKey()).append('=').append(show(e.getValue())).append(it.hasNext() ? ", " : "");
		}
		return buf.append('}').toString();
	}

	public static void main(String[] args) throws Throwable
	{
		UifHost host = new UifHost();
		UifBackendAdapter ad = host.m_Adapter;
		UifClientSession cs = host.m_Session;
		System.out.println("XBean GetBeGenPolicyXB: " + show(host.call("XBean", "com.dalvatec.multimarket.service.GetBeGenPolicyXB",
			xdo(new Object[] {"BeId", "FA-1", "ParameterName", "Credit Limit"}))));
		Xdo top = xdo(new Object[] {"mmFrameworkControlCdo", xdo(new Object[] {"MultiMarketLookupControlName", "be"}),
			"mmFrameworkParentBusinessEntityCdo", xdo(new Object[] {"BusinessEntityType", "FIN_ACCNT",
				"ParentBusinessEntityType", "FIN_ACCNT", "ParentBusinessEntityId", "FA-1"}),
			"mmFrameworkCdoCol", new Xdo[] {
				xdo(new Object[] {"objectName", "limitCdo", "objectType", "cdo", "objectFieldName", "limit", "objectSrc", "Credit Limit"}),
				xdo(new Object[] {"objectName", "currencyCol", "objectType", "cdocol", "objectFieldName", "", "objectSrc", "Billing Currency"})}});
		System.out.println("WorkerBean GetDefaultBeAttributesWB: "
			+ show(host.call("WorkerBean", "com.dalvatec.multimarket.workerbean.GetDefaultBeAttributesWB", top)));
		System.out.println("service types: " + Arrays.asList(ad.enumerateServiceTypes(cs)));
		System.out.println("XBean services: " + Arrays.asList(ad.enumerateServiceNames(cs, "XBean", "", false)));
		System.out.println("tables like boh: " + Arrays.asList(ad.enumerateTableNames(cs, "boh", false)));
		VoMetaData md = ad.findMetaData(cs, "$table:boh_be", false);
		VoFieldDef[] fields = md.getFieldDefs();
		StringBuffer buf = new StringBuffer(md.getName() + ":");
		for (int i = 0; i < fields.length; i++)
		{
			buf.append(' ').append(fields[i].getName()).append('(').append(fields[i].getTypeName()).append(')');
		}
		System.out.println("metadata " + buf);
		LicenseSpec lic = ad.getLicenseSpec(cs);
		System.out.println("licence spec: disallowed " + Arrays.asList(lic.getDisallowedFunctions()) + ", licensed "
			+ Arrays.asList(lic.getLicensedApps()));
		try
		{
			host.call("XBean", "com.dalvatec.NoSuchXB", xdo(new Object[0]));
		}
		catch (Throwable t)
		{
			System.out.println("unknown service: " + t + "\n  caused by " + t.getCause());
		}
		host.close();
	}
}
