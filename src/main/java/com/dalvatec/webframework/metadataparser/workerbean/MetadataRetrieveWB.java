/*
 * Sends the metadata XML to a client only when the server's copy is newer than the client's. The
 * path to parser.properties is built under WEB-INF/config, and its OUTPUTLOCATION value gives the
 * folder of ClfyXmlMetadata.xml. That file is parsed to read the timestamp attribute of the first
 * ProjectWBData element, which is compared with the clientTimestamp request parameter. A newer
 * server copy is copied line by line into the response; otherwise status 304 is sent. Most
 * failures along the way send their own status code, from 600 to 604, and end the method.
 */
package com.dalvatec.webframework.metadataparser.workerbean;

import com.dalvatec.webframework.BeanFactory;
import com.dalvatec.webframework.WorkerBeanImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 *	Worker bean responsible for retreiving metadata XML
 */
public class MetadataRetrieveWB extends WorkerBeanImpl {

    /**
     * Sends the metadata XML back when it is newer than the timestamp the client sent.
     */
    @Override
    public void processIncomingRequest(HttpServletRequest request,
            HttpServletResponse response, BeanFactory beanFact) {
        // Base-class handling runs first; the path is then built from the web application's real
        // root, e.g. <root>/WEB-INF/config/parser.properties.
        super.processIncomingRequest(request, response, beanFact);
        configFileLocation = getJspUtil().getServletContext().getRealPath("/")
                + File.separator + "WEB-INF" + File.separator + "config" + File.separator
                + "parser.properties";
        System.out.println("Configuration file location: " + configFileLocation);

        // OUTPUTLOCATION is the only property read; if the file cannot be opened or loaded, status
        // 600 is sent and nothing else runs.
        Properties prop = new Properties();
        try {
            FileInputStream fInput = new FileInputStream(new File(configFileLocation));
            prop.load(fInput);
            fInput.close();
        }
        catch (IOException e) {
            try {
                response.sendError(600, "Unable to find configuration file");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }
        // Only the folder comes from the configuration; the XML file name is fixed.
        xmlFileLocation = prop.getProperty("OUTPUTLOCATION") + File.separator
                + "ClfyXmlMetadata.xml";
        DOMParser parser = new DOMParser();
        Document jspXmlDocument = null;
        File xmlFile = null;
        try {
            System.out.println("XML File Location: " + xmlFileLocation);
            System.out.println("location..." + xmlFileLocation);
            xmlFile = new File(xmlFileLocation);
            if (xmlFile.exists()) {
                // Turning off external general and parameter entities keeps the parser from
                // loading outside resources that the document names.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // The parsed document is used only to read the server timestamp; the response body
                // is later copied from the file itself.
                parser.parse(new InputSource(new FileReader(xmlFile)));
                jspXmlDocument = parser.getDocument();
            }
            else {
                try {
                    response.sendError(601, "Unable to find xml file");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
        catch (FileNotFoundException fNotFound) {
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
            try {
                response.sendError(602, "Unable to read configuration file");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        // A missing parameter gives 604, while one that is empty or shorter than 13 characters
        // gives 603; e.g. "12345" gives 603.
        String clientTimestamp = "";
        if (request.getParameter("clientTimestamp") != null) {
            clientTimestamp = request.getParameter("clientTimestamp");
            if (clientTimestamp.equals("") || clientTimestamp.length() < 13) {
                try {
                    response.sendError(603, "Invalid timestamp");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
        else {
            try {
                response.sendError(604, "Timestamp is not sent");
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return;
        }

        String currentTimestamp = ((Element)jspXmlDocument
                .getElementsByTagName("ProjectWBData").item(0)).getAttribute("timestamp");
        // Both strings are parsed as longs and compared as numbers; e.g. server "2000000000000"
        // against client "1000000000000" sends the file, and equal values go to the 304 branch.
        if (new Long(currentTimestamp).longValue() > new Long(clientTimestamp).longValue()) {
            try {
                // println writes each line with the platform's line separator, so line endings may
                // differ from those in the file.
                PrintWriter responseWriter = response.getWriter();
                BufferedReader fReader = new BufferedReader(new FileReader(xmlFile));
                String line = "";
                while ((line = fReader.readLine()) != null) {
                    responseWriter.println(line);
                }
                fReader.close();
                responseWriter.flush();
                responseWriter.close();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // Equal or older server timestamps send 304 through sendError, so no XML body is
                // written.
                response.sendError(304, "Files are identical");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getTitle() {
        String strMessage = "Metadata Retrieve";
        return (strMessage);
    }

    /**
     * Both paths are set again on every request, so they hold the values from the last request
     * this instance handled.
     */
    private String configFileLocation;
    private String xmlFileLocation;
}
