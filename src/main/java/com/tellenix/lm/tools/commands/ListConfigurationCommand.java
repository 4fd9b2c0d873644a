/*
 * Lists configuration items with their current value, description and editability, optionally
 * limited to chosen categories. Category names are turned into ID wildcard patterns. With no
 * patterns the whole configuration is fetched in one request; otherwise one request is made per
 * pattern and the results are joined. Metadata from ConfigurationMetadataActions supplies
 * descriptions and editable flags before the list is rendered as JSON or as text.
 */
package com.tellenix.lm.tools.commands;

import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ConfigurationMetadataActions;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ConfigurationItem;
import com.tellenix.lm.tools.json.ConfigurationItemRepresentation;
import com.tellenix.lm.tools.utils.Render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListConfigurationCommand implements CommandExecutor {
    private final List<String> categories;

    public ListConfigurationCommand(List<String> categories) {
        this.categories = categories;
    }

    public List<String> getCategories() {
        return categories;
    }

    /**
     * "none" anywhere in the list wins and means no filter. Unknown names add nothing, so a list
     * of only unknown names also means no filter. ["log", "sync"] gives ["logging.*",
     * "lfs.syncTo.*"], and a repeated category adds its pattern twice.
     */
    private List<String> toConfigMatchers(List<String> categories) {
        if (categories.contains("none") ) {
            return Collections.emptyList();
        }
        //'general' 'sync' 'log' 'license-policy' 'security' 'capability' 'failover'
        List<String> matchers = new ArrayList<>();
        for (String category : categories) {
            switch (category) {
                case "general" : matchers.add("server.*"); break;
                case "sync" : matchers.add("lfs.syncTo.*"); break;
                case "log" : matchers.add("logging.*"); break;
                case "license-policy": matchers.add("licensing.*"); break;
                case "security" : matchers.add("security.*"); break;
                case "capability" : matchers.add("lfs.capability.*"); break;
                case "failover" : matchers.add("fne.*"); break;
            }
        }
        return matchers;
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // Built before the configuration is read, costing two metadata requests.
        ConfigurationMetadataActions metaActions = new ConfigurationMetadataActions(options, http);

        // this command has extra logic to be able to query a subset of configuration items.
        List<String> matchers = toConfigMatchers(categories);
        List<ConfigurationItem> configItems;
        if (matchers.isEmpty()) {
            configItems = http.getConfiguration();
        } else {
            configItems = new ArrayList<>();
            // Results are appended in pattern order; an item matched by two patterns appears
            // twice.
            for (String matcher : matchers) {
                configItems.addAll(http.getConfigurationWithMatcher(matcher));
            }
        }

        List<ConfigurationItemRepresentation> items = new ArrayList<>();
        for (ConfigurationItem configItem : configItems) {
            List<String> values = configItem.getValues();
            // Only the first value is shown; an item with no values is shown as an empty string.
            String value = (values.isEmpty()) ? "" : values.get(0);
            items.add(
                    new ConfigurationItemRepresentation(
                            configItem.getId(),
                            metaActions.getDescription(configItem.getId()), // this could also come from the actual property
                            metaActions.isEditable(configItem.getId()),
                            value
                    )
            );
        }

        if (options.isJsonModeEnabled()) {
            Render.renderAsJson(options, items);
        } else {
            Render.legacyRenderConfigurationItems(options, items);
        }
    }
}
