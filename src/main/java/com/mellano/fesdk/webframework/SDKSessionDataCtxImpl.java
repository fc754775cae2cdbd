package com.mellano.fesdk.webframework;

/**
 * The session data context the SDK keeps for all coupling layers together.
 */
public class SDKSessionDataCtxImpl extends SessionDataContext
{
}
