/*
 * Abstract base that stores a factory, a target object and a session for subclasses to read
 * through protected fields. Each setter only stores the reference it is given, and each field
 * stays null until its setter runs.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

public abstract class CdoDeSerializerBaseImpl implements CdoDeSerializerBase {
    public void setDeSerializerFactory(GlobalDeSerializerFactory fact) {
    	m_fact = fact;
    }
    public void setInstance(Object o) {
    	m_obj = o;
    }

    public void setClfySession(Session s){
        this.m_session = s;
    }

    protected Object m_obj = null;
    protected GlobalDeSerializerFactory m_fact = null;
    protected Session m_session = null;
}
