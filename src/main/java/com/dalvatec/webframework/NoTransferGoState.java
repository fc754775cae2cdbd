package com.dalvatec.webframework;

/**
 * This class represents the state for a NoTransfer go object.
 */

public class NoTransferGoState extends BaseGoState
{

    /**
     * Default Constructor
     */
    public NoTransferGoState()
    {
        super();
    }


}
