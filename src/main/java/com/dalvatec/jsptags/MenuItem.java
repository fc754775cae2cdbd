/*
 * Holds the data for one leaf of a menu tree, either a link or, when isSeparator is set, a
 * separator, whose fields Menu reads directly when it renders script.
 */
package com.dalvatec.jsptags;

class MenuItem
{
    MenuItem()
    {
    }

    MenuItem(boolean isSeparator)
    {
        this.isSeparator = isSeparator;
    }

    boolean isSeparator = false;
    String caption = "";
    String displayText ="";
    String displayHotkey="";
    String id = "";
    String hotKey = "";
    String wb = "";
    String be = "";
    /**
     * Stored as text; Menu treats only the exact value true as set, and the same holds for
     * checked.
     */
    String disabled = "false";
    String checked = "false";
    String action = "";
    String onclick = "";
    String license = "";
    String statusmsg = "";
    String enableImg = "";
    String disableImg = "";
    String showIfFlag = "";
    boolean hidden = false;
    boolean processAtServer = false;

    /**
     * Copies every field into a new item; since all values are strings or booleans, the copy
     * shares nothing that can be changed.
     */
    public MenuItem makeCopy()
    {
        MenuItem item = new MenuItem();
        item.caption = caption;
        item.displayText = displayText;
        item.displayHotkey = displayHotkey;
        item.id = id;
        item.hotKey = hotKey;
        item.wb = wb;
        item.be = be;
        item.disabled = disabled;
        item.checked = checked;
        item.action = action;
        item.onclick = onclick;
        item.license = license;
        item.statusmsg = statusmsg;
        item.enableImg = enableImg;
        item.disableImg = disableImg;
        item.hidden = hidden;
        item.isSeparator = isSeparator;
        item.processAtServer = processAtServer;
        item.showIfFlag = showIfFlag;
        return item;
    }

    /**
     * Gives the line Menu.traverse prints for each item.
     */
    public String toString()
    {
        return( "<" + caption + ">" );
    }
}
