/*
 * Application worker bean data context that adds nothing to the SDK implementation.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.WorkerBeanDataCtxImpl;

public class ClfyWBDataCtx extends WorkerBeanDataCtxImpl {

}
