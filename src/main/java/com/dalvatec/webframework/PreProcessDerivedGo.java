package com.dalvatec.webframework;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base of the pre-processing Gos that work on the parsed JSP document kept by
 * the NextPageWBGoFactory (set by the GetDocument step).
 */
public abstract class PreProcessDerivedGo extends PreProcessBaseGo
{
	public PreProcessDerivedGo()
	{
		super();
	}

	/** the parsed JSP document being pre-processed */
	public Document getDocument()
	{
		return m_factory.getDocument();
	}

	/** the CDO specification of the page */
	public Node getCdoSpec()
	{
		return m_factory.getCdoSpec();
	}
}
