package com.dalvatec.webframework.xml;

/**
 * Holder of the DOM tables of the security resource map (ResMap); the map keeps
 * none yet, so it has no members.
 */
public class DomTableManager
{
}
