package com.dalvatec.jsptags;

import com.mellano.fesdk.jsptags.IClfyHashTag;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Tag that serves as a holder of information; it does nothing
 * with its body on initialization.
 */

public class ClfyHashTag extends BodyTagSupport implements IClfyHashTag
{
   public void doInitBody()
   {
      // override the initialization to nullify any body replication
   }
}
