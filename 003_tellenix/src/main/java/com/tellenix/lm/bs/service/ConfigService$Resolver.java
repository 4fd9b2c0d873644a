package com.tellenix.lm.bs.service;

import com.tellenix.lm.FlxException;

import java.util.List;

/**
  Resolves the effective setting of a configuration item from its candidate settings.
 */
public abstract interface ConfigService$Resolver
{
  public abstract ConfigService$ConfigSetting resolve(ConfigService$ConfigItem item, List<ConfigService$ConfigSetting> settings)
    throws FlxException;
}
