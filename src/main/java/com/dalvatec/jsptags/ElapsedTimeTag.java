/*
 * Renders an elapsed-time input control into the JSP output. The shown value comes from the value
 * attribute if it is set, or else from the integer field fieldname of the bound object boobj.
 * Either source is converted by ElapsedTimeCtrlUtil.getCtrlValue. In read-only mode the converted
 * text is written as it is. Otherwise a script block calls the page function
 * writeElapsedTimeControl with the name, value, size, extra attributes and event handlers.
 * Attribute setters run before doStartTag, which requires a non-blank name and skips the tag body.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IElapsedTimeTag;
import com.dalvatec.cbo.Base;
import com.dalvatec.common.ElapsedTimeCtrlUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.Tag;

public class ElapsedTimeTag extends DataBoundCtlTag implements IElapsedTimeTag
{
	protected String name         = null;
	protected String value        = null;
        protected String readonly     = null;
	
	private final String STR_WEEK    	= "Weeks";
	private final String STR_DAY     	= "Days";
	private final String STR_HOUR    	= "Hours";
	private final String STR_MINUTE  	= "Minutes";

	private final String IMAGE_SRC_NORMAL = "/image/btn_elpstime_entry.gif";
	private final String IMAGE_SRC_DOWN   = "/image/btn_elpstime_entry_down.gif";
	private final String IMAGE_SRC_DISABLED= "/image/btn_elpstime_entry_down.gif";




	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
        @Override
        public String getReadonly()
        {
                return readonly;
        }
        @Override
        public void setReadonly(String readonly)
        {
                this.readonly = readonly;
        }

	
	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}


	// Tag methods
	@Override
	public int doStartTag() throws JspException
	{
		// A missing or blank name stops rendering with JspTagException before anything is written,
		// because the name identifies the control in the emitted script.
		if( name == null || name.trim().length() == 0 )
			throw( new JspTagException( "elapsedtime tag must have a valid name attribute." ) );	

		StringBuffer strScript = new StringBuffer();

		// This stays empty when there is neither a value nor a bound field, or when reading the
		// field fails, so the control then renders with an empty value.
		String	strCtrlVal="";

		if( value != null )
        	{
            		strCtrlVal = ElapsedTimeCtrlUtil.getCtrlValue(value);
        	}
		else if( boobj != null && fieldname != null )
		{
			try
			{
				Base boGen = boobj;
				// The field is cast to Integer. A value of another type, or null, raises an
				// exception that the catch below logs, and strCtrlVal stays empty.
				Integer elpstime = (Integer)boGen.getValue(fieldname);
				
				System.out.println("access elapsedtime field from bo "+boobj + " " + fieldname + "elpstime");
				
	
				String strElpstime = elpstime.toString();
				strCtrlVal = ElapsedTimeCtrlUtil.getCtrlValue(strElpstime);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println("Error: access elapsedtime field from bo " + boobj);
			}	
		}

		String strOtherAttrs  = otherAttributes();
		
		String strEventHandlers  = prepareEventHandlers();

		// in read only mode, no control image is displayed
		if (readonly != null && readonly.toLowerCase().equals("readonly"))
		{
			// we will simply display the elapsed time value as the control
			strScript.append(strCtrlVal);
		}
		else
		{
			// A size that is not an integer, such as "abc", is ignored by the empty catch, and the
			// width stays 12.
			int nSize = 12; // default size of the control
			if( size != null )
			{
				try
				{
					nSize = Integer.parseInt( size );
				}
				catch( Exception ex )
				{
				}
			}

			strScript.append("<script language=\"javascript\">");
			// elTimeDisabled depends only on whether the disabled attribute is present, not on its
			// value. It is passed as the last argument of writeElapsedTimeControl.
			if (disabled==null) strScript.append("elTimeDisabled=false;");
			else strScript.append("elTimeDisabled=true;");
			// The attributes and handlers are placed inside single-quoted script strings, so the
			// page function receives them as text, for example ' style="color:red"'.
			strScript.append("writeElapsedTimeControl(\"" + name + "\",\"" + strCtrlVal + "\"," +nSize+",'"+strOtherAttrs+"','"+strEventHandlers+"', elTimeDisabled);\n");
			strScript.append("</script>");
		}
	
		try
		{
			// Write failures are rethrown as JspTagException so that the error reaches the page.
			pageContext.getOut().write( new String(strScript) );
		}
		catch( Exception e )
		{
			System.out.println( e.toString() );
			throw( new JspTagException( e.toString() ) );
		}

		return Tag.SKIP_BODY;
	}

	// builds the extra HTML attributes of the control
	protected String otherAttributes()
	{
		// Each attribute that is set is appended with a leading space, so the result is either
		// empty or starts with a space. For example, tabindex "3" with disabled set gives '
		// tabindex="3" disabled'.
		StringBuffer attributes = new StringBuffer(1000);

		if (getstyle() != null)
		{
			attributes.append(" style=\"");
			attributes.append(getstyle());
			attributes.append("\"");
		}
		if (getStyleClass() != null)
		{
			attributes.append(" class=\"");
			attributes.append(getStyleClass());
			attributes.append("\"");
		}
		if (accesskey != null)
		{
			attributes.append(" accesskey=\"");
			attributes.append(accesskey);
			attributes.append("\"");
		}

		if (tabindex != null)
		{
			attributes.append(" tabindex=\"");
			attributes.append(tabindex);
			attributes.append("\"");
		}

		if (disabled != null)
		{
			attributes.append(" disabled");
		}

		if( title != null )
		{
			attributes.append( " title=\"" );
			attributes.append( title );
			attributes.append( "\"" );
		}

		if( lang != null )
		{
			attributes.append( " lang=\"" );
			attributes.append( lang );
			attributes.append( "\"" );
		}

		if( dir != null )
		{
			attributes.append( " dir = \"" ); 
			attributes.append( dir );
			attributes.append( "\"" );
		}

		// otherattrs is copied verbatim after a space, so it must already be valid attribute
		// markup.
		if( otherattrs != null )
		{
			attributes.append( " " );
			attributes.append( otherattrs );
		}		

		return( attributes.toString() );
	}

	//RELEASE RESOURCES
	@Override
	public void release()
	{
		// Clears the superclass state first, then the name and value attributes.
		super.release();
		name	= null;
		value	= null;
	}
}
