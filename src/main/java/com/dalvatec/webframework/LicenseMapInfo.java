/*
 * Holds one application's license mapping: the application name, the license string to check and
 * the privilege-check class name, all set once through the package-private constructor.
 */
package com.dalvatec.webframework;

//Class for maintaining the License mapping information for each license(WB Application Name)

public class LicenseMapInfo {
    private String applicationName;
    private String licenseString;
    private String privClassName;

    LicenseMapInfo(String appName,String lic,String privClsName) {
        applicationName    = appName;
        licenseString      = lic;
        privClassName      = privClsName;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getLicenseString() {
        return licenseString;
    }

    public String getPrivClassName() {
        return privClassName;
    }
}
