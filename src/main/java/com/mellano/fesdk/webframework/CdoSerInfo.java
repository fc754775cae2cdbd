package com.mellano.fesdk.webframework;

/**
 * What a serializer spec serializes under a name: the CDO, collection or object, the fields to
 * write (null for all) and whether path information is written. Also the JavaScript pieces of
 * the CDO serialization: the short names of the data types and the page header.
 */
public abstract class CdoSerInfo
{
	/**
	 * Parallel arrays: TYPES[i] maps to TYPE_VARS[i], and every short name must be a variable the
	 * header declares.
	 */
	private static final String[] TYPES={"Currency","Datetime","Decimal","Double","Float","Integer","String"};
	private static final String[] TYPE_VARS={"CY","DE","DC","DB","FT","IT","SR"};

	private String m_name;
	private Object m_instance;
	private String[] m_fieldList;
	private boolean m_pathInfo;

	public CdoSerInfo()
	{
	}

	protected CdoSerInfo(String name,Object instance,String[] fieldList,boolean pathInfo)
	{
		m_name=name;
		m_instance=instance;
		m_fieldList=fieldList;
		m_pathInfo=pathInfo;
	}

	public String getName()
	{
		return m_name;
	}

	public Object getInstance()
	{
		return m_instance;
	}

	public String[] getFieldList()
	{
		return m_fieldList;
	}

	public boolean isPathInfo()
	{
		return m_pathInfo;
	}

	/** @return the JavaScript variable of the data type (declared by the header), or the type quoted */
	public static String getDisplayType(String type)
	{
		// A missing type maps to Y, which the header declares as "".
		if ((type==null) || (type.length()==0)) {return "Y";}
		for (int i=0;i<TYPES.length;i++)
		{
			if (TYPES[i].equals(type)) {return TYPE_VARS[i];}
		}
		// Any other type is written as a quoted literal, e.g. Boolean becomes "Boolean"; the type
		// text is not escaped.
		return "\""+type+"\"";
	}

	public static String getCdoJsHeader()
	{
		// Uses the window name "DEFAULT".
		return getCdoJsHeader("DEFAULT");
	}

	/**
	 * @return the script that declares the data type variables and the CDO lists of the page
	 * window, which the serialized CDOs and collections are added to
	 */
	public static String getCdoJsHeader(String windowName)
	{
		// The CY and JSPPage checks declare the variables only once per page. The lists for
		// windowName are created only on its first header, so repeated headers for one window
		// share its lists. windowName is inserted into the script unescaped.
		return "<script>if (CY ==null) {var Y=\"\";var M=\"-1\";var TR=\"true\";var CY=\"Currency\";var DE=\"Datetime\";"
			+"var DC=\"Decimal\";var DB=\"Double\";var FT=\"Float\";var IT=\"Integer\";var SR=\"String\";}"
			+"if (JSPPage == null) {var JSPPage =new Array();\nvar j=0;\nvar CdoList = new Array();\nvar CdoColList = new Array();\n"
			+"var ViewSchemaList = new Array();\nvar CL_MAP = new Array();}\nif (JSPPage[\""+windowName+"\"] == null){\n"
			+"CdoList[CdoList.length] = new Array();\nCdoColList[CdoColList.length] = new Array();\n"
			+"CL_MAP[CL_MAP.length] = new Array();\nViewSchemaList [ViewSchemaList.length] = new Array();\n"
			+"JSPPage[\""+windowName+"\"] = {cdoList: CdoList[CdoList.length-1], cdoColList: CdoColList[CdoColList.length-1], "
			+"CLMAP: CL_MAP[CL_MAP.length-1], viewSchema: ViewSchemaList[ViewSchemaList.length-1]};\n};\n</script>";
	}
}
