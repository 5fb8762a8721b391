/*
 * Holds one table's name, ordered columns and comment, sorts by name, and prints a one-line
 * summary.
 */
package com.kw;

import java.util.LinkedList;
import java.util.List;

public class PgTable implements Comparable<PgTable> {
	public String             tableName;
	public List<PgColumn>     cols = new LinkedList<PgColumn>();
	public String             comment;

	public PgTable(String name) {
		tableName = name;
	}

	@Override
	public int compareTo(PgTable o) {
		return tableName.compareTo(o.tableName);
	}

	@Override
	public String toString() {
		String t = null;

		for (int i = 0; i < cols.size(); i++) {
			if (t == null)
				t = cols.get(i).pgName + " (" + cols.get(i).pgType + ")";
			else
				t +=  ", " + cols.get(i).pgName + " (" + cols.get(i).pgType + ")";
		}
		// With no columns the summary is just "t (0)". With the columns id integer and note text
		// it becomes "t (2) id (integer), note (text)".
		if (t == null)
			return tableName + " (" + cols.size() + ")";
		else
			return tableName + " (" + cols.size() + ") " + t;
	}
}
