/*
 * Writes either a serialized XML document or an object's string form to a file whose path the
 * factory supplies, and creates the parent directory first.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.jsppreproc.PreProcFile;
import com.mellano.fesdk.webframework.jsppreproc.PreProcXmlDocument;

import java.io.File;

import org.w3c.dom.Document;

public class WriteToFileGo extends PreProcessBaseGo
{
public WriteToFileGo()
{
super();
}

protected void exec(GoFactory goFactory) throws Exception
{
    // The factory must be a NextPageWBGoFactory, or this cast throws ClassCastException.
    NextPageWBGoFactory go = (NextPageWBGoFactory) goFactory;
    Object obj = go.getObject();
    String fname = go.getDebuggGo();
    Document doc = go.getDocument();
    File f = new File(fname);
    PreProcFile.createDirectory(f.getParentFile().toString());
    // A non-null document takes precedence, so obj.toString() is written only when the document is
    // null.
    if(doc != null)
        {
        String strVal = PreProcXmlDocument.getDocSerialized(doc);
        PreProcFile.writeToFile(strVal,fname);
        } 
    else
        PreProcFile.writeToFile(obj.toString(),fname);
}
}
