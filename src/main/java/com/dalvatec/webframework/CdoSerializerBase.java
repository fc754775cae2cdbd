/*
 * Declares a serializer contract with setters that take a session, factory, field names, field
 * descriptor, instance, name and two flags, and methods that return text for a client or an Object
 * for a server.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

/**
 * This is the interface for XxxSerializer
 *
 */
public interface CdoSerializerBase
{
    public abstract void setClfySession(Session s);
    public abstract void setDataTypeAndLen(boolean b);
    public abstract void setSerializerFactory( GlobalSerializerFactory fact );
    public abstract void setFieldNameList( String names );
    public abstract void setFieldsDescriptor( String desc ); 
    public abstract void setInstance( Object o );
    public abstract void setName( String name );
    public abstract void setPathInfo(boolean b);              

    /**
     * Client output comes back as a mutable StringBuffer.
     */
    public abstract StringBuffer serialize2Client();
    public abstract Object serialize2Server();
    /**
     * Overload that takes a name and a Session as arguments, unlike the no-argument
     * serialize2Client.
     */
    public abstract StringBuffer serialize2Client( String name, Session s) ;
    
}
