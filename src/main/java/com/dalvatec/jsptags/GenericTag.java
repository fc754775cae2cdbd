/*
 * Base for body tags that holds the shared render, ref, scope, name and id attributes behind
 * lower-case accessor names. The defaults are render "true", scope "page", and empty strings for
 * the other three.
 */
package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IGenericTag;

import javax.servlet.jsp.tagext.BodyTagSupport;

public abstract class GenericTag extends BodyTagSupport implements IGenericTag
{
	protected String render = "true"; 
	protected String ref = "";
	protected String scope = "page";
	protected String name = "";
	protected String id = "";
		
	public String getrender() {return render;}
	public void setrender( String render ) {this.render = render;}
	
	public String getscope() {return scope;}
	public void setscope( String strScope ) {this.scope = strScope;}
	
	public String getname() {return name;}
	public void setname( String strName ) {this.name = strName;}
	
	public String getid() {return id;}
	public void setid( String strId ) {this.id = strId;}
	
	public String getref() {return ref;}
	public void setref( String strRef ) {this.ref = strRef;}
	/**
	 * Releases resources and zeros all members
	 */
	@Override
	public void release()
	{	
		super.release();
		// After release all five fields are null rather than their defaults, so a reused instance
		// needs its attributes set again before use.
		render = null;
		ref = null;
		scope = null;
		name = null;
		id = null;
	}
}
