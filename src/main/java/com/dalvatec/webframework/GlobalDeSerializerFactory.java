package com.dalvatec.webframework;

import java.util.Vector;

/**
 * GlobalDeSerializerFactory builds Instances of DeSerializer subclasses,<br>
 * based on the runtime type of an Object.<br>
 * <br>
 */
public class GlobalDeSerializerFactory {
	
    /**
     * Used to get an Instance of CdoDeSerializerBase interface.<br>
     *
     * @param o the Object passed in to deSerialize
     *
     * @return CdoDeSerializerBase the DeSerializer instance
     */
	public CdoDeSerializerBase getDeSerializerInstance(Object o) {
		CdoDeSerializerBase se = null;
		int type = -1; 
		
		if (o instanceof Vector) type = COLLECTION_TYPE;
		else if (o.getClass().isArray()) type = ARRAY_TYPE; 
		else type = INTROSPECTION_TYPE;    
		 
		se = getInstance(type, o);
		se.setDeSerializerFactory(this);
		return se;
	}
	
	
    /**
     * Used to get an Instance of a DeSerializer.<br>
     *
     * @return CdoDeSerializerBase the Serializer instance
     */
	
	public CdoDeSerializerBase getDeSerializerInstance(Object o, int deSerializerType){
		return null;		
	}
	
    /**
     * adds a new Instance of a DeSerializer.<br>
    */
	public void addDeSerializer(CdoDeSerializerBase se, int deSerializerType){
		
	}
	private CdoDeSerializerBase getInstance(int type, Object o){
		if (type == -1) return null;        
		CdoDeSerializerBase se = null;         

		switch(type) {                           
		case COLLECTION_TYPE : se = new ValueObjDeSerializer(); break;  
		case ARRAY_TYPE : se = new ValueObjDeSerializer(); break;  
		case INTROSPECTION_TYPE : se = new ValueObjDeSerializer(); break;  

		default : se = new ValueObjDeSerializer();               
		}                                  
		se.setInstance(o);               
		return se;                           
	}                                          
	
	private static final int COLLECTION_TYPE = 3;                              
	private static final int INDEXED_TYPE = 4;
	private static final int ARRAY_TYPE = 5;                                 
	private static final int INTROSPECTION_TYPE = 100;
}
