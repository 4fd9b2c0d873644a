/*
 * Adds to the generic DAO contract for ConfigSet a factory method and a lookup by config set name.
 */
package com.tellenix.lm.bs.persistence;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigSet;

public interface ConfigSetDao extends DaoBase<ConfigSet> {
	public ConfigSet newInstance();
	
	public ConfigSet getByName(String configSetName) throws FlxException;
}
