/* Stand-in for the UIF server API (com.mellano.uif.server): the plug-in contract of a UIF backend. The
   server creates the adapter by class name, calls initialize once, opens a client session per client
   (initClientSession), runs services in it (executeOperation), asks for service types and names,
   tables, metadata and licences, closes the client sessions and finally the adapter. These are the calls
   the stand-in host makes. */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.Xdo;
import com.mellano.uif.common.datatype.XdoFactory;

import java.util.Map;

import mellano.core.vo.VoMetaData;

public abstract class UifBackendAdapter
{
	/** Starts the backend instance instanceId; ctxMap may hold the "ServletConfig". */
	public UifBackendCapabilityVo initialize(String instanceId, Map ctxMap) throws Throwable
	{
		return new UifBackendCapabilityVo();
	}

	/** A service result object as an Xdo of its bean properties. */
	public Xdo convertObject2Xdo(UifClientSession cs, Object input, XdoFactory factory)
	{
		return Xdo.fromObject(input, factory);
	}

	public abstract void initClientSession(UifClientSession cs, Map input);

	public abstract void closeClientSession(UifClientSession cs);

	public abstract SvcResultVo executeOperation(UifClientSession cs, String requestId, SvcInputVo input) throws Throwable;

	public abstract String[] enumerateServiceTypes(UifClientSession cs);

	public abstract String[] enumerateServiceNames(UifClientSession cs, String serviceType, String serviceNamePattern,
			boolean refresh);

	public abstract String[] enumerateTableNames(UifClientSession cs, String idPattern, boolean refresh);

	public abstract VoMetaData findMetaData(UifClientSession cs, String metadataName, boolean refresh);

	public abstract LicenseSpec getLicenseSpec(UifClientSession cs);

	public abstract void close();
}
