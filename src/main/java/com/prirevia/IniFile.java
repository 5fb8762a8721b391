package com.prirevia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/*
 * INI file store: "[section]" lines followed by "key=value" lines. Sections and keys keep the
 * order in which they were added. A value is everything after the first '=', so it may hold '='
 * itself. A null value is written as an empty one.
 */
public class IniFile {
	private File file;
	private Map<String, ValuePairMap> sections = new LinkedHashMap<String, ValuePairMap>();

	public IniFile(String fileName) {
		this(new File(fileName));
	}

	public IniFile(File file) {
		this.file = file;
		if (file.exists()) {
			readFile();
		}
	}

	private void readFile() {
		ValuePairMap vpm = null;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null) {
				String s = line.trim();
				if (s.startsWith("[") && s.endsWith("]")) {
					String sec = s.substring(1, s.length() - 1);
					addSection(sec);
					vpm = sections.get(sec);
				} else if (vpm != null && line.indexOf('=') > 0) {
					int n = line.indexOf('=');
					vpm.add(line.substring(0, n).trim(), line.substring(n + 1));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the whole store to the file; every caller passes true.
	 */
	public void writeFile(boolean overwrite) {
		try (BufferedWriter out = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
			for (Map.Entry<String, ValuePairMap> sec : sections.entrySet()) {
				out.write("[" + sec.getKey() + "]\n");
				for (Map.Entry<String, String> vp : sec.getValue().values.entrySet()) {
					out.write(vp.getKey() + "=" + (vp.getValue() == null ? "" : vp.getValue()) + "\n");
				}
				out.write("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFileName() {
		return file.getPath();
	}

	/**
	 * A section that exists already is left as it is.
	 */
	public void addSection(String section) {
		sections.putIfAbsent(section, new ValuePairMap());
	}

	public void removeSection(String section) {
		sections.remove(section);
	}

	public boolean sectionExists(Object section) {
		return sections.containsKey(String.valueOf(section));
	}

	/**
	 * Adds the section when it is missing. Adding a key again replaces its value in place.
	 */
	public void addValuePair(String section, String key, String value) {
		addSection(section);
		sections.get(section).add(key, value);
	}

	public void removeValuePair(String section, String key) {
		ValuePairMap vpm = sections.get(section);
		if (vpm != null) {
			vpm.remove(key);
		}
	}

	public boolean keyExists(Object section, Object key) {
		ValuePairMap vpm = sections.get(String.valueOf(section));
		return vpm != null && vpm.values.containsKey(String.valueOf(key));
	}

	/**
	 * Null when the section or the key is missing.
	 */
	public String getString(Object section, Object key) {
		ValuePairMap vpm = sections.get(String.valueOf(section));
		return vpm == null ? null : vpm.get(String.valueOf(key));
	}

	/**
	 * -1 when the key is missing or not a number.
	 */
	public int getInt(Object section, Object key) {
		String value = getString(section, key);
		try {
			return value == null ? -1 : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * False when the key is missing.
	 */
	public boolean getBoolean(Object section, Object key) {
		return Boolean.parseBoolean(getString(section, key));
	}

	public String getSectionValueAsString(Object section, Object key) {
		return getString(section, key);
	}

	public boolean getSectionValueAsBoolean(Object section, Object key) {
		return getBoolean(section, key);
	}

	/**
	 * Empty, never null, when there are no sections.
	 */
	public Object[] getSectionNames() {
		return sections.keySet().toArray();
	}

	/**
	 * Null for a missing section; an empty array for a section without keys.
	 */
	public Object[] getSectionKeys(Object section) {
		ValuePairMap vpm = sections.get(String.valueOf(section));
		return vpm == null ? null : vpm.values.keySet().toArray();
	}

	/**
	 * 0 for a missing section.
	 */
	public int getSectionValueCount(String section) {
		ValuePairMap vpm = sections.get(section);
		return vpm == null ? 0 : vpm.values.size();
	}
}
