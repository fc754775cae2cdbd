/*
 * Turns a serializable object into XML-like markup for the client. A Cdo renders itself through
 * toStringBuffer, restricted to the paths returned by initFieldDesc. Any other object is written
 * as one element per name from getFieldNameList, carrying its data type and maximum length, with
 * the value text escaped.
 */
package com.dalvatec.webframework;

import java.util.Vector;

/**
 * Class to serialize a cdo
 */
public class CdoCdoSerializer extends CdoSerializerBaseImpl {

	public CdoCdoSerializer(CdoSerializable o) {
		super();
		this.m_obj = o;
	}

	public CdoCdoSerializer() {
	}

	/** internal method */
	private String[] getSelectedNameList() {
		Object[] os = this.initFieldDesc();

		// A null descriptor array gives a null name list, which serialize2Client passes on to
		// toStringBuffer unchanged.
		if (os == null)
			return null;

		String names[] = new String[os.length];

		for (int i = 0; i < os.length; i++) {
			FieldDesc f = (FieldDesc) os[i];
			names[i] = f.getPath();
		}

		return names;
	}

	
	/** internal method: escapes markup characters in element text */
	private static String escapeText(String s) {
		if (s == null)
			return null;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Only &, < and > are replaced and quotes are left as is, so the result belongs in
			// element text only.
			if (c == '&')
				out.append("&amp;");
			else if (c == '<')
				out.append("&lt;");
			else if (c == '>')
				out.append("&gt;");
			else
				out.append(c);
		}
		return out.toString();
	}

	/* a Cdo serializes itself; any other object is written field by field */
	public StringBuffer serialize2Client() {
		StringBuffer sb = new StringBuffer();

		String newName = m_name;

		if (m_obj instanceof Cdo) {
			// With no name set, the Cdo's own name becomes the root element.
			if (this.m_name == null)
				newName = ((Cdo) this.m_obj).getName();

			sb = ((Cdo) m_obj).toStringBuffer(newName, getSelectedNameList());
			return sb;
		}else{
			
			CdoSerializable obj =  (CdoSerializable)m_obj;
			Vector v = obj.getFieldNameList();
			
			int count = v.size();
			
			sb.append("<" + newName + " type=\"" + "A" + "\">");
			
			for(int i=0; i<count; i++){
				String name = (String)v.get(i);
				
				CdoSerializable obj2 =  (CdoSerializable)m_obj;
				String value = obj2.getFieldValue(name);
				String dataType = obj2.getDataType(name);
				int maxLength = obj2.getMaxLength(name);
				
				// A null value becomes the text "null" through concatenation. A maxLength of -2,
				// which CdoBoFAEx returns for every field but attribute_value, is written as "-2".
				sb.append("<"+name+" dataType=\""+dataType+"\" maxLength=\""+maxLength+"\" >"+escapeText(value)+"</"+ name+">" );
			}
			
			
			sb.append("</" + newName + ">\n");
		}

		return sb;
	}
}
