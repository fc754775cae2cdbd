/*
 * Declares an empty subclass of PreProcessBaseGoState that adds only a no-argument constructor.
 */
package com.dalvatec.webframework;

public class WriteToFileGoState extends PreProcessBaseGoState
{
  public WriteToFileGoState(){}
}
