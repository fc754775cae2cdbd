/* Stand-in for the Clarify business-object layer (com.dalvatec.xvo): value object of table boh_be. */
package com.dalvatec.xvo;

public class BohBeVo extends com.dalvatec.xvobase.Xvo
{
	private String m_objid;
	private String m_id;
	private String m_name;
	private int m_isActive;
	private int m_finAccntBe;
	private int m_billCustBe;
	private int m_blgArgmntBe;
	private int m_orgUnitBe;
	private int m_ppBucketBe;
	private int m_subscriptionBe;

	public String getObjid()
	{
		return m_objid;
	}

	public void setObjid(String objid)
	{
		m_objid = objid;
	}

	public String getId()
	{
		return m_id;
	}

	public void setId(String id)
	{
		m_id = id;
	}

	public String getName()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public int getIsActive()
	{
		return m_isActive;
	}

	public void setIsActive(int isActive)
	{
		m_isActive = isActive;
	}

	public int getFinAccntBe()
	{
		return m_finAccntBe;
	}

	public void setFinAccntBe(int finAccntBe)
	{
		m_finAccntBe = finAccntBe;
	}

	public int getBillCustBe()
	{
		return m_billCustBe;
	}

	public void setBillCustBe(int billCustBe)
	{
		m_billCustBe = billCustBe;
	}

	public int getBlgArgmntBe()
	{
		return m_blgArgmntBe;
	}

	public void setBlgArgmntBe(int blgArgmntBe)
	{
		m_blgArgmntBe = blgArgmntBe;
	}

	public int getOrgUnitBe()
	{
		return m_orgUnitBe;
	}

	public void setOrgUnitBe(int orgUnitBe)
	{
		m_orgUnitBe = orgUnitBe;
	}

	public int getPpBucketBe()
	{
		return m_ppBucketBe;
	}

	public void setPpBucketBe(int ppBucketBe)
	{
		m_ppBucketBe = ppBucketBe;
	}

	public int getSubscriptionBe()
	{
		return m_subscriptionBe;
	}

	public void setSubscriptionBe(int subscriptionBe)
	{
		m_subscriptionBe = subscriptionBe;
	}
}
