/*
 * Records one listener call to be run later: the listener, config set, item and values.
 * ConfigService$Listener.notify_ creates these when the deferral list from ConfigService is
 * present. The static accessors let other classes read the fields, since the fields are private.
 */
package com.tellenix.lm.bs.service;

import com.tellenix.lm.bs.Factory$Provider;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.ArrayList;
import java.util.List;

class ConfigService$DeferredNotification
{
  private final ConfigService$Listener<? extends Factory$Provider> listener;
  private final ConfigSet set;
  private final ConfigService$ConfigItem item;
  private final List<Object> values;

  public ConfigService$DeferredNotification(ConfigService$Listener<? extends Factory$Provider> listener, ConfigSet set, ConfigService$ConfigItem item, List<Object> values)
  {
    this.listener = listener;
    this.set = set;
    this.item = item;
    // The values are copied, so later changes to the caller's list do not alter the queued call; a
    // null list throws here.
    this.values = new ArrayList(values);
  }

  static ConfigSet _access$900(ConfigService$DeferredNotification notification) {
    return notification.set;
  }

  static ConfigService$ConfigItem _access$1000(ConfigService$DeferredNotification notification) {
    return notification.item;
  }

  static List _access$1100(ConfigService$DeferredNotification notification) {
    return notification.values;
  }

  static ConfigService$Listener _access$1200(ConfigService$DeferredNotification notification) {
    return notification.listener;
  }
}
