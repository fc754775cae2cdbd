/*
 * Exception type extending CboError whose constructors only forward their arguments to CboError
 * constructors, either directly or through the source/message/cause form. Shorter forms fill in
 * the missing source or cause with null.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;
import com.dalvatec.cbo.Session;

public class DisplayableException extends CboError  {
   /**
   * Constructor for DisplayableException
   */
  public DisplayableException() {
  }

  public DisplayableException(String message) {
    this(null, message, null);
  }

  /**
   * The wrapped error's message is copied and the error itself is kept as the cause, so a null
   * cboError throws NullPointerException here.
   */
  public DisplayableException(CboError cboError) {
    this(null, cboError.getMessage(), cboError);
  }

  public DisplayableException(String source, String message) {
    this(source, message, null);
    }

  /**
   * Forms without an explicit error number pass -1 to CboError.
   */
  public DisplayableException(String source, String message, CboError err) {
    super(source, -1, message, err);
  }

  public DisplayableException(String source, int errorNumber, String errorMessage, CboError err)
  {
    super (source, errorNumber, errorMessage, err);
  }

  public DisplayableException(String source, int errorNumber, String errorMessage) {
    super (source, errorNumber, errorMessage);
  }

  /**
   * Session-based forms pass a number or name plus parameters for CboError to resolve.
   */
  public DisplayableException(Session mySession, String source,
                     Object errorNumberOrName, String[] params)  {
    super (mySession, source, errorNumberOrName, params);
  }

  public DisplayableException(Session mySession, String source,
                     Object errorNumberOrName, String[] params, CboError e)  {
    super (mySession, source, errorNumberOrName, params, e);
  }
}
