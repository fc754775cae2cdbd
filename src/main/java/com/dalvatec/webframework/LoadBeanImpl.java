package com.dalvatec.webframework;

import com.dalvatec.cbo.FormContext;
import com.dalvatec.util.trace.Trace;
import com.dalvatec.util.trace.TraceComponent;

import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Title: LoadBeanImpl</p>
 * <p>Description: Implementation of LoadBean interface. This class
 * provides the generic behaviour and methods to be implemented and overridden by the subclasses.</p>
 *
 */

public class LoadBeanImpl
    extends DataBeanImpl
    implements LoadBean {

  protected Hashtable m_elements;     //program state
  protected TraceComponent m_TraceComp;
  protected Vector m_databeans = null; //nested DataBeans

  /**
   * Constructor
   */
  public LoadBeanImpl() {
    m_elements = new Hashtable();
    m_databeans = new Vector();
    m_TraceComp = Trace.register(getClass());
  }

  /**
   * Set a form context
   * @param newFormContext
   */
  public void setFormContext(FormContext newFormContext) {
    m_ClfyForm = newFormContext;
  }

  /**
   * Get a form context
   */
  public FormContext getFormContext() {
    return m_ClfyForm;
  }

  /**
   * Get an attribute by key
   * @param key
   */
  public Object getAttribute(String key) {
    if (key != null && m_elements.containsKey(key)) {
      return m_elements.get(key);
    }
    return null;
  }

  /**
   * Set an attribute
   * @param key
   * @param value
   */
  public Object setAttribute(String key, Object value) {
    Object oldValue = null;
    if (value instanceof DataBean) {
      m_databeans.add(value);
    }
    if (key != null && value == null && m_elements.containsKey(key)) {
      oldValue = m_elements.remove(key);
    }
    else if (value != null) {
      oldValue = m_elements.put(key, value);
    }
    return oldValue;
  }

  /**
   * Get the value of a parameter as String
   * @param key
   */
  public String getParameter(String key) {
    Object s = getAttribute(key);
    if (s == null) {
      return null;
    }
    return s.toString();
  }


  /**
   * Get the String value of a parameter
   * @param key
   */
  public String getString(String key) {
    String s = getParameter(key);
    if (s == null) {
      return "";
    }
    return s;
  }

  /**
   * Retrieve for the LoadBean
   */
  public void retrieve() {
  }

  /**
   * Reset the search state
   */
  public void resetSearchState() {
  }

  /**
   * Get all Attributes
   */
  public Hashtable getAttributes() {
    return m_elements;
  }

  /**
   * Release Resources
   */
  public void release() {
    while (m_databeans.size() > 0) {
      DataBean db = (DataBean) m_databeans.remove(0);
      db.release();
    }
    super.release();
  }

}
