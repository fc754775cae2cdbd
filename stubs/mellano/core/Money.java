/* Stand-in for the vendor platform's money value (mellano.core.Money): an amount and its currency code. */
package mellano.core;

import java.math.BigDecimal;

public class Money
{
	private BigDecimal m_decValue;
	private String m_currencyCode;

	public BigDecimal getDecValue()
	{
		return m_decValue;
	}

	public void setDecValue(BigDecimal decValue)
	{
		m_decValue = decValue;
	}

	public String getCurrencyCode()
	{
		return m_currencyCode;
	}

	public void setCurrencyCode(String currencyCode)
	{
		m_currencyCode = currencyCode;
	}
}
