/* Stand-in for the AIF (application integration framework) data model: an operation of the repository,
   its parameters and its implementation (execute). */
package com.mellano.aif.datamodel;

import com.dalvatec.cbo.Session;
import com.mellano.aif.consumer.OperationInfo;

import java.util.Map;

public abstract class Operation
{
	private String m_Id;
	private String m_Category;
	private String m_Description;
	private Input[] m_Inputs;
	private Output[] m_Outputs;

	protected Operation(String id, String category, String description, Input[] inputs, Output[] outputs)
	{
		m_Id = id;
		m_Category = category;
		m_Description = description;
		m_Inputs = inputs;
		m_Outputs = outputs;
	}

	public String getId()
	{
		return m_Id;
	}

	public String getCategory()
	{
		return m_Category;
	}

	public String getDescription()
	{
		return m_Description;
	}

	public Input[] getInputParameters()
	{
		return m_Inputs;
	}

	public Output[] getOutputParameters()
	{
		return m_Outputs;
	}

	/** Runs the operation in the session on the named inputs; returns the named outputs. */
	public abstract Map execute(Session session, Map input, OperationInfo info);
}
