package com.dalvatec.multimarket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvatec.cbo.BoContext;
import com.dalvatec.multimarket.loadbean.GetBeAttributesLoadXB;
import com.dalvatec.webframework.AbortException;
import com.dalvatec.xvo.CurrencyVo;
import com.dalvatec.xvo.HgbstElmVo;
import com.mellano.crm.uif.CrmBackendAdapterTest;
import com.mellano.crm.uif.HttpSessionImpl;
import com.mellano.uif.common.UifDisplayableException;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.server.UifHost;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The business-entity XBeans run as XBean services by the stand-in UIF host on the seeded hierarchy. */
public class MultiMarketXBeanTest
{
	private static Xdo call(String xbean, Object[] input) throws Throwable
	{
		return (Xdo) CrmBackendAdapterTest.host().call("XBean", "com.dalvatec.multimarket.service." + xbean, UifHost.xdo(input));
	}

	private static String field(Object xdos, String name)
	{
		Xdo[] arr = (Xdo[]) xdos;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < arr.length; i++)
		{
			buf.append(i > 0 ? "," : "").append(arr[i].getValue(name));
		}
		return buf.toString();
	}

	@Test
	public void parameterTypeAndValue() throws Throwable
	{
		Object[] in = {"BeId", "FA-1", "ParameterName", "Credit Limit"};
		assertEquals("other", call("GetBeParameterTypeXB", in).getValue("ParameterType"));
		assertEquals("5000", call("GetBeGenPolicyXB", in).getValue("BePolicy:value"));
	}

	@Test
	public void currencyAndChoiceListPolicies() throws Throwable
	{
		assertEquals("USD,EUR", field(call("GetBeCurrencyPolicyXB", new Object[] {"BeId", "FA-1", "ParameterName", "Billing Currency"})
			.getValue("BePolicy"), "iso_code"));
		assertEquals("Invoice,Direct Debit", field(call("GetBeChoiceListPolicyXB", new Object[] {"BeId", "FA-1", "ParameterName",
			"Payment Method"}).getValue("BePolicy"), "title"));
	}

	@Test
	public void entitiesOfTypeUnderParentAndByPrefix() throws Throwable
	{
		assertEquals("BC-1,BC-2", field(call("GetBeTypeListXB", new Object[] {"EntityType", "BILL_CUST"}).getValue("BohBeVoArray"), "id"));
		assertEquals("FA-1", field(call("GetBeTypeListXB", new Object[] {"EntityType", "FIN_ACCNT", "ParentBeId", "FA-1"})
			.getValue("BohBeVoArray"), "id"));
		assertEquals("[102]", Arrays.asList((Object[]) call("GetBeTypeObjidListXB", new Object[] {"EntityType", "BILL_CUST", "BeName",
			"Billing Customer 2"}).getValue("BohBeObjidArray")).toString());
	}

	@Test
	public void attributesOfManyObjectsAndOfDefaultEntity() throws Throwable
	{
		UifHost h = CrmBackendAdapterTest.host();
		Object[] objs = {"limitCdo", "cdo", "limit", "Credit Limit", "currencyCol", "cdocol", "", "Billing Currency",
			"payCol", "cdocol", "", "Payment Method"};
		// GetBeAttributesLoadXB takes its objects through setObjectCol, which no UIF input reaches: run in the host's session
		BoContext ctx = ((HttpSessionImpl) h.m_Session.getAttribute("CrmUifHttpSession")).getCrmSession().createBoContext();
		GetBeAttributesLoadXB xb = new GetBeAttributesLoadXB();
		xb.setBusinessEntityId("FA-1");
		Xdo[] col = new Xdo[3];
		for (int i = 0; i < 3; i++)
		{
			xb.setObjectCol((String) objs[4 * i], (String) objs[4 * i + 1], (String) objs[4 * i + 2], (String) objs[4 * i + 3]);
			col[i] = UifHost.xdo(new Object[] {"objectName", objs[4 * i], "objectType", objs[4 * i + 1], "objectFieldName",
				objs[4 * i + 2], "objectSrc", objs[4 * i + 3]});
		}
		xb.execute(ctx);
		ctx.release();
		Vector res = xb.getResults();
		assertEquals("5000", ((Hashtable) res.get(0)).get("objectResult"));
		assertEquals("EUR", ((CurrencyVo[]) ((Hashtable) res.get(1)).get("objectResult"))[1].getIsoCode());
		assertEquals("Direct Debit", ((HgbstElmVo[]) ((Hashtable) res.get(2)).get("objectResult"))[1].getTitle());
		Xdo out = (Xdo) h.call("WorkerBean", "com.dalvatec.multimarket.workerbean.GetDefaultBeAttributesWB", UifHost.xdo(new Object[] {
			"mmFrameworkControlCdo", UifHost.xdo(new Object[] {"MultiMarketLookupControlName", "be"}),
			"mmFrameworkParentBusinessEntityCdo", UifHost.xdo(new Object[] {"BusinessEntityType", "FIN_ACCNT",
				"ParentBusinessEntityType", "FIN_ACCNT", "ParentBusinessEntityId", "FA-1"}),
			"mmFrameworkCdoCol", col}));
		assertEquals("Financial Account 1", out.getValue("mmFrameworkParentBusinessEntityCdo:BusinessEntityName"));
		assertEquals("5000", out.getValue("limitCdo:limit"));
		assertEquals("USD,EUR", field(out.getValue("currencyCol"), "iso_code"));
		assertEquals("Invoice,Direct Debit", field(out.getValue("payCol"), "title"));
	}

	@Test
	public void unknownBeIdAborts() throws Throwable
	{
		try
		{
			call("GetBeGenPolicyXB", new Object[] {"BeId", "X-9", "ParameterName", "Credit Limit"});
			fail();
		}
		catch (UifDisplayableException e)
		{
			assertTrue(e.getCause() instanceof AbortException);
			assertEquals("There is no business entity X-9.", e.getCause().getMessage());
		}
	}
}
