package com.dalvatec.webframework;

import com.dalvatec.cbo.CboError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the file of a multipart post, the part "file" that CboServletRequest keeps as the
 * request attribute _mpbp_file, into the CDO UploadCdo returned to the page: its file name
 * and its text.
 */
public class UploadWB extends WorkerBeanImpl
{
	protected void doLoad(HttpServletRequest request) throws CboError
	{
		HttpPartDataSource part = (HttpPartDataSource)request.getAttribute("_mpbp_file");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Cdo cdo = m_CDOManager.createCdo("UploadCdo");
		try
		{
			part.writeTo(out);
			cdo.addField("content", out.toString("UTF-8"));
		}
		catch (IOException e)
		{
			throw new CboError("UploadWB.doLoad", e);
		}
		cdo.addField("fileName", part.getFileName());
		cdo.markResponse("fileName,content");
	}
}
