/*
 * Implements ServletContext with two working methods: getRealPath resolves paths against
 * GlobalDataParser.jspLocation, and getAttribute returns one shared Cache under the name
 * "splitCache". Every other method throws UnsupportedOperationException, so callers may use only
 * those two. The cache is a static field, so all instances return the same Cache object and see
 * each other's entries. No state is kept per instance.
 */
package com.dalvatec.webframework.metadataparser.utility;

import com.mellano.fesdk.webframework.Cache;
import com.dalvatec.webframework.metadataparser.GlobalDataParser;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * Instances hold no fields of their own, so creating several of them changes nothing about what
 * they return.
 */
public class MetadataServletContext implements ServletContext {

       /**
        * Created once when the class loads and shared by every instance;
        * getAttribute("splitCache") is the only way it leaves this class.
        */
       private static Cache myCache = new Cache(5000);

       public ServletContext getContext(String uriPath) {
              throw new UnsupportedOperationException("Method getContext() not yet implemented.");
       }

       public int getMajorVersion() {
              throw new UnsupportedOperationException("Method getMajorVersion() not yet implemented.");
       }

       public int getMinorVersion() {
              throw new UnsupportedOperationException("Method getMinorVersion() not yet implemented.");
       }

       public String getMimeType(String file) {
              throw new UnsupportedOperationException("Method getMimeType() not yet implemented.");
       }

       public Set getResourcePaths(String path) {
              throw new UnsupportedOperationException("Method getResourcePaths() not yet implemented.");
       }

       public URL getResource(String path) throws MalformedURLException {
              throw new UnsupportedOperationException("Method getResource() not yet implemented.");
       }

       public InputStream getResourceAsStream(String path) {
              throw new UnsupportedOperationException("Method getResourceAsStream() not yet implemented.");
       }

       public RequestDispatcher getRequestDispatcher(String path) {
              throw new UnsupportedOperationException("Method getRequestDispatcher() not yet implemented.");
       }

       public RequestDispatcher getNamedDispatcher(String name) {
              throw new UnsupportedOperationException("Method getNamedDispatcher() not yet implemented.");
       }

       public Servlet getServlet(String name) throws ServletException {
              throw new UnsupportedOperationException("Method getServlet() not yet implemented.");
       }

       public Enumeration getServlets() {
              throw new UnsupportedOperationException("Method getServlets() not yet implemented.");
       }

       public Enumeration getServletNames() {
              throw new UnsupportedOperationException("Method getServletNames() not yet implemented.");
       }

       public void log(String message) {
              throw new UnsupportedOperationException("Method log() not yet implemented.");
       }

       public void log(Exception exception, String message) {
              throw new UnsupportedOperationException("Method log() not yet implemented.");
       }

       public void log(String message, Throwable throwable) {
              throw new UnsupportedOperationException("Method log() not yet implemented.");
       }

       /**
        * Maps a path under the JSP location. GlobalDataParser.jspLocation is read on each call, so
        * a change to it affects later results. A null path throws NullPointerException from
        * startsWith.
        */
       public String getRealPath(String path) {
    	   // Paths that already begin with the location are returned as is, so applying this
    	   // method twice gives the same result as applying it once.
    	   if (path.startsWith(GlobalDataParser.jspLocation)) {
    		   return path;
    	   }
    	   
    	   // If jspLocation were "/web", then "pages/a.jsp" becomes "/web/pages/a.jsp" and
    	   // "/web/b.jsp" is returned unchanged by the branch above.
    	   return GlobalDataParser.jspLocation + "/" + path;
       }

       public String getServerInfo() {
              throw new UnsupportedOperationException("Method getServerInfo() not yet implemented.");
       }

       public String getInitParameter(String name) {
              throw new UnsupportedOperationException("Method getInitParameter() not yet implemented.");
       }

       public Enumeration getInitParameterNames() {
              throw new UnsupportedOperationException("Method getInitParameterNames() not yet implemented.");
       }

       /**
        * The match is exact and case-sensitive, and a null name throws NullPointerException
        * because equals is called on it.
        */
       public Object getAttribute(String name) {
              
              if (name.equals("splitCache")) {
                     return myCache;
              }
              
              // Any other name yields null rather than an exception.
              return null;
       }

       public Enumeration getAttributeNames() {
              throw new UnsupportedOperationException("Method getAttributeNames() not yet implemented.");
       }

       /**
        * Because this throws, no attribute can be added; "splitCache" in getAttribute is the only
        * one there is.
        */
       public void setAttribute(String name, Object value) {
              throw new UnsupportedOperationException("Method setAttribute() not yet implemented.");
       }

       public void removeAttribute(String name) {
              throw new UnsupportedOperationException("Method removeAttribute() not yet implemented.");
       }

       public String getServletContextName() {
              throw new UnsupportedOperationException("Method getServletContextName() not yet implemented.");
       }
}
