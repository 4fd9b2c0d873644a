/*
 * Base for custom checks of item values. validate_, reached through _access$700, casts the
 * provider to P and calls validate, which signals a failed check by throwing FlxException. A
 * static flag records initialization and is set true at class load.
 */
package com.tellenix.lm.bs.service;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.Factory$Provider;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.List;

/**
  Performs additional verification of configuration item values and raises an exception when verification fails.
 */
public abstract class ConfigService$Validator<P extends Factory$Provider>
{
  private static boolean initialized;

  // Calls abstract class validate method.
  private void validate_(Factory$Provider provider, ConfigSet set, ConfigService$ConfigItem item, List<Object> value)
    throws FlxException
  {
    // The cast is unchecked; a provider of the wrong type fails with ClassCastException when it
    // reaches the subclass's validate.
    validate((P) provider, set, item, value);
  }

  static void _access$700(ConfigService$Validator validator, Factory$Provider provider, ConfigSet set,
      ConfigService$ConfigItem item, List value) throws FlxException
  {
    validator.validate_(provider, set, item, value);
  }

  public abstract void validate(P provider, ConfigSet set, ConfigService$ConfigItem item, List<Object> values)
    throws FlxException;

  public static void setInitialized(boolean initialized)
  {
    ConfigService$Validator.initialized = initialized;
  }

  public static boolean isInitialized() {
    return initialized;
  }

  public static boolean needsInitialization()
  {
    return !isInitialized();
  }

  static
  {
    // After class load, isInitialized is true and needsInitialization false unless
    // setInitialized(false) is called.
    if (ConfigService$Validator.needsInitialization())
      ConfigService$Validator.setInitialized(true);
  }
}
