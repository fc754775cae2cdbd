/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): an amount (as a plain
 * decimal string) in a currency. */
package com.dalvatec.cbo;

public class Money
{
	private String m_amount;
	private String m_currencyCode;

	public Money(String amount, String currencyCode)
	{
		m_amount = amount;
		m_currencyCode = currencyCode;
	}

	public String getCurrencyCode()
	{
		return m_currencyCode;
	}

	/** The amount. */
	public String toString()
	{
		return m_amount;
	}
}
