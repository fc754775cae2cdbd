/*
 * Declares one method returning a Class, which may throw ClassNotFoundException.
 */
package com.dalvatec.webframework;

/**
 * ISerializableByClass interface. 
 */
public interface ISerializableByClass
{
    Class getGettersClass() throws ClassNotFoundException;
  
}
