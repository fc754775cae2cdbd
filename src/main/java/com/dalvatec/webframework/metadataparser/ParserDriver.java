package com.dalvatec.webframework.metadataparser;

import com.dalvatec.webframework.metadataparser.utility.DirectoryFileFilter;
import com.dalvatec.webframework.metadataparser.utility.JSPFileFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

/**
* This class drives an inventory of the JSP pages within a given System.
*
**/
public class ParserDriver
{
    //FILTER CLASSES
    DirectoryFileFilter directoryFilter = new DirectoryFileFilter();
    JSPFileFilter javaFileFilter = new JSPFileFilter();

    //STORE DATA
    public Vector jspPages = new Vector();

    //EXCLUDE FOLDERS LIST
    Vector excludeList = new Vector();

    String jspFilesLocation="";

    /**
    * Constructor
    */
    protected ParserDriver()
    {
    }

    /**
    * @param location The location of the JSP pages
    * This method, given the location of the JSP pages, starts the process of collecting ALL of the JSP pages in ALL of the subfolders.
    * This method will read in from the user-entered list of folders NOT to include during the process.
    */
    protected Vector collectJspPages(String location, File excludeFolders)
    {
        jspFilesLocation = location;

        //READ IN LIST OF FOLDERS TO NOT PROCESS
        readExcludeFolders(excludeFolders);

        //TOP LEVEL DIRECTORY CHECK
        File topLevelDirectory = new File(location);
        if(!topLevelDirectory.exists())
        {
            System.out.println("Top Level JSP Directory doesn't exist. Check parameter 1");
            System.exit(0);
        }

        //CHECK TO SEE IF WE'RE DEALING W/ JUST A FILE -- IF IT IS, WE'RE DONE.
        if(topLevelDirectory.isDirectory())
        {
            //COLLECT ALL DIRECTORIES AT THE TOP LEVEL FOLDER
            File[] contentsList = topLevelDirectory.listFiles(directoryFilter);

            //COLLECT ALL JAVA FILES AT THE TOP LEVEL FOLDER
            File[] allJavaClasses = topLevelDirectory.listFiles(javaFileFilter);
            for(int j=0; j<allJavaClasses.length; j++)
            {
                jspPages.add(allJavaClasses[j]);
            }

            //CALL RECURSIVE METHOD TO RUN THROUGH ALL DIRECTORIES
            processTopDirectory(contentsList);

        }
        else
        {
            //JUST A FILE
            jspPages.add(topLevelDirectory);
        }
        return jspPages;
    }

    /**
    * @param allFolders An array of all the folders in the top level directory
    * This method will run through the contents of all SUBFOLDERS at the top level ONLY.  It is a recursive
    * method that will call itself as many times as is necessary to collect ALL of the JSP classes in ALL SUBFOLDERS.
    */
    private void processTopDirectory(File[] allFolders)
    {
        //COLLECT SUBDIRECTORIES IN EACH SUBFOLDER
        File[] contents = allFolders[0].listFiles(directoryFilter);

        //COLLECT ALL JAVA CLASSES IN EACH SUBFOLDER
        File[] allJavaClasses = allFolders[0].listFiles(javaFileFilter);

        //RUN THROUGH ALL JAVA CLASSES IN FOLDER FIRST, IF FOLDER IS NOT EXCLUDED
        if(!isExcludedFolder(allFolders[0]))
        {
            for(int j=0; j<allJavaClasses.length; j++)
            {
                jspPages.add(allJavaClasses[j]);
            }
        }


        //RUN THROUGH ALL SUBFOLDERS
        for(int i=0; i<contents.length; i++)
        {
            //IF SUBFOLDER, RUN THROUGH ITS CONTENTS
            if(contents[i].isDirectory() && !isExcludedFolder(contents[i]))
            {
                allJavaClasses = contents[i].listFiles(javaFileFilter);
                for(int j=0; j<allJavaClasses.length; j++)
                {
                    jspPages.add(allJavaClasses[j]);
                }

                //COLLECT ALL SUBDIRECTORY NAMES OF THIS SUBFOLDER
                File[] subfolders = contents[i].listFiles(directoryFilter);

                //CALL PROCESS SUBFOLDER METHOD, IF NECESSARY
                if(subfolders.length>0)
                {
                    processSubfolders(subfolders, 0, contents[i]);
                }
            }
            //IT'S JUST A FILE
            else
            {
                if(contents[i].getName().indexOf(".jsp")!=-1)
                {
                    jspPages.add(contents[i]);
                }

            }
        }

        if(allFolders.length>1)
        {
            File[] newContents = new File[allFolders.length-1];
            System.arraycopy(allFolders, 1,newContents, 0, newContents.length);
            processTopDirectory(newContents);
        }

    }

    /**
    * @param contents An array of the files in a subfolder
    * This method will run through the contents of all SUBFOLDERS.  It is a recursive
    * method that will call itself as many times as is necessary to collect ALL of the JSP classes in ALL SUBFOLDERS.
    */
    private void processSubfolders(File[] contents, int index, File parent)
    {
        //RUN THROUGH ALL SUBFOLDERS
        for(int i=index; i<contents.length; i++)
        {
            //IF SUBFOLDER, RUN THROUGH ITS CONTENTS
            if(contents[i].isDirectory() && !isExcludedFolder(contents[i]))
            {
                //COLLECT ALL JAVA CLASSES IN EACH SUBFOLDER
                File[] allJavaClasses = contents[i].listFiles(javaFileFilter);

                for(int j=0; j<allJavaClasses.length; j++)
                {
                    jspPages.add(allJavaClasses[j]);
                }

                //COLLECT ALL SUBDIRECTORY NAMES OF THIS SUBFOLDER
                File[] newsubfolders = contents[i].listFiles(directoryFilter);
                if(newsubfolders.length>0)
                {
                    for(int k=0; k<newsubfolders.length; k++)
                    {
                        processSubfolders(newsubfolders[k].listFiles(), index, contents[i]);
                    }
                }
            }
            else
            {
                //IT'S A FILE
                if(contents[i].getName().indexOf(".jsp")!=-1)
                {
                    jspPages.add(contents[i]);
                }
            }
        }
    }

    /**
    * @param excludeListFile A File that lists names that NEED to be excluded from the parser's processing
    * This method will open the file that the user has listed that contains the names of folders that should be
    * excluded from the parser's processing.  This method will then read this file in to a global Vector.
    */
    private void readExcludeFolders(File excludeListFile)
    {
        System.out.print("Reading excluded folders list...    "+"\t");

        try
        {
            //GET FOLDER NAMES TO EXCLUDE FROM THE LISTING
            BufferedReader reader = new BufferedReader(new FileReader(excludeListFile));
            String line = "";
            while((line=reader.readLine())!=null)
            {
                excludeList.add(line);
            }
        } catch(FileNotFoundException e)
        {
            System.out.println(">>>>>ERROR(0) Unable to find excluded folders listing: "+excludeListFile.getAbsolutePath());
            System.exit(0);
        } catch(IOException e1)
        {
            System.out.println(">>>>>ERROR(0) Unable to read excluded folders listing: "+excludeListFile.getAbsolutePath());
            System.exit(0);
        }

        System.out.print("Done.");
        System.out.println();
    }

    /**
    * @param folderToCheck The folder to look up in the excluded folders list
    * @return true if the folder's path contains the JSP location followed by any of the excluded folder names
    */
    private boolean isExcludedFolder(File folderToCheck)
    {
        String itemcheck="";
        for(int i=0; i<excludeList.size(); i++)
        {
            if(folderToCheck.getAbsolutePath().replace('\\', '/').indexOf(jspFilesLocation+excludeList.elementAt(i))!=-1)
            {
                return true;
            }
        }

        return false;
    }
}
