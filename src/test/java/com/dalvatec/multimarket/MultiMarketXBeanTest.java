/*
 * XBean services are run through CrmBackendAdapterTest.host(): each takes its input as a flat
 * name, value array turned into an Xdo, and each answer Xdo is read by value name. Array-valued
 * results are flattened to comma-joined strings for comparison. The load bean, whose object list
 * no UIF input can set, is run directly with a BoContext from the host's CRM session.
 */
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
		// The short XBean name is prefixed with com.dalvatec.multimarket.service to give the class
		// the host runs.
		return (Xdo) CrmBackendAdapterTest.host().call("XBean", "com.dalvatec.multimarket.service." + xbean, UifHost.xdo(input));
	}

	private static String field(Object xdos, String name)
	{
		// Joins each Xdo's value of name with commas: two currency Xdos give "USD,EUR". An empty
		// array gives "".
		Xdo[] arr = (Xdo[]) xdos;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < arr.length; i++)
		{
			buf.append(i > 0 ? "," : "").append(arr[i].getValue(name));
		}
		return buf.toString();
	}

	/**
	 * Credit Limit of FA-1 has type other; the currency and choice-list policies return their
	 * elements in order.
	 */
	@Test
	public void parameterTypeAndCurrencyAndChoiceListPolicies() throws Throwable
	{
		assertEquals("other", call("GetBeParameterTypeXB", new Object[] {"BeId", "FA-1", "ParameterName", "Credit Limit"})
			.getValue("ParameterType"));
		assertEquals("USD,EUR", field(call("GetBeCurrencyPolicyXB", new Object[] {"BeId", "FA-1", "ParameterName", "Billing Currency"})
			.getValue("BePolicy"), "iso_code"));
		assertEquals("Invoice,Direct Debit", field(call("GetBeChoiceListPolicyXB", new Object[] {"BeId", "FA-1", "ParameterName",
			"Payment Method"}).getValue("BePolicy"), "title"));
	}

	@Test
	public void parameterOfAnotherTypeFailsTypeCheck() throws Throwable
	{
		// The general policy bean checks the parameter type: Billing Currency is not of type
		// other, so it aborts.
		assertEquals("Parameter Billing Currency of business entity FA-1 is not of type other.",
			abortMessage(new Object[] {"BeId", "FA-1", "ParameterName", "Billing Currency"}));
	}

	@Test
	public void entitiesOfTypeUnderParentAndByPrefix() throws Throwable
	{
		// Without a parent every BILL_CUST entity is listed; with FA-1 as parent only FA-1 itself
		// is returned for FIN_ACCNT.
		assertEquals("BC-1,BC-2", field(call("GetBeTypeListXB", new Object[] {"EntityType", "BILL_CUST"}).getValue("BohBeVoArray"), "id"));
		assertEquals("FA-1", field(call("GetBeTypeListXB", new Object[] {"EntityType", "FIN_ACCNT", "ParentBeId", "FA-1"})
			.getValue("BohBeVoArray"), "id"));
		assertEquals("[102]", Arrays.asList((Object[]) call("GetBeTypeObjidListXB", new Object[] {"EntityType", "BILL_CUST", "BeName",
			"Billing Customer 2"}).getValue("BohBeObjidArray")).toString());
	}

	@Test
	public void attributesOfManyObjects() throws Throwable
	{
		// GetBeAttributesLoadXB takes its objects through setObjectCol, which no UIF input reaches: run in the host's session
		HttpSessionImpl hs = (HttpSessionImpl) CrmBackendAdapterTest.host().m_Session.getAttribute("CrmUifHttpSession");
		// The context is released only after execute has run; the results are read from the bean
		// afterwards.
		BoContext ctx = hs.getCrmSession().createBoContext();
		GetBeAttributesLoadXB xb = new GetBeAttributesLoadXB();
		xb.setBusinessEntityId("FA-1");
		xb.setObjectCol("limitCdo", "cdo", "limit", "Credit Limit");
		xb.setObjectCol("currencyCol", "cdocol", "", "Billing Currency");
		xb.setObjectCol("payCol", "cdocol", "", "Payment Method");
		xb.execute(ctx);
		ctx.release();
		// Results come one Hashtable per setObjectCol call, in call order. The cdo item yields a
		// String, and each cdocol item yields an array whose second element, index 1, is checked.
		Vector res = xb.getResults();
		assertEquals("5000", ((Hashtable) res.get(0)).get("objectResult"));
		assertEquals("EUR", ((CurrencyVo[]) ((Hashtable) res.get(1)).get("objectResult"))[1].getIsoCode());
		assertEquals("Direct Debit", ((HgbstElmVo[]) ((Hashtable) res.get(2)).get("objectResult"))[1].getTitle());
	}

	/** The message of the AbortException GetBeGenPolicyXB stops with on the input. */
	private static String abortMessage(Object[] input) throws Throwable
	{
		// The XBean must fail with a UifDisplayableException whose cause is the AbortException;
		// its message is returned.
		try
		{
			call("GetBeGenPolicyXB", input);
		}
		catch (UifDisplayableException e)
		{
			assertTrue(e.getCause() instanceof AbortException);
			return e.getCause().getMessage();
		}
		// fail() throws, so the null return only satisfies the compiler.
		fail();
		return null;
	}

	@Test
	public void unknownBeIdAborts() throws Throwable
	{
		// An unknown BeId aborts before the parameter is looked at.
		assertEquals("There is no business entity X-9.", abortMessage(new Object[] {"BeId", "X-9", "ParameterName", "Credit Limit"}));
	}
}
