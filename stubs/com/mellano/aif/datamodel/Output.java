/* Stand-in for the AIF (application integration framework) data model: an output parameter of an
   operation, described like an input. */
package com.mellano.aif.datamodel;

public class Output extends Input
{
	public Output(String name, String description, String dataType, boolean required)
	{
		super(name, description, dataType, required);
	}
}
