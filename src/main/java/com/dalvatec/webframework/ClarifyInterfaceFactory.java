/*
 * Registers a replacement implementation class for each of several framework interfaces by copying
 * a fixed table into the inherited m_interfaceMap during construction. A single lazily created
 * instance is shared through getInstance.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.InterfaceFactory;
import com.mellano.fesdk.webframework.InterfaceFactoryImpl;

public class ClarifyInterfaceFactory extends InterfaceFactoryImpl {
    
    private static InterfaceFactory m_instance = null;

    /**
     * The first column is the key name and the second is the implementation class mapped to it.
     */
    private String [][] m_implClassesTbl = {
	{"com.mellano.fesdk.webframework.LocaleManagerBase",
	 "com.dalvatec.webframework.LocaleManagerClfyImpl"},

	{"com.mellano.fesdk.webframework.ISDKTagHandler4DropDown",
	 "com.dalvatec.webframework.UserChoiceList2XMLProcessor"},

	{"com.mellano.fesdk.webframework.ISDKTagHandler4Cdo",
	 "com.dalvatec.webframework.CDO2XMLProcessor"},

	{"com.mellano.fesdk.webframework.ISerializerSpec",
	 "com.dalvatec.webframework.SerializerSpec"},

	{"com.mellano.fesdk.webframework.SDKCdoManager",
	 "com.dalvatec.webframework.CdoManager"}
    };


    protected ClarifyInterfaceFactory() {
	for (int i=0; i< m_implClassesTbl.length;i++) {
	    m_interfaceMap.put(m_implClassesTbl[i][0],m_implClassesTbl[i][1]);
	}
    }


    public static InterfaceFactory getInstance() {
	if (m_instance == null) init();
	return m_instance;
    }


    /**
     * The null check is repeated under the lock, so concurrent first calls build the map only
     * once.
     */
    private static synchronized void init() {
	if (m_instance != null) return;
        m_instance = new ClarifyInterfaceFactory();
    }

}
