/* Stand-in for the Clarify business-object layer (com.dalvatec.xvobase): a currency amount in a
 * value object. */
package com.dalvatec.xvobase;

import java.math.BigDecimal;

public class ClfyCurrency implements java.io.Serializable
{
	private BigDecimal m_decValue;
	private String m_currencyCode;

	public ClfyCurrency(BigDecimal decValue, String currencyCode)
	{
		m_decValue = decValue;
		m_currencyCode = currencyCode;
	}

	public BigDecimal getDecValue()
	{
		return m_decValue;
	}

	public String getCurrencyCode()
	{
		return m_currencyCode;
	}
}
