package com.drarovex.objcproxy;

/**
 * Base of the engine's Java proxies: results go back to the engine's delegate as a selector with
 * its arguments in JSON text.
 */
public abstract class AbstractObjCProxy {

	/**
	 * The engine-side handle, passed back unchanged with every callback.
	 */
	protected final long delegate;

	public AbstractObjCProxy(long delegate) {
		this.delegate = delegate;
	}

	public abstract String performSelector(long obj, String sel, String target, boolean threaded);

	/**
	 * Always unthreaded; the arguments travel as a JSON array string.
	 */
	public String performSelector(String selector, CallbackPayload payload) {
		return performSelector(delegate, selector, payload.toJSON(), false);
	}
}
