/*
 * Gives the application access to the SDK's performance singletons. The first call builds the
 * shared enable settings and perf object, and each call wraps those settings in a ClfyPerfImpl.
 */
package com.dalvatec.webframework;

import com.mellano.fesdk.webframework.SDKPerfManager;
import com.mellano.fesdk.webframework.perf.PerfEnableObject;
import com.mellano.fesdk.webframework.perf.PerfObject;

public class ClfyPerfManager extends SDKPerfManager {

	public static ClfyPerfImpl getClfyPOImpl() {
		if (m_POEnable == null) {
			 m_POEnable = PerfEnableObject.createSingleInstance(
							 false,
							 getBucketSizeDefault(),
							 getReqBucketSizeDefault(),
							 getOperationsDefault(),
							 getUsersDefault(),							 
							 false,-1,false);
		}
		if (m_PO == null)
			m_PO = PerfObject.createSingleInstance(m_POEnable);
		// Each call returns a new wrapper, but every wrapper shares the same static
		// enable-settings instance.
		return new ClfyPerfImpl(m_POEnable);
	}

}
