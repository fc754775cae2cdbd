/*
 * Holds two package-visible flags: a marked flag starting false and an ignore-error flag starting
 * true.
 */
package com.dalvatec.webframework;

class MarkFG
{
    boolean m_marked = false;
    boolean m_ignoreError = true;
    
    MarkFG()
    {
         m_marked = false;
         m_ignoreError = true;
    }
}
