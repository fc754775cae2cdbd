/* Stand-in for the UIF server: the host's part in running a UIF backend adapter and no more. It loads
   CrmBackendAdapter by class name, initializes it as backend "crm" (the adapter reads its root path from
   the Clarify environment file named by system property clarify.env), logs on sa/sa through the CBO
   stand-in, opens an iAdmin client session with the ticket, runs services (one with an attachment, one
   for csr1 with an access spec), asks for service names, tables, metadata and the licence spec, deploys
   an AIF operation and calls it, prints what each returns and closes. */
package com.mellano.uif.server;

import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;
import com.mellano.aif.consumer.OperationInfo;
import com.mellano.aif.datamodel.Input;
import com.mellano.aif.datamodel.Operation;
import com.mellano.aif.datamodel.Output;
import com.mellano.aif.repository.OperationStore;
import com.mellano.uif.common.datatype.AttachmentVo;
import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.Xdo;

import java.io.ByteArrayInputStream;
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
	private int m_Clients;

	public UifHost() throws Throwable
	{
		m_Adapter = (UifBackendAdapter) Class.forName("com.mellano.crm.uif.CrmBackendAdapter").newInstance();
		m_Adapter.initialize("crm", new HashMap());
		m_Session = logon("sa", "iAdmin");
	}

	/** Logs the user on (the password is the login name) and opens a client session of the application. */
	public UifClientSession logon(String user, String application) throws Throwable
	{
		Application app = new Application();
		app.initialize();
		Session logon = app.createSession();
		logon.login(user, user);
		UifClientSession cs = new UifClientSession("host" + (++m_Clients), logon.getAsmTicket());
		HashMap input = new HashMap();
		input.put("application_name", application);
		input.put("LOCALE", Locale.US);
		m_Adapter.initClientSession(cs, input);
		logon.release();
		return cs;
	}

	/** A service call with the Xdo as its "topXdo" input. */
	public static SvcInputVo input(String type, String name, Xdo top)
	{
		HashMap input = new HashMap();
		input.put("topXdo", top);
		return new SvcInputVo(type, name, input);
	}

	/** Runs the service call in the client session. */
	public SvcResultVo run(UifClientSession cs, SvcInputVo input) throws Throwable
	{
		return m_Adapter.executeOperation(cs, "r" + (++m_Requests), input);
	}

	/** Runs a service with the Xdo as its "topXdo" input and returns the result's output. */
	public Object call(String type, String name, Xdo top) throws Throwable
	{
		return run(m_Session, input(type, name, top)).getOutput();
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
		SvcInputVo upload = input("WorkerBean", "com.dalvatec.webframework.UploadWB", xdo(new Object[0]));
		byte[] text = "Printer jams on page 2".getBytes("UTF-8");
		upload.setAttachment(new AttachmentVo("notes.txt", new ByteArrayInputStream(text), text.length, "file", AttachmentVo.DEF_CHARSET, "text/plain"));
		System.out.println("WorkerBean UploadWB with attachment notes.txt: " + show(host.run(cs, upload).getOutput()));
		UifClientSession csr = host.logon("csr1", "iAdmin");
		SvcInputVo asked = input("XBean", "com.dalvatec.multimarket.service.GetBeParameterTypeXB",
			xdo(new Object[] {"BeId", "FA-1", "ParameterName", "Credit Limit"}));
		AuthSpec spec = new AuthSpec(new String[] {"FUNCTION:DeleteCase"}, "Case");
		asked.setAuthSpec(new AuthSpec[] {spec});
		host.run(csr, asked);
		System.out.println("access spec FUNCTION:DeleteCase for csr1: " + (spec.getPermissions()[0] == AuthSpec.DENY ? "denied" : "granted"));
		ad.closeClientSession(csr);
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
		OperationStore.get().deploy(new Operation("host.Greet", "host", "Greets the user of the session",
			new Input[] {new Input("greeting", "the greeting", "java.lang.String", true)},
			new Output[] {new Output("text", "the greeting to the user's login name", "java.lang.String", true)})
		{
			public Map execute(Session session, Map input, OperationInfo info)
			{
				HashMap out = new HashMap();
				out.put("text", input.get("greeting") + ", " + session.getItem("user.login_name"));
				return out;
			}
		});
		System.out.println("AIF services: " + Arrays.asList(ad.enumerateServiceNames(cs, "AIF", "host.%", false)));
		System.out.println("AIF host.Greet: " + show(host.call("AIF", "host.Greet", xdo(new Object[] {"greeting", "Hello"}))));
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
