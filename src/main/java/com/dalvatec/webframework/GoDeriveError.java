package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKGoDeriveError;

/**
 * The GoDeriveError class is a subclass of the Exception Class and is able<br>
 * to represent any unexpected derivation error.
 */

public class GoDeriveError
	extends SDKGoDeriveError
{
    /**
     * Builds a GoDeriveError object with an empty detail string.
     */
    public GoDeriveError()
    {
        super();
    }

    /**
     * Builds a GoDeriveError object with the specified detail string.
     *
     * @param      msg   - A detail string
     */
    public GoDeriveError(String msg)
    {
        super(msg);
    }

}
