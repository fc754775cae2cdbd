/*
 * Pools SvgGraphProcessor objects: the size goes to ObjectPoolBase, and create builds a new
 * processor on each call.
 */
package com.dalvatec.webframework;

/**
 * Object pool that creates SvgGraphProcessor objects.
 */
public class SvgGraphPool extends ObjectPoolBase {

	public static String NAME = "svgGraphPool";

	public SvgGraphPool(int iSize) {
		super(iSize);
	}

	@Override
	protected Object create() {
		SvgGraphProcessor graph = new SvgGraphProcessor();
		return graph;
	}

}
