/*
 * Contract for objects that serialize themselves for the client under a binding object name.
 */
package com.dalvatec.webframework;

/**
 * ICdoSerializable interface. 
 */
public interface ICdoSerializable
{
  StringBuffer serializeForClient(String bindingObjName);
}
