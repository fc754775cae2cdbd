/*
 * Pool whose base class manages instances, while create supplies each new GraphProcessor.
 */
package com.dalvatec.webframework;

public class GraphPool extends ObjectPoolBase
{
    public static String NAME = "graphPool";
    
    public GraphPool(int iSize)
    {
        super(iSize);
    }
    
    protected Object create()
    {
        
        GraphProcessor graph = new GraphProcessor();
        return graph;
    }
}
