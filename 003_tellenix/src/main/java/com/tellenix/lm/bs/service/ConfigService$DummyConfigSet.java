/*
 * Minimal ConfigSet that carries only a level. Every other getter returns null and every setter,
 * including setLevel, does nothing, so the level fixed at construction never changes.
 */
package com.tellenix.lm.bs.service;

import com.tellenix.lm.bs.domain.ConfigSet;

class ConfigService$DummyConfigSet
  implements ConfigSet
{
  private final int level;

  public ConfigService$DummyConfigSet(int level)
  {
    this.level = level;
  }
  public Object getContext() {
    return null;
  }

  public Object getId() {
    return null;
  }

  public ConfigSet getParent() {
    return null;
  }

  public void setParent(ConfigSet parent) {
  }

  public String getName() {
    return null;
  }

  public void setName(String name) {
  }

  public int getLevel() {
    return this.level;
  }
  public void setLevel(int level) {
  }
}
