package com.tellenix.lm.bs.persistence;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.Config;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.List;

/**
 * DAO for Config rows. Besides the common persist, lookup and delete methods, it adds lookups that
 * are scoped to a config set.
 */
public interface ConfigDao extends DaoBase<Config> {
	public Config newInstance();
	/**
	 * Allows to get the list of configured features selected from a given config set.
	 * @param keepSameSet determines which configs will be found<ul>
	 * <li> only configs from given set if set is true and </li>
	 * <li> configs from given set and not from the next not empty higher set in hierarchy or
	 * from license if set is false</li></ul>
	 * @param lstConfigSet
	 * @return list of filtered configs
	 * @throws FlxException 
	 */
	public List<Config> get(boolean keepSameSet, List<Object> lstConfigSet) throws FlxException;
	
	/**
	 * Looks up a single config by its lookup key within the given set, instead of across all sets.
	 */
	public Config get(String lookUpKey, ConfigSet configSet) throws FlxException;
}
