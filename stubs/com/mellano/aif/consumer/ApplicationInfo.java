/* Stand-in for the AIF (application integration framework) consumer API: the application an
   operation is called for. */
package com.mellano.aif.consumer;

public class ApplicationInfo
{
}
