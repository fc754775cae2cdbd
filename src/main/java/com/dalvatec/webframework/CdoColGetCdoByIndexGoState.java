package com.dalvatec.webframework;

/**
 * CdoColGetCdoByIndex Go State
 */
public class CdoColGetCdoByIndexGoState extends BaseGoState{
}
