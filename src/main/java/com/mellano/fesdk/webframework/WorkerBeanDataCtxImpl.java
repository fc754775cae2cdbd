package com.mellano.fesdk.webframework;

/**
 * The SDK's worker bean data context; layers extend it.
 */
public class WorkerBeanDataCtxImpl extends WorkerBeanDataContext
{
}
