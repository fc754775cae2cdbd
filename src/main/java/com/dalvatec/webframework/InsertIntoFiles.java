/*
 * Wraps the DataBinding, Validation and DataCommBinding XML data islands of .jsp files in clfy tag
 * pairs and writes each file back. processFile reads the whole file into memory. manipulateBuffer
 * adds each kind of wrapper only when the file has no opening tag of that kind yet, so a second
 * run does not wrap twice. replaceDataBindingString does the insertion for every island of one
 * kind.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

public class InsertIntoFiles extends ReadFilesImpl 
{
	public static final String _EXT = ".jsp";
	
	public InsertIntoFiles(String[] args) throws Exception
	{
		super(args, _EXT);
	}
	
	private boolean isTagInserted(StringBuffer buf, String tagName)
	{
		
		if(buf.indexOf(tagName)!=-1)
			return true;
		else
			return false;
	}// end of isTagInserted
	
	 protected void processFile(File file) throws Exception 
	 {
		    BufferedReader reader = new BufferedReader(new FileReader(file));          
		    StringBuffer buffer = new StringBuffer();
		    String        line = "";
		    while ((line = reader.readLine()) != null) 
		    {           
		       // readLine drops the line terminators, so every line is written back ending in
		       // CRLF.
		       buffer.append(line+"\r\n");                   
		    } // end of while 
		    reader.close();

		    // Opening the FileWriter empties the file, which is why the contents are read in full
		    // first.
		    PrintWriter printWriter = new PrintWriter(new FileWriter(file));
		    
		    buffer = manipulateBuffer(buffer);
		    
		    printWriter.print(new String(buffer));
		    printWriter.close();
	 }
	 
	 
	 private StringBuffer replaceDataBindingString(StringBuffer buffer,String startTag, String tag1, String tag2)
	 {
		 int index = 0;
		 while((index = buffer.indexOf(startTag, index)) != -1) 
		 {
	        buffer.insert(index,tag1);
	        // The search for </xml> starts at the inserted opening wrapper, so it finds the close
	        // of this island; adding 6, the length of </xml>, puts the closing wrapper right after
	        // it, and the next search starts there.
	        index = buffer.indexOf("</xml>", index);
	        if (index!=-1) 
	        {
	        	index +=6;
	        	buffer.insert(index,tag2);
	        }//end if
	        else
	        {
	        	// no closing tag, stop searching
	        	break;
	        }
		 }//end while 
		 return buffer;
	 }//end replaceDataBindingString
	 
	 private StringBuffer manipulateBuffer(StringBuffer buffer)
	 {
		 String dataBindingStart = "<xml id=\"DataBinding\"";
		 String validationStart = "<xml id=\"Validation\"";
		 String dataCommBindingStart = "<xml id=\"DataCommBinding\"";
		     if (!this.isTagInserted(buffer,"<clfy:BindElement"))
		     {
		     	buffer =replaceDataBindingString(buffer, dataBindingStart,
		     			"\n<clfy:BindElement>\n", "\n</clfy:BindElement>\n");
		     }
		     
		     if (!this.isTagInserted(buffer,"<clfy:Validation"))
		     {
		     	buffer = replaceDataBindingString(buffer, validationStart,
		     			"\n<clfy:Validation>\n", "\n</clfy:Validation>\n");
		     }
		     
		     if (!this.isTagInserted(buffer,"<clfy:DataCommElement"))
		     {	    
		    buffer = replaceDataBindingString(buffer, dataCommBindingStart,
		    		"\n<clfy:DataCommElement>\n", "\n</clfy:DataCommElement>\n");
		     }

		 return buffer;	 
	 }
	 
  
	public static void main (String[] args) throws Exception
	{
		InsertIntoFiles insertIntoFiles = new InsertIntoFiles(args);
		insertIntoFiles.logErrors();
		
	}
	
} // end of InsertIntoFiles
