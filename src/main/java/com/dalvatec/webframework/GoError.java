package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKGoError;

/**
 * The GoError class is a subclass of the Exception Class and is able<br>
 * to represent runtime errors only.
 */

public class GoError
	extends SDKGoError
{

    /**
     * Builds a GoError object with the specified Error number and detail string.
     *
     * @param      intErrNum - The error Number, hook for translation
     * @param      msg       - A detail string for the error
     */
    public GoError(
                   int    intErrNum,
                   String msg)
    {
        super(intErrNum, msg);
    }

    /**
     * Builds a GoError object with the specified Error number and an empty detail string.
     *
     * @param      intErrNum - The error Number, hook for translation
     */
    public GoError(int intErrNum)
    {
        super(intErrNum, "");
    }

	/**
	 * Builds a GoError object with error number 0 and the specified detail string.
	 */
	public GoError (String strError)
	{
		super (0, strError);
	}

}
