/* Stand-in for the vendor's process manager (mellano.bpm.ejb): the data the user gives when finishing the shown step. */
package mellano.bpm.ejb;

import java.util.HashMap;

public class StepInstFinishInput
{
	private HashMap m_inParams;

	public void setInParams(HashMap params)
	{
		m_inParams = params;
	}

	public HashMap getInParams()
	{
		return m_inParams;
	}
}
