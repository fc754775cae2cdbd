/* Stand-in for the vendor's process manager (mellano.bpm.ejb): the result of starting or moving a process
 * instance: the page a step shows, the out data of a completed process, or why the call failed. */
package mellano.bpm.ejb;

import java.util.HashMap;
import java.util.Map;

public class ExecOutput
{
	/** The out params entry holding the fill context (a HashMap) of a shown page. */
	public static final String SHOWPAGE_FILL = "<%SHOWPAGE_FILL%>";
	/** The out params entry holding the show-page attributes (a Map) of a shown page. */
	public static final String SHOWPAGE_ATTRIBUTES = "<%SHOWPAGE_ATTRIBUTES%>";

	private final String m_rootProcInstId;
	private final String m_stepInstId;
	private final HashMap m_outParams;
	private final FailureSummary m_failureSummary;

	public ExecOutput(String rootProcInstId, String stepInstId, HashMap outParams, FailureSummary failureSummary)
	{
		m_rootProcInstId = rootProcInstId;
		m_stepInstId = stepInstId;
		m_outParams = outParams;
		m_failureSummary = failureSummary;
	}

	public String getRootProcInstId()
	{
		return m_rootProcInstId;
	}

	/** The step instance that shows a page, null when no page is shown. */
	public String getStepInstId()
	{
		return m_stepInstId;
	}

	public Map getOutParams()
	{
		return m_outParams;
	}

	/** The attributes of the page to show, null when no page is shown. */
	public Map getShowPageAttributes()
	{
		return m_outParams == null ? null : (Map) m_outParams.get(SHOWPAGE_ATTRIBUTES);
	}

	/** Why the call failed, null when it did not. */
	public FailureSummary getFailureSummary()
	{
		return m_failureSummary;
	}
}
