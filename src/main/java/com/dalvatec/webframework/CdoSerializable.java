package com.dalvatec.webframework;

import java.io.Serializable;
import java.util.Vector;

/**
 * The Cdo serializable object
 * As a serialibale object it passes the Cdo between the client/server
 */

public interface CdoSerializable extends Serializable
{
    public Vector getFieldNameList();

    public String getFieldValue(String fname);

    public String getDataType(String fname);

    public int getMaxLength(String fname);
}
