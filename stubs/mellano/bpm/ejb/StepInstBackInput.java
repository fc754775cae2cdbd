/* Stand-in for the vendor's process manager (mellano.bpm.ejb): going back from the shown step to the one before. */
package mellano.bpm.ejb;

import java.util.HashMap;

public class StepInstBackInput
{
	private HashMap m_outParams;
	private boolean m_checkIfPossible;

	/** @param checkIfPossible true to fail on the first step, false to show the first step again there */
	public void setCheckIfPossible(boolean checkIfPossible)
	{
		m_checkIfPossible = checkIfPossible;
	}

	public boolean getCheckIfPossible()
	{
		return m_checkIfPossible;
	}

	public void setOutParams(HashMap params)
	{
		m_outParams = params;
	}

	public HashMap getOutParams()
	{
		return m_outParams;
	}
}
