/*
 * Thin subclass whose constructors pass the message and type straight to the parent error.
 */
package com.dalvatec.webframework;

public class CdoError extends com.mellano.fesdk.webframework.CdoError{

    /**
     * Implicitly calls the parent's no-argument constructor.
     */
    public CdoError(){

    }

    public CdoError(String message)
	{
        super(message);
	}

    public CdoError(int type)
    {
        super(type);
    }

    public CdoError(String s,int type)
    {
        super(s,type);
    }
}
