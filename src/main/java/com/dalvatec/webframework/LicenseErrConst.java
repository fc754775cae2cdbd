/*
 * Holds integer error codes for license failures: exceeding the allowed count, a busy checkout, a
 * bad type signature, data corruption, an invalid type name and expiry.
 */
package com.dalvatec.webframework;

//Used for defining license related error constants.
public class LicenseErrConst {
    public static final int LICENSE_ERR_EXCEEDED_MAXIMUM_ALLOWED           = 145752452;
    public static final int LICENSE_ERR_CHECKOUT_BUSY_RETRY                = 145752454;
    public static final int LICENSE_ERR_BAD_LICTYPE_SIGNATURE               = 145752456;
    public static final int LICENSE_ERR_DATA_CORRUPTION_PERIOD_EXPIRED     = 145752459;
    public static final int LICENSE_ERR_FAIL_INVALID_LICTYPENAME           = 145752534;
    public static final int LICENSE_ERR_EXPIRED                             = 145754166;
}
