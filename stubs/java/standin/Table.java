/*
 * Part of the stand-ins (stubs/): a table of the stand-ins' data. stubs/data/NAME.tsv holds it: a first
 * line of column names, then a row a line, fields split by tabs. StandIns copies stubs/data to a working
 * copy (target/standin-data) when a run starts; the servers read and change that copy, so what a request
 * changes shows in later answers for the rest of the run, and the checked-in data stays as it is.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Table {

	/** One lock for every table of the run, whichever class loader reads it. */
	public static final Object LOCK = "standin.Table".intern();

	private final File file;
	private final List<String> columns;
	public final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	private Table(File file) throws IOException {
		this.file = file;
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		columns = Arrays.asList(lines.get(0).split("\t", -1));
		for (String line : lines.subList(1, lines.size())) {
			if (!line.isEmpty()) {
				String[] fields = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.size(); i++) {
					row.put(columns.get(i), i < fields.length ? fields[i] : "");
				}
				rows.add(row);
			}
		}
	}

	/** The working copy of table NAME as it stands now. */
	public static Table load(String name) throws IOException {
		synchronized (LOCK) {
			return new Table(StandIns.data(name + ".tsv"));
		}
	}

	/** The first row whose column holds the value, or null. */
	public Map<String, String> find(String column, String value) {
		for (Map<String, String> row : rows) {
			if (value != null && value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}

	/** Every row whose column holds the value. */
	public List<Map<String, String>> where(String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows) {
			if (value != null && value.equals(row.get(column))) {
				found.add(row);
			}
		}
		return found;
	}

	/** In a table of (owner, name, value) rows (camera-options, viewer-camera-state): owner's value of name, or otherwise. */
	public String value(String owner, String name, String otherwise) {
		Map<String, String> row = row(owner, name);
		return row == null ? otherwise : row.get(columns.get(2));
	}

	/** Sets owner's value of name (a new row when it has none); saved with save(). */
	public void setValue(String owner, String name, String value) {
		Map<String, String> row = row(owner, name);
		if (row == null) {
			add(owner, name, value);
		} else {
			row.put(columns.get(2), value);
		}
	}

	private Map<String, String> row(String owner, String name) {
		for (Map<String, String> row : where(columns.get(0), owner)) {
			if (row.get(columns.get(1)).equals(name)) {
				return row;
			}
		}
		return null;
	}

	/** A new row with the columns' values in order (missing ones empty); saved with save(). */
	public Map<String, String> add(String... values) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < columns.size(); i++) {
			row.put(columns.get(i), i < values.length ? values[i] : "");
		}
		rows.add(row);
		return row;
	}

	/** Writes the rows back to the working copy. */
	public void save() throws IOException {
		StringBuilder text = new StringBuilder(String.join("\t", columns)).append('\n');
		for (Map<String, String> row : rows) {
			List<String> fields = new ArrayList<String>();
			for (String column : columns) {
				fields.add(row.get(column) == null ? "" : row.get(column).replace('\t', ' ').replace('\n', ' '));
			}
			text.append(String.join("\t", fields)).append('\n');
		}
		synchronized (LOCK) {
			Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
		}
	}
}
