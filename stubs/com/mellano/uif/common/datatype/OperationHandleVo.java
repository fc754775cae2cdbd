/* Stand-in for the UIF server API (com.mellano.uif.common.datatype): the handle of an open operation. */
package com.mellano.uif.common.datatype;

public class OperationHandleVo
{
}
