/* Stand-in for the UIF server API (com.mellano.uif.server): the plug-in contract of a UIF backend. The
   server creates the adapter by class name, calls initialize once, opens a client session per client
   (initClientSession), runs services in it (executeOperation...), asks for services, tables, metadata,
   permissions and licences, closes the client sessions and finally the adapter. */
package com.mellano.uif.server;

import com.mellano.uif.common.datatype.AuthSpec;
import com.mellano.uif.common.datatype.LicenseSpec;
import com.mellano.uif.common.datatype.OperationHandleVo;
import com.mellano.uif.common.datatype.SvcDefVo;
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

	public abstract Object convertXdo2Object(UifClientSession cs, Xdo input, Class cls) throws Throwable;

	public abstract void initClientSession(UifClientSession cs, Map input);

	public abstract void closeClientSession(UifClientSession cs);

	public abstract SvcResultVo executeOperation(UifClientSession cs, String requestId, SvcInputVo input) throws Throwable;

	/** Runs the inputs as one unit of work. */
	public abstract SvcResultVo[] executeOperationGroup(UifClientSession cs, String requestId, SvcInputVo[] inputs)
			throws Throwable;

	public abstract void closeOperationHandle(UifClientSession cs, OperationHandleVo handle);

	public abstract void cancelRequest(UifClientSession cs, String requestId);

	public abstract String[] enumerateServiceTypes(UifClientSession cs);

	public abstract String[] enumerateServiceNames(UifClientSession cs, String serviceType, String serviceNamePattern,
			boolean refresh);

	public abstract SvcDefVo findService(UifClientSession cs, String serviceType, String serviceName, boolean refresh);

	public abstract String[] enumerateTableNames(UifClientSession cs, String idPattern, boolean refresh);

	public abstract String[] enumerateValueObjects(UifClientSession cs, String idPattern, boolean refresh);

	public abstract VoMetaData findMetaData(UifClientSession cs, String metadataName, boolean refresh);

	/** Fills in the permissions of the spec's resources. */
	public abstract AuthSpec getGlobalAuthorization(UifClientSession cs, AuthSpec authSpec);

	public abstract LicenseSpec getLicenseSpec(UifClientSession cs);

	public abstract void close();
}
