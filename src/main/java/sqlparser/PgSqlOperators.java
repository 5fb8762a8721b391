/*
 * Maps operator names to their PostgreSQL spellings, all filled in the constructor. Multi-word
 * names such as IS NOT NULL map to their spaced text.
 */
package sqlparser;

import java.util.HashMap;
import java.util.Map;

public class PgSqlOperators {

	public Map<String, String> opers = new HashMap<String, String>();

	public PgSqlOperators() {
		opers.put("CONCAT", "||");
		opers.put("PLUS", "+");
		opers.put("MINUS", "-");
		opers.put("MUL", "*");
		opers.put("DIV", "/");
		opers.put("DIV2", "div");
		opers.put("MOD", "mod");

		opers.put("GT", ">");
		opers.put("LT", "<");
		opers.put("EQ", "=");
		opers.put("LE", "<=");
		opers.put("GE", ">=");
		opers.put("NE", "!=");

		opers.put("AND", "and");
		opers.put("OR", "or");
		opers.put("NOT", "not");

		opers.put("IS NULL", "is null");
		opers.put("IS NOT NULL", "is not null");

		// Only this key is lower case, so looking up IN finds nothing.
		opers.put("in", "in");
		opers.put("BETWEEN", "between");
		opers.put("LIKE", "like");
		opers.put("NOT LIKE", "not like");
	}

}
