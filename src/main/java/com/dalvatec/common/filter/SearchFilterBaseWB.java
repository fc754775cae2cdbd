package com.dalvatec.common.filter;

import com.dalvatec.webframework.WorkerBeanImpl;

/**
 * Base of the search (lookup list) worker beans. The UIF service name generator
 * lists the classes derived from it as search worker beans, apart from the
 * other worker beans.
 */
public abstract class SearchFilterBaseWB extends WorkerBeanImpl
{
}
