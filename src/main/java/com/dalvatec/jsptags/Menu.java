/*
 * Builds a tree of menus whose children are nested Menu objects or MenuItem leaves, and renders
 * that tree as JavaScript calls on a menuUiWin object for a JSP page. Items enter through addItem,
 * which links each submenu back to its parent, and lookups and counts walk the tree recursively.
 * generateMenuScript walks the same tree in list order and emits addSubMenuX, addLink and related
 * calls. Along the way it filters each entry by request or session flags, license, disallowed
 * functions and privileges, all read through the PageContext. makeCopy yields an independent tree,
 * so a copy can be changed without touching the source.
 */
package com.dalvatec.jsptags;

import com.dalvatec.cbo.Session;
import com.dalvatec.webframework.JspUtil;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

public class Menu
{

    private final String CHECKED_ICON =
            "<img src=/menu/img/checked.gif width=11 height=11>";

    /**
     * Default click handler, called with the item's be, wb and id; for example be "B", wb "W" and
     * id "I" give javascript:CDO_MenuSubmit('B','W','I');.
     */
    private final String DEFAULT_CALLBACK =
            "javascript:CDO_MenuSubmit";
    /**
     * Handler that replaces any other action when an item has processAtServer set; it receives
     * only the item id.
     */
    private final String SEARCH_CALLBACK =
            "javascript:GenericSearchHandler";

    public String getCaption()
    {
        return caption;
    }


    /**
     * Set by addItem when this menu is added to another menu; stays null for a menu never added.
     */
    Menu parent = null;
    String caption = "";
    public String id = "";
    String hotKey = "";
    /**
     * Name of a request or session attribute; when non-empty, the menu renders only if checkFlag
     * finds that attribute equal to true.
     */
    String showIfFlag = "";
    /**
     * Mixed list of Menu and MenuItem objects in display order; traverse and generateMenuScript
     * treat anything that is not a Menu as a MenuItem.
     */
    ArrayList itemList = new ArrayList();

    /**
     * Appends an item, and for a submenu points its parent back at this menu.
     */
    public void addItem( Object item )
    {
        if( item instanceof Menu)
        {
            Menu m =(Menu)item;
             m.parent = this;
        }

        itemList.add( item );
    }

     /**
      * Same as addItem but inserts at idx and shifts later items; idx must lie between 0 and the
      * list size, or ArrayList throws.
      */
     public void addItem( int idx, Object item )
    {
        if( item instanceof Menu)
        {
            Menu m =(Menu)item;
             m.parent = this;
        }
        itemList.add( idx, item );
    }

    /**
     * Depth-first search in list order: a direct MenuItem match wins over later siblings, and each
     * submenu is searched fully before moving on. Returns null if no item at any depth has the id.
     */
    public MenuItem findMenuItemById( String id )
    {
        for( int i=0; i<itemList.size(); i++ )
        {
            Object obj = itemList.get(i);
            if( obj instanceof MenuItem)
            {
                MenuItem item = (MenuItem)obj;
                if( item.id.equals(id) )
                    return item;
            }
            else if(obj instanceof Menu)
            {
                Menu m =(Menu)obj;
                MenuItem subItem = m.findMenuItemById(id);
                if(subItem != null)
                    return subItem;
            }
        }
        return null;
    }

    /**
     * Looks only at direct child menus, not deeper ones, and returns the first whose id matches,
     * or null.
     */
    public Menu findMenuById( String inId )
    {
        for( int i=0; i<itemList.size(); i++)
        {
            if( itemList.get(i) instanceof Menu )
            {
                Menu m = (Menu)itemList.get(i);
                if( m.id.equals(inId) )
                {
                    return m;
                }
            }
        }

        return null;
    }

    /**
     * Produces a plain text dump of the tree for tracing. Each submenu's recursive dump is
     * bracketed by start and end lines, and each item is printed through MenuItem.toString.
     */
    public String traverse()
    {
        StringBuffer buf = new StringBuffer();

        for( int i=0; i<itemList.size(); i++ )
        {
            Object obj = itemList.get(i);
            if( obj instanceof Menu )
            {
                Menu m = (Menu)obj;
                buf.append( "Start submenu " + m.caption + "---------\n" );
                buf.append( m.traverse() );
                buf.append( "End submenu " + m.caption + "---------\n" );
            }
            else
            {
                MenuItem item = (MenuItem)obj;
                buf.append( item.toString() + "\n");
            }
        }

        return buf.toString();
    }

    /**
     * Returns null when this menu's own flag is set and false. Otherwise it returns the script for
     * all children, recursing into each shown submenu so that a child's calls follow its
     * addSubMenuX line.
     */
    public String generateMenuScript( PageContext pageContext )
    {
        if( ! showIfFlag.equals("")  && !checkFlag( showIfFlag, pageContext) )
            return null;


        // Session object used to encode captions and to fetch the disallowed function list.
        Session cboSession =
            (Session)pageContext.getSession().getAttribute("SessionObject");

        StringBuffer    buf = new StringBuffer();


        if( parent == null )
        {}
        // Separator state: strSeparator holds a pending separator call, lastSeperator stops two
        // separators in a row, and isFirstSeperatorAdded limits the submenu separator to one.
        String strSeparator = "";
        boolean lastSeperator = false;
        boolean isFirstSeperatorAdded = false;
        for( int i=0; i<itemList.size(); i++ )
        {
            Object obj = itemList.get(i);
            if( obj instanceof Menu )
            {
                Menu m = (Menu)obj;
                // A submenu is shown only if its flag passes and at least one non-hidden item
                // exists somewhere under it.
                if( ( m.showIfFlag.equals("") || checkFlag( m.showIfFlag, pageContext)) &&
                        m.getDisplayedItems() > 0 )
                {
                    // Under a menu whose id has no leading underscore, one separator goes before
                    // the first shown submenu whose id starts with an underscore.
                    if(id.charAt(0) != '_')
                    {

                        if(!isFirstSeperatorAdded && m.id.charAt(0) == '_')
                        {
                            buf.append("menuUiWin.addSeparator(\"" + id + "\");\n");
                            isFirstSeperatorAdded = true;
                        }
                        buf.append( "menuUiWin.addSubMenuX(\"" + id + "\", \"" + cboSession.htmlEncode(m.caption) + "\", \"\", \"\",\"" + m.id + "\", \"\",\"" + m.hotKey + "\");\n" );
                    }
                    else
                    {
                        // Under a menu whose id starts with an underscore, the child's id gets the
                        // prefix too, so the marking passes down to every level; the change is
                        // stored on the child object itself.
                        m.id = "_" + m.id ;
                        buf.append( "menuUiWin.addSubMenuX(\"" + id + "\", \"" + cboSession.htmlEncode(m.caption) + "\", \"\", \"\",\"" + m.id + "\", \"\",\"" + m.hotKey + "\");\n" );
                    }

                    buf.append( m.generateMenuScript(pageContext) );


                }
            }
            else
            {


                MenuItem item = (MenuItem)obj;
                // An item renders only if it is not hidden, it is licensed, its wb is not
                // disallowed, and its flag, if any, is true.
                if( !item.hidden && checkLicense( item.license, pageContext) &&
                        !checkDisallowedFunction( cboSession, item.wb) &&
                        ( item.showIfFlag.equals("") ||
                          checkFlag( item.showIfFlag, pageContext) ) )
                {

                // Separators are not written at once. The call is held in strSeparator and written
                // just before the next shown link, so a separator with no shown link after it is
                // dropped, and one at the last list position is never held.
                if(item.isSeparator)
                    {
                        if(!lastSeperator && i != (itemList.size() -1))
                        {
                          strSeparator = "menuUiWin.addSeparator(\"" + id + "\");\n";
                          lastSeperator =true;
                        }
                    }
                else
                    {
                        buf.append(strSeparator);
                        strSeparator ="";
                        lastSeperator = false;
                        String caption = null;
                        String displayHotkey = null;

                        caption = cboSession.htmlEncode(item.caption);
                        displayHotkey = item.displayHotkey ;

                        String dispText = item.displayText;

                        // Action priority, where the last assignment wins: the default callback,
                        // then item.action called with be and wb, then onclick used verbatim, then
                        // the search handler when processAtServer is set. defActionStr always
                        // keeps the default call.
                        String actionStr =
                                DEFAULT_CALLBACK +
                                "('" + item.be + "','" + item.wb + "','" + item.id + "');";

                        String defActionStr = actionStr;

                        //system internal hardcoded cb
                        if(item.action != null && item.action.length() > 0  )
                            actionStr= item.action + "('" +  item.be + "','" + item.wb + "');";


                        //user defined on click
                        if(item.onclick != null  && item.onclick.length()>0)
                            actionStr = item.onclick ;

                        if(item.processAtServer)
                            actionStr = SEARCH_CALLBACK + "('" + item.id + "');";

                        // The link call receives both the chosen action and the default action,
                        // plus the item id and its hot key.
                        buf.append( "menuUiWin.addLink(\"" + id + "\", \"" + caption + "\", \"" + dispText +
                                        "\", \"" + displayHotkey + "\", \"" + actionStr +
                                        "\", \"" + defActionStr + "\", \"\",\"" + item.id + "\",\"" + item.hotKey + "\");\n" );
                        if(item.enableImg != null && item.enableImg.length() >0 )
                        {
                               buf.append( "menuUiWin.addItemImage(\"" + item.id + "\",\"" + item.enableImg +"\", \"" + item.disableImg + "\");\n" );
                        }

                        // checked and disabled are strings, and each matches only the exact
                        // lowercase value true.
                        if( item.checked.equals("true") )
                            buf.append( "menuUiWin.checkMenuItem( '" + item.id + "', true);" );
                        if( item.disabled.equals("true") )
                            buf.append( "menuUiWin.disableMenuItem( '" + item.id + "', true);" );

                        // Items whose workbean lacks the privilege still render, but are marked
                        // disabled through disableMenuItemPriv.
                        if( !checkPrivClass( item.wb, pageContext))
                        {
                            buf.append( "menuUiWin.disableMenuItemPriv( '" + item.id + "');" );
                        }
                }
                }
            }
        }

        String retStr = buf.toString();
        // Turns escaped underline tags anywhere in the whole script, in lower or upper case, back
        // into <U> and </U>.
        retStr = retStr.replaceAll( "&lt;u&gt;", "<U>");
        retStr = retStr.replaceAll( "&lt;/u&gt;", "</U>");

        retStr = retStr.replaceAll( "&lt;U&gt;", "<U>");
        retStr = retStr.replaceAll( "&lt;/U&gt;", "</U>");

        return retStr;

    }

    /**
     * Denies an item only when a JspUtil is in the request, the license string is non-empty, and
     * JspUtil rejects it; with no JspUtil or no license the item passes.
     */
    public boolean checkLicense( String strLicense, PageContext pageContext )
    {
        ServletRequest request =
            pageContext.getRequest();
        JspUtil jspUtil =
            (JspUtil)request.getAttribute( "JspUtil" );
        if( jspUtil != null && ! strLicense.equals("") && ! jspUtil.isMultiLicenseValid( strLicense ) )
        {
            trace( "User doesn't have license for Menu item" );
            return false;
        }
        return true;
    }

    /**
     * Returns true when opId appears in the session's semicolon-separated disallowed list,
     * compared ignoring case; for example, list A;B with opId b gives true. An empty opId, a null
     * list or an exception while fetching the list gives false.
     */
    public boolean checkDisallowedFunction(Session cboSession, String opId)
    {
        boolean ret = false;
        String disallowedBeans = null;
        if(opId == null || opId.equalsIgnoreCase(""))
        {
            return ret;
        }

        try {
          disallowedBeans = cboSession.getDisallowedFunctionsList();
        }
        catch (Exception ex)
        {
          trace("Exception while retrieving disallowed function list " );
          trace(ex.getMessage());
          disallowedBeans = null;
        }

        if(disallowedBeans == null)
          return ret;

        StringTokenizer strTok = new StringTokenizer(disallowedBeans, ";");
        String disallowedOpId;
        while(strTok.hasMoreElements())
        {
          disallowedOpId = strTok.nextToken();
          if(disallowedOpId.equalsIgnoreCase(opId))
          {
            ret = true;
            break;
          }
        }
        return ret;
    }


    /**
     * Looks up the flag in request scope and falls back to session scope only if the request has
     * no such attribute. Returns true only for a value equal to true ignoring case, so a missing
     * attribute means false.
     */
    public static boolean checkFlag( String flag, PageContext pageContext )
    {
        //first search in request scope
        ServletRequest request =
                pageContext.getRequest();
        String attrVal = (String)request.getAttribute( flag );
        //second if not found in request scope, search in session scope
        if( attrVal == null )
        {
           HttpSession session = pageContext.getSession();
           attrVal = (String)session.getAttribute( flag );
        }
        //compare
        if( attrVal != null && attrVal.equalsIgnoreCase("true") )
            return true;
        return false;
    }

    /**
     * Same pattern as checkLicense: returns false only when JspUtil exists, wb is non-empty, and
     * getPriv denies it.
     */
    public boolean checkPrivClass( String wb, PageContext pageContext )
    {
        ServletRequest request =
            pageContext.getRequest();
        JspUtil jspUtil =
            (JspUtil)request.getAttribute( "JspUtil" );
        if( jspUtil != null &&  !wb.equals("") && ! jspUtil.getPriv( wb, "" ) )
        {
            trace( "Menu item  with workbean " + wb + " is disabled." );
            return false;
        }
        return true;
    }

    /**
     * Deep copy: items are copied through MenuItem.makeCopy and submenus recursively. Submenus are
     * added through addItem so their parent points at the new menu, while the copy's own parent
     * stays null.
     */
    public Menu makeCopy()
    {
        Menu menu = new Menu();
        menu.caption = caption;
        menu.id = id;
        menu.hotKey = hotKey;
        menu.showIfFlag = showIfFlag;

        for( int i=0; i<itemList.size(); i++ )
        {
            Object obj = itemList.get(i);
            if( obj instanceof MenuItem )
            {
                // Add a clone menu item to this menu
                MenuItem item = ((MenuItem)obj).makeCopy();
                menu.itemList.add( item );
            }
            else if( obj instanceof Menu )
            {
                // Add a clone sub menu item to this menu
                Menu subm = ((Menu)obj).makeCopy();
                menu.addItem(subm);

            }
        }
        return menu;
    }

    /**
     * Counts non-hidden MenuItems at every depth, separators included. It ignores flags, licenses
     * and privileges, so a submenu can pass this count yet render no links.
     */
    public int getDisplayedItems()
    {
        int count=0;
        for( int i=0; i<itemList.size(); i++ )
        {
            Object obj = itemList.get(i);
            if( obj instanceof MenuItem )
            {
                MenuItem item = (MenuItem)obj;
                if( !item.hidden)
                    count++;
            }
            else if( obj instanceof Menu )
            {
                Menu subm = (Menu)obj;
                count += subm.getDisplayedItems();
            }
        }

        return count;
    }

    /**
     * Does nothing; messages passed here are discarded.
     */
    private void trace( String msg )
    {
    }

}
