package com.dalvatec.webframework;

/**
 * The Cdo serializable object
 * As a serialibale object it passes the Cdo between the client/server
 */
public interface CdoSerializableEx extends CdoBase
{
    public StringBuffer getHeader();

    public String getMiscJsObj();
}
