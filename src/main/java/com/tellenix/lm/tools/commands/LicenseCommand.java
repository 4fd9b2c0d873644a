/*
 * Reports licensing state in one of two forms chosen at construction. The short form shows the
 * server address and counts of active features and unexpired clients. The verbose form fetches
 * every feature and every client usage page, builds per-client summaries, and adds totals. Each
 * form is printed as JSON or as plain text depending on the JSON mode option.
 */
package com.tellenix.lm.tools.commands;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.tellenix.lm.tools.ClientUsageSummary;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.ServerHostInfo;
import com.tellenix.lm.tools.http.HttpOperations;
import com.tellenix.lm.tools.json.Client;
import com.tellenix.lm.tools.json.ServerFeature;
import com.tellenix.lm.tools.json.Usage;
import com.tellenix.lm.tools.utils.Render;

import java.util.ArrayList;
import java.util.List;

public class LicenseCommand
    implements CommandExecutor
{
    /**
     * false gives the short server summary, true gives the full per-feature and per-client report.
     */
    private final boolean verbose;

    /**
     * Fields that are null or empty Optionals are left out when this summary is written as JSON.
     */
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    private static class LicenseSummary {
        private final List<ServerFeature> features;
        private final List<ClientUsageSummary> summaries;
        private long totalFeatureCountUsed = 0;
        private long totalOfUncountedFeatures = 0;
        /**
         * Holds either a decimal total or the word "uncounted" once the statistics are computed.
         */
        private String totalFeatureCount = "";

        /**
         * Statistics are computed once here; later changes to either list are not reflected in the
         * totals.
         */
        public LicenseSummary(List<ServerFeature> features, List<ClientUsageSummary> summaries) {
            this.features = features;
            this.summaries = summaries;
            calculateFeatureStatistics();
        }

        public List<ServerFeature> getFeatures() {
            return features;
        }

        public List<ClientUsageSummary> getSummaries() {
            return summaries;
        }

        public long getTotalFeatureCountUsed() {
            return totalFeatureCountUsed;
        }

        public long getTotalOfUncountedFeatures() {
            return totalOfUncountedFeatures;
        }

        public String getTotalFeatureCount() {
            return totalFeatureCount;
        }

        public void calculateFeatureStatistics() {

            // Each uncounted feature adds 1, so this is the number of uncounted features, not a
            // quantity.
            totalOfUncountedFeatures = features.stream()
                    .filter(ServerFeature::isUncounted)
                    .mapToInt(f -> 1)
                    .sum();

            // any uncounted feature makes the total uncounted
            long totalAvailable = 0;
            for (ServerFeature feature : features) {
                if (feature.isUncounted()) {
                    // Long.MAX_VALUE marks the total as uncounted and stops further adding. With
                    // counts "5" and "10" the total is 15, but one more uncounted feature turns it
                    // into "uncounted".
                    totalAvailable = Long.MAX_VALUE;
                }
                else if (totalAvailable != Long.MAX_VALUE && feature.getFeatureCount().matches("\\d+")) {
                    // Feature counts arrive as strings; an empty or non-numeric count adds
                    // nothing.
                    totalAvailable += Long.parseLong(feature.getFeatureCount());
                }
            }
            totalFeatureCount = (totalAvailable == Long.MAX_VALUE ? "uncounted" : Long.toString(totalAvailable));
            totalFeatureCountUsed = ClientUsageSummary.totalUsage(summaries);
        }
    }

    public LicenseCommand(boolean verbose) {
        this.verbose = verbose;
    }

    private List<ClientUsageSummary> generateClientSummaries(HttpOperations http) {
        List<Client> allClientUsagesList = new ArrayList<>();
        List<ClientUsageSummary> clientSummaries = new ArrayList<>();
        // Uses ceiling division: 250 clients gives (250 + 99) / 100 = 3 pages, numbered 0 to 2,
        // and 0 clients gives no requests at all.
        final int pageSize = 100;
        long totalClients = http.getClientRecordCount();
        long noOfPages = ((totalClients + pageSize - 1) / pageSize); // number of pages we need to call
        for(int page=0; page<noOfPages; page++) {
            List<Client> clientsUsages = http.getAllClientUsage(page, pageSize);
            // Null or empty pages are skipped, so the list only holds clients the server actually
            // returned.
            if (clientsUsages == null || clientsUsages.isEmpty()){
                continue;
            }
            allClientUsagesList.addAll(clientsUsages);
        }
        // create the summaries
        for (Client client : allClientUsagesList) {
            List<Usage> usages = client.getUsages();
            clientSummaries.add(ClientUsageSummary.create(client, usages));
        }
        return clientSummaries;
    }

    private static class ServerInfoDetails {
        private final String licenseServerAddress;
        private final long numberOfFeatures;
        private final long numberOfClients;

        /**
         * Requires host info to be present in the options, and makes two count requests to the
         * server.
         */
        public ServerInfoDetails(CommandOptions options, HttpOperations http) {
            final ServerHostInfo hostInfo = options.getHostInfo();

            licenseServerAddress = hostInfo.getHostAddress() + ":" + hostInfo.getHostPort();
            numberOfFeatures = http.getActiveFeaturesRecordCount();
            numberOfClients = http.getUnexpiredClientsCount();
        }

        public String getLicenseServerAddress() {
            return licenseServerAddress;
        }

        public long getNumberOfFeatures() {
            return numberOfFeatures;
        }

        public long getNumberOfClients() {
            return numberOfClients;
        }
    }

    @Override
    public void execute(CommandOptions options, HttpOperations http) {
        // Either display basic server / access information or a verbose report of every license in the system
        if (!verbose) {
            ServerInfoDetails siDetails = new ServerInfoDetails(options, http);
            if (options.isJsonModeEnabled()){
                Render.renderAsJson(options, siDetails);
            } else {
                System.out.println("License Server Address : " + siDetails.getLicenseServerAddress());
                System.out.println("Number of features     : " + siDetails.getNumberOfFeatures());
                System.out.println("Number of clients      : " + siDetails.getNumberOfClients());
            }
        } else {
            // Features are fetched before any client usage pages are requested.
            LicenseSummary licenseSummary = new LicenseSummary(http.getFeaturesFromStream(), generateClientSummaries(http));
            if (options.isJsonModeEnabled()){
                Render.renderAsJson(options, licenseSummary);
            } else {
                List<ClientUsageSummary> summaries = licenseSummary.getSummaries();
                // The client table is written only when there is at least one client, but the
                // totals always are; all of it goes to the same output as the feature table.
                String trailer = (summaries.isEmpty() ? "" : Render.legacyRenderClientSummary(summaries))
                        + "\n\n"
                        + "Total of all feature counts    : " + licenseSummary.getTotalFeatureCount() + "\n"
                        + "Number of installed features   : " + licenseSummary.getFeatures().size() + "\n"
                        + "Number of \"uncounted\" features : " + licenseSummary.getTotalOfUncountedFeatures() + "\n"
                        + "Total of used feature counts   : " + licenseSummary.getTotalFeatureCountUsed();
                Render.renderLicensesVerbose(options, licenseSummary.getFeatures(), trailer);
            }
        }
    }
}
