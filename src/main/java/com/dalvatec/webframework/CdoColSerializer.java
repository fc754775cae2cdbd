package com.dalvatec.webframework;

/**
 * Cdo serializer class for CdoColSerializable collections.    <br>   It is used as a parameter of CdoCol.serialize to transfer CdoCol data from the server to the client.<br>
 * A resource bundler tool for XSL browser version can serialize all CDO collections in a .jsp file into xml data as CdoCol bean instances.    <br>  
 * An example applet or Javascript for xml-jsp loads the xml file and initializes CdoCol instances with CdoColLoader process.
 */
public class CdoColSerializer extends CdoSerializerBaseImpl {

	public CdoColSerializer(CdoColSerializable o) {
		m_obj = o;
	}

	public CdoColSerializer() {
	}

	private String[] getSelectedNameList(){
			Object[ ] os = initFieldDesc();
			if(os == null)
				return null;

			String[ ] names = new String[os.length];
			for(int i = 0;i<os.length;i++){
				FieldDesc f = (FieldDesc)os[i];
				names[i]= f.getPath();
			}
			return names;
	}


	/**
	 * Serializes entire cdo data in xml format.
	 * @return			serialized xml data.
	 */

	public StringBuffer serialize2Client(){
		StringBuffer buf = new StringBuffer();
		String newName = m_name;
			if(m_obj instanceof CdoCol){
				if(m_name == null ){
					newName= ((CdoCol)m_obj).getName();
				}
			}

		buf.append(
			"<" + newName + " type=\""+ "B" +	"\">"
		);

		CdoColSerializable obj = (CdoColSerializable) m_obj;

		int count = obj.getCdoCount();

		for (int i=0; i<count; i++) {
			Cdo cdo = (Cdo) obj.getCdoAt(i);
			CdoSerializerBase se = m_fact.getSerializerInstance(cdo );
			se.setName(newName + "_");
			se.setSerializerFactory(m_fact);
			se.setFieldsDescriptor(m_fieldDesc);
			StringBuffer cdoBuf = se.serialize2Client();
			buf.append("\n");
			buf.append(cdoBuf);
		}

		buf.append("\n</" + newName + ">");
		return buf;
	}


}
