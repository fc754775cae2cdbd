/*
 * Walks a JSP tree under a root plus subdirectory and pre-processes every .jsp file it finds,
 * skipping the generated directories. For each file it builds a PreProcFile, then a new logged-in
 * CBO session, bean factory, CDO manager and NextPageWBGoFactory. Marked files get full
 * pre-processing; all others get partial pre-processing into the base directory. Either kind runs
 * only when the output is out of date. Counters for each outcome feed the summary that exec
 * prints, and an optional UTF-8 log records passes and failures. Flags set before exec can force
 * the compliance mark, delete earlier outputs, or skip pre-processing.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.dalvatec.cbo.Application;
import com.dalvatec.cbo.Session;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class DeployJSP {
	/**
	 * The base directory name is the generated directory name plus "base", so "pre" gives
	 * "prebase". The root goes into a static field and is therefore shared by every instance.
	 */
	public DeployJSP (String root, String dir, String userName,
                          String password, String genDir)
	{
		this.dir = new File(root + dir);
		m_rootDir = root;
                m_userName = userName;
                m_password = password;
                m_genDir = genDir;
                m_baseGenDir = genDir + "base";
	}

	File dir = null;
	static String m_rootDir = "";

        /**
         * These defaults are replaced by the constructor's values.
         */
        String m_genDir = "pre";
        String m_baseGenDir = "prebase";

	/**
	 * Given to each PreProcFile as its prefix.
	 */
	private final static String m_filePrefix = "pre_";
        private String m_userName = "sa";
        private String m_password = "<password>";

	String m_xmlFile = null;
        NextPageWBGoFactory m_goFactory = null;

        private PrintWriter logFile = null;
        private String logFileName = "";
        private boolean loggingOn = false;

        private int fullPassedCnt = 0;
        private int partialPassedCnt = 0;

        private int fullFailedCnt = 0;
        private int partialFailedCnt = 0;

        private boolean XHTMLCompliantMark = false;
        private boolean doNotPreProcess    = false;
        private boolean cleanupPreDir      = false;

        private final static String m_XmlActionValue = "<Go type='Sequence' path='com/dalvatec/webframework' goId='PreProcess'/>";

        /**
         * Opens the named file for writing, replacing earlier contents. From then on, pass and
         * failure lines are also written there, and exec flushes and closes it.
         */
        public void setLogFile(String fname) throws IOException {
          FileOutputStream fos = new FileOutputStream(fname);
          OutputStreamWriter osw = new OutputStreamWriter
             (fos, "UTF-8");
          BufferedWriter w = new BufferedWriter(osw);
          logFile = new PrintWriter(w);

          loggingOn = true;
          logFileName = fname;
        }

        public void forceCompliantMark() {
          XHTMLCompliantMark = true;
        }

        public void skipPreProcessing() {
          doNotPreProcess = true;
        }

        public void cleanPreProcFiles() {
          cleanupPreDir = true;
        }

        /**
         * The total counts only files that were out of date and actually pre-processed. Up-to-date
         * files, skipped files and files removed by cleanup add to no counter.
         */
        public void exec() throws IOException {
          processJSPFiles(dir);

          if (loggingOn) {
            logFile.flush();
            logFile.close();
          }

          int totalFiles = fullFailedCnt + fullPassedCnt + partialFailedCnt +
            partialPassedCnt;

          System.out.println();
          System.out.println("Deploy JSP complete.  " + totalFiles + " top level JSP files processed.");
          System.out.println();
          System.out.println("\tSummary:");
          System.out.println("\t" + fullPassedCnt + "\tfiles fully pre-processed");
          System.out.println("\t" + fullFailedCnt + "\tfiles failed full pre-processing");
          System.out.println("\t" + partialPassedCnt + "\tfiles partially pre-processed");
          System.out.println("\t" + partialFailedCnt + "\tfiles failed partial pre-processing");
          System.out.println();

          if (loggingOn) {
            System.out.println("See " + logFileName + " for details.");
          }

          System.out.println();
        }

        private boolean forcedCompliance() {
          return XHTMLCompliantMark;
        }

        private boolean isSkipPreProcessing()  {
          return doNotPreProcess;
        }

        private boolean removePreProcFiles() {
          return cleanupPreDir;
        }

	/**
	 * A plain file passed in is handled as a one-element array. For a directory, its generated
	 * directories are cleared first when cleanup is on.
	 */
	private void processJSPFiles(File dir) throws IOException{
            File[] strFilesDirs = {dir};

            if(dir.isDirectory()){
                    // process the directory as well
                    if (removePreProcFiles()) {
                      deletePreDir(dir);
                    }

                    strFilesDirs = dir.listFiles();
            }

            for(int i=0;i<strFilesDirs.length;i++){
                // Each subdirectory has its generated directories deleted before the name check.
                // Directories named like the generated or base directory are then not descended
                // into.
                if(strFilesDirs[i].isDirectory()){
                        if (removePreProcFiles()) {
                          deletePreDir(strFilesDirs[i]);
                        }

                        if(strFilesDirs[i].getName().equals(m_genDir) ||
                           strFilesDirs[i].getName().equals(m_baseGenDir))  {
                          continue;
                        }

                        processJSPFiles(strFilesDirs[i]);
                }

                // Only names ending in .jsp are pre-processed.
                if(strFilesDirs[i].isFile()){
                        String fileName = strFilesDirs[i].getName();

                        if(fileName.endsWith(".jsp") &&
                           !m_filePrefix.equals("") &&
                           fileName.endsWith(".jsp")) {
                           preProcessJsp(strFilesDirs[i]);
                        }
                }

            }
	}

        /**
         * Deletes the files directly inside dir's generated and base directories, then the
         * directories themselves. File.delete removes only empty directories, so a directory is
         * removed only if everything inside it was deleted.
         */
        private void deletePreDir(File dir) {
          // Get list of files in this dir
          File preDir = new File(dir.getAbsolutePath() + File.separator +
                                 m_genDir);
          if (preDir.exists()) {
            File[] preDirFiles = preDir.listFiles();

            for (int i=0; i<preDirFiles.length; ++i) {
              preDirFiles[i].delete();
            }

            preDir.delete();
          }

          preDir = new File(dir.getAbsolutePath() + File.separator +
                                 m_baseGenDir);
          if (preDir.exists()) {
            File[] preDirFiles = preDir.listFiles();

            for (int i=0; i<preDirFiles.length; ++i) {
              preDirFiles[i].delete();
            }

            preDir.delete();
          }
        }

        /**
         * If a PreProcFile cannot be built, the whole run stops with exit code -1 after the log is
         * closed.
         */
        private void preProcessJsp(File jspFile) throws IOException {
          String newContent = null;
          PreProcFile file = null;

          String fileName = jspFile.getName();
          String abPath = jspFile.getAbsolutePath();


          try {
            file = new PreProcFile(abPath, m_filePrefix, m_rootDir, m_genDir);

            if (forcedCompliance()) {
              file.forceCompliantMark();
            }
          }
          catch (Exception e) {
            if (loggingOn) {
              logFile.flush();
              logFile.close();
            }

            e.printStackTrace();
            System.exit(-1);
          }

          // Cleanup runs before the skip check, so cleanup combined with skipping only deletes old
          // outputs.
          if (removePreProcFiles()) {
            deletePreFiles(file);
          }

          if (isSkipPreProcessing()) {
            return;
          }

          // Each JSP gets its own Application, session and login with the stored credentials, plus
          // its own bean factory, CDO manager and utility object.
          Session cboSession = setUpCboSession();
          BeanFactory beanFactory = (BeanFactory)cboSession.createObj("com.dalvatec.webframework.BeanFactory");
          beanFactory.setCboSession(cboSession);
          CdoManager cdoMangr = setUpCdoManager(beanFactory);
          JspUtilNoServlet jspUtil =  (JspUtilNoServlet)beanFactory.
            createObject("com.dalvatec.webframework.JspUtilNoServlet");

          NextPageWBGoFactory goFactory =
            new NextPageWBGoFactory(cboSession, beanFactory, jspUtil);

          goFactory.setOrgFileName(file.getFileName());
          goFactory.setObject(file);

          setGoFactory(goFactory);

          // Marked files are fully pre-processed into the generated directory. Unmarked ones are
          // switched to the base directory before the up-to-date check, so that check and the
          // output both use the base directory.
          if (file.isMarked()) {
            if (!file.upToDate()) {
              try {
                PreProcessRunGo.preProcessAndWriteFile(abPath, goFactory, cdoMangr);
                // The mark file is written only after the pre-process call returns without an
                // exception.
                file.createMarkFile();
              }
              catch (PreProcessingException e) {
                  String logLine = "Skipping full pre-processing for " + fileName;
                  System.out.println(logLine);
                  if (loggingOn) {
                    logFile.println (logLine);
                  }

                  System.out.println("   " + e.toString());
                  if (loggingOn) {
                    logFile.println("   " + e.toString());
                  }

                  e.printStackTrace();
                  fullFailedCnt++;
                  return;
              }
              catch (Exception e) {
                String logLine = "Skipping full pre-processing for " + fileName +
                  " do to unexpected exception:";

                System.out.println(logLine);
                if (loggingOn) {
                  logFile.println(logLine);
                }

                System.out.println("   " + e.toString());
                if (loggingOn) {
                  logFile.println("   " + e.toString());
                }

                e.printStackTrace();
                fullFailedCnt++;
                return;
              }

              // Reached only after a successful run, so the pass counter and log line never
              // include failed files.
              fullPassedCnt++;
              if (loggingOn) {
                logFile.println("PASSED full pre-processing: " + fileName);
              }

            }
          }
          else {
            file.setGenerateDirectory(m_baseGenDir);

            // Partial pre-processing mirrors the full branch but uses its own runner and its own
            // pass and fail counters.
            if (!file.upToDate()) {
              try {
                PreProcessBaseRunGo.preProcessAndWriteFile(abPath, goFactory, cdoMangr);
                file.createMarkFile();
              }
              catch (PreProcessingException e) {
                  String logLine = "Skipping partial pre-processing for " + fileName;
                  System.out.println(logLine);
                  if (loggingOn) {
                    logFile.println(logLine);
                  }

                  System.out.println("   " + e.toString());
                  if (loggingOn) {
                    logFile.println("   " + e.toString());
                  }

                  e.printStackTrace();
                  partialFailedCnt++;
                  return;
              }
              catch (Exception e) {
                String logLine = "Skipping partial pre-processing for " + fileName +
                  " do to unexpected exception:";

                System.out.println(logLine);
                if (loggingOn) {
                  logFile.println(logLine);
                }

                System.out.println("   " + e.toString());
                if (loggingOn) {
                  logFile.println("   " + e.toString());
                }

                e.printStackTrace();
                partialFailedCnt++;
                return;
              }

              partialPassedCnt++;
              if (loggingOn) {
                logFile.println("PASSED partial pre-processing: " + fileName);
              }

            }
          }
        }

        /**
         * Deletes this JSP's outputs that match its pre-file filter in both the generated and base
         * directories. It does this by switching the file's generate directory for each path, then
         * restores the previous directory so later checks on the same file still see it.
         */
        private void deletePreFiles(PreProcFile file) {
          // Delete the pre-processed files of this JSP
          // first delete full
          FileFilter preFilter = file.getPreFileFilter();

          String saveGenDir = file.getGenDir();

          file.setGenerateDirectory(m_genDir);

          File genDir = new File(file.getGenDirPath());

          if (genDir.exists() && genDir.isDirectory()) {

            File[] preFiles = genDir.listFiles(preFilter);

            for (int i=0; i<preFiles.length; ++i) {
              preFiles[i].delete();
            }
          }

          // next delete base file
          file.setGenerateDirectory(m_baseGenDir);

          genDir = new File(file.getGenDirPath());

           if (genDir.exists() && genDir.isDirectory()) {

            File[] preFiles = genDir.listFiles(preFilter);

            for (int i=0; i<preFiles.length; ++i) {
              preFiles[i].delete();
            }
          }

          // reset genDir
          file.setGenerateDirectory(saveGenDir);
        }

 	public void setGoFactory(NextPageWBGoFactory goFactory) {
            m_goFactory = goFactory;
        }


        /**
         * A new Application is initialized on every call, so nothing is shared between files.
         */
        private Session setUpCboSession() {
          // Create an Application
          Application theApp = new Application();
          theApp.initialize();

          // Create a session
          Session cboSession = theApp.createSession();

          cboSession.login(m_userName,
                           m_password);

          return cboSession;
        }

        /**
         * The CDO manager is created through the bean factory, so it is tied to the same session
         * as the factory.
         */
        private CdoManager setUpCdoManager(BeanFactory beanFactory) {
          // Create cdomgr
          CdoManager cdoManager = (CdoManager)beanFactory.createObject("com.dalvatec.webframework.CdoManager");

          return cdoManager;
        }
}
