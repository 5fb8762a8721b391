/*
 * Holds a column's name, type and default; the no-argument form yields a text column defaulting to
 * "null".
 */
package com.kw;

public class PgColumn {
	public String pgName = null;
	public String pgType = null;
	public String pgDefault = null;
	
	public PgColumn() {
		pgName = "columnName";
		pgType = "text";
		pgDefault = "null";
	}
	
	public PgColumn(String name, String type, String def) {
		pgName = name;
		pgType = type;
		pgDefault = def;
	}
	
}
