/*
 * Gives a minimal ServletContext backed by two Hashtables, one for attributes and one for init
 * parameters, plus a trimmed root directory used to resolve real paths. Attribute and parameter
 * setters treat a null value as removal, and the getters treat a null key as absent. Every other
 * ServletContext method returns null or zero, and the log methods discard their input.
 */
package com.mellano.crm.uif;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ServletContextImpl implements ServletContext{
    private Hashtable m_attributes = new Hashtable();
    private String m_root = "";
    private Hashtable m_initparam = new Hashtable();

	public String getRealPath(String path){
		// "" and "/" both map to the root itself. Any other path is appended after a platform
		// separator: with root "/app" and path "img/a.gif" on a system whose separator is "/", the
		// result is "/app/img/a.gif".
		if  (path.equals("") || path.equals("/")) {
			return m_root.trim();
		} else {
			StringBuffer tmp = new StringBuffer(m_root);
			tmp.append(File.separator);
			tmp.append(path);
			return tmp.toString();
		}
	}  

	public void setRootPath(String root){
		// The stored root is trimmed here, so getRealPath joins paths onto a value with no
		// surrounding whitespace.
		m_root = root.trim();
	}  

	public Object getAttribute(String key){
	    // Hashtable throws on a null key, so a null key returns null instead.
	    if (key == null) {
	        return null;
	    }
	
	    return m_attributes.get(key);
	}

	public void setAttribute(String key, Object value) {
		Object oldValue = null;

		// A null value removes the attribute, because Hashtable cannot store null values.
		if (value == null) {
			oldValue = m_attributes.remove(key);
		} else {
			oldValue = m_attributes.put(key, value);
		}
	}

	/* getAttributeNames
	   * (non-Java-doc)
	   * @see javax.servlet.ServletContext#getAttributeNames()
	   */
	public Enumeration getAttributeNames(){
		return m_attributes.keys();
	}	  
	
	public void	removeAttribute(String name){
		m_attributes.remove(name);
	}

	public String getInitParameter(String name){
		if (name == null) {
				 return null;
		}

		// The cast requires init parameter values to be Strings, although setInitParameter accepts
		// any Object.
		return (String) m_initparam.get(name);
	}

	public Enumeration getInitParameterNames(){
		return m_initparam.keys();
	}
	
	public void setInitParameter(String key, Object value) {
	    Object oldValue = null;
	
	    // Same rule as setAttribute: a null value deletes the key instead of storing it.
	    if (value == null) {
	        oldValue = m_initparam.remove(key);
	    } else {
        	oldValue = m_initparam.put(key, value);
	    }
	}

	/**
	 * From here on, lookups of other contexts, resources, dispatchers and servlets return null,
	 * and version queries return 0.
	 */
	public ServletContext getContext(String uripath){
		return null;
	}
	public int getMajorVersion(){
		return 0;
	}
	public int getMinorVersion(){
		return 0;
	}
	public String getMimeType(String file){
		return null;
	}
	public Set getResourcePaths(String path){
		return null;
	}
	public URL getResource(String	path) throws	MalformedURLException{
		return null;
	}
	public InputStream getResourceAsStream(String	path){
		return null;
	}
	public RequestDispatcher getRequestDispatcher(String	path){
		return null;
	}
	public RequestDispatcher getNamedDispatcher(String name){
		return null;
	}
	public Servlet getServlet(String	name) throws	ServletException{
		return null;
	}
	public Enumeration getServlets(){
		return null;
	}
	public Enumeration getServletNames(){
		return null;
	}
	public void  log(String msg){
		
	}
	public void  log(java.lang.Exception	exception, String	msg){
		
	}
	public void  log(String message, Throwable	throwable){
		
	}
	public String getServerInfo(){
		return null;
	}
	public String getServletContextName(){
		return null;
	}
}
