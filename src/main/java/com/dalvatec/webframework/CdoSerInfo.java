package com.dalvatec.webframework;

/**
 * The Cdo serialize information
 *
 */
public class CdoSerInfo extends com.mellano.fesdk.webframework.CdoSerInfo{
    
}
