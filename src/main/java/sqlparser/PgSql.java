/*
 * Tokenizes the SQL with StrqTok, prints it, and looks only at the first token, printing it when
 * it is create, index or unique. The PgSqlParse returned is always a new object with its defaults
 * unchanged.
 */
package sqlparser;

public class PgSql {

	public PgSqlParse parseSQL(String sql) {
		StrqTok st=new StrqTok(sql);
		System.out.println("sql: " + sql);
		return processKeywords(st);
	}

	private PgSqlParse processKeywords(StrqTok st) {
		PgSqlParse pe=new PgSqlParse();
		if (!st.hasMoreTokens()) return pe;
		
		String s=st.nextToken();
		if (s != null && s.length() > 0) {
			if (s.compareToIgnoreCase("create") == 0) {
				System.out.println(s);
			} else if (s.compareToIgnoreCase("index") == 0) {
				System.out.println(s);
			} else if (s.compareToIgnoreCase("unique") == 0) {
				System.out.println(s);
			} else if (s.compareToIgnoreCase("grant") == 0) {
			} else if (s.compareToIgnoreCase("comment") == 0) {
			}
		}
		return pe;
	}

}
