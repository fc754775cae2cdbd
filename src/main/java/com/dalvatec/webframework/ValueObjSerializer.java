/*
 * Walks an object graph by reflection over its public getters and records it in an FCdoManager as
 * records (FCdo) and record collections (FCdoCol), then returns the manager's client or server
 * serialization. scan1 picks the root shape: an array or Vector becomes a collection through
 * colSerialize2Client, and anything else becomes one record through cdoSerialize2Client.
 * initMethodsVectors splits each class's getters into simple, single-object, vector and array
 * groups, which doSimple, doEjb, doVector and doArray write, recursing into cdoSerialize2Client
 * for nested values. setCdoRelated links parents and children with paired fields. A dotted path
 * built along the way selects getters against the pf descriptors.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Money;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;

 public class ValueObjSerializer extends CdoSerializerBaseImpl{
	/**
	 * Read by doOneSimpleMethodEx when formatting values; each serialize method sets it before
	 * scanning, so one instance can produce either output.
	 */
	private boolean m_serialize4Server = false;
	
	public ValueObjSerializer(){}
	
	public ValueObjSerializer(Object obj){
		this.m_obj = obj;
	}
	
	public StringBuffer serialize2Client(){
		FCdoManager mgr = new FCdoManager();
		// pf is reloaded before the scan so getter selection and descriptor overrides apply to
		// this run.
		m_serialize4Server = false;
		this.pf = initFieldDesc();
		scan1(mgr, m_obj);
		return  mgr.Serialize2Client();
	}
	
	public Object serialize2Server(){
		// Same scan as serialize2Client, but values are formatted for the server and the manager's
		// server output is returned.
		m_serialize4Server = true;
		pf = initFieldDesc();
		
		FCdoManager mgr = new FCdoManager();
		scan1(mgr, m_obj);
		return  mgr.serialize2Server();		
	}
	
	/**
	 * inst must be non-null. m_name is defaulted only when unset, so the root takes the short
	 * class name; for example, an Order[] gives Order.
	 */
	private void scan1(FCdoManager  mgr ,Object inst){
		
		m_orgClassName = getClassName(inst);
		Class instClass = inst.getClass();
		if( m_name == null){
			m_name = m_orgClassName;
		}
		mgr.setRootName(m_name);
		if( isArray(inst)){
			mgr.setRootCdoType(2);
			
			colSerialize2Client(null, mgr,inst, instClass,5, m_name, false,m_orgClassName);
		}else if( isVector(inst)){
			// An empty Vector has no element to name, so the class name becomes empty; otherwise
			// the first element's short class name stands for the whole collection.
			if( ((Vector)inst).size() == 0 ){
				m_orgClassName = "";
			}else{
				Object o = ((Vector)inst).get(0);
				
				m_orgClassName = getClassName(o.getClass());
			}
			mgr.setRootCdoType(2);
			colSerialize2Client(null, mgr,inst, instClass,4, m_name, false,m_orgClassName);
		}else{
			mgr.setRootCdoType(1);
			cdoSerialize2Client(null, mgr,inst, instClass, m_name, true,m_orgClassName);
		}	
				
	}
	
	/**
	 * An empty result makes colSerialize2Client write elements as plain values; empty vectors and
	 * default-set element classes give no getters.
	 */
	protected Vector getSelectedMethodsByInst(Object inst, String path){
		Class c = null;
		if(inst.getClass().isArray()){
			c = inst.getClass().getComponentType();
		}else{
			c = inst.getClass();
		}
		if(isVector(c)){
			Vector v = (Vector)inst;
			Object o = null;
			if(v.size() > 0){
				o = v.get(0);
				c = o.getClass();
			}else{
				return new Vector();
			}
		}		
		
		if(isInDefaultSet(c.getName())){
			return new Vector();
		}
		return getSelectedMethodsByClass(c, inst, path);
	}
	
	private void cdoSerialize2Client(FCdo parentCdo, FCdoManager  mgr, Object inst,Class instClass, String childName, boolean pcdoflag, String path){
		getSelectedMethodsByClass(instClass, inst, path);
		
		ArrayList ejbArrayMethods = new ArrayList();
		ArrayList simpleMethods = new ArrayList();
		ArrayList ejbVectorMethods = new ArrayList();
		ArrayList ejbMethods = new ArrayList();
		initMethodsVectors(ejbArrayMethods, simpleMethods,ejbVectorMethods, ejbMethods,inst, instClass, path);
		FCdo childCdo = null;
		// A named child gets a fresh record, or a one-row collection when pcdoflag is false; with
		// a null name the fields go straight into parentCdo, which is how doEjb and
		// colPropSerialize2Client fill the record or row they already created.
		if(childName != null ){	
			if(pcdoflag){
				childCdo = mgr.addCdo(childName);
			}else{
				childCdo = mgr.addCdoCol(childName).addCdo();
			}
		}else{
			childCdo = parentCdo;
		}
		// Only the root record, which has no parent, gets its propName here.
		if(parentCdo == null) childCdo.propName = getClassName(inst);

		doSimple(childCdo,inst,simpleMethods, path);
		doEjb(childCdo, mgr, inst, ejbMethods, true, pcdoflag, path);
		doArray(childCdo,  mgr,inst,  ejbArrayMethods, pcdoflag,path);
		doVector(childCdo, mgr, inst, ejbVectorMethods, path, pcdoflag);
	}
	
	private void doVector(FCdo parentCdo,FCdoManager  mgr, Object inst,  ArrayList ejbVectorMethods, String path, boolean pcdoflag){
		int mlen = ejbVectorMethods.size();
		
		for( int j = 0; j<  mlen ; j++){
			Method m  = (Method)ejbVectorMethods.get(j);
			// The name is the getter name without get, so getLines gives Lines; unlike doArray, no
			// path-info prefix is added.
			String childColName = m.getName().substring(3);
			FCdoCol childCol =   mgr.addCdoCol(childColName);
			// The type label comes from the first element, or is empty when the vector is null or
			// empty.
			childCol.propName =getClassName( getVectorElementType(inst, m));
			colPropSerialize2Client(parentCdo,childCol, mgr, inst,m, pcdoflag,path+"."+childColName);
		}			
	}
	
	private void doArray(FCdo parentCdo,FCdoManager  mgr,Object inst, ArrayList ejbArrayMethods, boolean pcdoflag, String path){
		int mlen = ejbArrayMethods.size();
		
		for( int j = 0; j<  mlen ; j++){
			Method m  = (Method)ejbArrayMethods.get(j);
			String childColName = m.getName().substring(3);
			if(m_bPathInfo){
				// With path info on, the parent's cname is prefixed, giving for example
				// Order_Lines.
				childColName = parentCdo.cname+"_"+childColName;
			}
			FCdoCol childCol =   mgr.addCdoCol(childColName);
			childCol.propName =getClassName( m.getReturnType());
			colPropSerialize2Client(parentCdo,childCol, mgr, inst,m, pcdoflag,path+"."+childColName);
		}			
	}
	
	/**
	 * Anything that is not an array is cast to Vector, so other collection types fail here.
	 */
	private int getColLength(Object inst){
		if(inst.getClass().isArray()){
			return Array.getLength(inst);
		}
		Vector v = (Vector)inst;
		return v.size();
	}
	
	private Object getColElement(Object inst, int i ){
		if(inst.getClass().isArray()){
			return Array.get(inst, i);
		}
		Vector v = (Vector)inst;
		return v.get(i);
	}
	
	private void colPropSerialize2Client( FCdo parentCdo, FCdoCol childCol, FCdoManager  mgr, Object inst, Method m, boolean pcdoflag, String path){
		
		Object value = getValue(m, inst);
		// A null collection adds no rows, so the caller's collection stays empty.
		if(value == null) return;
		int len = getColLength(value);	
		
		for(int i = 0; i < len; i++){
			Object o = getColElement(value,i);
			FCdo row = childCol.addCdo();
			// ccdoflag false makes the parent's link to this row carry cdoColName.
			setCdoRelated(parentCdo, row,mgr, m, false, pcdoflag);
			String childName = m.getName().substring(3);
			Class instClass =  m.getReturnType();
				
			Class c = null;
			String className = "";
			// All vector elements are typed by the first element's class, while array rows use the
			// declared component type; for example, Line[] gives Line.
			if(isVector(instClass)){
				instClass = getVectorElementClass(inst, m);
				c = instClass;
			}else{
				c  = instClass.getComponentType();
			}
			
			className = c.getName();
			row.elems.put("classPath",className) ;
			if(instClass != null){								
				// Default-set element types become one value field on the row; other elements
				// recurse with a null name, so their getters fill this row.
				if(isInDefaultSet(c.getName() )){				
					doOneValue4Array(row, getColElement(value,i));				
				}else{
					cdoSerialize2Client(row, mgr, o, instClass, null, false,path+"."+childCol.propName);
				}
			}							
		}
	}
	
	private Class getVectorElementClass( Object inst, Method m){
		Vector value = (Vector)getValue(m, inst);
		// The getter must return a non-null Vector; an empty one gives null.
		if( value.size() == 0){
			return null;
		}
		Object o = value.get(0);
		return o.getClass();
	}
	
	private String getVectorElementType( Object inst, Method m){
		Vector value = (Vector)getValue(m, inst);
		if( value == null || value.size() == 0){
			return "";
		}
		Object o = value.get(0);
		return getClassName(o.getClass());
	}
	
	protected String getClassName(Object o){
		Class c = o.getClass();
		return getClassName(c);
	}
	
	protected String getClassName(String name ){
		String fullClassName = name;
		// With no dot, lastIndexOf gives -1 and the whole name is kept; java.math.BigDecimal gives
		// BigDecimal.
		int index = fullClassName.lastIndexOf(".");
		return fullClassName.substring(index+1);
	}
	
	protected String getClassName( Class c){
		// Only one array level is removed, so String[] gives String.
		if(c.isArray() ){
			c = c.getComponentType();
		}
		String fullClassName = c.getName();
		int index = fullClassName.lastIndexOf(".");
		return fullClassName.substring(index+1);
	}
	
	/**
	 * Adds a parent field named Parent2Child that points to the child's uid, and a child field
	 * that points back. For example, parent propName Order and getter getLines give Order2Lines
	 * and Lines2Order; with path info, the parent's cname replaces propName.
	 */
	private void setCdoRelated( FCdo parentCdo, FCdo childCdo,FCdoManager  mgr, Method m,boolean ccdoflag, boolean pcdoflag){
		String childName = m.getName().substring(3);
		String p2cRelation = null;
		String c2pRelatio = null;
		if(!m_bPathInfo){
			p2cRelation = parentCdo.propName+"2"+childName;
			c2pRelatio = childName+"2"+parentCdo.propName;
		}else{
			p2cRelation = parentCdo.cname+"2"+childName;
			c2pRelatio = childName+"2"+parentCdo.cname;
		}
		
		String pCdoNameAtt = childName;
		String cCdoNameAtt = parentCdo.fname;
		
		FField field = parentCdo.addField(p2cRelation, "");
		field.setAttr("uid",childCdo.uid);
		String classPath = null ;
		if(m.getReturnType().isArray()){
			classPath = m.getReturnType().getComponentType().getName();
		}else{
			classPath = m.getReturnType().getName();			
		}
		field.setAttr("classPath", classPath);
		// ccdoflag chooses cdoName or cdoColName on the parent's field; pcdoflag does the same on
		// the child's field.
		if(ccdoflag){
			field.setAttr("cdoName",childCdo.cname);
		}else{
			field.setAttr("cdoColName",childCdo.cname);
		}
		field.setAttr("R","true");
		field = childCdo.addField(c2pRelatio, "");
		field.setAttr("uid",parentCdo.uid);
		if(pcdoflag){
			field.setAttr("cdoName",parentCdo.cname);
		}else{
			field.setAttr("cdoColName",parentCdo.cname);
		}
		field.setAttr("R","true");
	}	
	
	/**
	 * Each non-null single-object getter gets a linked child record, which is then filled by a
	 * recursive cdoSerialize2Client; null values add nothing.
	 */
	private void doEjb(FCdo parentCdo, FCdoManager  mgr,Object inst, ArrayList ejbMethods, boolean ccdoflag, boolean pcdoflag, String path){
			int len = ejbMethods.size();
			Object value = null;
			String className ="";
			Class c = null;
			for(int i = 0; i< len; i++){
				Method m = (Method)ejbMethods.get(i);
				String childName = m.getName().substring(3);
				if(m_bPathInfo){
					childName = parentCdo.cname+"_"+childName;
				}
				FCdo childCdo = null;
				value = getValue(m,inst);
				if(value != null ){
					className ="";
					c = value.getClass();
					if(c.isArray() ){
						className = c.getComponentType().getName();					
					}else{
						className = c.getName();					
					}	
									
					// Inside a collection, the child becomes a one-row collection, so ccdoflag is
					// cleared and the link uses cdoColName.
					if(pcdoflag){
						childCdo = mgr.addCdo(childName);	
						childCdo.elems.put("classPath",className) ;
					}else{
						FCdoCol col = mgr.addCdoCol(childName);
						col.propName = getClassName(className);
						childCdo = col.addCdo();	
						ccdoflag = false;
					}
							
					setCdoRelated(parentCdo, childCdo,mgr, m, ccdoflag, pcdoflag);
					String pcname = className;
					// The path grows by the value's full class name; for example, Order and
					// x.y.Customer give Order.x.y.Customer.
					cdoSerialize2Client(childCdo, mgr, value, c, null, pcdoflag,path+"."+pcname);
				
				}				
			}	
	}
	
	/**
	 * Each element becomes a row holding only a value field. The propName is the element's short
	 * name for arrays and Vector for vectors.
	 */
	private void doSimpleArray(FCdo parentCdo, FCdoManager  mgr, Object inst, Class instClass, int type, String childName, boolean pcdoflag, String path){
		FCdoCol childCdoCol = mgr.addCdoCol(childName);
		childCdoCol.propName = getClassName(inst);
		int len = getColLength(inst);
		for( int i = 0 ; i < len ; i++){
			FCdo row = childCdoCol.addCdo();
			Object o = getColElement(inst,i);			
			doOneValue4Array(row, o);
		}	
	}
	
	private void doOneValue4Array(FCdo row, Object inst){
		// A null element leaves its row empty.
		if(inst == null) return;
		FField field = row.addField("value",inst.toString());
		field.setAttr("T",row.propName);
		field.setAttr("classPath",inst.getClass().getName());
	}

 	/**
 	 * A type of 4 is a Vector and 5 an array, as scan1 passes them. Elements with no selected
 	 * getters fall back to doSimpleArray; otherwise each element becomes a row filled by the same
 	 * four passes as a single record.
 	 */
 	private void colSerialize2Client(FCdo parentCdo, FCdoManager  mgr,Object inst,Class instClass, int type, String childName, boolean pcdoflag, String path){
 		Vector ms = null;
 		int len = 0;
 		if(type == 4){
 			ms = getSelectedMethodsByInst(inst, path); 
 			len = ((Vector)inst).size();
			if(ms.size() == 0){
				doSimpleArray(parentCdo,mgr, inst, instClass, type, childName,  pcdoflag, path);
				return;
			}
 		}else{
 			ms = getSelectedMethodsByInst(inst, path); 	
 			len = Array.getLength (inst );
 			if(ms.size() == 0){
 				doSimpleArray(parentCdo,mgr, inst, instClass, type, childName,  pcdoflag, path);
				return;
			}
 		}
		
		ArrayList ejbArrayMethods = new ArrayList();
		ArrayList simpleMethods = new ArrayList();
		ArrayList ejbVectorMethods = new ArrayList();
		ArrayList ejbMethods = new ArrayList();
		// ms is non-empty here, so a Vector has a first element, and every element is read with
		// getters chosen from that element's class. For arrays, the array class is passed and
		// initMethodsVectors unwraps it.
		Class elemClass = (type == 4) ? ((Vector)inst).get(0).getClass() : instClass;
		initMethodsVectors(ejbArrayMethods, simpleMethods,ejbVectorMethods, ejbMethods,inst,elemClass, path);
		
		FCdoCol childCdoCol = mgr.addCdoCol(childName);
		childCdoCol.propName = getClassName(inst);
		for( int i = 0 ; i < len ; i++){
			FCdo row = childCdoCol.addCdo();
			Object o =  null;
	 		if(type == 4){
				o = ((Vector) inst).get(i);
			}else{
				o = Array.get(inst,i);
			}
			// Simple fields look up descriptors under the collection's propName alone, while the
			// nested passes extend the incoming path.
			doSimple(row, o, simpleMethods, childCdoCol.propName);
			doEjb(row,  mgr, o, ejbMethods,false, pcdoflag, path+"."+childCdoCol.propName);
			doArray(row,  mgr,o,  ejbArrayMethods,pcdoflag, path+"."+childCdoCol.propName);
			doVector(row, mgr, o, ejbVectorMethods,path+"."+childCdoCol.propName, pcdoflag);
		}
			
	
	}
	
	private void initMethodsVectors(ArrayList ejbArrayMethods, ArrayList simpleMethods,ArrayList ejbVectorMethods, ArrayList ejbMethods, Object inst, Class instClass, String path){
 		Class clz = instClass;
 		if(clz.isArray()){
 			clz = clz.getComponentType();
 		}
		Vector ms =getSelectedMethodsByClass(clz, inst, path);
		int m_type = 0;
		// Null entries are skipped, and getters whose pattern code is not listed below are not
		// written.
		for( int i = 0; i < ms.size() ; i++){
			Method m = (Method)ms.get(i);
			if(m == null) continue;	
			m_type = getMethodPatternTypeEx(m);
			// sort getters by pattern: 1 simple field, 2 single object, 4 vector, 5 array
			switch ( m_type ){
				case 1:{simpleMethods.add(m);break;}
				case 2:{ejbMethods.add(m);break;}
				case 4:{ejbVectorMethods.add(m);break;}
				case 5:{ejbArrayMethods.add(m);break;}				
			}
		}
		return;
	}
	
	private boolean isArray(Object inst){
		if(inst.getClass().isArray()){
			return true;
		}
		return false;
	}
	
	private boolean isVector(Object inst){
		// The name must match exactly, so Vector subclasses such as Stack are not treated as
		// vectors.
		if(inst.getClass().getName().equals("java.util.Vector")){
			return true;
		}
		return false;
	}
	
	private boolean isVector(Class c){
		if(c.getName().equals("java.util.Vector")){
			return true;
		}
		return false;
	}
		
	protected Vector getSelectedMethodsByClass( Class c, Object inst, String path){
		
		//to check whether c has a getterClass.
		Class[] interfaces = c.getInterfaces();
		// getInterfaces lists only the interfaces that c declares directly. On a match, selection
		// moves to getGettersClass of the instance or of the first collection element. An empty
		// collection selects nothing, and a ClassNotFoundException falls through to c's own
		// methods.
		for( int i = 0; i < interfaces.length ; i++){
			if(isISerializableByClass(interfaces[i])){			
				Object target = inst;
				if(inst != null && (isArray(inst) || isVector(inst))){
					if(getColLength(inst) == 0) return new Vector();
					target = getColElement(inst, 0);
				}
				ISerializableByClass ise = (ISerializableByClass)target;
				try{
					Class getterClass = ise.getGettersClass();
					return getSelectedMethodsByClass(getterClass, null,path);					
				}catch(ClassNotFoundException e){					
				}
			}
		}
		Method [] ms = null; 
			ms = c.getMethods();
		Vector vms = new Vector();
		for( int i=0; i< ms.length; i++){
			Method m = ms[i];
			String name = m.getName();
			// Keeps public get methods that are non-void and do not return Class, but only when
			// path plus the name is selected; for example, Order and getTotal check Order.Total.
			if(isInSelectedNames(path+"."+name.substring(3))){
				String returnTypeName = m.getReturnType().getName();
				if(name.startsWith("get") && !returnTypeName.equals("void") ){
					if( !returnTypeName.equals("java.lang.Class") ){
						vms.add(m);
					}else{
						ms[i] = null;
					}
				}else{
					ms[i] = null;
				}	
			}							
		}		
		return vms;
	
	}	
	
	private boolean isInSelectedNames(String fullfieldname){
		// With no descriptors every getter is selected; otherwise the path must equal a descriptor
		// path exactly.
		if( pf == null  ) return true;	
		if( pf.length == 0  ) return true;
		for(int i = 0; i < pf.length; i++){
			String s = ((FieldDesc)pf[i]).getPath();
			if(s.equals(fullfieldname)){
				return true;
			}
		}
		return false;
	}
	
	private void doSimple(FCdo cdo, Object inst, ArrayList vms, String path){
		int len = vms.size();
		for(int i = 0; i < len; i++){			
			Method m = (Method)vms.get(i);
			Object value = getValue(m,inst);
			// Null getter results add no field.
			if(value != null){				
				doOneSimpleMethod(cdo, value, m,path);
			}
		}
	}
	
	/**
	 * Codes 1, 7 and 10 share Integer, and unknown codes give an empty label.
	 */
	private String getDataTypeString(int dataType){
		switch ( dataType ) {
			case 1:
			case 7:
			case 10:
				return "Integer";
			case 2:
				return "String";	
			case 8: 
				return "Currency";
			case 4:
				return "Datetime";
			case 5:
				return "Double";
			case 3:
				return "Decimal";
			case 6:
				return "Float";
		}
		return "";
	}
	
	private void doOneSimpleMethodEx(FCdo cdo,Object value, int dataType, String path,String fieldName){
	
			Object o = value;
			String v ="";
			v = getLocalizedString(o, dataType,m_serialize4Server);
			String dataTypeStr = getDataTypeString(dataType);
			FField field = cdo.addField(fieldName,v );
			FieldDesc f = getFieldDesc(path+"."+fieldName);
			String len = "";
			
			// A descriptor at path.fieldName overrides the length and type; without one, M is
			// empty and T keeps the mapped label.
			if( f != null){
				len = f.getLen();
				dataTypeStr = f.getType();
			}
			field.setAttr("M", len);			
			field.setAttr("T", dataTypeStr);	
			// Money values also carry their currency code.
			if(o instanceof Money){
				field.setAttr("x_clfy_iso_code", ((Money)o).getCurrencyCode());
			}		
	}
	
	private void doOneSimpleMethod(FCdo cdo,Object value, Method m, String path){
	
			int dataType = convertDataTypeFromEx(m);
			// The field name is the getter name without get, so getTotal gives Total.
			doOneSimpleMethodEx(cdo, value, dataType, path,m.getName().substring(3));
	}
	
	/**
	 * Only the short name is compared, so an interface of this name in any package counts.
	 */
	private boolean isISerializableByClass(Class c){
		String name = getClassName(c);
		if(name.equals("ISerializableByClass")){
			return true;
		}
		return false;
	}
}
