/*
 * Resolves a class name to an object, first through a table of interface factories read from the
 * mapper's configuration element and otherwise through the parent mapper. init must run before
 * getInstance because it creates that table. After the parent's own init, each Interface element's
 * factory attribute names a class whose single factory object, from a static no-argument
 * getInstance or else the default constructor, is mapped to the text of every nested name element.
 * Any failure other than SDKException is traced and wrapped in an SDKException.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.ClassMapperImpl;
import com.mellano.fesdk.webframework.InterfaceFactory;
import com.mellano.fesdk.webframework.RequestDataContext;
import com.mellano.fesdk.webframework.SDKException;
import com.mellano.fesdk.webframework.Trace;
import com.mellano.fesdk.webframework.TraceComponent;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClarifyClassMapper extends ClassMapperImpl {
    /**
     * Maps interface names to factory objects; one factory may serve several names, and a name
     * repeated anywhere in the configuration keeps only the factory put last.
     */
    protected Map m_interfaceMap = null;        // interface map table
    protected TraceComponent m_TraceComp = null;

    public ClarifyClassMapper() {
	m_TraceComp = Trace.register(getClass());
    }

    public Object getInstance(RequestDataContext reqdatactx,String classname) {

	Object obj = null;
	try {
	    InterfaceFactory factory = (InterfaceFactory)
		m_interfaceMap.get(classname);
	    if (factory != null) {
		obj = factory.getObject(reqdatactx,classname);
	    } else {
		obj = super.getInstance(reqdatactx,classname);
	    }

	} catch (Exception e) {
	    // SDKException passes through unwrapped so the caller sees the factory's or parent's own
	    // error rather than a second wrapper.
	    if (e instanceof SDKException)
		throw (SDKException)e;
	    Trace.error(m_TraceComp,"Create object instance: "+e.getMessage());
	    throw new SDKException("Create object instance",e);
	}
	return obj; 
    }

   public Object getInstance(String classname) {
	return getInstance(null,classname);
    }


    public void init(ServletContext context,Node mappernode) {
	
	m_interfaceMap = new HashMap();
	Element mapperElm = (Element)mappernode;
	NodeList interfaceList = mapperElm.getElementsByTagName("Interface");
	try {
	    // let the parent mapper parse its own elements first
	    super.init(context,mappernode);

	    for (int i=0; i < interfaceList.getLength(); i++) {
		Node ifnode = interfaceList.item(i);
		NamedNodeMap attrMap = ifnode.getAttributes();
		String factoryname = attrMap.getNamedItem("factory").getNodeValue();
		InterfaceFactory factory = null;
		Method instanceMed = null;
		try {
		    // A null parameter-type array looks up the public method that takes no arguments; the
		    // class is instantiated below only when this lookup fails.
		    instanceMed = Class.forName(factoryname).getMethod("getInstance",null);
		} catch (NoSuchMethodException nsme) {
		    // no getInstance accessor; use the default constructor below
		}
		if (instanceMed != null) {
		    // The null target works only when getInstance is static.
		    factory = (InterfaceFactory)instanceMed.invoke(null,null);
		} else {
		    factory = (InterfaceFactory)Class.forName(factoryname).newInstance();
		}

		NodeList ifnamelist = ((Element)ifnode).
		    getElementsByTagName("name");
		for (int j=0; j < ifnamelist.getLength(); j++) {
		    Node ifnamenode = ifnamelist.item(j);
		    String ifname = ifnamenode.getFirstChild().getNodeValue();
		    m_interfaceMap.put(ifname,factory);
		}

	    } // end for loop            
	} catch (Exception e) {
	    if (e instanceof SDKException)
		throw (SDKException)e;
	    Trace.error(m_TraceComp,"read Interface tags: "+e.getMessage());
	    throw new SDKException("read Interface tags",e);
	}
		

    }



}
