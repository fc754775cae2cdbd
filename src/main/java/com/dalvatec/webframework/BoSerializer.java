package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.DdFlexDefinition;
import com.dalvatec.cbo.DdTable;
import com.dalvatec.cbo.Field;
import com.dalvatec.cbo.Fields;
import com.dalvatec.cbo.FormContext;
import com.dalvatec.cbo.Session;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * The serializer for a BO.  Each serializer only deals with a single CBO, 
 * Blank object, or CDO.  Extract it's field (all or a subset) into a CDO
 * and output it another sort of object.  If it is for a CBO the fields
 * of the underlying DdTable will be inspected for the table's schema.
 */
public class BoSerializer implements CdoSerializerBase
{
    private Session 	   m_session = null;
    private FormContext    m_form = null;
	private Cache 	       m_tbCache = null;
	private TBCachable	   m_tbCachable = null;
	
	protected StringBuffer m_strbuf=null;
	protected String	   m_tbname=null;
	protected Base		   m_baseBo=null;
	protected boolean	   m_isCdo=false;
	protected String	   m_fldNameList=null;
	protected String	   m_cdoName=null;
	protected boolean	   m_genSchema=true;
	protected Vector	   m_fldV=null;
	protected int		   m_startIndex=0;
	protected int		   m_endIndex=0;
	protected boolean	   m_flexAttribute=false;
	protected boolean 	   m_newForm =	  false;
	protected String       m_faStatus="enabled";
	protected String	   m_dataOption="ALL" ;
	
	protected Cdo		   m_Cdo = null;
	protected CdoCol	   m_CdoCol =null;
	
    /** Constructor */
	public BoSerializer(Base bo)
	{
		m_baseBo=bo;
	}

	/**
	 * no-arg constructor 
	 */
	public BoSerializer()
	{}
	
	/**
	 * Enter the processing cycle for the serialization process.
	 * 
	 * @param cdoname	The desired name of the CDO as given by the 
	 * collabrative meta-data.
	 * @param sess	The current clarify-api session we are using inteface
	 * with the CRM engine. 
	 */
    public StringBuffer serialize2Client(String cdoname, Session sess) 
    {
    		// preconditions
    		//    Have the valid session.
    		//    Have a valid tablename (for caching)
    		//    Some sort of denotation on the output: all or a subset of fields.
    		if(sess==null)
    			throw new AbortException("Session is null.");	
    		
    		// The CDO name becomes the element name of every tag written, so it must be non-empty.
    		if(cdoname==null || cdoname.equals(""))
				throw new AbortException("cdo name is empty.");
    		
    		m_cdoName=cdoname;
    		m_session=sess;
    		return serialize2Client();
    }

    /**
     * In this model the cdoname and session values must be set
     * prior to calling this method.
     */
    public StringBuffer serialize2Client()
    {
    		serializeIt();
    		return m_strbuf;
    }

    /**
     * Every call rebuilds the output buffer; a previous result is not appended to.
     */
    protected void serializeIt()
    {    
    		if(m_session==null)
				throw new AbortException("Session is null.");	
    		
    		if(m_form == null)
    		{
    			m_newForm = true;
    			m_form = m_session.createFormContext();
    		}
    		m_strbuf = new StringBuffer();
    		getCacheObject();
    		generateXMLOutput();
    		// Only a form context created in this call is released; one passed in through
    		// setFormContext is left open for its owner.
    		if (m_newForm) { m_form.release(); m_form = null; m_newForm = false; }  // cleanup
    }
    
    /**
     * Clarify session must be set. 
     */
	public void setClfySession(Session s)
	{	
		m_session=s;
	}
	
	public void setFormContext(FormContext form)
	{	
		m_form=form;
	}

    /**
     * Accepted for the interface; has no effect here.
     */
    public void setDataTypeAndLen(boolean b){}

    public void setFieldNameList(String names)
    {
    		// TBD: confirm that all the fields are also in the object.
    		m_fldNameList=names;
    }
    
    public void setName(String name)
    {
    		m_cdoName=name;
    }

    /**
     * Accepted for the interface; has no effect here.
     */
    public void setSerializerFactory(GlobalSerializerFactory fact){}
    
	/**
	 * Set fields descriptors.
	 * 
	 * @param text A comma seperated list of the fields we want
	 * to grab in our xml vocabulary.  If empty or null or * assume ALL.
	 */
	public void setFieldsDescriptor(String text)
	{
		m_fldNameList=text;
	}
	
	public void setTBCache(com.mellano.fesdk.webframework.Cache tbcache)
	{	
		m_tbCache=tbcache;
	}

	public void setTableName(String tbname)
	{	
		m_tbname=tbname;
	}
	
	public void setBO(Base bb)
	{	
		m_baseBo=bb;
	}	

	public void setGenSchema(boolean genSchema)
	{	
		m_genSchema=genSchema;
	}

	public void isOutputCdo(boolean bb)
	{	
		m_isCdo=bb;
	}	
	
	public void setStartIndex(int start)
	{
		m_startIndex=start;
	}

	public void setEndIndex(int end)
	{
		m_endIndex=end;
	}
	
	public void setFlexibleAttribute(boolean fa)
	{
		m_flexAttribute=fa;
	}
	
	public void setFAStatus(String status)
	{
		m_faStatus = status;
	}

	/**
	 * Sets the data option.
	 * @param dtop
	 */
	public void setDataOption(String dtop)
	{
		m_dataOption = dtop;
	}

	/**
	 * Method to get the data option.
	 */
	public String getDataOption()
	{
		return m_dataOption;
	}
	
	protected void getCacheObject()
	{
		if (m_baseBo != null)
		{
			// When a BO is set, its DdTable name replaces any name given through setTableName.
			m_tbname =  m_baseBo.getDdTable().getName();
		}
		if (m_tbname == null || m_tbname.equals(""))
		{
			throw new AbortException("dbObject unknown");
		}
		else
		{
			try
			{
				if (m_tbCache !=null)
				{
					// The cache is keyed by table name; the factory runs only on a miss and builds
					// the entry with this serializer's current session and form.
					m_tbCachable =(TBCachable)m_tbCache.getCacheObject(m_tbname, new tbCachableFactory(){  
						public Cachable build(String m_tbname)throws Exception { 
							return 
							buildTBCache(m_tbname, BoSerializer.this.m_session, BoSerializer.this.m_form);
			            }});
					
				}
				else
				{
					tbCachableFactory tbFactory = new tbCachableFactory();
					m_tbCachable = (TBCachable)tbFactory.buildTBCache(m_tbname, m_session, m_form);
				}
			}
			catch(Exception e)
			{
				// Any failure while fetching or building the table entry becomes an AbortException
				// that keeps only the message text.
				throw new AbortException(e.getMessage());
			}
			if (m_tbCachable == null)
			{
				throw new AbortException("tbCachable for "+m_tbname+"is null");
			}
		}
	}

	protected void generateXMLOutput()
	{
		getFieldList();
 		// A non-CDO output is a collection: a type "B" wrapper, a header of all cached fields,
 		// then one type "A" child per row. A CDO output is a single type "A" element.
 		if (!m_isCdo)
		{	
			printCdoColStartTag();
			printHeader();
			if (m_baseBo != null)
			{
				listCollection();
			}
			printCdoColEndTag();
		}
		else
		{
			printCdoStartTag();
			listFields();
			if (m_flexAttribute)
			{
				listFlexibleAttributes();
			}
			printCdoEndTag();
		}
		// The view schema is appended after the closing element, outside it.
		printViewSchema();
	}
	/** 
	 * List the items of a collection to the output CDOs. 
	 */
	protected void listCollection()
	{
		int rowcount=0;
		int orgPos = m_baseBo.getPosition();
		
		// An end index of 0 means "through the last row". Otherwise the end is inclusive. Example:
		// count 10, start 3, end 0 gives 7 rows; start 2, end 5 gives 4 rows (2..5).
		if (m_endIndex == 0)
		{
			rowcount=m_baseBo.getCount() - m_startIndex;
		}
		else
		{
			rowcount = m_endIndex - m_startIndex+1;
		}
		m_baseBo.setPosition(m_startIndex);
		
		for (int i=0; i<rowcount; i++)
		{
			printCdoForColStartTag();
			listFields();
			printCdoForColEndTag();
			m_baseBo.moveNext();
		}
		// The object's cursor is put back where the caller had it, but only when at least one row
		// was walked.
		if (rowcount >0)
		{
			m_baseBo.setPosition(orgPos);
		}
	}
	/** 
	 * If the number of fields have been given in the user's
	 * request, then iterate through those fields and add
	 * them to the output stream.  Else, if a collection or single
	 * cbo instance then iterate over that items field collection
	 * and add them each to the given CDO output.
	 */
	protected void listFields()
	{
		int	 fcount=0;
		String fname=null;

		// If the user has asked for specific fields then look 
		// up those fields data and add it to our representation.
		// Else, list all the fields in the collection.
		if (m_fldV != null)
		{
			fcount= m_fldV.size();
			fname=null;
			for (int i=0; i<fcount; i++)
			{
					fname=m_fldV.get(i).toString();
					listOneField(fname);		   
			}
		}
		else
		{
			listAllFields();
		}
	}

    /** 
     * List all of the fields in the current openCBO to the output.
     */
	public void listAllFields()
	{
		String fieldname="";
        Enumeration enumr =m_tbCachable.getFieldKeys();
		while (enumr.hasMoreElements()) 
		{
        		fieldname = enumr.nextElement().toString();
        		listOneField(fieldname);
        }  
	}
	
	protected void listOneField(String fieldname)
	{
		String childvalue="";
		String fldinfo="";
 		if (m_genSchema)
		{
			fldinfo=m_tbCachable.getField(fieldname);
			if (fldinfo!=null && !(fldinfo.equals("")))
            {
            		// fldinfo is appended directly after the tag name, so it must begin with the
            		// attribute text, including its leading space.
            		m_strbuf.append("\n<"+fieldname+fldinfo);
            }
			else
			{
				m_strbuf.append("\n<"+fieldname);
			}
		}
		else
		{
			m_strbuf.append("\n<"+fieldname);
		}
		
		if (m_baseBo != null)
		{
			// The password field of the "user" table is never read from the object; it is written
			// as an empty element. Every other table and field goes through toHtmlString.
			if ((!(m_tbname.equals("user"))) || (!(fieldname.equals("password"))))
			{
				childvalue= m_baseBo.toHtmlString(fieldname);
			}
		}
		// Without an instance, use the field's default value (objid has none)
		else if(!(fieldname.equals("objid")))
		{
			childvalue = m_tbCachable.getFieldDefVal(m_session, fieldname);
		}
		
		// An empty or null value produces a self-closed element rather than an empty pair of tags.
		if(childvalue!=null 
			&& !(childvalue.equals("")))
		{
			m_strbuf.append(">"+childvalue);
			m_strbuf.append("</"+fieldname+">");
		}
		else
		{
			m_strbuf.append("/>");
		}
	}
	
	/**
	 * If we are serializing part or all of the fields of an actual object, then
	 * look them up and add them to our private IDL list.
	 */
	protected void getFieldList()
	{
		int i=0;
		boolean objidfound=false;
		String newstr=null;
		String fldlist=null;
		
		// A null, empty or "*" list means all fields. The BO's own data field list is tried next;
		// if that is also empty or "*", m_fldV is not set here and listFields falls back to every
		// cached field.
		if ((m_fldNameList == null) || (m_fldNameList.equals("")) || (m_fldNameList.equals("*")))
		{
			if (m_baseBo != null)
			{
				fldlist= m_baseBo.getDataFields();  
				if ((fldlist == null) || (fldlist.equals("")) || (fldlist.equals("*")))
				{
					return;
				}
				else
				{
					m_fldNameList=fldlist;
					setFldVector(); 
				}
			}
		}
		else
		{
			setFldVector(); 
		}
	}
	
	private void setFldVector()
	{
		int i=0;
		boolean objidfound = false;
		String newstr = null;
		String fldlist = null;
		
		m_fldV = new Vector();
		fldlist = m_fldNameList;
		
		// Splits on commas and trims each name, keeping empty entries. Example: "a, b,,c" gives a,
		// b, "", c; a trailing comma adds a final empty name.
		while ((i=fldlist.indexOf(",")) != -1)
		{
			newstr=fldlist.substring(0,i);
			m_fldV.addElement(newstr.trim());
			fldlist=fldlist.substring(i+1);
		}
		m_fldV.addElement(fldlist.trim());
	}
	
	protected void listFlexibleAttributes()
	{
		Fields	flds = null;
		Field	fld = null;
		DdTable	ddTb = null;
		String	strFA = "fa";
		
		CdoCol	faCol = null; //FA Column Flat element

		if(m_baseBo == null)
		{
			return;
		}	
	
		flds = m_baseBo.getFlexFields();
		
		if (flds == null)
		{
			return;
		}
		
		ddTb = m_baseBo.getDdTable();
		if(ddTb == null)
		{
			return;
		}
		
		m_strbuf.append("<"+strFA+" "+
					"type"+"=\""+ 
					"B"+"\" "
					+ "O"+"=\""+ 
					"fa_"+
					m_tbname+"\">\n");
		
		while (flds.hasMoreElements())
		{
			fld = (Field)flds.nextElement();
		
			if (fld != null)
			{
				// Recognised statuses are "active", "enabled" (active or holding a value),
				// "instantiated" (holding a value) and "all". Any other status emits only the
				// empty "fa" wrapper.
				if (m_faStatus.equals("active")) 
				{
					if (fld.isActive())
					{
            			listOneFA(fld,ddTb, faCol);
            		}
            	}
            	else if (m_faStatus.equals("enabled")) //either instantiated or active
            	{
            		if((fld.isActive()) || (!(fld.isEmpty())))
            		{
            			listOneFA(fld,ddTb, faCol);
            		}
            	}
            	else if (m_faStatus.equals("instantiated"))
            	{
            		if (!(fld.isEmpty()))
            		{
            			listOneFA(fld,ddTb, faCol);
            		}
            	}
            	else if (m_faStatus.equals("all")) //no conditions . print all
            	{
            		listOneFA(fld,ddTb, faCol);
            	}
           	} 
        }
		m_strbuf.append("</"+strFA+">");
	}
	protected void listOneFA(Field fld, DdTable ddTb, CdoCol faCdoCol)
	{
		DdFlexDefinition flxDef =null;
		String strFA = "fa";
		String dataType="";
		String choiceName="";
		String fldVal=null;
		String validVal=null;
		String fldName =null;
		String fldLabel=null;
		String fldDescription=null;
		boolean isChoice=false;	
		Cdo faCdo = null;
		int fldFlags=0;
			
		dataType = LoadBean2XMLBase.getDataTypeById(fld.getType());
		validVal = fld.getValidValues();
		fldName = fld.getName();
		fldVal = fld.toString();
		
		if (dataType.equals("String"))
		{
			choiceName=validVal;
			// Only String attributes with a non-empty valid-values list are written as choice
			// lists.
			if (!(choiceName == null || choiceName.equals("")))
			{
				isChoice=true;
			}
		}
		if (isChoice)
		{
			m_strbuf.append("<"+strFA+"_ "+"type"+"=\""+"A"+"\" "+
						 "relType"+"=\""+"choiceList"+"\">\n");
		}
		else
		{
			m_strbuf.append("<"+strFA+"_ "+"type"+"=\""+"A"+
								"\">\n");
		}
		m_strbuf.append("<"+"attribute_name"+">"+m_session.htmlEncode(fldName)+
				"</"+"attribute_name"+">\n");
		m_strbuf.append("<"+"attribute_value"+" ");
		if (m_genSchema)
		{
			m_strbuf.append("T"+"=\""+dataType+"\" "+
 						 "M"+"=\""+fld.getDefinedSize()+"\"");
		}
		if (fldVal != null && !(fldVal.equals("")))
		{
			m_strbuf.append(">"+m_session.htmlEncode(fldVal)+"</"+"attribute_value"+
						">\n");
		}
		else
		{
			m_strbuf.append("/>\n");
		}
	
		if (validVal != null && !(validVal.equals("")))
		{
			m_strbuf.append("<"+"valid_values"+">"+m_session.htmlEncode(validVal)+
					"</"+"valid_values"+">\n");
		}
		else
		{
			m_strbuf.append("<"+"valid_values"+"/>");
		}
		//FA For Display Name
		flxDef = ddTb.findFlexDefinition(fldName);
		// A flex field without a matching definition aborts the whole serialization; the partial
		// output built so far is not returned.
		if(flxDef == null)
		{
			throw new AbortException("DdFlexDefinition for "+fldName+ " not found.");
		}
		// The label is taken in the session's resource locale.
		Locale objLocale = m_session.getResourceLocale();
		fldLabel = flxDef.getLabel(objLocale);
		fldFlags = flxDef.getFlags();
		fldDescription = flxDef.getDescription();
		if (fldLabel != null && !(fldLabel.equals("")))
		{
			m_strbuf.append("<"+"label"+">"+m_session.htmlEncode(fldLabel)+
						"</"+"label"+">\n");
		} 
		else
		{
			m_strbuf.append("<"+"label"+"/>\n");
		}
		if (fldDescription != null && !(fldDescription.equals("")))
		{
			m_strbuf.append("<"+"description"+">"+m_session.htmlEncode(fldDescription)+
						"</"+"description"+">\n");
 		} else
		{
			m_strbuf.append("<"+"description"+"/>\n");
		}
		// FLAGS
		m_strbuf.append("<"+"flags"+">"+fldFlags+
							"</"+"flags"+">\n");
		String bIsRequired="false";
		if (flxDef.isRequired())
		{
			bIsRequired="true";
		}
		m_strbuf.append("<"+"is_required"+">"+bIsRequired+"</"+"is_required"+">\n");
			
		String bIsactive="false";
		if (fld.isActive())
		{
			bIsactive="true";
		}
		m_strbuf.append("<"+"active"+">"+bIsactive+"</"+"active"+">");
		
		String bInstantiated="true";
		if (fld.isEmpty())
		{
			bInstantiated="false";
		}
		m_strbuf.append("<"+"instantiated"+">"+bInstantiated+"</"+"instantiated"+">\n");
		m_strbuf.append("<"+"display_name"+">"+m_session.htmlEncode(fldName)+
				"</"+"display_name"+">\n");
			
		m_strbuf.append("<"+"value"+" ");
		if (m_genSchema)
		{
			m_strbuf.append("T"+"=\""+dataType+"\" "+
			"M"+"=\""+fld.getDefinedSize()+"\"");
		}
		// Unlike attribute_value, the value element is always written with open and close tags,
		// even when the value is empty.
		m_strbuf.append(">"+m_session.htmlEncode(fld.toString())+
					"</"+"value"+">\n");
		if (isChoice)
		{
			m_strbuf.append("<"+"choiceListName"+">"+m_session.htmlEncode(choiceName)+
				"</"+"choiceListName"+">\n");
		}
		m_strbuf.append("</"+strFA+"_"+">\n");
	}
		
	protected void printCdoColStartTag()
	{
		m_strbuf.append("<"+m_cdoName+" "+
				"O"+"=\""+m_tbname+"\" "+
				"type"+"=\""+"B"+
				"\">\n");		
	}
	
	protected void printCdoColEndTag()
	{
		m_strbuf.append("</"+m_cdoName+">"+"\n");
	}
	
	protected void printCdoStartTag()
	{
		m_strbuf.append("<"+m_cdoName+" "
				+"O"+"=\""+m_tbname+"\" "+
				"type"+"=\""+"A"+
				"\">\n");
	}

	protected void printCdoEndTag()
	{
		// Single and collection CDOs share the same closing tag, since both are named by
		// m_cdoName.
		printCdoColEndTag();	
	}
	
	protected void printCdoForColStartTag()
	{
		m_strbuf.append("<"+m_cdoName+"_ "+"O"+"=\""+m_tbname+"\" "+
							"type"+"=\""+"A"+"\">"+"\n");
	}
	protected void printCdoForColEndTag()
	{
			m_strbuf.append("</"+m_cdoName+"_>"+"\n");
	}
		
	protected void printHeader()
	{
		String fldName="";
		// TBD: if all the fields are requested grab them
		// from base or the previous described list?
		m_strbuf.append("<_H>");
		// The header lists every cached field even when only a subset of fields is requested for
		// the rows.
		Enumeration enumr = m_tbCachable.getFieldKeys();
		while (enumr.hasMoreElements()) 
		{
			fldName = enumr.nextElement().toString();
			if (m_genSchema)
			{
				// Each header entry carries a literal "" as its content, only to declare the field
				// and, when asked for, its schema attributes.
				m_strbuf.append("\n<"+fldName+ m_tbCachable.getField(fldName)+">\"\"</"+fldName+">");
			}
			else
			{
				m_strbuf.append("\n<"+fldName+">\"\"</"+fldName+">");
			}
		}  
		m_strbuf.append("\n</_H>\n");
 	}
     
    /** 
     * Append the cached view schema of the table, if any, to the output.
     */
	protected void printViewSchema()
	{
		String str1 = m_tbCachable.getViewMap();
			if ((str1 != null) && !(str1.equals("")))
			{
				m_strbuf.append(str1);
			}		
	}
	
	public Object serialize2Server()
	{
		// Not needed for CBO serialization.
		return null;
	}	

	/**
	 * Accepted for the interface; has no effect here.
	 */
	public void setPathInfo(boolean flag)
	{
		return ;
	}		
	
	/* (non-Javadoc)
	 * @see com.dalvatec.webframework.CdoSerializerBase#setInstance(java.lang.Object)
	 */
	public void setInstance(Object o)
	{
		// Any object other than a Base fails here with a ClassCastException.
		m_baseBo = (Base)o;
	}
	
}
