/*
 * Picks a serializer for an object by testing its runtime type in a fixed order, turning the first
 * match into a type code, then building the serializer for that code. The chosen serializer
 * receives the object and a reference back to this factory. Only CdoSerializable,
 * CdoColSerializable and Base matches get their own serializer classes; every other match uses
 * ValueObjSerializer.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Base;

import java.util.Vector;

/**
 * GlobalSerializerFactory builds Instances of Serializer subclasses,<br>
 * based on the runtime type of an Object.<br>
 * <br>
 */
public class GlobalSerializerFactory {

	public CdoSerializerBase getSerializerInstance(Object o) {
		CdoSerializerBase se = null;            
		int type = -1;                         

		// Order decides overlaps: an object that is both ISerializableByClass and CdoSerializable
		// gets BY_CLASS, and a Vector that is also a Base gets COLLECTION_TYPE.
		if		(o instanceof ISerializableByClass)		type = BY_CLASS;
		else if	(o instanceof CdoSerializable)			type = CDO_TYPE; 
		else if (o instanceof CdoColSerializable)		type = CDOCOL_TYPE; 
		else if (o instanceof Vector)					type = COLLECTION_TYPE; 
		else if (o.getClass().isArray())				type = ARRAY_TYPE; 
		else if (o instanceof Base)						type = BASEBO;
		else											type = INTROSPECTION_TYPE;          

		se = getInstance(type, o);
		se.setSerializerFactory(this);
		return se;
	}                

	private CdoSerializerBase getInstance(int type, Object o){
		// The public caller always assigns a code before calling, so this guard is not reached
		// from there.
		if (type == -1) return null;         

		CdoSerializerBase se = null;         

		switch(type) {                           
		case CDO_TYPE:			se = new CdoCdoSerializer(); break;
		case CDOCOL_TYPE:		se = new CdoColSerializer(); break;
		case COLLECTION_TYPE:	se = new ValueObjSerializer(); break;  
		case ARRAY_TYPE:		se = new ValueObjSerializer(); break;  
		case BY_CLASS:			se = new ValueObjSerializer(); break; 
		case BASEBO:			se = new BoSerializer(); break;
		case INTROSPECTION_TYPE : se = new ValueObjSerializer(); break;  

		default : se = new ValueObjSerializer();               
		}                                  
		se.setInstance(o);               
		return se;                           
	}                                          

	public CdoSerializerBase getSerializerInstance(Object o, int serializerType){
		return null;		
	}


	public void addSerializer(CdoSerializerBase se, int serializerType){

	}

	private static final int CDO_TYPE = 1;                                 
	private static final int CDOCOL_TYPE = 2;                              
	private static final int COLLECTION_TYPE = 3;                          
	private static final int INDEXED_TYPE = 4;
	private static final int ARRAY_TYPE = 5;                              
	private static final int BY_CLASS = 6;
	private static final int BASEBO = 7;
	private static final int INTROSPECTION_TYPE = 100;    
}
