package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class RulesTest {

	@Test
	void idxDataJoinsTheUsedColumns() {
		IdxData id = new IdxData();
		id.columns.addAll(List.of("a ASC NULLS FIRST", "Not Used", "b DESC NULLS LAST"));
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
		assertFalse(PgGlobal.getInstance().backupFile(src.getPath()));
		String[] bkups = dir.list((d, n) -> n.matches("project-\\d{8}-\\d{6}\\.bkup"));
		assertEquals(1, bkups.length);
		assertEquals("[Settings]\n", Files.readString(new File(dir, bkups[0]).toPath()));
		assertTrue(PgGlobal.getInstance().backupFile(new File(dir, "absent.ini")));
	}
}
