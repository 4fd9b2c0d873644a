/*
 * Shared base for configuration groups and items, holding an id, an optional parent, a hidden
 * flag, listeners and per-role display and edit permission strings. At construction it reads the
 * hidden flag and both permission maps from resources keyed by the id. Permission lookups then
 * fall back from the node to its parent chain and finally to a default from ConfigService.
 * isDisplayed and isEditable answer yes when the permission string contains the reference
 * character for the config set's level. The static block must fill the strings and compile the
 * pattern before any node is built.
 */
package com.tellenix.lm.bs.service;

import com.tellenix.lm.bs.Factory$Provider;
import com.tellenix.lm.bs.domain.ConfigSet;
import com.tellenix.lm.resources.Resources;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ConfigService$ConfigNodeImpl<T extends ConfigService$ConfigNode<?>, P extends ConfigService$ConfigNodeImpl<?, ?>> implements ConfigService$ConfigNode<T> {

  /**
   * Compiled from strings[5]; group 1 of each match is a role and group 2 its permission value.
   */
  private static final Pattern permissionPattern;

  // Parent, if present
  private final P parent;
  private final String id;
  private boolean hidden;
  /**
   * Being a set, adding the same listener twice keeps one entry.
   */
  private final Set<ConfigService$Listener<? extends Factory$Provider>> listeners = new HashSet();
  private final Map<String, String> displayPermissions = new HashMap();
  private final Map<String, String> editPermissions = new HashMap();
  /**
   * strings[0] and strings[2] are the resource sub-keys for edit and display permissions, 1 and 3
   * are suffixes for name and description, 4 for the hidden flag, 5 is the pattern.
   */
  private static final String[] strings;

  private ConfigService$ConfigNodeImpl(P parent, String id) {
    this.parent = parent;
    this.id = id;
    // Only this node's own flag; isHidden adds the parent chain.
    this.hidden = ConfigService._access$100(id + strings[4]);

    decodePermission(this.displayPermissions, strings[2]);
    decodePermission(this.editPermissions, strings[0]);
  }

  /**
   * Reads the resource id + '.' + subKey and stores each role/value match; a later match for the
   * same role overwrites the earlier one. An absent resource leaves the map empty. The scan stops
   * after the first match only when ConfigService$Listener holds no services array.
   */
  private void decodePermission(Map<String, String> map, String subKey) {
    String value = Resources.getStringNull(this.id + '.' + subKey);
    ConfigService[] services = ConfigService$Listener.getServices();
    if (value == null) {
      return;
    }
    Matcher m = permissionPattern.matcher(value);
    while (m.find()) {
      String role = m.group(1);
      String roleValue = m.group(2);
      map.put(role, roleValue);
      if (services == null) {
        break;
      }
    }
  }

  public P getParent()
  {
    return (P)this.parent;
  }

  public String getId() {
    return this.id;
  }

  /**
   * Returns a key formed from the id and a suffix; no lookup happens here.
   */
  public String getName() {
    return this.id + strings[1];
  }

  public String getDescription() {
    return this.id + strings[3];
  }

  /**
   * True when this node or any ancestor is flagged, so hiding a group hides all its items
   * regardless of their own flags.
   */
  public boolean isHidden() {
    if (this.hidden) {
      return true;
    }

    if (this.parent == null) {
      return false;
    }
    return this.parent.isHidden();
  }

  public T setHidden(boolean hidden)
  {
    this.hidden = hidden;
    return getThis();
  }

  public T addListener(ConfigService$Listener<? extends Factory$Provider> listener) {
    this.listeners.add(listener);
    return getThis();
  }

  public T removeListener(ConfigService$Listener<? extends Factory$Provider> listener) {
    this.listeners.remove(listener);
    return getThis();
  }

  /**
   * Returns the live set, so changes by the caller change which listeners this node holds.
   */
  public Set<ConfigService$Listener<? extends Factory$Provider>> getListeners() {
    return this.listeners;
  }

  public boolean isDisplayed(ConfigSet set, String roleId) {
    String roleDisplayPermission = getDisplayPermission(roleId);
    return checkPermission(roleDisplayPermission, set);
  }

  public boolean isEditable(ConfigSet set, String roleId) {
    String roleEditPermission = getEditPermission(roleId);
    return checkPermission(roleEditPermission, set);
  }

  /**
   * Resolution order is own map, then parent chain, then default; a role stored with a null value
   * counts as absent and falls through.
   */
  public String getDisplayPermission(String roleId) {
    String permission = (String)this.displayPermissions.get(roleId);
    if (permission != null) {
      return permission;
    }
    if (this.parent != null) {
      return this.parent.getDisplayPermission(roleId);
    }
    return getDefaultPermission(roleId);
  }

  public T setDisplayPermission(String roleId, String value)
  {
    this.displayPermissions.put(roleId, value);
    return getThis();
  }

  public String getEditPermission(String roleId) {
    String permission = (String)this.editPermissions.get(roleId);
    if (permission != null) {
      return permission;
    }
    if (this.parent != null) {
      return this.parent.getEditPermission(roleId);
    }
    return getDefaultPermission(roleId);
  }

  public T setEditPermission(String roleId, String value)
  {
    this.editPermissions.put(roleId, value);
    return getThis();
  }

  private T getThis() {
    return (T)this;
  }

  /**
   * Returns the reference permission string from ConfigService when it defines no role set or the
   * role is in it; otherwise null, which checkPermission treats as denied.
   */
  private String getDefaultPermission(String roleId) {
    if ((ConfigService._access$1600() == null) || (ConfigService._access$1600().contains(roleId)))
    {
      return ConfigService._access$1700();
    }
    return null;
  }

  /**
   * With reference string "abc" and a set at level 1, the needed character is 'b': "ab" passes and
   * "ac" fails. A null set means level 0, and a level at or beyond the reference length denies.
   */
  private boolean checkPermission(String roleValue, ConfigSet vendorSet) {
    if (roleValue == null) {
      return false;
    }
    int level = vendorSet == null ? 0 : vendorSet.getLevel();
    if ((ConfigService._access$1700() == null) || (level >= ConfigService._access$1700().length())) {
      return false;
    }
    int index = roleValue.indexOf(ConfigService._access$1700().charAt(level));
    return index >= 0;
  }

  /**
   * Lets subclasses and ConfigService reach the private constructor; the third argument is
   * ignored.
   */
  ConfigService$ConfigNodeImpl(ConfigService$ConfigNodeImpl parent, String id, ConfigService$1 unused) {
    this((P) parent, id);
  }

  static
  {
    // Unpacks the strings from two packed sources; each chunk after the first is prefixed by its length
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int base = 11;
    int chunkLength = 4;
    boolean lastPart = false;
    int pos = -1;
    while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      for (int idx = 0; idx < chars.length; idx++) {
        int mask;
        switch (idx % 7) {
          case 0:
            mask = 96;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 62;
            break;
          case 3:
            mask = 5;
            break;
          case 4:
            mask = 45;
            break;
          case 5:
            mask = 20;
            break;
          default:
            mask = 96;
            break;
        }
        chars[idx] = (char) (chars[idx] ^ (base ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < packedLength) {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // The first pass switches to the second packed source with base 64 and first chunk length 7;
      // lastPart stops the loop after that source is used up.
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = packed.length();
      base = 64;
      chunkLength = 7;
      lastPart = true;
      pos = -1;
    }
    strings = decoded;
    // Compiled only after the strings array is set, since the pattern is read from it.
    permissionPattern = Pattern.compile(strings[5]);
  }
}
