package com.mellano.crm.uif;

import com.dalvatec.cbo.Base;
import com.dalvatec.cbo.BoContext;
import com.dalvatec.cbo.Generic;
import com.dalvatec.cbo.Session;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Client session hook, that allows supplying additional keys and entries to the user context map
 * The map will be serialized by the UIF Framework and the values can be referenced in expressions by using
 * the key path using 'dot' (.) notation e.g.@(#User.Context.GlobalRoles)
 * 
 * @see UifClientSessionHook
 */
public class CrmClientSessionHook implements UifClientSessionHook {
	public final static int USER_INDEX = 0;
	public final static int PAGECLASS_INDEX = 1;
	public final static int PRIVCLASS_INDEX = 2;
	public final static int GLOBALROLE_INDEX = 3;
	public final static int LAST_INDEX = GLOBALROLE_INDEX;

	/**
	 * The key under which the entries are stored in the userContextMap
	 */
	protected final static String CRM_MAP_KEY = "Crm";

	protected final static String PRIV_CLASS_KEY = "PrivClass";
	protected final static String PAGE_CLASS_KEY = "PageClass";
	protected final static String GLOBAL_ROLES_KEY = "GlobalRoles";

	/**
	 * The method to override in a concrete class. In this class default values are configured
	 * @param crmRequestContext the CrmRequestContext
	 * @param userContextMap Map, The map of key value pair entries to be transfered back to the client
	 * @throws Exception
	 */
	public void onClientSessionInitialized(CrmRequestContext crmRequestContext, Map userContextMap) throws Exception {

		Session crmSession = crmRequestContext.getCRMSession();
		Map crmContextMap = new HashMap();

		BoContext boContext = crmSession.createBoContext();
		LinkedList boObjects = null;

		try {
			boObjects = new LinkedList();

			Generic boUser = boContext.createGenericBO("user");
			boUser.setDataFields("*");
			boUser.setFilter("objid = " + boContext.getSession().toSQLString(boContext.getSession().getItem("user.id").toString(), 0, 5));
			boObjects.add(USER_INDEX, boUser);

			Generic boPageClass = boContext.createGenericBO("page_class");
			boPageClass.setDataFields("objid,name");
			boPageClass.setParentBO(boUser);
			boPageClass.setParentRelation("user2page_class");
			boObjects.add(PAGECLASS_INDEX, boPageClass);

			Generic boPrivClass = boContext.createGenericBO("privclass");
			boPrivClass.setDataFields("objid,class_name");
			boPrivClass.setParentBO(boUser);
			boPrivClass.setParentRelation("user_access2privclass");
			boObjects.add(PRIVCLASS_INDEX, boPrivClass);

			Generic boGlobalRoles = boContext.createGenericBO("privclass");
			boGlobalRoles.setDataFields("objid,class_name");
			boGlobalRoles.setParentBO(boUser);
			boGlobalRoles.setParentRelation("global_roles2privclass");
			boObjects.add(GLOBALROLE_INDEX, boGlobalRoles);

			// Call preQueryHook. The gives you a chance to configure the query in a subclass
			// Note: Never call boContext.release() in hooks.
			preQueryHook(crmSession, userContextMap, boContext, boObjects);

			// build BO array
			Base[] objectsArrayToQuery = (Base[]) boObjects.toArray(new Base[boObjects.size()]);
			// query
			boContext.query(objectsArrayToQuery);

			if (boPageClass.getCount() > 0) {
				crmContextMap.put(PAGE_CLASS_KEY, (String) boPageClass.getValue("name"));
			}

			if (boPrivClass.getCount() > 0) {
				crmContextMap.put(PRIV_CLASS_KEY, (String) boPrivClass.getValue("class_name"));
			}

			if (boGlobalRoles.getCount() > 0) {
				String globalRoles = null;
				boGlobalRoles.moveFirst();
				while (!boGlobalRoles.getEOF()) {
					if (globalRoles == null)
						globalRoles = (String) boGlobalRoles.getValue("class_name");
					else
						globalRoles = globalRoles + ";" + (String) boGlobalRoles.getValue("class_name");
					boGlobalRoles.moveNext();
				}
				crmContextMap.put(GLOBAL_ROLES_KEY, globalRoles);
			}

			// Call postQueryAndProcess hook
			// This gives you the opportunity to process the returned objects
			// fill the map etc.
			postQueryAndProcessHook(crmSession, userContextMap, boContext, crmContextMap, boObjects);

			// Add the crmContextMap to the userContextMap. We do this to reduce the number of stuff
			// directly in the root of the userContext
			userContextMap.put(CRM_MAP_KEY, crmContextMap);
		} catch (Exception ex) {
			throw new Exception(ex.getMessage());
		} finally {
			if (boContext != null)
				boContext.release();
		}
	}

	/**
	 * Overwrite this method to configure the boObjects. These objects build the query, that is executed immediately after this
	 * All objects in the boObjects list must have a query defined, the relation between the objects is defined as well.
	 * 
	 * @param crmSession, connected Crm session
	 * @param userContextMap, Map,
	 * @param boContext, The BoContext. This was create from the crm session. To create Objects you call boContext.createGenericBO
	 *            followed by setDataFields and optionally setParentBO and setParentRelation.
	 * @param boObjects , The objects you create. pre-filled with the four objects created by boContext.createGenericBO(...) as you can
	 *            see in this class. User should call boObject.setDataFields("your-field-list") and
	 *            boObject.setParentRelation and boObject.setParentBo if you want to relate to parent.
	 */
	protected void preQueryHook(Session crmSession, Map userContextMap, BoContext boContext, LinkedList boObjects) {

	}

	/**
	 * In this hook you have a chance to interpret the boObjects and fill the crmContextMap During the query the four business objects
	 * have been queried and some of the fields have been loaded. Based on this you can fill the returnContext map.
	 * 
	 * @param crmSession, connected Crm session
	 * @param userContextMap , Map,
	 * @param boContext , The BoContext. This was create from the crm session. To create Objects you call boContext.createGenericBO
	 *            followed by setDataFields and optionally setParentBO and setParentRelation.
	 * @param crmReturnContextMap , Map, the context that will be return. Here you can put your data
	 * @param boObjects , The objects you create. pre-filled with the four objects created by boContext.createGenericBO(...) as you can
	 *            see in this class. User should call boObject.setDataFields("your-field-list") and
	 *            boObject.setParentRelation and boObject.setParentBo if you want to relate to parent.
	 */
	protected void postQueryAndProcessHook(Session crmSession, Map userContextMap, BoContext boContext, Map crmReturnContextMap,
	        LinkedList boObjects) throws Exception {

	}
}
