package com.mellano.fesdk.webframework;

/**
 * Base of the layers' tables of controller constants.
 */
public abstract class ControlConst
{
}
