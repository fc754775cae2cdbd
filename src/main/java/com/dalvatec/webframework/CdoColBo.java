/*
 * Adds to CdoColBase one operation that copies into a given Base instance.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;

public interface CdoColBo extends CdoColBase {

	public void copy2Bo(Base bo);

}
