/*
 * Immutable pair of a raw setting value and the configuration level it came from, as handed to a
 * Resolver.
 */
package com.tellenix.lm.bs.service;

public class ConfigService$ConfigSetting
{
  private final String value;
  private final int level;

  private ConfigService$ConfigSetting(String value, int level)
  {
    this.value = value;
    this.level = level;
  }

  public String getValue() {
    return this.value;
  }

  public int getLevel() {
    return this.level;
  }

  /**
   * Lets ConfigService create settings although the main constructor is private.
   */
  ConfigService$ConfigSetting(String value, int level, ConfigService$1 unused)
  {
    this(value, level);
  }
}
