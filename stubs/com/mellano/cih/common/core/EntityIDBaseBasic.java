/* Stand-in for the CIH (customer information hub) core API: the id of an entity in its master
   subsystem, up to three key/value pairs. */
package com.mellano.cih.common.core;

public class EntityIDBaseBasic
{
	private MasterId m_MasterId = new MasterId();

	public MasterId getMasterId()
	{
		return m_MasterId;
	}

	public static class MasterId
	{
		private String m_MasterSubsystem;
		private int m_Size;
		private String m_Key1;
		private String m_Key2;
		private String m_Key3;
		private String m_Value1;
		private String m_Value2;
		private String m_Value3;

		public void setMasterSubsystem(String masterSubsystem)
		{
			m_MasterSubsystem = masterSubsystem;
		}

		/** The number of key/value pairs used. */
		public void setSize(int size)
		{
			m_Size = size;
		}

		public void setKey1(String key)
		{
			m_Key1 = key;
		}

		public void setKey2(String key)
		{
			m_Key2 = key;
		}

		public void setKey3(String key)
		{
			m_Key3 = key;
		}

		public void setValue1(String value)
		{
			m_Value1 = value;
		}

		public void setValue2(String value)
		{
			m_Value2 = value;
		}

		public void setValue3(String value)
		{
			m_Value3 = value;
		}
	}
}
