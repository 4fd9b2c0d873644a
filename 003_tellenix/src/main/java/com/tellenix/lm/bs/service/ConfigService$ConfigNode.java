/*
 * Common contract for groups and items in the configuration tree: identity, text keys, a hidden
 * flag, per-role display and edit permissions, and change listeners. Setters return T, the
 * concrete node type, so calls can be chained.
 */
package com.tellenix.lm.bs.service;

import com.tellenix.lm.bs.Factory$Provider;
import com.tellenix.lm.bs.domain.ConfigSet;

/** A node in config item setting tree */
public interface ConfigService$ConfigNode<T extends ConfigService$ConfigNode<?>> {

  String getId();

  String getName();

  String getDescription();

  boolean isHidden();

  T setHidden(boolean hidden);

  boolean isDisplayed(ConfigSet set, String role);

  boolean isEditable(ConfigSet set, String role);

  String getDisplayPermission(String role);

  T setDisplayPermission(String role, String displayPerm);

  String getEditPermission(String role);

  T setEditPermission(String role, String editPerm);

  T addListener(ConfigService$Listener<? extends Factory$Provider> listener);

  T removeListener(ConfigService$Listener<? extends Factory$Provider> listener);
}
