/*
 * Turns a DOM node tree into the text of a JavaScript object literal, one recursive call per node.
 * An element becomes "name:{...}" holding its attributes, other than id, as quoted strings, and a
 * non-blank text child becomes id:"text". Runs of sibling elements with one of the repeatable
 * names are wrapped as "NameArray:[{...},{...}]". Every element's text ends with a trailing comma,
 * which the enclosing element strips before closing its brace.
 */
package com.dalvatec.webframework;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is used by BE framework to create a JavaScript object out of BE XML. It uses
 * BE XML as input and create a JavaScript object from BE XML. This provide an easy mapping
 * to get BE information on client side.
 */

public class BEPreProcessorImpl implements BEPreProcessor
{
   /**
    * Element names, compared ignoring case, that are written without a "name:" prefix and are
    * grouped into an array when they appear as consecutive siblings.
    */
   protected String[] m_repeatableBE =
   { "BEName", "FilterBEInfo", "WBCdoInfo", "WBCdoColInfo", "CdoParamInfo", "CdoColParamInfo",
         "DisableInfo", "ParameterInfo" };

   /**
    * Output buffer, reset at the start of every call, including the recursive calls made for child
    * nodes.
    */
   protected String m_strScript = null;

   protected JspUtil m_jspUtil = null;

   public BEPreProcessorImpl()
   {
      m_strScript = new String();
      m_jspUtil = new JspUtil();
   }

   /**
    * Method to recursively process the BE node. The method converts BE Node to a JS Object.
    * 
    * @param node BE Node which needs to be processed
    * @return JavaScript object in String format
    * @throws Exception
    */

   public String getScriptString( Node node ) throws Exception
   {
      String nodename = "";
      String nodevalue = "";

      m_strScript = "";

      switch ( node.getNodeType() )
      {
         case Node.ELEMENT_NODE:
            nodename = node.getNodeName();

            // BindElement and repeatable elements emit only "{", because a repeatable one sits
            // inside a "NameArray:[" list where names are not needed.
            if ( !( nodename.equalsIgnoreCase( "BindElement" ) ) && !isRepeatableBE( nodename ) )
            {
               m_strScript += nodename + ":";
            }
            m_strScript += "{";

            NamedNodeMap attributes = node.getAttributes();
            for ( int i = 0; i < attributes.getLength(); i++ )
            {
               if ( !( m_strScript.endsWith( "{" ) ) )
               {
                  if ( !( m_strScript.endsWith( "," ) ) )
                  {
                     m_strScript += ",";
                  }
               }

               Node current = attributes.item( i );
               nodename = current.getNodeName();

               // The id attribute is never written; a text child supplies the id:"..." entry
               // instead.
               if ( !nodename.equals( "id" ) )
               {
                  m_strScript += ( current.getNodeName() + ":\"" + m_jspUtil.javascriptEncode( current.getNodeValue() ) + "\"" );
               }
            }

            if ( !( m_strScript.endsWith( "{" ) ) )
            {
               if ( !( m_strScript.endsWith( "," ) ) )
               {
                  m_strScript += ",";
               }
            }

            NodeList children = node.getChildNodes();
            if ( children != null )
            {
               boolean flagRepeatableBE = false;
               String strFlagRepeatableBEName = "";
               for ( int i = 0; i < children.getLength(); i++ )
               {
                  if ( children.item( i ) != null )
                  {
                     if ( ( ( children.item( i ).getNodeType() ) == ( Node.TEXT_NODE ) ) )
                     {
                        nodename = children.item( i ).getNodeValue();
                     }
                     else
                     {
                        nodename = children.item( i ).getNodeName();
                     }
                     // A non-blank node with a different name ends the open array: a trailing
                     // comma is swapped for "],", so "[{a:\"1\"}," becomes "[{a:\"1\"}],";
                     // whitespace text nodes are skipped and leave the array open.
                     if ( ( flagRepeatableBE && ( !( nodename.trim().equals( "" ) ) && !( nodename
                           .equalsIgnoreCase( strFlagRepeatableBEName ) ) ) ) )
                     {
                        if ( m_strScript.endsWith( "," ) )
                        {
                           m_strScript = m_strScript.substring( 0, ( m_strScript.length() - 1 ) );
                           m_strScript += "]" + ",";
                        }
                        else
                        {
                           m_strScript += "]" + ",";
                        }

                        flagRepeatableBE = false;

                     }

                     // The first repeatable child opens "NameArray:[" and later siblings with the
                     // same name join that array without a new prefix.
                     if ( !( nodename.trim().equals( "" ) ) && !flagRepeatableBE )
                     {
                        flagRepeatableBE = isRepeatableBE( nodename );
                        if ( flagRepeatableBE )
                        {
                           strFlagRepeatableBEName = nodename;
                           m_strScript += nodename + "Array" + ":[";
                        }
                     }
                     // Java saves the left operand of += before evaluating the call, so the
                     // recursive call's reset of m_strScript does not lose the text built so far;
                     // for example <BEName a="1">x</BEName> yields {a:"1",id:"x"},.
                     m_strScript += getScriptString( children.item( i ) );

                     if ( !( m_strScript.endsWith( "{" ) ) )
                     {
                        if ( !( m_strScript.endsWith( "," ) ) )
                        {
                           m_strScript += ",";
                        }
                     }
                  }
               }
               if ( flagRepeatableBE )
               {
                  if ( m_strScript.endsWith( "," ) )
                  {
                     m_strScript = m_strScript.substring( 0, ( m_strScript.length() - 1 ) );
                     m_strScript += "]";
                  }
                  else
                  {
                     m_strScript += "]";
                  }
                  flagRepeatableBE = false;
               }
            }

            // The element closes with "}," after any trailing comma is removed, so the parent's
            // comma checks see a separator already present.
            if ( m_strScript.endsWith( "," ) )
            {
               m_strScript = m_strScript.substring( 0, ( m_strScript.length() - 1 ) );
               m_strScript += "}" + ( "," );
            }
            else
            {
               m_strScript += "}" + ",";
            }
            break;
         case Node.TEXT_NODE:
            nodevalue = node.getNodeValue();

            if ( !( nodevalue.trim().equals( "" ) ) )
               m_strScript += ( "id:" + "\"" + m_jspUtil.javascriptEncode( nodevalue ) + "\"" );
            break;
      }
      return ( m_strScript );
   }

   /**
    * Compares the name against each entry of m_repeatableBE, ignoring case.
    */
   public boolean isRepeatableBE( String bename )
   {

      for ( int i = 0; i < m_repeatableBE.length; i++ )
      {
         if ( bename.equalsIgnoreCase( m_repeatableBE[i] ) )
         {
            return true;
         }
      }

      return false;

   }
}
