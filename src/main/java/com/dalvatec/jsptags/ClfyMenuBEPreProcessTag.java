package com.dalvatec.jsptags;

/**
 * Binding element pre-processing tag for the menu bind elements. The
 * ClfyIncludePreProcessTag tags nested in it pre-process the pages its menu
 * items include.
 */
public class ClfyMenuBEPreProcessTag extends BEPreProcTag
{
}
