/*
 * Walks a file or directory and hands each file whose name ends with the set extension to
 * processFile, which subclasses override. The constructor does the whole walk, so the extension is
 * set first and the anonymous filter reads it through getExt. Directories go through scan, which
 * recurses because the filter also accepts any directory. Text collected in _BUF can be written
 * out by logErrors.
 */
package com.dalvatec.webframework;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

/**
 * A class for reading files.
 */
public class ReadFilesImpl {

	private String	ext	= "";
	
	protected StringBuffer _BUF = new StringBuffer();

	public ReadFilesImpl() { }
	
	public ReadFilesImpl( String[] inames, String ext) throws Exception {

		setExt( ext ); 
	
		// More than one argument prints usage and ends the JVM with status 0.
		if (inames.length > 1) {
			System.err.println("Usage:Path <FileName>|<DirName>");
			System.exit(0);
		}
		// With no argument the current working directory is scanned.
		String inameStr = System.getProperty("user.dir").replace(File.separatorChar, '/');
		if (inames.length > 0) {
			inameStr = inames[0].replace(File.separatorChar, '/');
		}
		final FileFilter filefilter = new FileFilter() {
			public boolean accept(File candidate) {
			    return candidate.getName().endsWith( getExt() ) || candidate.isDirectory();
			}
		};
		File file = new File(inameStr).getCanonicalFile();
		
		if (file.isDirectory()) {
			// processFile runs inside this constructor, before any subclass constructor body.
			scan(file, filefilter);
		}
		
		// A single file is processed only if its name ends with the extension.
		if ( file.isFile() && file.getName().endsWith( ext ) ) {
			processFile(file);
		}		
	}
	
	public String getExt() {
		return ext;
	}
	
	public void setExt( String ext ) {
		this.ext = ext;
	}

	protected void processFile(File file) throws Exception {
		
	}
	
	private void scan(File file,final  FileFilter filefilter) throws Exception {
		
		File[] files = file.listFiles(filefilter);
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				scan(files[i], filefilter);
			} else {
				processFile(files[i]);
			}
		}
	}
	
	protected void logErrors() throws Exception {
		
		Calendar cal = Calendar.getInstance();
			
		// Each call writes a new file in the working directory, named by the current milliseconds
		// plus "_err.log".
		FileOutputStream fo = new FileOutputStream( 
				new File(String.valueOf( cal.getTimeInMillis() ) + "_err.log"));	
		PrintWriter pw = new PrintWriter(fo);
		pw.println(_BUF);	
		pw.close();
		fo.close();
	}
}
