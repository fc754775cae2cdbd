package com.mellano.fesdk.webframework;

/**
 * Marks worker beans written on the SDK directly rather than on a layer's
 * worker bean base class; the perf traces count them apart.
 */
public interface SDKWorkerBean extends WorkerBean
{
}
