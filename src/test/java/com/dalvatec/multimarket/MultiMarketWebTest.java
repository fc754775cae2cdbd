package com.dalvatec.multimarket;

import com.dalvatec.webframework.WebAppServer;

import org.junit.Test;

public class MultiMarketWebTest
{
	@Test
	public void defaultEntityAttributes() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		String row = "<mmFrameworkCdoCol_ type=\"A\"><objectName>%1</objectName><objectType>%2</objectType><objectFieldName>%3</objectFieldName><objectSrc>%4</objectSrc></mmFrameworkCdoCol_>";
		String cdo = "<mmFrameworkControlCdo type=\"A\"><MultiMarketLookupControlName>be</MultiMarketLookupControlName></mmFrameworkControlCdo>"
			+ "<mmFrameworkParentBusinessEntityCdo type=\"A\"><BusinessEntityType>FIN_ACCNT</BusinessEntityType><ParentBusinessEntityType>FIN_ACCNT</ParentBusinessEntityType><ParentBusinessEntityId>FA-1</ParentBusinessEntityId></mmFrameworkParentBusinessEntityCdo>"
			+ "<mmFrameworkCdoCol type=\"B\">"
			+ row.replace("%1", "limitCdo").replace("%2", "cdo").replace("%3", "limit").replace("%4", "Credit Limit")
			+ row.replace("%1", "currencyCol").replace("%2", "cdocol").replace("%3", "").replace("%4", "Billing Currency")
			+ row.replace("%1", "payCol").replace("%2", "cdocol").replace("%3", "").replace("%4", "Payment Method")
			+ "</mmFrameworkCdoCol>";
		String page = c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.multimarket.workerbean.GetDefaultBeAttributesWB", "CDO_XML", cdo, "SplitWorkerBean", "1"});
		System.out.println("STATUS " + c.status() + "\nPAGE>>>" + page + "<<<");
	}
}
