package com.dalvatec.webframework;

/**
 * <p>Title: Clarify SSO Web Framework Beans</p>
 *
 * <p>Description: Interface for the LoadBean.  This is generally used for scenarios/applications
 * where the data for a CDO is not stored in the database. </p>
 */

public interface LoadBean
{
  /**
   * Get an arbitrary Object that was stored in this Instance.
   * @param key The Key for the requested Object.
   * @return The Object or null if non was stored by the key name.
   * @see FormContext
   */
  public abstract Object getAttribute( String key );


  /**
   * Get a String value for a specific key.
   * @param key The Key for the requested string.
   * @return a String object containing the Applications state
   */
  public abstract String getString( String key );

  public abstract void release();

}
