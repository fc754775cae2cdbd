/*
 * Adds no members; its behaviour comes from PreProcessDerivedGoState.
 */
package com.dalvatec.webframework;

public class BindFrameGoState
    extends PreProcessDerivedGoState
{
}
