package com.tellenix.lm.bs.persistence;

/**
 * An interface to be implemented by context dependant objects
 *
 */
public interface DaoContextBase {
	/**
	 * A hint to pass a context to a DAO
	 */
	public Object getContext();
}
