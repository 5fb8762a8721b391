/*
 * Holds the columns, constraints and indexes of one table and renders them as a CREATE TABLE
 * statement. toSql writes the column lines padded to a common width, then the constraint lines,
 * then the index lines, and joins each block to the one before it with a comma. The extras and
 * checks fields are not read by toSql.
 */
package com.kw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sqlparser.ParseIndex;

/****\
* TABLE spec.
* CREATE TABLE table_name (
*	column_name data_type constraints,
*	column_name data_type constraints,
*	...
*	table_constraints,
*	table_constraints,
*	...
*	index information as constraints
*	);
\****/
public class TableData {

	public String tableName;

	public List<ColumnData> columns = new ArrayList<ColumnData>();
	public List<ConstraintData> constraints = new ArrayList<ConstraintData>();
	public List<IndexData> indexes = new ArrayList<IndexData>();

	public List<ParseIndex> extras = new ArrayList<ParseIndex>();

	public Map<String,String> checks = new HashMap();

	/*************************************\
	 ** return the CREATE TABLE sql
	\*************************************/
	public String toSql() {
		System.out.println("TableData: columns=" + columns.size() + " constraints=" + constraints.size() + " indexes=" + indexes.size());
		String sql = "CREATE TABLE";
		sql += " " + tableName + " (\n";

		int columnWidth = 0;
		for (ColumnData cd : columns) {
			if (cd.name.length() > columnWidth)
				columnWidth = cd.name.length();
		}

		// Two spaces past the longest name separate names from types; e.g. names "id" and "price"
		// give width 7, so "id" is padded to "id     " before its type.
		columnWidth += 2;

		String cols = null;
		for (ColumnData cd : columns) {
			if (cols == null)
				cols = "   " + String.format("%-" + columnWidth + "s%s", cd.name, cd.type);
			else
				cols += ",\n   " + String.format("%-" + columnWidth + "s%s", cd.name, cd.type);

			// NOT NULL goes after the type, so it ends that column's line before the next ",\n" is
			// added.
			if (!cd.isNullable)
				cols += " NOT NULL";
		}
		if (cols != null) {
			sql += cols + "\n";
		}

		cols = null;

		for (ConstraintData con : constraints) {
			if (cols == null)
				cols = con.type + " " + con.name;
			else
				cols += ",\n" + con.type + " " + con.name;
		}
		if (cols != null) {
			// A block that follows another one is joined to it by a comma.
			if (!sql.endsWith("(\n")) sql = sql.substring(0, sql.length() - 1) + ",\n";
			sql += cols + "\n";
		}

		cols = null;
		for (IndexData id : indexes) {
			if (cols == null)
				cols = "CONSTRAINT " + id.name + " (" + id.column + ")";
			else
				cols += ",\nCONSTRAINT " + id.name + " (" + id.column + ")";
		}
		if (cols != null) {
			if (!sql.endsWith("(\n")) sql = sql.substring(0, sql.length() - 1) + ",\n";
			sql += cols + "\n";
		}

		// With no columns, constraints or indexes the result is "CREATE TABLE name (\n);".
		sql += ");";
		return sql;
	}
}
