/*
 * Holds servlet configuration set through setters: a name, a class name, a root path, a request
 * URI, a context and init parameters in a Hashtable. The getters return whatever was last set.
 * String fields start as "" and the context starts as null.
 */
package com.mellano.crm.uif;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ServletConfigImpl implements ServletConfig {
    
    private ServletContext m_servletContext = null;
    private Hashtable m_initparam = new Hashtable();
    private Hashtable m_servlet = new Hashtable();
    private String m_servletName = "";
    private String m_servletClass = "";
    private String m_root = ""; 
    private String m_uri = "";
    
    
	public ServletConfigImpl() {
		super();
	}

	/* getServletName
		* (non-Java-doc)
		* @see javax.servlet.ServletConfig#getServletName()
		*/
	public String getServletName() {
		return  m_servletName;
	}
	
	public void setServletName(String name) {
		m_servletName = name;	
	}
	
	public String getServletClass() {
		return  m_servletClass;
	}
	
	public void setServletClass(String classname) {
		m_servletClass = classname;
	}


	/* getServletContext
	    * (non-Java-doc)
	    * @see javax.servlet.ServletConfig#getServletContext()
	    */
	public ServletContext getServletContext() {
	    return m_servletContext;
	}

	/* getInitParameter
	    * (non-Java-doc)
	    * @see javax.servlet.ServletConfig#getInitParameter(java.lang.String)
	    */
	public String getInitParameter(String name) {
	    // Hashtable rejects null keys, so a null name is answered with null before the lookup.
	    if (name == null) {
	        return null;
	    }
	
	    // The cast requires that values stored through setInitParameter be Strings, even though
	    // that setter accepts any Object.
	    return (String) m_initparam.get(name);
	}
	
	public void setInitParameter(String key, Object value) {
	    Object oldValue = null;
	
	    // Hashtable cannot hold null values, so a null value means "remove": setting "x" to null
	    // deletes any existing "x" entry.
	    if (value == null) {
	        oldValue = m_initparam.remove(key);
	    } else {
	        oldValue = m_initparam.put(key, value);
	    }
	}

	/* getInitParameterNames
	    * (non-Java-doc)
	    * @see javax.servlet.ServletConfig#getInitParameterNames()
	    */
	public Enumeration getInitParameterNames() {
	    // Enumerates the live key set of the table, in Hashtable order rather than insertion
	    // order.
	    return m_initparam.keys();
	}
	
	
	public String getRootPath() {
		return m_root;
	}
	
	public void setRootPath(String root) {
		m_root = root;
	}

	public void setServletContext(javax.servlet.ServletContext servletContext) {
		m_servletContext = servletContext;
	}

	public String getRequestURI() {
		return m_uri;	
	}
	
	public void setRequestURI(String uri) {
		m_uri = uri;
	}	
}
