package com.mellano.fesdk.webframework;

/**
 * Holder of the serializer cache that the serializer specs share; the UIF service invoker
 * installs it at start-up.
 */
public class SerializerSpec
{
	public static Cache serializerCache;
}
