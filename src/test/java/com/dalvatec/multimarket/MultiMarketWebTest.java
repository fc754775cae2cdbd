/*
 * The tests post XML CDOs to /iSupport with GetDefaultBeAttributesWB as the worker bean and
 * SplitWorkerBean set to 1. They then search the XML response for the entity and for the values of
 * each requested attribute, or for the error shown when the parent entity is unknown.
 */
package com.dalvatec.multimarket;

import static com.dalvatec.webframework.WebAppServer.assertHas;

import com.dalvatec.webframework.WebAppServer;

import org.junit.Test;

/** GetDefaultBeAttributesWB as a data request of the web start, over the mmFramework CDOs. */
public class MultiMarketWebTest
{
	private static String item(String name, String type, String field, String src)
	{
		// One collection item names the result object, its kind (cdo or cdocol), the field it
		// fills and the source parameter it is read from.
		return "<mmFrameworkCdoCol_ type=\"A\"><objectName>" + name + "</objectName><objectType>" + type + "</objectType><objectFieldName>"
			+ field + "</objectFieldName><objectSrc>" + src + "</objectSrc></mmFrameworkCdoCol_>";
	}

	/** Posts the mmFramework CDOs asking for the attributes of the default entity under parent FIN_ACCNT parentId. */
	private static String defaultAttributes(String parentId) throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// A control CDO, a FIN_ACCNT parent entity identified by parentId, and a type-B collection
		// of three items: one cdo filling limit and two cdocol items with empty field names.
		String cdos = "<mmFrameworkControlCdo type=\"A\"><MultiMarketLookupControlName>be</MultiMarketLookupControlName>"
			+ "</mmFrameworkControlCdo><mmFrameworkParentBusinessEntityCdo type=\"A\"><BusinessEntityType>FIN_ACCNT</BusinessEntityType>"
			+ "<ParentBusinessEntityType>FIN_ACCNT</ParentBusinessEntityType><ParentBusinessEntityId>" + parentId
			+ "</ParentBusinessEntityId></mmFrameworkParentBusinessEntityCdo><mmFrameworkCdoCol type=\"B\">"
			+ item("limitCdo", "cdo", "limit", "Credit Limit") + item("currencyCol", "cdocol", "", "Billing Currency")
			+ item("payCol", "cdocol", "", "Payment Method") + "</mmFrameworkCdoCol>";
		return c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.multimarket.workerbean.GetDefaultBeAttributesWB",
			"SplitWorkerBean", "1", "CDO_XML", cdos});
	}

	@Test
	public void defaultEntityAttributesReturnAsCdos() throws Exception
	{
		// FA-1 must resolve to its name, a limit of 5000, both currencies and both payment titles.
		String data = defaultAttributes("FA-1");
		assertHas(data, ">FA-1</BusinessEntityId>");
		assertHas(data, ">Financial Account 1</BusinessEntityName>");
		assertHas(data, ">5000</limit>");
		assertHas(data, "M=\"3\" T=\"String\">USD</iso_code>");
		assertHas(data, ">EUR</iso_code>");
		assertHas(data, ">Invoice</title>");
		assertHas(data, ">Direct Debit</title>");
	}

	@Test
	public void unknownParentEntityGivesErrorMessage() throws Exception
	{
		String data = defaultAttributes("X-9");
		// The error comes back as a KEY/VALUE pair whose key is BODY.
		assertHas(data, "<KEY D=\"false\">BODY</KEY><VALUE D=\"false\">The Financial Account is not associated with you. Select another Financial Account.</VALUE>");
	}
}
