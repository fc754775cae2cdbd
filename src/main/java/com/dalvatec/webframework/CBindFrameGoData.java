/*
 * Subclass of BindFrameGoData that adds no members or behavior of its own.
 */
package com.dalvatec.webframework;

public class CBindFrameGoData extends BindFrameGoData
{
}
