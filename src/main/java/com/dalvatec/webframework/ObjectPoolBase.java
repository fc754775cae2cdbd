package com.dalvatec.webframework;

import java.util.HashMap;

public abstract class ObjectPoolBase 
{   // By default the pool holds up to 100 objects.
    public ObjectPoolBase()
	{
		this( 100 );
    }

    // Used for constructing sized pools.
    public ObjectPoolBase( int iSize ) 
    {
    	m_iPoolSize     = iSize;
        m_objectCache   = new HashMap();    	
        m_objectPool    = new Object[m_iPoolSize];
        m_curPoolIndex  = 0;
    }    

    // All derived pools must include a method to create a new object when the pool is depleted.
    protected abstract Object create();
    
    // Lookup in the object cache.
    public synchronized Object lookupCache( Object key )	{
        return (Object)(m_objectCache.get(key));
    }

    // Return the object to the pool
    public synchronized void release( Object key )
    { 
        Object obj = (Object)m_objectCache.remove(key);
        // Only an object currently cached under key can come back; once the pool holds m_iPoolSize
        // objects, further released ones are dropped.
        if ( obj != null && m_curPoolIndex < m_iPoolSize )
     	  m_objectPool[m_curPoolIndex++] = obj;
    }

    // Aquire an object from the pool
    public synchronized Object aquire( Object key ) 
    {
	  	Object obj = null;        	
        if ( m_curPoolIndex > 0 ) {
            // Hands out the most recently released object; clearing the slot stops the pool
            // holding a reference to an object now in use.
            obj = m_objectPool[--m_curPoolIndex];
            m_objectPool[m_curPoolIndex] = null;
        }
        else
            obj = create();
            
        // Move the object to the cache.
        m_objectCache.put( key, obj );
        return obj;        
    } 

    private HashMap m_objectCache;
    private Object m_objectPool[];
    private int m_curPoolIndex;
    private int m_iPoolSize;    
}
