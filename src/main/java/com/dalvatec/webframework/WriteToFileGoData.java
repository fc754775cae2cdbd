/*
 * Declares an empty subclass of PreProcessBaseGoData that adds only a no-argument constructor.
 */
package com.dalvatec.webframework;

public class WriteToFileGoData extends PreProcessBaseGoData
{
  public WriteToFileGoData(){}
}
