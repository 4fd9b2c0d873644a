/*
 * Implemented by components that register their configuration items when addConfigItems is called.
 */
package com.tellenix.lm.bs.service;

public interface ConfigService$ConfigSource
{
  public abstract void addConfigItems();
}
