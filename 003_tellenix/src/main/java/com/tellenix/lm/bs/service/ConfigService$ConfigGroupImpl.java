/*
 * Acts as a root configuration group that creates typed items and registers them. Every add method
 * funnels into addItem, which builds a ConfigItemImpl with this group as parent, appends it to the
 * group's list and puts it into a map from ConfigService keyed by item id. An item with an id
 * already in that map replaces the earlier map entry, while both stay in the group's list. The
 * display order is read at construction from ConfigService using the name plus a static suffix and
 * can be overridden with setOrder.
 */
package com.tellenix.lm.bs.service;

import java.util.ArrayList;
import java.util.List;

class ConfigService$ConfigGroupImpl extends ConfigService$ConfigNodeImpl<ConfigService$ConfigGroup, ConfigService$ConfigGroupImpl> implements ConfigService$ConfigGroup {

  private final List<ConfigService$ConfigItemImpl> items = new ArrayList();
  private int order;
  private static final String suffix;

  private ConfigService$ConfigGroupImpl(String name) {
    // A group is given a null parent, so hidden and permission lookups in the node base class end
    // at the group.
    super(null, name, null);
    Integer orderValue = ConfigService._access$2600(name + suffix);
    // When no order is configured, order keeps its default of 0.
    if (orderValue != null) {
      this.order = orderValue.intValue();
    }
  }

  public int getOrder() {
    return this.order;
  }

  public ConfigService$ConfigGroup setOrder(int order) {
    this.order = order;
    return this;
  }

  public List<ConfigService$ConfigItem> getItems() {
    // Returns a copy, so callers cannot add to or remove from the group's list; the items
    // themselves are shared.
    return new ArrayList(this.items);
  }

  public ConfigService$ConfigItem addString(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.STRING, null, null);
  }

  public ConfigService$ConfigItem addBoolean(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.BOOLEAN, null, null);
  }

  public ConfigService$ConfigItem addInteger(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.INTEGER, null, null);
  }

  public ConfigService$ConfigItem addUnsigned(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.UNSIGNED, null, null);
  }

  public ConfigService$ConfigItem addDuration(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.DURATION, null, null);
  }

  public ConfigService$ConfigItem addFloat(String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.FLOAT, null, null);
  }

  /**
   * Here the first argument is the base name passed to the item and the varargs are item names;
   * the other overload takes a single item name first, then the base name.
   */
  public ConfigService$ConfigItem addEnum(String name, Enum<?>[] values, String... names) {
    return addItem(names, ConfigService$ConfigItem$Type.ENUM, name, values);
  }

  public ConfigService$ConfigItem addEnum(String propName, String name, Enum<?>[] values) {
    return addItem(new String[] { propName }, ConfigService$ConfigItem$Type.ENUM, name, values);
  }

  /**
   * Non-enum items pass null for both the base name and the values.
   */
  private ConfigService$ConfigItem addItem(String[] names, ConfigService$ConfigItem$Type type, String baseName, Enum<?>[] values) {
    ConfigService$ConfigItemImpl item = new ConfigService$ConfigItemImpl(this, names, type, values, baseName, null);
    this.items.add(item);
    ConfigService._access$3300().put(item.getId(), item);
    return item;
  }

  /**
   * Lets ConfigService create groups although the main constructor is private; the second argument
   * is ignored.
   */
  ConfigService$ConfigGroupImpl(String name, ConfigService$1 unused) {
    this(name);
  }

  static
  {
    // Each character is XORed with 68 combined with a mask chosen by position modulo 7.
    char[] chars = "".toCharArray();
    for (int idx = 0; idx < chars.length; idx++) {
      int mask;
      switch (idx % 7) {
        case 0:
          mask = 120;
          break;
        case 1:
          mask = 73;
          break;
        case 2:
          mask = 13;
          break;
        case 3:
          mask = 85;
          break;
        case 4:
          mask = 57;
          break;
        case 5:
          mask = 69;
          break;
        default:
          mask = 113;
          break;
      }
      chars[idx] = (char) (chars[idx] ^ (68 ^ mask));
    }
    suffix = new String(chars).intern();
  }
}
