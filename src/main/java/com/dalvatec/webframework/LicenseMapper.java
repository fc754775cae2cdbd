/*
 * Resolves, for a requested application name, which license string and privilege-check class
 * apply, then answers whether the session holds that license and that privilege. getLicenseMapInfo
 * looks the name up in three aligned tables and falls back to the basic support license. It then
 * applies session-dependent overrides for the ordering and change-manager apps and a
 * request-driven override for notifier calls. Callers pass its result to isValidLicense and
 * isPrivUser. On the notifier path the lookup sets the hasLicense request attribute to "true", and
 * isValidLicense sets it to "false" when the license holds.
 */
package com.dalvatec.webframework;

import com.dalvatec.cbo.Session;

import javax.servlet.http.HttpServletRequest;

//Capable of returning the license parameters for the WB Application requesting
//Depending on the WebBoot AppName, returns Application Name, License and Priv_Class

public class LicenseMapper {
	private static String 	ERROR_MSG					= "err_msg";
	private static final String DEFAULT_PRIV_CLASS 			= "com.dalvatec.isupport.common.PrivilegeCheckApplicationWB";
	private static final String DEFAULT_LIC 					= "";
	private static final String APP_NAME_CALLCENTER 			= "iCallCenter";
	private static final String LIC_UNIV_CC 					= "UNIV_CC";
	private static final String CALLCENTER_PRIV_CLASS 		= "com.dalvatec.isupport.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_ISALES 				= "iSales";
	private static final String APP_NAME_NEWISALES 			= "New_iSales";
	private static final String LIC_UNIV_CSALE 				= "UNIV_CSALE";
	private static final String ISALE_PRIV_CLASS 			= "com.dalvatec.isales.common.PrivilegeCheckApplicationWB";
	/**
	 * Public, and holds the same value as LIC_UNIV_CM_OM; the ordering override tests the session
	 * against it.
	 */
	public static final String ORDERING_LICENSE 			= "UNIV_CM_OM";
	private static final String APP_NAME_NEW_IMORDER 		= "New_imOrder";
	private static final String APP_NAME_IMORDER 				= "imOrder";
	private static final String APP_NAME_OMS 				= "OMS";
	private static final String LIC_UNIV_CM_OM 				= "UNIV_CM_OM";
	private static final String CM_OM_PRIV_CLASS 			= "mellano.oms.web.common.util.PrivilegeCheckApplicationWB";
	private static final String LIC_UNIV_ORD 					= "UNIV_ORD";
	private static final String ORD_PRIV_CLASS 				= "com.dalvatec.morder.common.util.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_BILLING 			= "iBillingManager";
	private static final String LIC_UNIV_BLM 				= "UNIV_BLM";
	private static final String BLM_PRIV_CLASS 				= "com.dalvatec.billingmanager.common.license.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_CONTRACTS 			= "Contracts";
	private static final String LIC_UNIV_CON 					= "UNIV_CON";
	private static final String CON_PRIV_CLASS 				= "com.dalvatec.contract.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_LOGISTICS 			= "Logistics";
	private static final String LIC_UNIV_INV 					= "UNIV_INV";
	private static final String INV_PRIV_CLASS 				= "com.dalvatec.logistics.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_IADMIN 				= "iAdmin";
	private static final String LIC_IADMIN 					= "";
	private static final String IADMIN_PRIV_CLASS 			= "com.dalvatec.iadmin.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_IADC 				= "iDeviceCare";
	private static final String LIC_IADC 						= "UNIV_ADC";
	private static final String IADC_PRIV_CLASS 				= "com.mellano.crm.devicecare.mobile.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_CIM 				= "CIM";
	private static final String LIC_UNIV_CIM 					= "UNIV_CIM";
	private static final String CIM_PRIV_CLASS 				= "com.dalvatec.cim.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_ANALYTICS 			= "Analytics";
	private static final String APP_NAME_NEW_ANALYTICS 		= "New_Analytics";
	private static final String LIC_UNIV_ANLYTCS 			= "UNIV_ANLYTCS";
	private static final String ANALYTICS_PRIV_CLASS 		= "com.dalvatec.analytics.common.util.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_IQUALITY 			= "iQuality";
	private static final String LIC_UNIV_QLT 					= "UNIV_QLT";
	private static final String IQUALITY_PRIV_CLASS 			= "com.dalvatec.quality.common.PrivilegeCheckApplicationWB";
	private static final String APP_NAME_ICHANGE_MANAGER 	= "iChangeManager";
	private static final String LIC_UNIV_CMR 					= "UNIV_CMR";
	private static final String CHANGEMANAGER_PRIV_CLASS 	= "com.dalvatec.changemanager.common.PrivilegeCheckApplicationWB";
	private static final String LIC_CSUPPORT 					= "UNIV_CSUPT";
									
	private static final String IS_NOTIFIER              	= "__IsNotifier";
	private static final String NOTIFIER_PRIV_CLASS      	= "com.dalvatec.notifier.common.PrivilegeCheckApplicationWB";
	
	/**
	 * s_AppName, s_LicName and s_PrivClassInfo are read by the same index, so each has 16 entries,
	 * and an application added or removed must change all three at the same position.
	 */
	private static final String s_AppName[]                	= 	{
            														APP_NAME_CALLCENTER, APP_NAME_ISALES, APP_NAME_ISALES,
            														APP_NAME_NEW_IMORDER, APP_NAME_IMORDER,
            														APP_NAME_OMS, APP_NAME_BILLING,
                    												APP_NAME_IADMIN, APP_NAME_CIM, APP_NAME_ANALYTICS,APP_NAME_NEW_ANALYTICS,
                    												APP_NAME_IQUALITY, APP_NAME_ICHANGE_MANAGER,APP_NAME_LOGISTICS,
                    												APP_NAME_CONTRACTS,APP_NAME_IADC
            													};

	private static final String s_LicName[]            		= 	{
            														LIC_UNIV_CC, LIC_UNIV_CSALE, LIC_UNIV_CSALE,
            														LIC_UNIV_CM_OM, LIC_UNIV_CM_OM,
            														LIC_UNIV_CM_OM, LIC_UNIV_BLM,
            														LIC_CSUPPORT, LIC_UNIV_CIM, LIC_UNIV_ANLYTCS,LIC_UNIV_ANLYTCS,
					                    							LIC_UNIV_QLT, LIC_UNIV_CMR,LIC_UNIV_INV,
                    												LIC_UNIV_CON,LIC_IADC
                    											};

	private static final String s_PrivClassInfo[]      		=	{
            														CALLCENTER_PRIV_CLASS, ISALE_PRIV_CLASS, ISALE_PRIV_CLASS,
            														CM_OM_PRIV_CLASS, CM_OM_PRIV_CLASS,
            														CM_OM_PRIV_CLASS, BLM_PRIV_CLASS,
            														IADMIN_PRIV_CLASS, CIM_PRIV_CLASS, ANALYTICS_PRIV_CLASS,ANALYTICS_PRIV_CLASS,
            														IQUALITY_PRIV_CLASS, CHANGEMANAGER_PRIV_CLASS,INV_PRIV_CLASS,
                    												CON_PRIV_CLASS,IADC_PRIV_CLASS
            													};

    /**
     * Builds a new LicenseMapInfo on each call. For example, "OMS" matches index 5 and yields
     * UNIV_CM_OM with the CM/OM privilege class, while an unlisted "Portal" yields the name as
     * passed with UNIV_CSUPT and the default class. The session and request are read only for the
     * overrides below.
     */
    public static LicenseMapInfo getLicenseMapInfo(Session clfySession, HttpServletRequest request,String strAppName) {
        LicenseMapInfo  licMapInfo = null;

        //Get the license info for the application name passed.If provided app name is not in this class, 
        //the basic license and priv class info will be returned.
        for(int i=0;i<s_AppName.length; i++) {
            // Names compare ignoring case and the first match wins, so the table's spelling of the
            // name is kept, not the caller's casing; a null strAppName throws NullPointerException
            // here.
            if(0 == s_AppName[i].compareToIgnoreCase(strAppName)) {
                licMapInfo = new LicenseMapInfo(s_AppName[i], s_LicName[i],s_PrivClassInfo[i]);
                break;
            }
        }

        //App Name passed is not in this class, so return Default properties
        if(null == licMapInfo) {
            // Reached only when no table entry matched; the caller's name is kept exactly as
            // given.
            licMapInfo = new LicenseMapInfo(strAppName,LIC_CSUPPORT,DEFAULT_PRIV_CLASS);
        }
		
		//If the Ordering Mgmt License is available, then use it; else, fall back to the UNIV_ORD license
		if((0 == strAppName.compareToIgnoreCase(APP_NAME_NEW_IMORDER))
		        ||(0 == strAppName.compareToIgnoreCase(APP_NAME_IMORDER))) {
		    // Applies even though the table already mapped the app: without UNIV_CM_OM in the
		    // session, "imOrder" drops to UNIV_ORD and the ordering privilege class, keeping the
		    // caller's casing of the name.
		    if(!clfySession.isLicenseValid(ORDERING_LICENSE)) {		    	
		    	licMapInfo = new LicenseMapInfo(strAppName, LIC_UNIV_ORD,ORD_PRIV_CLASS);																																	
		    }

		} else if(0 == strAppName.compareToIgnoreCase(APP_NAME_ICHANGE_MANAGER)) {
		    // Here licMapInfo holds the table entry UNIV_CMR; a session holding it is switched to
		    // the UNIV_QLT license while keeping the change-manager privilege class.
		    if(clfySession.isLicenseValid(licMapInfo.getLicenseString())) {
		        //cmr user can login into quality app
		        licMapInfo = new LicenseMapInfo(strAppName, LIC_UNIV_QLT, CHANGEMANAGER_PRIV_CLASS);
		    }
		}
		
        //If the application being invoked is a notification app
        //associate the notifier privilege and the basic license set
        String strIsNotifier = request.getParameter(IS_NOTIFIER);

        // Runs last, so a parameter exactly equal to "true" (case-sensitive) replaces any mapping
        // found above, including the overrides.
        if(null != strIsNotifier && strIsNotifier.equals("true")) {
            licMapInfo = new LicenseMapInfo(strAppName,LIC_CSUPPORT,NOTIFIER_PRIV_CLASS);
            request.setAttribute("hasLicense","true");
        }


        return licMapInfo;
    }

    /**
     * Returns true for iAdmin, in any casing, without touching the session. Otherwise the license
     * string must be non-null and valid in the session, and the __IsNotifier parameter must be
     * absent or exactly "true"; any other value gives false.
     */
    public static boolean isValidLicense(Session clfySession,HttpServletRequest request,String appName,LicenseMapInfo licMapInfo) {
        boolean blnValidLicense = true;

        if(appName.equalsIgnoreCase(APP_NAME_IADMIN)) {
        	//Enterprise Admin has NO License
        	return blnValidLicense;
        }
        
        if(null != licMapInfo.getLicenseString() && clfySession.isLicenseValid(licMapInfo.getLicenseString())) {

            String strIsNotifier = request.getParameter(IS_NOTIFIER);            
            if(null == strIsNotifier) {
            	return blnValidLicense;
            }
            else if(strIsNotifier.equals("true")) {
                // A notifier call whose license holds switches the hasLicense attribute set during
                // lookup to "false".
                request.setAttribute("hasLicense","false");
                return blnValidLicense;
            }
        }

        blnValidLicense = false;
        return blnValidLicense;
    }

	public static boolean isPrivUser(Session clfySession,LicenseMapInfo licMapInfo) {
		// The privilege decision rests entirely on the session's check of the mapped class name.
		if(clfySession.getPrivObject(licMapInfo.getPrivClassName())) {
	        return true;		                    	        
	    }        
	    
	    return false;
	}	
}
