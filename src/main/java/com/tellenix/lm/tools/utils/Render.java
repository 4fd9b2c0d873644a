/*
 * Turns command results into console or file output, either as pretty-printed JSON through the
 * options' object mapper or as fixed-width text tables built with Table. Each renderer builds the
 * whole text first and hands it to emit, which writes to the configured output path or to standard
 * output. In renderFeatures and renderLicensesVerbose, the options' JSON mode chooses between JSON
 * and text. Failures are printed to standard error and never rethrown, so callers cannot tell from
 * a return that output failed. legacyRenderClientSummary returns its text for the caller to
 * write.
 */
package com.tellenix.lm.tools.utils;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.tellenix.lm.tools.ClientUsageSummary;
import com.tellenix.lm.tools.CommandOptions;
import com.tellenix.lm.tools.json.ConfigurationItemRepresentation;
import com.tellenix.lm.tools.json.Reservation;
import com.tellenix.lm.tools.json.ReservationEntry;
import com.tellenix.lm.tools.json.ReservationGroup;
import com.tellenix.lm.tools.json.ServerFeature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

public class Render {

    /**
     * Serializes any value with the mapper's default pretty printer; Jackson IOExceptions, runtime
     * failures and a failed file write in emit all end as one line on standard error.
     */
    public static void renderAsJson(CommandOptions options, Object value) {
        Optional<String> oPath = options.getOutputPath();

        try {
            String result = options.getObjectMapper().writerWithDefaultPrettyPrinter()
                    .writeValueAsString(value);
            emit(options, result);

        } catch (IOException | RuntimeException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Works like renderAsJson but serializes through the given Jackson view class, taking the
     * pretty printer from the mapper's serialization config so the layout matches.
     */
    public static void renderAsJsonWithView(CommandOptions options, Object value, Class<?> view) {
        JsonMapper.builder().configure(MapperFeature.DEFAULT_VIEW_INCLUSION, false);
        SerializationConfig config = options.getObjectMapper().getSerializationConfig();
        try {
            String result = options.getObjectMapper().writerWithView(view).with(config.getDefaultPrettyPrinter())
                    .writeValueAsString(value);
            emit(options, result);

        } catch (IOException | RuntimeException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Sends finished text to the output path when one is set, otherwise to standard output, where
     * println adds a trailing newline.
     */
    private static void emit(CommandOptions options, String value) throws IOException {
        Optional<String> oPath = options.getOutputPath();
        if (oPath.isPresent()) {
            Path output = Paths.get(oPath.get());
            // CREATE with TRUNCATE_EXISTING replaces any earlier content, so a shorter result
            // never leaves old bytes behind; text is always encoded as UTF-8.
            Files.write(output, value.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE);
            System.out.println("Response written to " + output.toAbsolutePath());
        } else {
            System.out.println(value);
        }

    }

    /** Writes text like emit, reporting a failed write on standard error. */
    public static void emitText(CommandOptions options, String value) {
        try {
            emit(options, value);
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Sizes the id, description and value columns to the longest entry of each, so every item's
     * id, value and description must be non-null; an empty list falls back to width 5 and emits
     * only the closing note. No header row is rendered here.
     */
    public static void legacyRenderConfigurationItems(CommandOptions options, List<ConfigurationItemRepresentation> items) {
        Optional<Integer> maxIdLength = items.stream()
                .map(i -> i.getId().length()).max(Comparator.naturalOrder());
        Optional<Integer> maxValueLength = items.stream()
                .map(i -> i.getValue().length()).max(Comparator.naturalOrder());
        Optional<Integer> maxDescLength = items.stream()
                .map(i -> i.getDescription().length()).max(Comparator.naturalOrder());

        Optional<String> outputPath = options.getOutputPath();
        // The one-character first column shows each item's editableMarker, which the closing note
        // explains as the * for editable properties.
        Table table =
                Table.create().withSeparator(' ')
                        .addColumn(" ", "editableMarker", 1)
                        .addColumn("ID", "id", maxIdLength.orElse(5))
                        .addColumn("Description", "description", maxDescLength.orElse(5))
                        .addColumn("Value", "value", maxValueLength.orElse(5))
                        .build();
        StringBuilder sb = new StringBuilder();
        for (ConfigurationItemRepresentation item : items) {
            sb.append(table.render(item));
            sb.append("\n");
        }
        sb.append("\n");
        sb.append("The properties marked with * are the editable properties");
        sb.append("\n");

        try {
            emit(options, sb.toString());
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Chooses JSON or the text table from the options' JSON mode; only the text path sorts the
     * caller's list.
     */
    public static void renderFeatures(CommandOptions options, List<ServerFeature> features) {
        if (options.isJsonModeEnabled()) {
            renderAsJson(options, features);
        } else {
            legacyRenderFeatures(options, features);
        }
    }

    private static void legacyRenderFeatures(CommandOptions options, List<ServerFeature> features) {
        // Orders by name, then version, each by natural ordering; features.sort changes the passed
        // list in place, so that list must be modifiable and its names and versions non-null.
        Comparator<ServerFeature> comparator =
                Comparator.comparing(ServerFeature::getFeatureName)
                        .thenComparing(ServerFeature::getFeatureVersion);
        features.sort(comparator);

        Table table = Table.create().withSeparator(' ')
                        .addColumn("Name", "featureName", 18)
                        .addColumn("Version", "featureVersion", 16)
                        .addColumn("Count", "featureCount", 16)
                        .addColumn("Type", "type", 16)
                        .addColumn("Expiration", "expiry", 16)
                        .addColumn("Start Date", "starts", 16)
                        .build();

        StringBuilder sb = new StringBuilder();
        sb.append(table.renderHeader());
        sb.append("\n");
        for (ServerFeature feature : features) {
            sb.append(table.render(feature));
            sb.append("\n");
        }
        sb.append("\n");
        sb.append("Total number of features : ");
        sb.append(features.size());
        sb.append("\n");
        try {
            emit(options, sb.toString());
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * @param trailer text written after the feature table, in the same output
     */
    public static void renderLicensesVerbose(CommandOptions options, List<ServerFeature> features, String trailer) {
        if (options.isJsonModeEnabled()) {
            renderAsJson(options, features);
        } else {
            legacyRenderLicensesVerbose(options, features, trailer);
        }
    }

    /**
     * Same flow as legacyRenderFeatures, but with a Used/Available column in place of Type and no
     * total line at the end.
     */
    private static void legacyRenderLicensesVerbose(CommandOptions options, List<ServerFeature> features, String trailer) {
        Comparator<ServerFeature> comparator =
                Comparator.comparing(ServerFeature::getFeatureName)
                        .thenComparing(ServerFeature::getFeatureVersion);
        features.sort(comparator);

        Table table = Table.create().withSeparator(' ')
                .addColumn("Feature Name", "featureName", 23)
                .addColumn("Version", "featureVersion", 8)
                .addColumn("Count", "featureCount", 10)
                .addColumn("Used/Available", "usedAvailable", 16)
                .addColumn("Expiration", "expiry", 16)
                .addColumn("Start Date", "starts", 16)
                .build();

        StringBuilder sb = new StringBuilder();
        sb.append(table.renderHeader());
        sb.append("\n");
        for (ServerFeature feature : features) {
            sb.append(table.render(feature));
            sb.append("\n");
        }
        sb.append(trailer);

        try {
            emit(options, sb.toString());
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Returns the client table, one line per client, for the caller to write out.
     */
    public static String legacyRenderClientSummary(List<ClientUsageSummary> summaries) {
        Table tableWithAlias = Table.create().withSeparator(' ')
                .addColumn("Client", "hostid", 30)
                .addColumn("Alias", "hostName", 24)
                .addColumn("Feature / Used Counts", "usageSummary", 55)
                .build();

        Table tableWithoutAlias = Table.create().withSeparator(' ')
                .addColumn("Client", "hostid", 30)
                .addColumn("Feature / Used Counts", "usageSummary", 80)
                .build();

        Table table = null;
        // The Alias column appears only if at least one summary has a host name; otherwise the
        // wider usage column takes its space, giving 30+80=110 characters against 30+24+55=109.
        boolean hasHostNameColumn = summaries.stream().anyMatch(cus -> cus.getHostName() != null);
        if (hasHostNameColumn) {
            table = tableWithAlias;
        } else {
            table = tableWithoutAlias;
        }

        StringBuilder sb = new StringBuilder(table.renderHeader()).append("\n");
        for (ClientUsageSummary summary : summaries) {
            sb.append(table.render(summary)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Prints each reservation of one group as its own block: a free-text line with the reservation
     * id and hostid, the column header underlined with '-', then one row per entry. A group with
     * no reservations emits empty text.
     */
    public static void renderLegacyReservations(CommandOptions options, ReservationGroup group) {
        Table entryTable = Table.create().withSeparator(' ')
                .addColumn("Entry ID", "id", 8)
                .addColumn("State", "state", 8)
                .addColumn("Name", "featureName", 20)
                .addColumn("Version", "featureVersion", 10)
                .addColumn("Count", "featureCount", 9)
                .build();

        StringBuilder sb = new StringBuilder();

        for (Reservation reservation : group.getReservations()) {
            String altHeader = "Reservation ID=" + reservation.getId() + ", hostid=" + reservation.getHostId();
            sb.append(entryTable.renderAltHeader(altHeader));
            sb.append("\n");
            sb.append(entryTable.renderHeader('-'));
            sb.append("\n");
            for (ReservationEntry rEntry : reservation.getReservationEntries()) {
                sb.append(entryTable.render(rEntry));
                sb.append("\n");
            }
        }

        try {
            emit(options, sb.toString());
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    /**
     * Summarizes many groups: the total line comes first, then one row per group showing its
     * reservation count.
     */
    public static void renderLegacyReservations(CommandOptions options, List<ReservationGroup> groups) {
        Table table = Table.create().withSeparator(' ')
                .addColumn("ID", "id", 10)
                .addColumn("Name", "name", 60)
                .addColumn("Reservations", "reservationCount", 11)
                .build();

        StringBuilder sb = new StringBuilder();
        // Adds up each group's reservation count; for example, groups holding 3 and 4 reservations
        // give a total of 7.
        long totalReservationCount = groups.stream().mapToInt(ReservationGroup::getReservationCount).sum();
        sb.append("Total number of reservations: ");
        sb.append(totalReservationCount);
        sb.append("\n");

        // The header comes first, then the total and the rows, all through emit.
        sb.insert(0, table.renderHeader() + "\n");
        for (ReservationGroup group : groups) {
            sb.append(table.render(group));
            sb.append("\n");
        }

        try {
            emit(options, sb.toString());
        } catch (IOException e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

}
