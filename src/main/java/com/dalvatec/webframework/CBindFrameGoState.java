/*
 * Subclass of BindFrameGoState that adds no members or behavior of its own.
 */
package com.dalvatec.webframework;

public class CBindFrameGoState extends BindFrameGoState
{
}
