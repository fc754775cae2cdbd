/*
 * Rewrites JSP files in place: inside each DataBinding XML block, every ExtraInfo element under a
 * BindElement of type Table is replaced by its own children. processFile reads the whole file into
 * a buffer. findExtraInfoTag parses each block, calls removeExtraInfoTag, and splices the
 * re-serialized block back into the buffer. The file is then overwritten. A failure in a file is
 * written to _BUF, and main finishes by calling logErrors.
 */
package com.dalvatec.webframework;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemoveExtraInfoTag extends ReadFilesImpl {
    public static final String _EXT = ".jsp";
    

    public RemoveExtraInfoTag(String[] args) throws Exception {
        super(args,_EXT);
   }
 
    protected void processFile(File file) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuffer buf = new StringBuffer();
            String line = "";
            while ((line = reader.readLine()) != null) {
                // Each line gets a CRLF ending, so the rewritten file uses CRLF throughout and
                // always ends with a line break.
                buf.append(line + "\r\n");
            }
            reader.close();
            buf = manipulateBuffer(buf);
            
            
            // The file is reopened for writing only after the buffer is fully transformed, so a
            // read or parse failure leaves it unchanged.
            PrintWriter out = new PrintWriter(new FileWriter(file));
            
            out.print(new String(buf));
            
            out.close();
            
            
            
        } catch (Exception ex) {
            // The failure is not rethrown; it becomes one tab-separated line in _BUF.
            _BUF
                    .append("File:" + file.getCanonicalPath() + "\t"
                            + "Error:" + ex.getMessage() + "\r\n"); 
        }
    }
    
    private Element  removeExtraInfoTag(Element eleNode) throws Exception {
                
        // The list is live: it shrinks as each ExtraInfo is removed.
        NodeList nodeListExtraInfo =  eleNode.getElementsByTagName("ExtraInfo");
        for (int k = 0; k < nodeListExtraInfo.getLength(); k++) {
                 Node extraInfoNode = nodeListExtraInfo.item(k);
                 org.w3c.dom.NodeList extraInfoChildNodes = extraInfoNode.getChildNodes();
                 Node tableBENode = extraInfoNode.getParentNode();
                 for (int j = 0; j < extraInfoChildNodes.getLength(); j++) {
                     // Clones are appended after the parent's existing children, so the moved
                     // content ends up last, not where ExtraInfo stood.
                     Node node = (Node) extraInfoChildNodes.item(j).cloneNode(true);
                     tableBENode.appendChild(node);
                    
                 }
                 tableBENode.removeChild(extraInfoNode);       
                 // Stepping back keeps k on the element that slid into position k; without it,
                 // every second ExtraInfo would be skipped.
                 k--;
          }
        return eleNode;       
    }

    private String encodeServerSideCode(String  xmlstr) {
        // Scriptlet delimiters are not well-formed XML. As entity text they parse as literal
        // characters. Example: <%=x%> becomes &lt;%=x%&gt;.
        xmlstr = xmlstr.replaceAll("<%","&lt;%");
        xmlstr = xmlstr.replaceAll("%>","%&gt;");
        return xmlstr;
    }

    private String decodeServerSideCode(String  xmlstr) {
        // Undoes encodeServerSideCode on the serialized output, where the transformer writes the
        // literal characters back escaped.
        xmlstr = xmlstr.replaceAll("&lt;%","<%");
        xmlstr = xmlstr.replaceAll("%&gt;","%>");
        return xmlstr;
    }

    private StringBuffer findExtraInfoTag(StringBuffer stringbuffer, String tag) throws Exception {
        int index = 0;
        int startIdx=0;
        int endIdx=0;
        
        // A block runs from the tag through the next </xml>, whose length is 6. For example, a tag
        // at 100 with </xml> at 400 gives the range 100 to 406.
        while ((index = stringbuffer.indexOf(tag, index)) != -1) {
          startIdx = index;
          index = stringbuffer.indexOf("</xml>", index);
          if (index != -1) {
              index += 6;
              endIdx=index;
              boolean hasTableBE = false;
              String xmlstr = stringbuffer.substring(startIdx,endIdx);
              xmlstr = encodeServerSideCode(xmlstr);
              StringReader  stringreader = new StringReader(xmlstr);
              InputSource is = new InputSource(stringreader);
              DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
              df.setFeature("http://xml.org/sax/features/external-general-entities", false);
              df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
              df.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
              DocumentBuilder db = df.newDocumentBuilder();
              Document doc = db.parse(is);
              NodeList nodeList = doc.getElementsByTagName("BindElement");
              for (int count = 0; count < nodeList.getLength(); count++) {              
                  Element eleNode = (Element) nodeList.item(count);
                  String attr = eleNode.getAttribute("type");
                  if (attr != null && attr.equals("Table")) {
                      hasTableBE = true;
                      eleNode = removeExtraInfoTag(eleNode);
                  }            
              }
              // Blocks without a Table BindElement are left as they were, and the search resumes
              // at endIdx.
              if (hasTableBE) {
                 DOMSource source = new DOMSource(doc);
                 StringWriter sw = new StringWriter();
                 StreamResult result = new StreamResult(sw);
                 TransformerFactory transFactory = TransformerFactory.newInstance();
                 Transformer transformer = transFactory.newTransformer();
                 // The declaration is dropped because the block goes back into the middle of the
                 // JSP.
                 transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                 transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                 transformer.transform(source, result);
                 xmlstr = decodeServerSideCode(sw.toString());
                 stringbuffer.replace(startIdx,endIdx, xmlstr);
                 // Skipping past the replacement avoids rescanning it, since its length may differ
                 // from the original range.
                 index = startIdx + xmlstr.length();
              }
          } else {
              // no closing tag left, stop searching
              break;
          }
      }    
    return stringbuffer;
    }

    private StringBuffer manipulateBuffer(StringBuffer stringbuffer)
            throws Exception {

        String dataBindingTag = "<xml id=\"DataBinding\"";
        stringbuffer = findExtraInfoTag(stringbuffer,dataBindingTag);
       
        return stringbuffer;

    }

    public static void main(String[] args) throws Exception {
        RemoveExtraInfoTag  removeExtraInfoTag = new RemoveExtraInfoTag(args);
        removeExtraInfoTag.logErrors();
    }

}
