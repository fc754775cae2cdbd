package com.mellano.fesdk.webframework;

/**
 * The SDK's request data context; layers extend it.
 */
public class RequestDataCtxImpl extends RequestDataContext
{
}
