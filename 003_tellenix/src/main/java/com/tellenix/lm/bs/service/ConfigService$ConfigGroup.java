package com.tellenix.lm.bs.service;

import java.util.List;

/**
   A group of configuration items.
  */
public interface ConfigService$ConfigGroup
    extends ConfigService$ConfigNode<ConfigService$ConfigGroup> {

  public abstract int getOrder();

  public abstract ConfigService$ConfigGroup setOrder(int order);

  public abstract List<ConfigService$ConfigItem> getItems();

  /**
   * Adds an item holding a string value
   */
  public abstract ConfigService$ConfigItem addString(String... name);

  /** Adds an item holding a boolean value */
  public abstract ConfigService$ConfigItem addBoolean(String... name);

  /** Adds an item holding a signed integer value */
  public abstract ConfigService$ConfigItem addInteger(String... name);

  /** Adds an item holding an unsigned integer value */
  public abstract ConfigService$ConfigItem addUnsigned(String... name);

  /** Adds an item holding a duration value */
  public abstract ConfigService$ConfigItem addDuration(String... name);

  /** Adds an item holding a floating point value */
  public abstract ConfigService$ConfigItem addFloat(String... name);

  /** Adds an item holding one of the given enumerated values */
  public abstract ConfigService$ConfigItem addEnum(String publicName, Enum<?>[] values, String... names);
  public abstract ConfigService$ConfigItem addEnum(String name, String publicName, Enum<?>[] values);

}
