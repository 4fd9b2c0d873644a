/*
 * Builds, from the server's configuration metadata, the sets of configuration IDs this user may
 * edit at global scope and at tenant (instance) scope, plus a description for each visible
 * instance item. All server calls happen in the constructor, which picks a role name from the
 * user's roles and fetches instance metadata and then global metadata. After that the object is
 * read-only: commands ask it whether an ID is editable, and at which scope, and look up
 * descriptions. If the user is denied global metadata, the global set stays empty instead of the
 * call failing.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.tools.exceptions.ApiErrorException;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.ConfigurationGroupMetaData;
import com.tellenix.lm.tools.json.ConfigurationMetaData;
import com.tellenix.lm.tools.utils.SetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class collates the 2 sets of metadata that the LM Server offers into 1 list of updatable
 * configuration entries. The concept of instance and global in the LM Server exists to distinguish
 * settings that span all tenants (global), and those that are specific to a specific tenant (instance).
 *
 */
public class ConfigurationMetadataActions {
    private static final Set<String> configPropsToBeHidden = SetUtils.createSet(
            "security.token.duration",
            "security.jwt.cookies",
            "security.anonymous",
            "security.ip.whitelist",
            "licensing.trackDeniedRequests"
    );

    private static final Set<String> configPropsEditableAtGlobalScope = SetUtils.createSet(
            "server.trustedStorageDir",
            "server.forceTSResetAllowed",
            "server.logConfiguration",
            "server.accessLogPattern",
            "server.publisherDefinedHostId.policy",
            "server.extendedHostId.enabled",
            "server.syncCompatibility",
            "lfs.syncTo.threads",
            "lfs.capability.enabled",
            "lfs.url",
            "licensing.clientExpiryTimer",
            "logging.directory",
            "logging.threshold",
            "graylog.host",
            "graylog.threshold",
            "security.enabled",
            "security.ip.whitelist",
            "licensing.trackDeniedRequests"
    );

    private static final Set<String> configPropsEditableAtTenantScope = SetUtils.createSet(
            "licensing.responseLifetime",
            "licensing.borrowInterval",
            "licensing.renewInterval",
            "licensing.registrationRequired",
            "licensing.allowVirtualClients",
            "licensing.allowVirtualServer",
            "licensing.defaultBorrowGranularity",
            "licensing.hostIdValidationInterval",
            "licensing.disableVirtualMachineCheck",
            "server.backupMaintenance.interval",
            "lfs.syncTo.enabled",
            "lfs.syncTo.pagesize",
            "lfs.syncTo.repeats",
            "lfs.syncTo.retryCount",
            "lfs.syncTo.retryRepeats",
            "lfs.syncTo.delay",
            "lfs.syncTo.includeAll",
            "lfs.syncFrom.enabled",
            "fne.syncTo.repeats",
            "licensing.trackDeniedRequests"
    );

    /**
     * Filled only from global metadata items that are editable and not hidden.
     */
    private final Set<String> computedGlobalEditable = new HashSet<>();
    /**
     * Filled only from instance metadata items that are editable and not hidden.
     */
    private final Set<String> computedInstanceEditable = new HashSet<>();
    /**
     * Maps configuration ID to description for every non-hidden instance item, editable or not;
     * global-only items never get an entry.
     */
    private final Map<String,String> descriptions = new HashMap<>();


    /**
     * The role name is chosen by fixed precedence, operator before publisher before admin. With
     * roles {ROLE_ADMIN, ROLE_OPERATOR} it becomes "operator". If none of the three roles is held,
     * null is passed to both metadata requests.
     */
    public ConfigurationMetadataActions(CommandOptions options, HttpOperations http) {
        String configurationRole = null;

        Set<String> roleNames = options.getUserRoles();

        if (roleNames.contains("ROLE_OPERATOR")) {
            configurationRole = "operator";
        }
        else if (roleNames.contains("ROLE_PRODUCER")) {
            configurationRole = "publisher";
        }
        else if (roleNames.contains("ROLE_ADMIN")) {
            configurationRole = "admin";
        }

        // Starts empty so the global loop below does nothing when the global request is denied.
        List<ConfigurationGroupMetaData> globalMetaData = new ArrayList<>();

        // get the information
        List<ConfigurationGroupMetaData> instanceMetaData = http.getConfigurationMetaData(configurationRole);
        // need to handle scenario where the user does not have permissions for global configuration
        try {
            // Only an authorization failure with this exact key is swallowed; any other API error
            // is rethrown and ends construction. Putting the constant first keeps a null key from
            // throwing here.
            globalMetaData = http.getGlobalConfigurationMetaData(configurationRole);
        } catch (ApiErrorException e) {
            if (!"glsErr.userAuthFailed".equals(e.getApiError().getKey())){
                throw e;
            }
        }

        // don't care about categories, need to check all of the data
        for (final ConfigurationGroupMetaData gMeta : globalMetaData) {
            // Categories are flattened, so only the individual items matter, not the group they
            // arrive in.
            for (final ConfigurationMetaData meta: gMeta.getItems()) {
                if (meta.isEditable() && !meta.isHidden()) {
                    computedGlobalEditable.add(meta.getId());
                }
            }
        }
        for (final ConfigurationGroupMetaData gMeta : instanceMetaData) {
            for (final ConfigurationMetaData meta: gMeta.getItems()) {
                // Hidden items get neither a description nor an editable entry, so getDescription
                // returns "unknown" for them.
                if (!meta.isHidden()) {
                    descriptions.put(meta.getId(), meta.getDescription());
                    if (meta.isEditable()) {
                        computedInstanceEditable.add(meta.getId());
                    }
                }
            }
        }
    }

    /**
     * Checks {@code id} against computed for Global Scope
     * @param id Config ID
     * @return true if exists in the Global Configuration List, else false
     */
    public boolean isGlobalEditable(final String id) {
        return computedGlobalEditable.contains(id);
    }

    /**
     * Checks {@code id} against computed for Instance (Tenant) Scope
     * @param id Config ID
     * @return true if exists in the Local Configuration List, else false
     */
    public boolean isInstanceEditable(final String id) {
        return computedInstanceEditable.contains(id);
    }

    /**
     * Checks {@code id} against Global and Instance scope configuration lists.
     * @param id Config ID
     * @return true if exists in Global or Instance (Tenant), else false
     */
    public boolean isEditable(final String id) {
        // True if the ID is editable at either scope; it does not say which scope would receive a
        // write.
        return isGlobalEditable(id) || isInstanceEditable(id);
    }

    /**
     * Returns the description of the Configuration ID
     * @param id Config ID
     * @return A Descriptive name of the property
     */
    public String getDescription(final String id) {
        // Returns "unknown" for IDs that are hidden, global-only or absent from instance metadata.
        return descriptions.getOrDefault(id, "unknown");
    }
}
