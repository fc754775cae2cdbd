/* Stand-in for the vendor's process manager (mellano.bpm.ejb): why an execution failed. */
package mellano.bpm.ejb;

public class FailureSummary
{
	private final String m_description;

	public FailureSummary(String description)
	{
		m_description = description;
	}

	public String getDescription()
	{
		return m_description;
	}
}
