/* Stand-in for the Clarify business-object layer (com.dalvatec.cbo): the definition of a
 * flexible attribute. The schema defines none (DdTable.findFlexDefinition finds nothing), so
 * this is only the shape its callers read. */
package com.dalvatec.cbo;

public interface DdFlexDefinition
{
	String getDefaultValues();

	String getDescription();

	int getFlags();

	String getLabel(java.util.Locale locale);

	boolean isRequired();
}
