/* Stand-in for the vendor's process manager (mellano.bpm.ejb): the data of the shown step when it is shown again. */
package mellano.bpm.ejb;

import java.util.HashMap;

public class StepInstRerunInput
{
	private HashMap m_outParams;

	public void setOutParams(HashMap params)
	{
		m_outParams = params;
	}

	public HashMap getOutParams()
	{
		return m_outParams;
	}
}
