package com.tellenix.lm.bs.persistence;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.DomainBase;

/**
 * Base interface for DAOs to get rid of common methods<br/>
 * A DAO should be responsible to save a domain instance into DB, retrieve, update and delete it.<br/>
 * A DAO must be created only by a corresponding DaoManager which has a context in which the DAO works<br/>
 * The important working parts are<ul>
 * <li>Connection to communicate with DB</li>
 * <li>Logging</li>
 * <li>General exception handling</li>
 * </ul>
 * 
 *
 * @param <T> the domain type handled by the DAO
 */
public interface DaoBase<T extends DomainBase> extends DaoContextBase {
	/**
	 * Stores the instance and returns a T. Callers should use the returned object, not the
	 * argument.
	 */
	public T persist(T t) throws FlxException; 
	
	/**
	 * The id is typed as Object, so each implementation decides which key type it accepts.
	 */
	public T getByUniqueId(Object uniqueId) throws FlxException;
	
	/**
	 * Removes the given instance from the DB.
	 */
	public void delete(T t) throws FlxException;
}
