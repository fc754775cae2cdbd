/* Stand-in for the AIF (application integration framework) mapping API: the data map an operation's
   input and output are mapped with. */
package com.mellano.aif.mapping;

public class DatamapInfo
{
}
