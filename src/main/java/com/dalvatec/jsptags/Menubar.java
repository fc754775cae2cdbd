/*
 * Holds the top-level menus of a menu bar in order, with tracing, lookup and copying that delegate
 * to Menu.
 */
package com.dalvatec.jsptags;

import java.util.ArrayList;

public class Menubar
{
    public ArrayList menuList = new ArrayList();
    String app = "";
    String license = "";
    String id = "";

    public void addMenu( Menu m )
    {
        menuList.add( m );
    }

    public String traverse()
    {

        StringBuffer buf = new StringBuffer();

        for( int i=0; i<menuList.size(); i++ )
        {
            Menu m = (Menu)menuList.get(i);
            buf.append( m.traverse() + "\n" );
        }
        return buf.toString();
    }

    /**
     * Searches only top-level menus by id; submenus are not visited, and null means no match.
     */
    public Menu findMenuById( String id )
    {
        for( int i=0; i<menuList.size(); i++)
        {

            if( menuList.get(i) instanceof Menu )
            {
                Menu m = (Menu)menuList.get(i);
                if( m.id.equals(id) )
                {
                    return m;
                }
            }
        }

        return null;
    }

    /**
     * Copies app, license and id, and deep-copies each menu through Menu.makeCopy, so the copy's
     * menus can be changed on their own.
     */
    public Menubar makeCopy()
    {
        Menubar mb = new Menubar();
        mb.app = app;
        mb.license = license;
        mb.id = id;

        for( int i=0; i<menuList.size(); i++ )
        {
            if( menuList.get(i) instanceof Menu )
            {
                Menu m = ((Menu)menuList.get(i)).makeCopy();
                mb.menuList.add(m);
            }
        }

        return mb;
    }
}
