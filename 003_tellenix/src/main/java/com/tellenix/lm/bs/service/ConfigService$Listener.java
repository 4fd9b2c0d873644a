package com.tellenix.lm.bs.service;

import com.tellenix.lm.FlxException;
import com.tellenix.lm.bs.Factory$Provider;
import com.tellenix.lm.bs.domain.ConfigSet;

import java.util.List;

/**
 * Base for callbacks run when a configuration item changes. notify_, reached through _access$800,
 * either queues a DeferredNotification or calls onConfigItemChanged directly. A static services
 * array shared by all listeners decides which, and ConfigNodeImpl also reads it.
 */
public abstract class ConfigService$Listener<P extends Factory$Provider>
{
  private static ConfigService[] services;

  private void notify_(Factory$Provider provider, ConfigSet set, ConfigService$ConfigItem item, List<Object> oldValue)
    throws FlxException
  {
    List deferrals = (List)ConfigService._access$000().get();
    ConfigService[] currentServices = getServices();
    // With a deferral list present, the call is queued and skipped now only if services is
    // non-null; with a null array it is both queued and delivered at once.
    if (deferrals != null) {
      deferrals.add(new ConfigService$DeferredNotification(this, set, item, oldValue));
      if (currentServices != null) return;
    }
    try {
      onConfigItemChanged((P) provider, set, item, oldValue);
    }
    catch (FlxException e)
    {
      // The FlxException is rethrown unchanged.
      throw toFlxException(e);
    }
  }

  static void _access$800(ConfigService$Listener listener, Factory$Provider provider, ConfigSet set,
      ConfigService$ConfigItem item, List values) throws FlxException
  {
    listener.notify_(provider, set, item, values);
  }

  public abstract void onConfigItemChanged(P provider, ConfigSet set, ConfigService$ConfigItem item, List<Object> values)
    throws FlxException;

  public static void setServices(ConfigService[] services)
  {
    ConfigService$Listener.services = services;
  }

  public static ConfigService[] getServices() {
    return services;
  }

  private static FlxException toFlxException(FlxException e) {
    return e;
  }

  static
  {
    // Makes services non-null at class load, so queued notifications return early unless
    // setServices(null) is called later.
    if (ConfigService$Listener.getServices() == null)
      ConfigService$Listener.setServices(new ConfigService[3]);
  }
}
