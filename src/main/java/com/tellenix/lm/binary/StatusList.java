/*
 * Holds an insertion-ordered, duplicate-free set of status entries, each made of a category, an
 * integer code and optional detail text, and converts them to and from a Record.PropertyMap. The
 * constructor reads one entry from each STATUS_ITEM struct, and writeTo emits one struct per
 * entry. Entries given as a PropStatusCode are stored as PUBLIC and raw int codes as EXTERNAL, and
 * contains looks them up by the same split. Indexed access reads an array snapshot that every
 * mutation discards.
 */
package com.tellenix.lm.binary;

import com.tellenix.lm.SharedConstants.PropName;
import com.tellenix.lm.SharedConstants.PropStatusCategory;
import com.tellenix.lm.SharedConstants.PropStatusCode;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StatusList {
    public StatusList() {
    }

    /**
     * A missing or unrecognised category id becomes UNKNOWN rather than null, so later getId calls
     * on the category are safe to make. Because entries pass through add, repeated identical
     * structs collapse into one.
     */
    protected StatusList(Record.PropertyMap map) {
        Record.PropertyMap[] itemMaps = map.getStructValues(PropName.STATUS_ITEM);
        if (itemMaps != null) {
            int count = itemMaps.length;
            int index = 0;
            while (index < count) {
                Record.PropertyMap itemMap = itemMaps[index];
                PropStatusCategory category = PropStatusCategory.findId(itemMap.getIntValue(PropName.STATUS_CATEGORY));
                if (category == null) {
                    category = PropStatusCategory.UNKNOWN;
                }
                this.add(category, itemMap.getIntValue(PropName.STATUS_CODE), itemMap.getStringValue(PropName.STATUS_DETAIL));
                ++index;
            }
        }
    }

    /**
     * Structs are written in the set's insertion order, so reading them back with the constructor
     * keeps the same order.
     */
    protected final void writeTo(Record.PropertyMap map) {
        for (Item item : this.items) {
            Record.PropertyMap st = map.addStructValue(PropName.STATUS_ITEM);
            st.addIntValue(PropName.STATUS_CATEGORY, item.getCategory().getId());
            st.addIntValue(PropName.STATUS_CODE, item.getCode());
            st.addStringValue(PropName.STATUS_DETAIL, item.getDetail());
        }
    }

    /**
     * The cached array is dropped too, so get cannot return removed entries.
     */
    public void clear() {
        this.itemArray = null;
        this.items.clear();
    }

    public int size() {
        return this.items.size();
    }

    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * The copy is detached, so changing the returned list leaves this one unchanged.
     */
    public List<Item> getAll() {
        return new LinkedList<Item>(this.items);
    }

    /**
     * Indexes follow insertion order, and an index outside 0 to size()-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Item get(int i) {
        // the array view is cached until the set changes
        if (this.itemArray == null) {
            this.itemArray = this.items.toArray(new Item[this.items.size()]);
        }
        return this.itemArray[i];
    }

    /**
     * Only PUBLIC entries match, so the same code stored as EXTERNAL is not found here.
     */
    public boolean contains(PropStatusCode status) {
        return this.containsItem(PropStatusCategory.PUBLIC, status.getId());
    }

    public boolean contains(int code) {
        return this.containsItem(PropStatusCategory.EXTERNAL, code);
    }

    private boolean containsItem(PropStatusCategory category, int code) {
        for (Item item : this.items) {
            if (item.getCategory().getId() != category.getId() || item.getCode() != code) continue;
            return true;
        }
        return false;
    }

    public void add(PropStatusCode status, String detail) {
        this.add(PropStatusCategory.PUBLIC, status.getId(), detail);
    }

    public void add(int code, String detail) {
        this.add(PropStatusCategory.EXTERNAL, code, detail);
    }

    /**
     * If an equal entry exists, meaning the same category id, code and detail, the set keeps the
     * original in its original position.
     */
    public void add(PropStatusCategory category, int code, String detail) {
        this.itemArray = null;
        this.items.add(new Item(category, code, detail));
    }

    /**
     * Ordered and deduplicated by Item.equals.
     */
    private Set<Item> items = new LinkedHashSet<Item>();
    /**
     * Null whenever stale, and rebuilt lazily by get.
     */
    private Item[] itemArray;

    public static class Item {
        public Item(PropStatusCategory category, int code, String detail) {
            this.category = category;
            this.code = code;
            this.detail = detail;
        }

        public PropStatusCategory getCategory() {
            return this.category;
        }

        /**
         * The code is looked up as a PropStatusCode whatever the category, and an unmatched code
         * gives UNKNOWN.
         */
        public PropStatusCode getStatus() {
            PropStatusCode status = PropStatusCode.findId(this.code);
            if (status == null) {
                return PropStatusCode.UNKNOWN;
            }
            return status;
        }

        public int getCode() {
            return this.code;
        }

        public String getDetail() {
            return this.detail;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Item)) {
                return false;
            }
            Item item = (Item)obj;
            // The whole detail is compared, matching the detail that hashCode hashes.
            if (this.category.getId() != item.category.getId() || this.code != item.code || !(this.detail == null ? item.detail == null : this.detail.equals(item.detail))) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // For example, code 3 with a null detail gives 771 plus the category's hash.
            return this.code * 257 + this.category.hashCode() + (this.detail == null ? 0 : this.detail.hashCode());
        }

        @Override
        public String toString() {
            // A PUBLIC entry prints its status name, and any other category prints the number. For
            // example, EXTERNAL code 42 with detail "x" gives "42: x", while an empty detail adds
            // no suffix.
            String result = this.category.getId() == PropStatusCategory.PUBLIC.getId() ? StringUtil.fromEnum(this.getStatus()) : Integer.toString(this.code);
            if (this.detail != null && this.detail.length() != 0) {
                result = result + ": " + this.detail;
            }
            return result;
        }

        private PropStatusCategory category;
        private int code;
        private String detail;
    }

}
