/*
 * Plain holder of public fields describing one column; it has no methods, and unset fields keep
 * Java's defaults of null, false or 0.
 */
package com.kw;

public class ColumnData {
	public String name;
	public String type;
	public String dft;
	public String fKey;
	public String length;
	public boolean isNullable;
	public int cml;
	public String udt;
	public String interval;
	public String col_cmt;
	public String con_name;
	public boolean hasIndexes;
}
