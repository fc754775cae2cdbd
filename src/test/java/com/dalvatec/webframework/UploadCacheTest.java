/*
 * Checks three worker beans over HTTP with a logged-on client. The upload bean is run against a
 * lowered size limit. The cache clearing bean is run against every cache named in
 * ClearCacheWB.CACHE_LIST. The metadata retrieval bean is run against a ClfyXmlMetadata.xml
 * written in the working directory. Tests that change shared state, the limit row in the database
 * or the metadata file, undo the change in a finally block so later tests do not see it.
 */
package com.dalvatec.webframework;

import static com.dalvatec.webframework.WebAppServer.assertHas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mellano.fesdk.webframework.Cachable;
import com.mellano.fesdk.webframework.CachableFactory;
import com.mellano.fesdk.webframework.Cache;

import java.io.File;
import java.io.FileWriter;

import javax.servlet.ServletContext;

import org.junit.Test;

/** File upload and its size limit, clearing the caches and retrieving the page metadata. */
public class UploadCacheTest
{
	@Test
	public void uploadedFileIsReadAndPostOverLimitRefused() throws Exception
	{
		String[] params = {"WorkerBean", "com.dalvatec.webframework.UploadWB", "SplitWorkerBean", "1"};
		try
		{
			// Lowers the attachment limit to 1000 bytes for this test only; the finally block sets
			// it back to 10485760.
			WebAppServer.sql("UPDATE config_itm SET i_value = 1000 WHERE name = 'Web Attachments Limit'");
			WebAppServer.Client c = new WebAppServer.Client();
			c.logon();
			// The file name is sent with a Windows path, yet only note.txt must come back as
			// fileName.
			String page = c.upload("/iSupport", params, "C:\\notes\\note.txt", "printer fixed");
			assertHas(page, "<content D=\"false\" >printer fixed</content>");
			assertHas(page, "<fileName D=\"false\" >note.txt</fileName>");
			StringBuffer big = new StringBuffer();
			// Appends ten digits at a time until the text is 1000 characters, so the multipart
			// body with its framing is larger than the 1000-byte limit.
			while (big.length() < 1000)
				big.append("0123456789");
			assertHas(c.upload("/iSupport", params, "big.txt", big.toString()), "The request is larger than the limit of 1000 bytes.");
		}
		finally
		{
			WebAppServer.sql("UPDATE config_itm SET i_value = 10485760 WHERE name = 'Web Attachments Limit'");
		}
	}

	@Test
	public void clearCacheWBEmptiesTheCaches() throws Exception
	{
		WebAppServer.Client c = new WebAppServer.Client();
		c.logon();
		// The caches are read as ServletContext attributes under the names in CACHE_LIST, so the
		// context is taken from the session.
		ServletContext context = (ServletContext)c.sessionAttribute("ServletContext");
		// A marker whose identity shows whether a cache handed back its stored entry.
		final Cachable probe = new Cachable() {};
		CachableFactory none = new CachableFactory() {};
		for (int i = 0; i < ClearCacheWB.CACHE_LIST.length; i++)
		{
			Cache cache = (Cache)context.getAttribute(ClearCacheWB.CACHE_LIST[i]);
			// The first lookup stores probe through a factory that returns it; the second, with
			// none, must return the same object, proving it was cached.
			cache.getCacheObject("probe", new CachableFactory() { public Cachable build(String key) { return probe; } });
			assertSame(probe, cache.getCacheObject("probe", none));
		}
		assertHas(c.post("/iSupport", new String[] {"WorkerBean", "com.dalvatec.webframework.ClearCacheWB"}), "<title>Update</title>");
		for (int i = 0; i < ClearCacheWB.CACHE_LIST.length; i++)
		{
			try
			{
				((Cache)context.getAttribute(ClearCacheWB.CACHE_LIST[i])).getCacheObject("probe", none);
				// Reached only if the lookup with none returned, so that cache still held probe
				// after ClearCacheWB ran.
				fail(ClearCacheWB.CACHE_LIST[i] + " kept its entry");
			}
			catch (Exception e)
			{
				assertHas(e.getMessage(), "cannot build a cache entry for probe");
			}
		}
	}

	@Test
	public void metadataIsSentOnlyWhenNewerThanTheClients() throws Exception
	{
		// Relative to the JVM's working directory, which the embedded server shares; deleted in
		// finally.
		File file = new File("ClfyXmlMetadata.xml");
		FileWriter out = new FileWriter(file);
		out.write("<ProjectWBData timestamp=\"1700000000000\"><ClarifyWorkerBean name=\"x\"/></ProjectWBData>");
		out.close();
		try
		{
			WebAppServer.Client c = new WebAppServer.Client();
			c.logon();
			String[] params = {"WorkerBean", "com.dalvatec.webframework.metadataparser.workerbean.MetadataRetrieveWB", "clientTimestamp", ""};
			// 1600000000000 is smaller than the file's timestamp attribute, so the metadata is
			// sent with 200.
			params[3] = "1600000000000";
			assertHas(c.post("/iSupport", params), "<ClarifyWorkerBean name=\"x\"/>");
			assertEquals(200, c.status());
			// An equal timestamp answers 304.
			params[3] = "1700000000000";
			c.post("/iSupport", params);
			assertEquals(304, c.status());
			// 17 is also smaller than the file's timestamp, yet it answers 603 rather than the
			// metadata.
			params[3] = "17";
			c.post("/iSupport", params);
			assertEquals(603, c.status());
		}
		finally
		{
			file.delete();
		}
	}
}
