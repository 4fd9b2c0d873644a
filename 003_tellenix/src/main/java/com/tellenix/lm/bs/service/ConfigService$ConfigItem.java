package com.tellenix.lm.bs.service;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.Factory$Provider;

/**
   A configuration setting.
  */
public interface ConfigService$ConfigItem
    extends ConfigService$ConfigNode<ConfigService$ConfigItem> {

  ConfigService$ConfigItem$Type getType();

  /** Returns enumeration values */
  ConfigService$ConfigEnum[] getEnumValues();

  public abstract String getDefaultValue();

  public abstract ConfigService$ConfigItem setDefaultValue(String value);

  public abstract Object getMinimumValue();

  public abstract ConfigService$ConfigItem setMinimumValue(Object minimum);

  public abstract Object getMaximumValue();

  public abstract ConfigService$ConfigItem setMaximumValue(Object maximum);

  public abstract boolean isRequired();

  public abstract ConfigService$ConfigItem setRequired(boolean required);

  public abstract boolean isMultiValued();

  public abstract ConfigService$ConfigItem setMultiValued(boolean multiValued);

  /**
    Returns the mapping of configuration levels at which this value can be assigned.
   */
  public abstract int[] getPrecedenceMapping();

  public abstract ConfigService$ConfigItem setPrecedenceMapping(int... mapping);

  /**
    Sets custom validator for values of this item.
   */
  public abstract ConfigService$ConfigItem setValidator(ConfigService$Validator<? extends Factory$Provider> validator);

  /**
    Sets custom resolver to call to determine effective value for this item.
   */
  public abstract ConfigService$ConfigItem setResolver(ConfigService$Resolver resolver);

  /**
    Sets custom resolver to call to determine effective value for this item based on the provided resolver alias.
   */
  public abstract ConfigService$ConfigItem setResolver(String resolverAlias)
    throws FlxException;
}
