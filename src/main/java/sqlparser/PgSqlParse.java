/*
 * Holds three public fields: failed starts false, errPos zero, emsg null.
 */
package sqlparser;

public class PgSqlParse {
	
	public boolean failed = false;
	public String emsg;
	
	public int errPos = 0;

}
