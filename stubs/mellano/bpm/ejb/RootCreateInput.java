/* Stand-in for the vendor's process manager (mellano.bpm.ejb): the data a new root process instance starts with. */
package mellano.bpm.ejb;

import java.util.HashMap;

public class RootCreateInput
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
