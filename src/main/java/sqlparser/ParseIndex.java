/*
 * Turns the text of a CREATE INDEX statement into public fields. parseIndex splits the text on
 * whitespace and sets a field for each keyword it sees, usually from the token after it. It also
 * takes the parenthesised groups before any " where " and splits their insides into columns.
 * getColumns and toString join those columns back with commas.
 */
package sqlparser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParseIndex {

	public String		idxName	= null;
	public String		tblName	= null;
	public boolean	isUnique	= false;
	public boolean	isIndex		= false;
	public String		tblSpace	= null;
	/**
	 * One direction covers the whole index: a desc token anywhere in the text sets it to desc.
	 */
	public String		order			= "asc";
	public String		with			= null;
	public String		using			= "btree";
	public String 	collate		= null;
	
	public String idxDef = null;
	
	public List<String> columns = new ArrayList<String>();
	private List<String> parens = new ArrayList<String>();
	public ParseIndex() {
	}
	
	public ParseIndex(String idxDef) {
		parseIndex(idxDef);
	}
	
	public void parseIndex(String idxDef) {
		this.idxDef = idxDef;
		String[] pids = idxDef.split("\\s+");

		// matches parenthesised groups nested up to three levels deep
		String regex = "\\(([^()]*|\\(([^()]*|\\([^()]*\\))*\\))*\\)";

		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(idxDef);
		// A partial index's WHERE predicate comes last; its groups are not columns.
		int where = idxDef.toLowerCase().indexOf(" where ");
		while (matcher.find() && (where < 0 || matcher.start() < where)) {
			parens.add(idxDef.substring(matcher.start(), matcher.end()));
		}

		for (int i = 0;i < pids.length;i++) {
			switch (pids[i].toLowerCase()) {
			case "unique":
				isUnique = true;
				break;
			case "index":
				isIndex = true;
				// If a keyword is the last token, pids[i + 1] throws
				// ArrayIndexOutOfBoundsException, and the same holds for on, tablespace, with,
				// collate and using.
				idxName = pids[i + 1];
				break;
			case "on":
				tblName	= pids[i + 1];
				break;
			case "tablespace":
				tblSpace = pids[i + 1];
				break;
			case "desc":
				order = "desc";
				break;
			case "with":
				with = pids[i + 1];
				break;
			case "collate":
				collate	= pids[i + 1];
				break;
			case "using":
				using = pids[i + 1];
				break;
			}
		}
		String t;
		for (String s:parens) {
			t=s.toLowerCase();
			// Storage-option groups such as (fillfactor=70) are left out, so they are not taken as
			// columns.
			if (t.contains("fillfactor") || t.contains("fastupdate")) continue;
			s=s.substring(1,s.length()-1);
			// Items split only at a comma followed by whitespace, so (a, b) gives a and b, but
			// (a,b) stays one column a,b.
			for (String item:s.split(",\\s+")) {
				columns.add(item);
			}
		}
	}

	public String getColumns() {
		// Stays null when no columns were found, so callers get null rather than an empty string.
		String s = null;
		for (String col:columns) {
			if (s == null) {
				s = col;
			} else {
				s += "," + col;
			}
		}
		return s;
	}

	public String toString() {
		String t = "Index: " + idxName + "\n";
		t += "Table: "	+ tblName + "\n";
		t += "isUnique: " + isUnique + "\n";
		t += "isIndex: " + isIndex + "\n";
		t += "TableSpace: " + tblSpace + "\n";
		t += "with: " + with + "\n";
		t += "using: " + using + "\n";
		t += "collate: " + collate + "\n";
		
		String tc = null;
		for (String s:columns) {
			if (tc == null) {
				tc = s;
			} else {
				tc += "," + s;
			}
		}
		if (tc != null) {
			t += "columns: "	+ tc;
		}
				
		return t;
	}
}
