/*
 * Command-line entry point that dispatches on its first argument, matched ignoring case, to one of
 * three JSP tools: FixToXmlFormat, CheckXmlFormat or DeployJSP. The second argument is the JSP
 * directory, and it sets the template source path to <dir>/WEB-INF/javatemplate/ before any tool
 * runs. Each command parses its own trailing options and returns after printing its usage text on
 * an unknown or incomplete option. It then builds the tool object, applies option setters and
 * calls exec. An unrecognised command name does nothing after the template path is set.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.PreProcTemplateSource;
import com.mellano.fesdk.webframework.jsppreproc.CheckXmlFormat;
import com.mellano.fesdk.webframework.jsppreproc.FixToXmlFormat;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

public class DeriveXmlFormat {

  public static void main(String[] args) throws IOException {

    new DeriveXmlFormat();

    // With fewer than two arguments there is no command or directory, so the usage text for all
    // three commands is printed.
    if ( args.length < 2 ) {
      usage();
      return;
    }

    String path = args[1];

    // point the template source at <jsp dir>/WEB-INF/javatemplate/
    String fileSep = System.getProperty("file.separator");
    // This branch avoids a doubled separator: on a slash-separated system both "/jsp" and "/jsp/"
    // yield "/jsp/WEB-INF/javatemplate/".
    if ( path.endsWith(fileSep) ) {
      PreProcTemplateSource.setPath(
                     path + "WEB-INF" + fileSep + "javatemplate" + fileSep);
    }
    else {
      PreProcTemplateSource.setPath( 
                  path + fileSep +"WEB-INF" + fileSep + "javatemplate" + fileSep);
    }

    // All three commands share this variable; it stays null unless a -file option supplies a name,
    // and null is passed on to the tool constructors as is.
    String fileName = null;

    if ( args[0].compareToIgnoreCase("FixToXmlFormat") == 0 ) {

      System.out.println(" Starting FixToXmlFormat ... ");
      boolean overWrite = false;
      if ( args.length > 2 ) {
        // Options start at index 2, and a value-taking option advances j past its value, so "-file
        // a.jsp -overWrite" consumes indices 2–3 and then 4.
        for ( int j = 2; j < args.length; j++ ) {
          if ( args[j].compareToIgnoreCase("-file") == 0 ) {
            // get file name
            if ( args.length <= j+1 ) {
              fixUsage();
              return;
            }
            j++;
            fileName = args[j];
          }
          else if ( args[j].compareToIgnoreCase("-overWrite") == 0 ) {
            // set flag
            overWrite = true;
          }
          else {
            fixUsage();
            return;
          }
        }
      }
      FixToXmlFormat fixToXml = new FixToXmlFormat(path,fileName);
      // The overwrite setting is applied before exec so that it affects this run.
      if ( overWrite ) {
        fixToXml.overWriteOrigJSP();
      }
      // Exceptions from exec are printed and swallowed, so the closing message still appears.
      try { fixToXml.exec(); }
      catch ( Exception e ) { e.printStackTrace(); }

      System.out.println(" Ending FixToXmlFormat ... ");
    }

    if ( args[0].compareToIgnoreCase("CheckXmlFormat") == 0 ) {

      System.out.println("Starting CheckXmlFormat ... ");
      boolean generateXmlFile = false;
      boolean generateStatusReport = false;
      if ( args.length > 2 ) {
        for ( int j = 2; j < args.length; j++ ) {
          if ( args[j].compareToIgnoreCase("-generateXmlFile") == 0 ) {
            generateXmlFile = true;
          }
          else if ( args[j].compareToIgnoreCase("-generateStatusReport") == 0 ) {
            generateStatusReport = true;
          }
          else if ( args[j].compareToIgnoreCase("-file") == 0 ) {
            // get file name
            if ( args.length < j+2 ||
                 args[j+1].compareToIgnoreCase("-generateXmlFile") == 0 ||
                 args[j+1].compareToIgnoreCase("-generateStatusReport") == 0  ) {
              checkUsage();
              return;
            }
            j++;
            fileName = args[j];
          }
          else {
            checkUsage();
            return;
          }
        }
      }
      // The final argument "xhtml_" is passed as a fixed string on every check run.
      CheckXmlFormat checkXml = new CheckXmlFormat(path, fileName, generateXmlFile, 
                                         generateStatusReport,"xhtml_");
      // exec returns the count of failed files; zero skips the whole report below.
      int numFailed = checkXml.exec();
      System.out.println(" Ending CheckXmlFormat ... ");

      // The report prints the last error, each failed file, the error for the -file target when
      // one was given, and then every collected error.
      if ( numFailed > 0 ) {
        System.out.println(numFailed + " files did not pass" );
        System.out.println("last error was: "  );
        System.out.println(checkXml.getError()  );
        System.out.println("these files failed: "  );
        for (Enumeration e = checkXml.getErrorFiles(); e.hasMoreElements();) {
          System.out.println(e.nextElement().toString());
        }
        if ( fileName != null ) {
          System.out.println(fileName + "failed: "  );
          System.out.println(checkXml.getError(fileName)  );
        }
        System.out.println("now, here are the errors: "  );
        for (Enumeration e = checkXml.getErrors(); e.hasMoreElements();) {
          System.out.println(e.nextElement().toString());
        }
      }
    }
 
    if ( args[0].compareToIgnoreCase("DeployJSP") == 0 ) {

      String FILE_SEP = System.getProperty("file.separator");
      String subDir = "";
      String genDir = "pre";
      String logFileName = null;
      String user = "";
      String pw = "";
      boolean cleanup = false;
      boolean forceFullPreProc = false;
      boolean noPreProc = false;
      int colonPos = 0;
      // The third argument must hold user and password separated by a colon, and the assignment
      // inside the condition records the first colon, so "sa:p:w" gives user "sa" and password
      // "p:w".
      if ( args.length < 3 || 
           (colonPos = args[2].indexOf(':') ) ==  -1 ){
        deployUsage();
        return;
      }
      user = args[2].substring(0,colonPos);
      pw   = args[2].substring(colonPos+1);
      if ( args.length > 3 ) {
        // Options start at index 3 because index 2 holds the credentials.
        for ( int j = 3; j < args.length; j++ ) {
          if ( args[j].compareToIgnoreCase("-subDir") == 0 ) {
            // get subdirectory
            if ( args.length <= j+1 ) {
              deployUsage();
              return;
            }
            j++;
            subDir = args[j];
          }
          else if ( args[j].compareToIgnoreCase("-genDir") == 0 ) {
            // get generated directory
            if ( args.length <= j+1 ) {
              deployUsage();
              return;
            }
            j++;
            genDir = args[j];
          }
          else if ( args[j].compareToIgnoreCase("-logFile") == 0 ) {
            // get log file name
            if ( args.length <= j+1 ) {
              deployUsage();
              return;
            }
            j++;
            logFileName = args[j];
          }
          else if ( args[j].compareToIgnoreCase("-file") == 0 ) {
            // get file name
            if ( args.length <= j+1 ) {
              deployUsage();
              return;
            }
            j++;
            fileName = args[j];
          }
          else if ( args[j].compareToIgnoreCase("-forceFull") == 0 ) {
            // set flag
            forceFullPreProc = true;
          }
          else if ( args[j].compareToIgnoreCase("-clean") == 0 ) {
            // set flag
            cleanup = true;
          }
          else if ( args[j].compareToIgnoreCase("-cleanOnly") == 0 ) {
            // set flag
            cleanup = true;
            // -cleanOnly implies -clean and also turns preprocessing off, so only the cleanup step
            // is requested.
            noPreProc = true;
          }
          else {
            deployUsage();
            return;
          }
        }
      }
      // With -file, subDir is extended to name that single file under the base path; for example,
      // subDir "isales" and file "a.jsp" become "isales/a.jsp" with the platform separator.
      if ( fileName != null ) {
        if ( ! subDir.endsWith(FILE_SEP) ) {
          subDir = subDir + FILE_SEP;
        }
        subDir = subDir + fileName;
        File f = new File(path + subDir);
        // The target must exist as a regular file, and matches requires the whole name to end in
        // ".jsp".
        if ( ! f.isFile() || ! fileName.matches("^.*\\.jsp") ) {
          System.out.println("-file argument must be an existing JSP file" );
          System.out.println();
          deployUsage();
          return;
        }
      }

      // Optional settings are applied through setters after construction, and exec runs last.
      DeployJSP depJSP = new DeployJSP(path,subDir,user,pw,genDir);
      if ( logFileName != null ) {
        depJSP.setLogFile(logFileName);
      }
      if ( forceFullPreProc ) {
        depJSP.forceCompliantMark(); 
      }
      if ( noPreProc ) {
        depJSP.skipPreProcessing();
      }
      if ( cleanup ) {
        depJSP.cleanPreProcFiles();
      }
      depJSP.exec(); 
    }
  }

  /**
   * This is printed when the command or directory is missing and shows the options of all three
   * commands.
   */
  private static void usage() {
    fixUsage();
    System.out.println("");
    checkUsage();
    System.out.println("");
    deployUsage();
  }
  private static void fixUsage() {
    System.out.println("Usage (1) - DeriveXmlFormat FixToXmlFormat <your jsp dir> [ <Options> ]");
    System.out.println("\t\tOptions: [ -file < file name> ]");
    System.out.println("\t\t\t [ -overWrite ]");
    System.out.println("Example == > FixToXmlFormat  E:/jsp/clarify/en/tree");
  }
  private static void checkUsage() {
    System.out.println("Usage (2) - DeriveXmlFormat CheckXmlFormat <your jsp dir> [ <Options> ]");
    System.out.println("\t\tOptions: [ -file < file name> ]");
    System.out.println("\t\t\t [ -generateXmlFile ]");
    System.out.println("\t\t\t [ -generateStatusReport ]");
    System.out.println("Example == > CheckXmlFormat  E:/jsp/clarify/en/tree");
    System.out.println("Example == > CheckXmlFormat  E:/jsp/clarify/en/tree  -generateXmlFile  -generateStatusReport ");
  }
  private static void deployUsage() {
    System.out.println("Usage (3) - DeriveXmlFormat DeployJSP <jsp base dir> <DB user>:<password> [ <Options> ]");
    System.out.println("\t\tOptions: [ -subDir <subdirectory> ]");
    System.out.println("\t\t\t [ -file < file name> ]");
    System.out.println("\t\t\t [ -genDir <dir name> ]");
    System.out.println("\t\t\t [ -logFile < file name> ]");
    System.out.println("\t\t\t [ -forceFull ]");
    System.out.println("\t\t\t [ -clean ]");
    System.out.println("\t\t\t [ -cleanOnly ]");
    System.out.println("Example == > DeployJSP  E:/jsp/clarify/en sa:sa -subdir /isales/opp -genDir pre ");
  }
}
