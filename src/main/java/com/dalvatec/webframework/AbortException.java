/*
 * Exception that aborts a web page, carrying a message through DisplayableException. Each
 * constructor passes its arguments unchanged to the matching superclass constructor, except the
 * CboError-only one, which forwards to the three-argument form with a null source and the error's
 * own message as the reason. Variants take a plain reason, a numeric reason with default text, or
 * a session with a number or key and replacement strings.
 */
package com.dalvatec.webframework;

/**
 * The purpose of this exception is to abort the web page.
 *
 * NOTE that this extends DisplayableException.
 */
public class AbortException
      extends DisplayableException {

   public AbortException(String reason) {
      super(reason);
   }

   public AbortException(com.dalvatec.cbo.CboError cboError) {
      this(null /*source*/, cboError.getMessage(), cboError);
   }

   public AbortException(String source, String reason) {
      super(source, reason);
   }

   public AbortException(String source, String reason, com.dalvatec.cbo.CboError err) {
      super(source, reason, err);
   }

   public AbortException(String source, int reason, String defText, com.dalvatec.cbo.CboError err) {
      super(source, reason, defText, err);
   }

   public AbortException(String source, int reason, String defText) {
      super(source, reason, defText);
   }

   public AbortException(com.dalvatec.cbo.Session mySession, String source, Object numberOrKey, String[] replacements) {
      super(mySession, source, numberOrKey, replacements);
   }

   public AbortException(com.dalvatec.cbo.Session mySession, String source, Object numberOrKey, String[] replacements, com.dalvatec.cbo.CboError e) {
      super(mySession, source, numberOrKey, replacements, e);
   }

}
