/*
 * Holds shared string and int constants for the CRM edition of the UIF: names under which objects
 * are stored or looked up, fully qualified Java class names for field data types, codes for how
 * choices are returned, and markers or prefixes for special metadata names. It has no state or
 * behavior; callers compare against these values or build keys from them.
 */
package com.mellano.crm.uif;

/**
 * The CrmUifConst class defines the standard string constants
 * used or expected to be used by the UIF for the CRM edition.
 * The implementation of the UIF Component is not required to
 * use them.
 * 
 */
public class CrmUifConst {
  public static final String APPLICATION = "application";
  public static final String REQUESTPARAM = "$RequestParam";
  public static final String COOKIES = "$Cookies";
  public static final String CdoManager = "CdoManager";
  public static final String WBean = "WorkerBean";
  public static final String UIFRequest = "UIFRequest";
  public static final String BOCONTEXT = "boContext";
  public static final String CRM_UIF_HTTPSESSION = "CrmUifHttpSession";
  
  /**
   * Fully qualified class names, one per field data type; only the currency entry names a class
   * outside the JDK.
   */
  public static final String TYPE_CURRENCY = "mellano.core.Money";
  public static final String TYPE_DATETIME = "java.util.Date";
  public static final String TYPE_DECIMAL = "java.math.BigDecimal";   
  public static final String TYPE_DOUBLE = "java.lang.Double";   
  public static final String TYPE_FLOAT = "java.lang.Float";   
  public static final String TYPE_INTEGER = "java.lang.Integer";   
  public static final String TYPE_STRING = "java.lang.String";
	
  
  //choice return type
  public static final int CHOICE_RETURN_DEFAULT = 0;
  public static final int CHOICE_RETURN_ONLY_CHOICES = 1;
  public static final int CHOICE_RETURN_ALL = 2;
	
  public static final String Choice = "Choice";
  public static final String FocusObject = "FocusObject";
  public static final String FieldName = "FieldName";
  public static final String returnAll = "returnAll";
  public static final String OmitChoiceIfNoChildren = "OmitChoiceIfNoChildren";

  public static final String CLFY_CHOICELIST = "$ChoiceList";
  public static final String USER_CHOICELIST = "$UserChoiceList";
  public static final String REACTIVE_AUTH_SPEC = "$ReactiveAuthSpec";
  public static final String AUTH_SPEC = "$AuthSpec";
  /**
   * The prefix ends in a colon, so it differs from the metadata id below only by that one
   * character; code that tells them apart must match the full string.
   */
  public static final String DBOBJECT_PREFIX = "$table:";
  public static final String DBOBJECT_METADATAID = "$table";
  public static final String XVO_PREFIX = "com.dalvatec.xvo";

  //top xdo
  public static final String TOP_XDO = "topXdo";

}
