/*
 * Builds an XML-style list of service classes from jar files, single class files and directories
 * of class files. main reads the options, then takes its input paths either from the -dirlist
 * value or from the lines of the -dirlistfile file, and passes them to processJars. Each input is
 * turned into relative class-file paths, which writeClassToFile converts to class names, loads and
 * sorts into three static lists by the base class they extend. writeData then writes the three
 * lists to the output file and empties them, so every input must be scanned before it is called.
 */
package com.mellano.crm.uif;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Goes though all the jars and processes the classes and generates the 
 * service info 
 *
 */
public class UifServiceNameGen {

    /**
     * getClassFromPath turns backslashes into this character and then turns it into dots, so
     * Windows and Unix paths give the same class name.
     */
    private static final char SEPARATOR_CHAR = '/';

    private static final String SEPARATOR = "/";

    /**
     * isPrimitive compares against these case-insensitively, so getClassFromURL never tries to
     * load "int" or "Void" as a class.
     */
    private static final String[] JAVA_PRIMITIVE_TYPES = new String[] { 
        "void",  "long", "int", "double", "float", "boolean", "char", "byte", "short"
    };

    /**
     * getClass puts both of these ahead of java.class.path; while they stay empty the built path
     * starts with empty entries, which getURL skips.
     */
    private static String CLASSES_OUTPUT_DIR = "";
    private static String USER_CLASSPATH = "";
    
    private static final int TYPE_UNKNOWN =0; 
	private static final int TYPE_WORKER_BEAN =1; 
	private static final int TYPE_XBEAN =2; 
	private static final int TYPE_SEARCH_WB =3; 
	private static final int TYPE_AIF =4;

    /**
     * writeClassToFile loads these three classes on every call; a scanned class that extends none
     * of them is not recorded.
     */
    private static final String WORKER_BEAN_BASE_NAME = "com.mellano.fesdk.webframework.WorkerBean";
    private static final String XBEAN_BASE_NAME = "com.dalvatec.cbo.XBeanImpl";
    private static final String SEARCH_WB_BASE_NAME = "com.dalvatec.common.filter.SearchFilterBaseWB";

    /**
     * writeData uses these tags to wrap each service list, with one name element per class.
     */
    private static final String SERVICE_START_TAG = "<ServiceTypes>";
    private static final String SERVICE_END_TAG = "</ServiceTypes>";
    private static final String NAME_START_TAG = "<name>";
    private static final String NAME_END_TAG = "</name>";
    private static final String WB_START_TAG = "<WorkerBean>";
    private static final String WB_END_TAG = "</WorkerBean>";
    private static final String XB_START_TAG = "<XBean>";
    private static final String XB_END_TAG = "</XBean>";
    private static final String SEARCH_WB_START_TAG = "<SearchWB>";
    private static final String SEARCH_WB_END_TAG = "</SearchWB>";
    private static final String SEARCH_XB_START_TAG = "<SearchXB>";    
    private static final String SEARCH_XB_END_TAG = "</SearchXB>";    
    
    /**
     * The output uses the line separator of the machine running the tool.
     */
    private static final String NEWLINE = System.getProperty("line.separator");
    private static final String UTF8_ENCODING = "UTF-8";
    private static String UTF8_LEAD_SEQ ;
    /**
     * These lists are static, so all instances share them. They fill up until writeData empties
     * them after a successful write, and they do not remove duplicates, so a class reached through
     * two inputs is listed twice.
     */
    private static List m_WorkerBeanServices = new ArrayList();
    private static List m_XBeanServices = new ArrayList();
    private static List m_SearchWBServices = new ArrayList();
    /**
     * These three bytes are the UTF-8 byte order mark; decoded, they become the single character
     * that readInputs strips from the start of a line.
     */
    private static byte[] BOM = new byte[]{(byte) 0xEF,(byte) 0xBB,(byte) 0xBF};
    
    /* Holds jar/class path */
    public String[] m_inputJars =  null;
    /* file name which contains the list of jar files or classes */
    public String m_inFile = "";
    /* output file name where the generated service info to be stored */
    public String m_outFile = "";    
    
    /**
     * Set by -dirlist; main then skips reading the input file.
     */
    private boolean isJarPath =  false;
    /**
     * Holds paths relative to m_rootDirPath for the directory being scanned; it is cleared at the
     * start of each directory.
     */
    private List m_listClasses = new ArrayList();
    /* absolute path of the root directory currently being scanned */
    private String m_rootDirPath = "";
    
    private final static String STATIC_INFO = "StaticInfo"; 
    private final static String DYNAMIC_INFO = "DynamicInfo"; 
    
    /**
     * Process input arguments and get the inputs like file containing jar/class
     *  and output file details 
     * @param args
     */
    public void processArgs(String args[])
    {        
        // Flags match case-insensitively, and each flag takes the next argument through i++; a
        // flag given as the last argument makes args[i] throw ArrayIndexOutOfBoundsException.
        for(int i =0; i<args.length; i++)
        {            
            if(args[i].compareToIgnoreCase("-dirlistfile")==0)
            {
                i++;
                m_inFile = args[i];
                System.out.println("Input file: " +args[i]);
            }
            else if ( args[i].compareToIgnoreCase("-dirlist") == 0)
            {
                i++;
                List list = new ArrayList();
                // StringTokenizer drops empty tokens, so "a.jar,,out/classes" gives two inputs.
                StringTokenizer tokenizer = new StringTokenizer(args[i], ",");
                while ( tokenizer.hasMoreElements() )
                {
                    list.add(tokenizer.nextToken());
                }
                this.m_inputJars = (String[]) ((String []) list.toArray(new String[list.size()]));
                System.out.println("input jar/class files : \n " +args[i]);
                isJarPath = true;
            }
            // This is a separate if, tested against args[i] after any increment above, so it can
            // also match right after another flag's value has been taken.
            if(args[i].compareToIgnoreCase("-outfile")==0)
            {
                i++;
                m_outFile = args[i];
                System.out.println("output file : " +args[i]);
            }       
        }
    }

    //--------------------------------------------------------------
    public static void main(String[] args) {

        // At least two flag/value pairs are needed, e.g. "-dirlist a.jar -outfile services.xml".
        if(args.length <4)
        {
            usage();
            return;
        }
        UifServiceNameGen parseJars = new UifServiceNameGen();
        parseJars.processArgs(args);
        // without a command line list, read the jar/class paths from the input file
        if(!parseJars.isJarPath) {
            // With only -dirlistfile given, the paths come from the file, one per line.
            parseJars.m_inputJars = parseJars.readInputs(parseJars.m_inFile);
        }
        parseJars.processJars(parseJars.m_inputJars     , parseJars.m_outFile);            // writes the list of extracted services into the output file
    }
    
    /**
     * Process all jars (input)
     * 
     * 
     * @param inputJars
     *            string array of jar names with complete path.
     * @param fname
     *            output file name
     */
    public void processJars(String[] inputJars, String fname ) {
        // Inputs are scanned in array order, and every match is added to the shared static lists
        // before the single write.
        for (int i = 0; i < inputJars.length; i++) {
            // Process each jar one by one (extracts the class names and
            // collects the service classes)
            getClassesFromJar(inputJars[i]);
        }
        writeData(fname);
    }

    /**
     * Reads the file which contains input jar or class file names 
     * @param fname  input filename
     *
     * use UTF-8 for pulling in other language text 
     */
    String[] readInputs(String fname) {

        // Decoding the mark gives a one-character string; if the platform rejects UTF-8 it stays
        // null and no stripping is done.
        String strBOM = null;
        try{
            strBOM= new String(BOM,UTF8_ENCODING);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        
        File inFile = new File(fname);
        // The HashSet drops duplicate lines but loses their order, so inputs are scanned in hash
        // order and not file order.
        HashSet jars = new HashSet();
        try {
            FileInputStream in = new FileInputStream(inFile);
            BufferedReader fileReader = new BufferedReader(new InputStreamReader(in, UTF8_ENCODING));
            String line;
            while ((line = fileReader.readLine()) != null) {
                if(strBOM!=null)
                {
                    // The mark is removed only where it opens a line, which in practice is the
                    // first line of the file.
                    if (line.indexOf(strBOM)==0)
                    {
                        line = line.substring(1);
                    }
                    
                }
                jars.add(line);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // A read failure is rethrown unchecked, so main stops before anything is scanned or
            // written.
            throw new RuntimeException("Unable to read input file " + fname, ioe);
        }
        return (String[]) jars.toArray(new String[jars.size()]);
    }
    /**
     * Lookup and process the class names in the file/folder 
     * @param jarName
     */
    void getClassesFromJar(String jarName) {
        try {

            File f = new File(jarName);
            if(f.isFile())
            {
                if(!isFileExists(f))
                    return;    

                // Every entry name goes through, including folders and resources; writeClassToFile
                // keeps only top-level .class entries.
                if(jarName.endsWith(".jar"))
                {
                    ZipFile zf = new ZipFile(jarName);
                    Enumeration e = zf.entries();
                    String strName = null;
                    // Read the name of each entry in the jar
                    while (e.hasMoreElements()) {
                        ZipEntry ze = (ZipEntry)e.nextElement();
                        strName = ze.getName();
                        writeClassToFile(strName);
                    }
                }else if(jarName.endsWith(".class"))
                {
                    String strFileName = f.getAbsolutePath();

                    // The package path is taken to start after the first "classes" folder in the
                    // absolute path: "/w/build/classes/com/x/A.class" keeps "classes/" plus the
                    // one separator after it and gives "com/x/A.class".
                    int index = (f.getAbsolutePath().indexOf("classes"));
                    String tempstrFileName = strFileName.substring(0, index + "classes".length()+1);
                    strFileName = strFileName.substring(tempstrFileName.length());
                    writeClassToFile(strFileName);

                }

            }else if(f.isDirectory())
            {
                m_listClasses.clear();
                // findClass cuts this root off each file path, so it must be set before the scan.
                m_rootDirPath = f.getAbsolutePath();
                findClass(f);
                String []strClasses =(String[]) m_listClasses.toArray(new String[m_listClasses.size()]);
                for(int i=0; i<strClasses.length; i++)
                    writeClassToFile(strClasses[i]);
            }       
        } catch (Exception e) {
            // A failure on one input is printed, and processJars goes on to the next input.
            e.printStackTrace();
        }
    }

    
    
    /**
     * finds and collects the class file names for the given folder
     * Note: Internally uses recursion
     * 
     * @param file
     */
    private void findClass(File file)
    {
        try{

            if(!file.exists())
                return;

            // listFiles returns null for a path that is not a listable directory, and the check
            // below ends that branch.
            File [] fileList=file.listFiles();   //lists the directory content
            if ( fileList == null )
                return;
            for (int j = 0; j < fileList.length; j++) {      //check with all the content
                // Anything that is not a plain file is searched recursively; each level has its
                // own try, so a failure stops only that directory's loop.
                if(fileList[j].isFile()==false)
                    findClass(fileList[j]);   //recursion
                else{  // adds to list if it is a file
                    
                    String  strFileName = fileList[j].getAbsolutePath();
                    // This matches ".class" anywhere in the path; writeClassToFile later keeps
                    // only names that end with it.
                    if (strFileName.indexOf(".class") > 0) {
                      // With root "/out", the file "/out/com/x/A.class" becomes "com/x/A.class";
                      // the separator is added only when the root does not already end with one.
                      String tempstrFileName = m_rootDirPath.endsWith(File.separator)
                        ? m_rootDirPath : m_rootDirPath + File.separator;
                      strFileName = strFileName.substring(tempstrFileName.length());
                    
                        
                        m_listClasses.add(strFileName);
                    }
                }
            }
        }catch(Throwable e)
        {
            e.printStackTrace();
        }

    }
    
    /**
     * Records the class name under its service type if it is a service class
     * @param clsName
     */
    void writeClassToFile(String clsName) {

        // only process .class files and skip inner classes eg. Vo$Constants.class

        // even .java files are coming here , so also neglected them
        if ((!clsName.endsWith(".class")) || (clsName.indexOf("$") != -1))      
            return;
        
        try {
        	
            String strClassName = getClassFromPath(clsName);
            // Loads through a new class loader over the built class path; null means the name was
            // empty, primitive or could not be loaded.
            Class claz = UifServiceNameGen.getClass(strClassName);
            if(claz == null)
            	return;

            if (claz.isInterface()) {
                return;
            }
            
            // The class is loaded a second time through this class's own loader, so the type
            // checks below need it on the tool's own class path; otherwise the exception is caught
            // below and the class is skipped.
            Class class2check = Class.forName(strClassName);
            // If any base class cannot be loaded, the call throws and this class is not recorded.
            Class wb = Class.forName(WORKER_BEAN_BASE_NAME);
            Class xbean = Class.forName(XBEAN_BASE_NAME);
            Class searchWB = Class.forName(SEARCH_WB_BASE_NAME);
            // A class that fits more than one base is recorded only under the first match, tested
            // in order: search, then worker bean, then XBean. isAssignableFrom is also true for a
            // base class itself, so a scanned base class is listed too.
            if (searchWB.isAssignableFrom(class2check))
        	{
                addSearchWB(strClassName);        		
        	}
            else if (wb.isAssignableFrom(class2check))
	    	{
	            addWorkerBean(strClassName);        		
	    	}
	    	else if (xbean.isAssignableFrom(class2check))
	    	{
	            addXBean(strClassName);        		
	    	}
	         
        } catch (Throwable t) {
        	t.printStackTrace() ;
        }
    }
    
    private void addWorkerBean(String clsName) {
        m_WorkerBeanServices.add(clsName);
    }

    private void addXBean(String clsName) {
        m_XBeanServices.add(clsName);
    }
    
    private void addSearchWB(String clsName) {
        m_SearchWBServices.add(clsName);
    }

    /**
     * The getters return the shared lists themselves, not copies, and writeData empties them.
     */
    public List getWorkerBeanServices()
    {
        return m_WorkerBeanServices;
    }

    public List getXBeanServices()
    {
        return m_XBeanServices;
    }
  
    public List getSearchWBServices()
    {
        return m_SearchWBServices;
    }
    
    public static boolean writeData(String strFileName) {
        
            long lStart = System.currentTimeMillis();
            OutputStreamWriter writer = null;
            FileLock lock = null;
            try {
                // Opening the stream truncates any existing output file.
                FileOutputStream fos = new FileOutputStream(strFileName);
                // This takes an exclusive lock on the whole file and blocks while another process
                // holds a lock on it.
                lock =  fos.getChannel().lock();
                writer = new OutputStreamWriter(fos, UTF8_ENCODING);
                // The layout is ServiceTypes holding the WorkerBean, XBean and SearchWB sections,
                // each with one name line per class; the closing ServiceTypes tag has no line
                // break after it.
                writer.write(SERVICE_START_TAG+NEWLINE);
                
                // Output the Worker beans
                writer.write(WB_START_TAG+NEWLINE);
                for (Iterator itrWB=m_WorkerBeanServices.iterator();itrWB.hasNext()==true;)
                {
                    writer.write(NAME_START_TAG);
                    writer.write((String)itrWB.next());
                    writer.write(NAME_END_TAG+NEWLINE);
                }

                writer.write(WB_END_TAG+NEWLINE);
                // Output the X beans
                writer.write(XB_START_TAG+NEWLINE);
                for (Iterator itrXbean=m_XBeanServices.iterator();itrXbean.hasNext()==true;)
                {
                    writer.write(NAME_START_TAG);
                    writer.write((String)itrXbean.next());
                    writer.write(NAME_END_TAG+NEWLINE);
                }

                writer.write(XB_END_TAG+NEWLINE);
                // Output the Search beans
                writer.write(SEARCH_WB_START_TAG+NEWLINE);
                for (Iterator itrSearchWB=m_SearchWBServices.iterator();itrSearchWB.hasNext()==true;)
                {
                    writer.write(NAME_START_TAG);
                    writer.write((String)itrSearchWB.next());
                    writer.write(NAME_END_TAG+NEWLINE);
                }

                writer.write(SEARCH_WB_END_TAG+NEWLINE);
                writer.write(SERVICE_END_TAG);          
                // The lists are emptied only after every write has succeeded, so a failed write
                // leaves the collected names in place.
                m_SearchWBServices.clear();
                m_XBeanServices.clear();
                m_WorkerBeanServices.clear();
            } 
            catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs and releases the lock and closes the writer.
                return false;
            }
            finally {
                try {
                    if (null != lock) {
                        lock.release();
                    }
                    if (null != writer) {
                        writer.flush();
                        writer.close();
                    }
                    
                } catch (Throwable t) {
                    t.printStackTrace();
                    // A return in finally replaces the success path, so a failed flush or close
                    // makes the method return false.
                    return false;
                }
            }
            
            long lEnd = System.currentTimeMillis();
            System.out.println("Time taken to write data " + strFileName + ": "  + ( lEnd - lStart ) + " ms");
            
            return true;
       
    }
    
	/**
	 * Use given classpath and get the specific class
	 * 
	 * @param strClassName
	 *            String
	 * @return Class
	 */
	public static Class getClass(String strClassName) {

        // The search order is the output directory, then the user class path, then the JVM's own
        // class path, joined with the platform separator.
        String strUserClassPath = CLASSES_OUTPUT_DIR + File.pathSeparator + USER_CLASSPATH;
        
        strUserClassPath = strUserClassPath + File.pathSeparator + System.getProperty("java.class.path");
		return getClassFromURL(strClassName, getURL(strUserClassPath));
	}

	/**
	 * Find the class in given classpath and return
	 * 
	 * @param strClassName
	 *            String
	 * @param urls
	 *            URL[]
	 * @return Class
	 */
	public static Class getClassFromURL(String strClassName, URL[] urls) {
		if (strClassName == null)
			return null;

		if (strClassName.length() == 0)
			return null;

		Class claz = null;

		try {
			if (!isPrimitive(strClassName)) {
				// A new loader is made on every call, and its parent is the system class loader,
				// so classes on java.class.path are found there first.
				URLClassLoader urlCL = new URLClassLoader(urls);
				// Passing true runs each class's static initializer while it is loaded.
				claz = Class.forName(strClassName, true, urlCL);
			}
		} catch (NoClassDefFoundError ncdfe) {			
		    ncdfe.printStackTrace();
		} catch (ClassNotFoundException cnfe) {
		    cnfe.printStackTrace();
		} catch (Throwable t) {
		    t.printStackTrace();
		}

		// Any loading failure is printed and null is returned, and writeClassToFile then skips the
		// class.
		return claz;
	}

	/**
	 * Get URL for the given class path
	 * 
	 * @param strPath
	 *            String
	 * @return URL[]
	 */
	public static URL[] getURL(String strPath) {

		StringTokenizer token = new StringTokenizer(
            strPath, File.pathSeparator);
		// The set drops repeated entries but has no order, so the loader's search order does not
		// follow the order of the path.
		HashSet urls = new HashSet();

		String strTempPath = null;
		while (token.hasMoreTokens()) {

            strTempPath = token.nextToken().trim();

			// Leading or doubled separators, e.g. those from empty settings, give empty tokens,
			// which are skipped.
			if (strTempPath.length() == 0)
				continue;

			try {

				// File.toURL adds a trailing slash for an existing directory, which URLClassLoader
				// needs to treat the entry as a folder and not as a jar.
				urls.add(new File(strTempPath).toURL());
			} catch (MalformedURLException umue) {
			    umue.printStackTrace();
			}
		}
        
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}

	/**
	 * Checks whether the given type is primitive or not
	 * 
	 * @param strType
	 *            String
	 * @return boolean
	 */
	public static boolean isPrimitive(String strType) {
		// Null or empty input gives false; matching ignores case, so "Int" counts as primitive.
		if (null != strType && strType.length() > 0) {

			for (int nIndex = 0; nIndex < JAVA_PRIMITIVE_TYPES.length; nIndex++) {
				if (0 == strType
                        .compareToIgnoreCase(JAVA_PRIMITIVE_TYPES[nIndex])) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Get the class name
	 * 
	 * @param strPath
	 *            String
	 * @return String
	 */
	public static String getClassFromPath(String strPath) {
		String strClassName = "";

		// "\com\x\A.class" becomes "/com/x/A.class" and then loses its leading slash.
		strPath = strPath.replace('\\', SEPARATOR_CHAR);
		String strReplace = String.valueOf(SEPARATOR_CHAR);

		if (strPath.startsWith(SEPARATOR)) {
			strPath = strPath.substring(strReplace.length());
		}

		// The name is cut at the last ".class"; a path without it gives "", which getClassFromURL
		// returns null for.
		final int nEndIndex = strPath.lastIndexOf(".class");
		if (nEndIndex == -1)
			return strClassName;

		strClassName = strPath.substring(0, nEndIndex);

        // "com/x/A" becomes "com.x.A".
        strClassName = strClassName.replace(SEPARATOR_CHAR, '.');

        strClassName= strClassName.replace('/','.');
        
        return strClassName;
	}

    boolean isFileExists(File file) {
        return (file.exists());
    }
    
    /**
     * Printed when main gets fewer than four arguments.
     */
    private static void usage() {
        System.out.println("");
        System.out
            .println("Usage: UIFServiceNameGen [-options] ");

        System.out.println("where options include:");

        System.out.println("-dirlistfile  will read an input file which contains all jar and class files");

        System.out
                .println("-outfile  will write service names with associated service types to the given file");

        System.out.println("-dirlist  Specify a comma-separated list of either or both of the following");
        System.out.println(" 1) root directories containing class files");
        System.out.println(" 2) the names of the JAR files containing the class files");
        System.out.println("");
    }
}
