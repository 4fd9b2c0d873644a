package com.tellenix.lm.tools.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A text table: columns of fixed width, each showing a bean property of the row (read with its
 * get or is method), padded or cut to the width and separated by the separator character.
 */
public class Table {

    private final char separator;
    private final List<String[]> columns;

    private Table(char separator, List<String[]> columns) {
        this.separator = separator;
        this.columns = columns;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private char separator = ' ';
        private final List<String[]> columns = new ArrayList<>();

        public Builder withSeparator(char separator) {
            this.separator = separator;
            return this;
        }

        public Builder addColumn(String title, String property, int width) {
            columns.add(new String[] { title, property, Integer.toString(width) });
            return this;
        }

        public Table build() {
            return new Table(separator, columns);
        }
    }

    public String render(Object row) {
        List<String> cells = new ArrayList<>();
        for (String[] column : columns) {
            Object value = property(row, column[1]);
            cells.add(value == null ? "" : value.toString());
        }
        return line(cells);
    }

    public String renderHeader() {
        List<String> titles = new ArrayList<>();
        for (String[] column : columns) {
            titles.add(column[0]);
        }
        return line(titles);
    }

    /** The header, then a line of the underline character under each title. */
    public String renderHeader(char underline) {
        List<String> lines = new ArrayList<>();
        for (String[] column : columns) {
            lines.add(String.valueOf(underline).repeat(Integer.parseInt(column[2])));
        }
        return renderHeader() + "\n" + line(lines);
    }

    /** A line of free text in place of a header. */
    public String renderAltHeader(String text) {
        return text;
    }

    private String line(List<String> cells) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            int width = Integer.parseInt(columns.get(i)[2]);
            String cell = cells.get(i);
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(cell.length() > width ? cell.substring(0, width) : cell + " ".repeat(width - cell.length()));
        }
        return sb.toString().replaceAll("\\s+$", "");
    }

    private static Object property(Object row, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (String prefix : new String[] { "get", "is" }) {
            try {
                Method getter = row.getClass().getMethod(prefix + suffix);
                return getter.invoke(row);
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No property " + name + " on " + row.getClass().getSimpleName());
    }
}
