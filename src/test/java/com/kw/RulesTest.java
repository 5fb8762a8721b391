/*
 * Unit checks that need no shell: joining index columns, backup naming and content, saving and
 * reloading system entries, the layout of a table's SQL, and logging to a file that cannot be
 * opened.
 */
package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import db.SysDb;
import talsarel.TalsaRel;

class RulesTest {

	@Test
	void idxDataJoinsTheUsedColumns() {
		IdxData id = new IdxData();
		id.columns.addAll(List.of("a ASC NULLS FIRST", "Not Used", "b DESC NULLS LAST"));
		// Worked: the "Not Used" entry in the middle is dropped and the other two are joined by a
		// comma with no space; a list of only "Not Used" gives null.
		assertEquals("a ASC NULLS FIRST,b DESC NULLS LAST", id.getColumns());
		IdxData none = new IdxData();
		none.columns.add("Not Used");
		assertNull(none.getColumns());
	}

	@Test
	void backupFileCopiesBesideTheSource() throws Exception {
		File dir = Files.createTempDirectory(new File("target").toPath(), "backup").toFile();
		File src = new File(dir, "project.ini");
		Files.writeString(src.toPath(), "[Settings]\n");
		// backupFile reports false after copying an existing file and true for a source that does
		// not exist.
		assertFalse(PgGlobal.getInstance().backupFile(src.getPath()));
		// The copy sits beside the source and is named project-, eight digits, a dash, six digits
		// and .bkup.
		String[] bkups = dir.list((d, n) -> n.matches("project-\\d{8}-\\d{6}\\.bkup"));
		assertEquals(1, bkups.length);
		assertEquals("[Settings]\n", Files.readString(new File(dir, bkups[0]).toPath()));
		assertTrue(PgGlobal.getInstance().backupFile(new File(dir, "absent.ini")));
	}

	@Test
	void savedSystemsAreLoadedAgain() {
		PgGlobal pg = PgGlobal.getInstance();
		String dir = System.getProperty("user.dir");
		// user.dir points at target/sys for the save and load, and is restored in finally so other
		// tests see the real value.
		System.setProperty("user.dir", new File("target/sys").getAbsolutePath());
		try {
			SysDb sdb = new SysDb();
			sdb.sysName = "local";
			sdb.address = "localhost";
			pg.dbs.clear();
			pg.dbs.add(sdb);
			pg.saveSysDb();
			pg.dbs.clear();
			pg.loadSystems();
			assertEquals(1, pg.dbs.size());
			assertEquals("localhost", pg.dbs.get(0).address);
		} finally {
			System.setProperty("user.dir", dir);
		}
	}

	@Test
	void tableSqlSeparatesItsBlocks() {
		TableData td = new TableData();
		td.tableName = "t";
		ColumnData cd = new ColumnData();
		cd.name = "id";
		cd.type = "integer";
		td.columns.add(cd);
		ConstraintData con = new ConstraintData();
		con.name = "t_pkey";
		con.type = "PRIMARY KEY";
		td.constraints.add(con);
		IndexData id = new IndexData();
		id.name = "t_pkey";
		id.column = "id";
		td.indexes.add(id);
		String sql = td.toSql();
		// The single column ends with "NOT NULL," and a comma, because a constraint block follows
		// it.
		assertTrue(sql.contains("integer NOT NULL,\n"), sql);
		assertTrue(sql.contains("t_pkey,\nCONSTRAINT t_pkey (id)\n);"), sql);
	}

	@Test
	void aLogThatCannotBeOpenedIsSkipped() {
		// The folder target/no/such does not exist; logging there must not throw.
		assertDoesNotThrow(() -> new TalsaRel(new File("target/no/such").getPath(), "pg.log").log("lost"));
	}
}
