/*
 * Expands include directives in a text file into one buffer. The constructor reads every line of
 * the named file into m_list and then scans it. A line holding an HTML comment whose text before
 * '=' is "file" is replaced by a marker comment plus the named file's lines; any other line is
 * appended. Included files are read line by line, and their own directives expand the same way,
 * nested to any depth. The result builds up in m_sBuffer, which getAllFilesContent returns and
 * writeToFile can save.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

public class ParseIncludeFile 
{
	protected PrintWriter m_out = null;
	protected BufferedReader m_br = null;
	protected StringBuffer m_sBuffer = null;
	protected List m_list = null;
	protected List m_includeFileName = null;
	protected String m_fileName; 

	public ParseIncludeFile(String fileName)
	{
	    this.m_fileName = fileName;
	    this.m_list = new ArrayList();
	    this.m_includeFileName = new ArrayList();
	    this.m_sBuffer = new StringBuffer();
	    try 
	    {
	        // readXmlFile must run first because scanXmlFile walks m_list; an IOException from
	        // either is only printed, leaving whatever was buffered so far.
	        readXmlFile();
	        scanXmlFile(this.m_list);
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
	}

	public void copyToCurrentFile(int start, int end, String line) throws IOException
	{
		int offset = start + 4;
		// Takes the text between "<!--" and "-->": for <!-- file="a.html" --> this is '
		// file="a.html" ', which splits on '=' into " file" and "\"a.html\" ".
		String tempString = line.substring(start+4, end);
		if (tempString != null)
		{       
			StringTokenizer st = new StringTokenizer(tempString, "=");
			String token = st.nextToken();
			token = token.trim();
			if (token.equalsIgnoreCase("file"))
			{
				// Each further '='-separated token is taken as a file name, so a directive can
				// name several files.
				while (st.hasMoreTokens())
				{
					String file = st.nextToken().trim();
					// Drops the first and last characters, the quotes, so "\"a.html\"" becomes
					// a.html; a trimmed value shorter than two characters throws
					// StringIndexOutOfBoundsException.
					file = file.substring(1, file.length()-1);
					String comment = "<!-- ##### including file =  " + file+ "##### -->";
					this.m_includeFileName.add(file);
					this.m_sBuffer.append(comment + "\n");
					// Recurses through setFileContent, so directives inside the included file are
					// expanded before later tokens or lines of the current one.
					setFileContent(readFile(file));
				}
			}
		}
	}

	/**
	 * Returns the live list, so callers see names added by later parsing.
	 */
	public List getAllIncludeFileNames()
	{
	    return m_includeFileName;
	}

	public void setIncludeFileNames(String incFile)
	{
	    this.m_includeFileName.add(incFile);
	}

	public void readXmlFile() throws IOException 
	{
	    m_br = new BufferedReader(new InputStreamReader(
	      new FileInputStream(this.m_fileName),"UTF-8"));
	    String sLine;
	    while ((sLine = m_br.readLine()) != null) 
	    {
	   	 this.m_list.add(sLine+"\n");
	    }
	    m_br.close();
	}

	public StringBuffer getAllFilesContent()
	{
	    return m_sBuffer;
	}

	/**
	 * The caller owns the reader; setFileContent closes it when done.
	 */
	public BufferedReader readFile(String fileName) throws IOException
	{
		return new BufferedReader(new InputStreamReader(
		new FileInputStream(fileName),"UTF-8"));
	}

	public void setFileContent(BufferedReader br) throws IOException
	{
	    String line = "";
	    while((line = br.readLine()) != null)
	    {
	        // isIncludeFile expands a directive line itself and returns true, so the directive
	        // text is not copied.
	        if (!isIncludeFile(line))
	        {
	            m_sBuffer.append(line+'\n');
	        }
	    }
	    br.close();
	}

	public void writeToFile(StringBuffer str, String fileName)
	{
	    try 
	    {
        	// Writes as UTF-8; m_out is replaced on each call, and an IOException is printed
        	// rather than thrown.
        	m_out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8")));
	        m_out.write(str.toString());
	        m_out.flush();
	        m_out.close();
	    } catch (IOException e) 
	    {
	         e.printStackTrace();
	    }
	}

	public boolean isIncludeFile(String line) throws IOException
	{
	    int start = 0;
	    int end = 0;
	    int fromIndex = 0;
	    boolean flag = false;
	    start = line.indexOf("<!--", fromIndex);
	 	// The end marker is searched from start+4, so the "<!--" itself cannot supply it; when
	 	// start is -1 this result is ignored by the check below.
	 	end = line.indexOf("-->", start+4);
	    if(start != -1 && end != -1 && isIncludeDirective(start, end, line))
	    {
	        copyToCurrentFile(start, end, line);
	        flag = true;
	    }
	    return flag;
	}

	/**
	 * True only when the comment text's first '='-separated token, trimmed, is "file" in any case,
	 * e.g. <!-- FILE = "x" -->; an empty comment has no tokens and yields false.
	 */
	private boolean isIncludeDirective(int start, int end, String line)
	{
	    StringTokenizer st = new StringTokenizer(line.substring(start+4, end), "=");
	    return st.hasMoreTokens() && st.nextToken().trim().equalsIgnoreCase("file");
	}

	public void scanXmlFile(List list) throws IOException
	{
	    int start = 0;
	    int end = 0;
	    int fromIndex = 0;
	    ListIterator lineIterator = list.listIterator();
	    String line = "";
	    while (lineIterator.hasNext())
	    {
	        line = lineIterator.next().toString();
			// fromIndex stays 0, so only the first comment on a line is checked for a directive.
			start = line.indexOf("<!--", fromIndex);
 			end = line.indexOf("-->", start+4);            
	        if(start != -1 && end != -1 && isIncludeDirective(start, end, line))
	        {
	            copyToCurrentFile(start, end, line.trim());
	        }else
	        {
	            m_sBuffer.append(line + "\n");
	        }
	    }
	}
}
