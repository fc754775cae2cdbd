package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

public interface CdoDeSerializerBase {

    /**
 * Deserializes a value given as a string.
 *
 * @param strVal The string value
 * @param attType The attribute type
 * @param className The name of the target class
 *
 * @return Return value as POJO / Value Object
 */
    public Object deSerialize(String strVal, int attType, String className);

/**
 * Deserializes a node value.
 *
 * @param nodeValue The node value from the parsed JSON object
 *
 * @return Return value as POJO / Value Object
 */
    public Object deSerialize(Object nodeValue);

    /**
     * Sets the deserializer factory.
     *
     * @param fact The GlobalDeSerializerFactory instance
     */
    public void setDeSerializerFactory(GlobalDeSerializerFactory fact);

    /**
     * Passes the reference to the object to be deserialized.
     *
     * @param o The Object instance
     */
public void setInstance(Object o);

/**
 * Sets the clarify session.
 * @param s The session.
 */
    public void setClfySession(Session s);
}
