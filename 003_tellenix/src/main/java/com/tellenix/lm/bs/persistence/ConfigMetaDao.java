/*
 * Adds to the generic DAO contract for ConfigMeta a factory method and a lookup that takes no
 * arguments.
 */
package com.tellenix.lm.bs.persistence;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.domain.ConfigMeta;

public interface ConfigMetaDao extends DaoBase<ConfigMeta> {
	public ConfigMeta newInstance();
	
	public ConfigMeta get() throws FlxException;
}
