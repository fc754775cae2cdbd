package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKBaseGoState;

/**
 * Base abstract class.  Gostate is an interface function definition and should
 * not contain variables.
 *
 */
public abstract class BaseGoState extends SDKBaseGoState {

}
