/*
 * Holds the settings of one index as public fields, with defaults of "asc" order and "btree"
 * method.
 */
package com.kw;

import java.util.ArrayList;
import java.util.List;

public class IdxData
{
	public String idxName = null;
	public String tblName = null;
	public boolean isUnique = false;
	public boolean isIndex = false;
	public String tblSpace = null;
	public String order = "asc";
	public String with = null;
	public String using = "btree";
	public List<String> columns = new ArrayList<>();
	
	/**
	 * Joins the column names with commas and skips any entry that starts with "Not Used"; for
	 * example ["a", "Not Used", "b"] gives "a,b", and an empty or fully skipped list gives null.
	 */
	public String getColumns() {
		String cols = null;
		for (String s : columns) {
			if(s.startsWith("Not Used"))
				continue;
			if (cols == null) {
				cols = s;
			} else {
				cols += "," + s;
			}
		}
		return cols;
	}

}
