/*
 * Checks two parser pieces: ParseIndex, which pulls the index name, table, uniqueness, method,
 * tablespace and column list out of CREATE INDEX text, and StrqTok, which splits on whitespace
 * while keeping quoted runs whole.
 */
package sqlparser;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class ParserRulesTest {

	@Test
	void parseIndexReadsKeywordsAndColumnGroups() {
		ParseIndex pi = new ParseIndex("CREATE UNIQUE INDEX ix ON public.t USING gist (a, lower(b)) WITH (fillfactor=70) TABLESPACE ts");
		assertEquals("ix", pi.idxName);
		assertEquals("public.t", pi.tblName);
		assertTrue(pi.isUnique);
		assertEquals("gist", pi.using);
		assertEquals("ts", pi.tblSpace);
		// Spaces after commas are dropped and an expression's parentheses are kept.
		assertEquals("a,lower(b)", pi.getColumns());

		ParseIndex plain = new ParseIndex("CREATE INDEX iy ON t (a,b DESC NULLS LAST)");
		assertFalse(plain.isUnique);
		// Without USING the method is btree.
		assertEquals("btree", plain.using);
		assertEquals("desc", plain.order);
		// columns keeps the raw list text, while order takes the lower-cased DESC.
		assertEquals(List.of("a,b DESC NULLS LAST"), plain.columns);
		// No column list gives null.
		assertNull(new ParseIndex("CREATE INDEX iz ON t").getColumns());
		// The WHERE clause is not part of the columns.
		assertEquals("a", new ParseIndex("CREATE INDEX ip ON public.t USING btree (a) WHERE (b > 0)").getColumns());
	}

	@Test
	void strqTokKeepsQuotedTextTogether() {
		StrqTok st = new StrqTok("comment  on t is 'it\\'s here' x\"y z\" a\\b");
		// A backslash keeps the next character and is itself dropped, so \' stays inside the quote
		// and a\b becomes ab; double quotes group too, and runs of spaces split only once.
		assertArrayEquals(new Object[] {"comment", "on", "t", "is", "'it's here'", "x\"y z\"", "ab"}, st.toArray());
		assertEquals(7, st.countTokens());
		assertEquals("comment", st.nextToken());
		assertEquals("on", st.nextElement());
		assertTrue(st.hasMoreElements());
		assertFalse(new StrqTok(" \t ").hasMoreTokens());
		// A trailing backslash is dropped and an unclosed quote still yields its token.
		assertArrayEquals(new Object[] {"x", "'ab"}, new StrqTok("x 'ab\\").toArray());
	}
}
