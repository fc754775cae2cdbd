/*
 * Reads an XML list of Dir elements, each with a path attribute and optional file children whose
 * text names a file, into a map from path to a centralized flag, plus a list of directories that
 * had no file children. Parsing runs once in the constructor as a SAX handler: startElement sets
 * state flags and captures attributes, characters gathers file text, and endElement stores the
 * entry and resets the state. The onList and getCentralizedAttr methods then query the finished
 * map and list.
 */
package com.dalvatec.webframework;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OnlistTable 
        extends DefaultHandler 
{
    // constructor
    public OnlistTable( String p_fileName )
    {
    	m_table = new HashMap();
    	m_dirList = new ArrayList();
    	
    	try {
            System.out.println("Processing onlist table: " + p_fileName);	
    	    // Create a new SAX-compliant XML parser.
    	    SAXParser saxParser = new SAXParser();
    	    // Do not resolve external entities.
    	    saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	    // Both entity features are turned off, so the parse reads only the named file's own
    	    // content.
    	    saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	    saxParser.setContentHandler( this );
       	    File xmlFile = new File(p_fileName);
    		// When the file is absent, nothing is parsed and the map stays empty, so onList always
    		// returns false and getCentralizedAttr always returns true; parse errors are printed
    		// and swallowed the same way.
    		if ( xmlFile.exists() ) {
    		    InputSource inSrc = new InputSource(new InputStreamReader(new FileInputStream(p_fileName), "UTF-8"));    		    
    		    saxParser.parse( inSrc );
    		}
    	}
    	catch ( Throwable t ) {
    	    // Trap the error.
    	    t.printStackTrace();
    	}
    }
    
    // SAX Interface
    public void startElement( 
            String   p_nameSpaceURI, 
            String   p_sName, 
            String   p_qName, 
            Attributes attrs 
         ) throws SAXException 
         {
             String eName = p_sName; // element name
               
             if ("".equals(eName))
                 eName = p_qName;    // Namespace unaware parser
             
             // Element names are matched ignoring case, so "FILE" or "dir" also count.
             if (eName.equalsIgnoreCase("file")) {
                  m_inFileTag = true;
             }
             else if (eName.equalsIgnoreCase("Dir")) {
                  m_inDirTag = true; 
             }
             
             // Once any file element opens inside a Dir, that Dir no longer registers its own path
             // when it closes.
             if ( m_inFileTag ) {
                 m_hasFileList = true;
             }
             
             // Obtain the attributes and process by element.
             if ( attrs != null ) {
                 for ( int i=0; i < attrs.getLength(); i++ ) {                     
                     String aName = attrs.getLocalName(i); // Attr name
                         
                     if ( "".equals(aName) )
                         aName = attrs.getQName(i);
                    
                     if ( m_inDirTag ) {
                         if ( aName.equalsIgnoreCase("path") ) {
                             m_currentPath = attrs.getValue(i);
                         }
                     }
                     
                     if ( m_inFileTag ) {
                         if ( aName.equalsIgnoreCase("IsCentralized") ) {
                             // new Boolean(String) is true only for "true" in any case; any other
                             // value, such as "yes", gives false.
                             m_bCentralized = new Boolean(attrs.getValue(i));
                         }   
                     }
                 }
             }
         }
         
    public void endElement(
            String p_nameSpaceURI, 
            String p_sName, 
            String p_qName 
         ) throws SAXException 
         {
             // The closing element's name is not checked, so whichever element closes while a file
             // element is open ends that entry. Example: Dir path "/a" with file text "b.htm"
             // stores key "/a/b.htm".
             if ( m_inFileTag ) {
                 String fpath = m_currentPath + "/" + m_textBuffer.toString();
                 m_table.put(fpath, m_bCentralized);
                 
                 // reset all instance vars
                 m_bCentralized = new Boolean(true);
                 m_inFileTag = false;
                 m_textBuffer = null;
             }
             else if ( m_inDirTag ) {
                 // A Dir with no file children stores its own path and also joins the directory
                 // list with one trailing slash, e.g. "/docs" is kept as "/docs/".
                 if ( !m_hasFileList ) {
                     // no file list in the entire <Dir>, so put the directory itself in the map
                     m_table.put(m_currentPath, m_bCentralized);
                     
                     // add path to dirList
                     if (m_currentPath.endsWith("/")) {
                         m_dirList.add(m_currentPath);
                     }
                     else {
                         m_dirList.add(m_currentPath + "/");
                     }
                 }
                 
                 // reset all instance vars
                 m_bCentralized = new Boolean(true);
                 m_inDirTag = false;
                 m_currentPath = null;
                 m_hasFileList = false;
                 
             }        
         }
    
    public void characters( char[] p_buf, int p_offset, int p_len )
  	{
  	    // SAX may deliver one text node in several chunks, so the chunks are appended rather than
  	    // replaced.
  	    if ( m_inFileTag ) {
  	        // add the chars to the textBuffer
  	        String s = new String(p_buf, p_offset, p_len);
  	        if ( m_textBuffer == null ) {
  	            m_textBuffer = new StringBuffer(s);
  	        }
  	        else {
  	            m_textBuffer.append(s);
  	        }
  	    }    	    
  	}
    
    public boolean onList(String p_dirPath, String p_fileName)
    {
        String fullPath = null;
        // With no file name, the directory path itself is looked up as the full path.
        if ( p_fileName != null ) {
            //full path is dirPath/fileName
            fullPath = p_dirPath + "/" + p_fileName;
        }
        else {
            fullPath = p_dirPath;
        }
        
        return lookup(p_dirPath, fullPath);
    }
    
    public boolean onList(String p_fullPath)
    {
        if ( p_fullPath == null ) {
            return false;
        }
        
        // The directory part is everything before the last slash, e.g. "/a/b.htm" gives "/a".
        int idx = p_fullPath.lastIndexOf("/");
        String dirPath = p_fullPath.substring(0, idx);        
        
        return lookup(dirPath, p_fullPath);
    }
    
    public Boolean getCentralizedAttr(String p_dirPath, String p_fileName)
    {
        String fullPath = null;
        if ( p_fileName != null ) {
            //full path is dirPath/fileName
            fullPath = p_dirPath + "/" + p_fileName;
        }
        else {
            fullPath = p_dirPath;
        }
        
        Boolean attrValue = null;
        
        // Any path not in the map, including a directory that had file children, reports
        // centralized as true.
        if ( (attrValue = (Boolean)m_table.get(fullPath)) != null ) {
            return attrValue;
        }
        else {
            return new Boolean(true);
        }        
    }
    
    public Boolean getCentralizedAttr(String p_fullPath)
    {
        if ( p_fullPath == null ) {
            return new Boolean(true);
        }
        
        Boolean attrValue = null;
        
        if ( (attrValue = (Boolean)m_table.get(p_fullPath)) != null ) {
            return attrValue;
        }
        else {
            return new Boolean(true);
        }
    }
    
    /**
     * Checks run in order: exact full path, then the directory path, then a substring match
     * against the directory list.
     */
    private boolean lookup(String p_dirPath, String p_fullPath)
    {
        Boolean ret = null;
                
        if ( m_table.get(p_fullPath) != null ) {
            return true;
        } else if ( m_table.get(p_dirPath) != null ) {
            return true;
        }
        else {
            // check if path is in dirList
            for ( int i = m_dirList.size() - 1; i >= 0; i-- ) {
                String entry = (String) m_dirList.get(i);
                // indexOf matches anywhere in the string, not only at the start. Example: list
                // entry "/docs/" matches directory "/x/docs/y" but not "/docs", which instead
                // matches the earlier direct map check.
                if ( p_dirPath.indexOf(entry) != -1 ) {
                    // found
                    return true;
                }
            }
        }
                        
        return false;
    }
        
    /**
     * Keys are a Dir path or a Dir path joined with a file name; values are the centralized flag
     * for that entry.
     */
    HashMap m_table = null;    
    /**
     * Holds only the paths of Dir elements that had no file children, each ending in "/".
     */
    ArrayList m_dirList = null;
    String m_currentPath = null;
    Boolean m_bCentralized = new Boolean(true);
    StringBuffer m_textBuffer = null;
    boolean m_inFileTag = false;
    boolean m_inDirTag = false;
    boolean m_hasFileList = false;
}
