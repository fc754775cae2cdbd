package com.dalvatec.webframework;

public class CdoManagerView extends CdoManager
{
	
	 /**
	   * default constructor. 
	   */
	  public CdoManagerView()
	  {
	  	super();
	  }
	  
	  /**
	   * contructor to clone Cdo Manager .
	   * @param mgr The Cdo Manager you want to clone.
	   */
	  public CdoManagerView(CdoManager mgr)
	  {  	
	  	super(mgr);
	  }
	
}
