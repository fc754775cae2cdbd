/*
 * Base for JSP tags that render one field of a business object. getDataValue picks a source in
 * order: boobj, then dataBean, then loadbean, then the request attribute "LoadBean". From a bean
 * it takes the attribute named by boattr, or "result" when boattr is null, and reads fieldname
 * from that object.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IDataBoundCtlTag;
import com.dalvatec.cbo.Base;
import com.dalvatec.webframework.LoadBean;

import javax.servlet.jsp.JspException;

public abstract class DataBoundCtlTag extends BaseHTMLTag implements IDataBoundCtlTag
{
	/**
	 * Name of the load bean attribute that holds the business object; null selects the "result"
	 * attribute.
	 */
	protected String boattr = null;
        // Business object read directly when set; takes precedence over the load bean.
        protected Base boobj = null;
	protected LoadBean dataBean = null;
	protected String fieldname = null;
	protected LoadBean loadbean = null;

    ///////////////////////////////////////////////////////////////
    // Getter and Setter methods
    ///////////////////////////////////////////////////////////////

    public String getboattr() { return boattr; }

    public void setboattr(String strBoattr) { boattr = strBoattr; }
    
    public Object getboobj() {return boobj;}
    /**
     * The cast means a non-Base value fails here with ClassCastException when the attribute is
     * set.
     */
    public void setboobj(Object oboobj) {this.boobj = (Base)oboobj;}

    public Object getDataBean() { return dataBean; }

    /**
     * Both fields are set, so getloadbean returns this bean too, and dataBean still wins in
     * getDataValue.
     */
    public void setDataBean(Object DataBean) { this.dataBean = (LoadBean)DataBean; this.loadbean = (LoadBean)DataBean;}

    public String getfieldname() { return fieldname; }

    public void setfieldname(String strFieldname) { fieldname = strFieldname; }

    public Object getloadbean() { return this.loadbean; }

    public void setloadbean(Object loadbean) { this.loadbean = (LoadBean)loadbean; }

    public String getDataValue() throws JspException
    {
        StringBuffer results = new StringBuffer();

        // A null or blank field name returns an empty string before any source is consulted.
        if (fieldname == null  || fieldname.trim().length() < 1)
        {
       	    return results.toString();
        }
 	    // This local shadows the field, so the field is read below as this.loadbean.
 	    LoadBean loadbean = null;
 	    Base boGen = null;

        try
        {
            //if mapped object (Base) is used
            if (boobj != null)
            {
                boGen = (Base)boobj;
                results.append(boGen.getValue(fieldname));
            }
            else
            {
                //if external loadbean is used
                //else if internal loadbean is used
                if(dataBean == null)
                	loadbean = (this.loadbean != null) ? this.loadbean : (LoadBean)pageContext.getRequest().getAttribute("LoadBean");
                else
                	loadbean = (LoadBean)dataBean;
                // With no bean set and no "LoadBean" request attribute, the result stays empty.
                if (loadbean != null)
                {
                    if (boattr == null)
                        boGen = (Base)loadbean.getAttribute("result");
                    else
                        boGen = (Base)loadbean.getAttribute(boattr);


                	// A missing attribute also yields an empty string rather than an error.
                	if (boGen != null)
                	{
                    	  results.append(boGen.getValue(fieldname));
                	}
				}
    	    }
            return results.toString();
        }
        catch (Exception e)
        {
            // Any failure, including a failed cast of an attribute, surfaces as a JspException
            // carrying only the exception's text.
            throw new JspException(e.toString());
        }
    }


    ///////////////////////////////////////////////////////////////
    // public methods
    ///////////////////////////////////////////////////////////////

	@Override
	public void release()
	{
		// Fields are cleared after the parent's release so a reused tag instance starts without
		// these values.
		super.release();

		boattr = null;
                boobj = null;
                dataBean = null;
		fieldname = null;

	}

}
