/* Stand-in for the CIH (customer information hub) core API: an entity id as passed between subsystems. */
package com.mellano.cih.common.core;

public class EntityIDBase
{
	private EntityIDBaseBasic m_Basic;

	public EntityIDBase(EntityIDBaseBasic basic)
	{
		m_Basic = basic;
	}
}
