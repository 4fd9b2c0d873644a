/*
 * Flattens one client and its usage records into a summary holding the host id, the host name, a
 * summed count and a readable per-feature list, and adds those counts up across summaries.
 * Instances come only from create, because the constructor is private.
 */
package com.tellenix.lm.tools;

import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.Usage;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Wrap Client and Usage into a coherent structure.
 */
public class ClientUsageSummary {
    private final String hostid;
    private final String hostName;
    private final long usage;
    private final String usageSummary;

    private ClientUsageSummary(String hostid, long usage, String usageSummary, String hostName) {
        this.hostid = hostid;
        this.hostName = hostName;
        this.usage = usage;
        this.usageSummary = usageSummary;
    }

    public String getHostid() {
        return hostid;
    }

    public String getHostName() {
        return hostName;
    }

    public long getUsage() {
        return usage;
    }

    public String getUsageSummary() {
        return usageSummary;
    }

    @Override
    public String toString() {
        return "ClientUsageSummary{" +
            "hostid='" + hostid + "'" +
            "hostName='" + hostName + "'" +
            "usageCount='" + usage + "'" +
            ", usageSummary='" + usageSummary + "'" +
            '}';
    }

    public static ClientUsageSummary create(Client client, List<Usage> usages) {
        // A client without a host id shows an empty one, and one without usages uses nothing.
        final String hostid = client.getHostid() == null ? "" : client.getHostid().toString();
        usages = usages == null ? java.util.Collections.emptyList() : usages;
        final String hostName = client.getHostName();
        // Only usages whose feature kind is NORMAL_FEATURE count toward the total, while
        // usageString lists every usage. Example: A (NORMAL_FEATURE, 2) and B (another kind, 3)
        // give usage 2 and A/2,B/3; an empty list gives 0 and an empty string.
        final long totalUsage = usages.stream().filter(s -> s.getFeature().getFeatureKind().equals("NORMAL_FEATURE"))
                .mapToLong(Usage::getUseCount).sum();
        final String usageString = usages.stream()
                .map(u -> u.getFeature().getFeatureName() + "/" + Long.toString(u.getUseCount()))
                .collect(Collectors.joining(","));
        return new ClientUsageSummary(hostid, totalUsage, usageString, hostName);
    }

    public static long totalUsage(List<ClientUsageSummary> summaries) {
        // Adds the already filtered usage of each summary, so an empty list gives 0.
        return summaries.stream().mapToLong(s -> s.usage).sum();
    }
}
