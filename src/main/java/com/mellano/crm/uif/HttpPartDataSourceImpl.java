/*
 * Wraps one MIME body part of an HTTP upload as a data source whose content comes from an
 * attachment value object rather than from the part itself. The constructor captures the
 * attachment's stream, file name and name. The first getInputStream call drains that stream into
 * memory, and each later call returns the same in-memory stream rewound to its start.
 */
package com.mellano.crm.uif;

import com.dalvatec.webframework.HttpPartDataSource;
import com.mellano.uif.common.Util;
import com.mellano.uif.common.datatype.AttachmentVo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * An implementation of the HttpPartDataSource for the CRM Uif.
 *
 */
public class HttpPartDataSourceImpl extends HttpPartDataSource {
  
  private InputStream m_in = null;
  private String m_strFileName = null;

  private String m_strName = null;
  private ByteArrayInputStream bin=null;
  /**
   * Buffer size for the copy, 5 MiB (5 * 1024 * 1024 bytes).
   */
  private int m_StreamBufferedSize = 5242880;
  
  public HttpPartDataSourceImpl(MimeBodyPart bp, AttachmentVo vo) throws MessagingException, IOException {
    super(bp,vo.getCharset());
    m_in = vo.getInputStream();
    setFileName( vo.getFileName());
    m_strName = vo.getName();
  }

  // see javax.activation.DataSource
  public InputStream getInputStream() {
    BufferedOutputStream bos=null;
    try{
    	// m_in can be read only once, so its bytes are cached; if the copy throws, bin stays null
    	// and null is returned.
    	if(bin==null){
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		bos = new BufferedOutputStream(baos,m_StreamBufferedSize);
			Util.copy( m_in, bos );
			bos.flush(); 
			byte[] b = baos.toByteArray();
			bin = new ByteArrayInputStream(b);
    	} 
    	//reset the stream to mark(0)
    	bin.reset(); 
    }catch(IOException e){ e.printStackTrace(); }
    finally{ if(bos!=null) {
    	try{ bos.close(); } catch(Exception e){ e.printStackTrace();}
    }}
    return bin; 
  }

  @Override
  // see javax.activation.DataSource

  public String getName() {	
    return m_strName;
  }

  @Override // see javax.activation.DataSource
  public String getFileName() {	
    return m_strFileName;
  }


  /**
   * A null or empty name leaves m_strFileName null, which getFileName then returns.
   */
  private void setFileName(String filename) {
    if (filename != null && filename.length() > 0) {
      // keep only the file name, without the path
      m_strFileName = stripPath(filename);
    }
  }
}
