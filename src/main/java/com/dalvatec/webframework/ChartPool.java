/*
 * Object pool of ChartProcessor instances; the base pool calls create whenever it needs a new one.
 */
package com.dalvatec.webframework;

public class ChartPool extends ObjectPoolBase {

    public ChartPool( int iSize )
    {
        super( iSize );
    }

    protected Object create() {
        ChartProcessor chart = new ChartProcessor();
        return chart;
    }

    public static String NAME = "chartPool";
}
