/*
 * Checks IniFile's store: the first test writes sections and keys and reads the file back for
 * order, overwritten keys, sections created by a value and null values; the second checks what
 * lookups and removals do on missing sections and keys.
 */
package com.prirevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class IniFileTest {

	/**
	 * Each call makes a new, uniquely named file under target/ini, so tests share no state.
	 */
	private File file() throws Exception {
		File dir = new File("target/ini");
		dir.mkdirs();
		return File.createTempFile("test", ".ini", dir);
	}

	@Test
	void writtenStoreReadsBackInOrder() throws Exception {
		File f = file();
		IniFile ini = new IniFile(f);
		ini.addSection("b");
		ini.addValuePair("b", "z", "1");
		ini.addValuePair("b", "a", "2");
		// A repeated key keeps its first position but takes the last value: z stays before a and
		// reads 3.
		ini.addValuePair("b", "z", "3");
		// Copy Table adds values to a section it never added.
		ini.addValuePair("a", "def", "nextval('s'::regclass) = 1");
		// A null value reads back as an empty string.
		ini.addValuePair("a", "cmt", null);
		// Adding an existing section again leaves the order b, a unchanged.
		ini.addSection("b");
		ini.writeFile(true);

		IniFile back = new IniFile(f.getPath());
		assertArrayEquals(new Object[] {"b", "a"}, back.getSectionNames());
		assertArrayEquals(new Object[] {"z", "a"}, back.getSectionKeys("b"));
		assertEquals("3", back.getString("b", "z"));
		assertEquals(3, back.getInt("b", "z"));
		assertEquals("nextval('s'::regclass) = 1", back.getString("a", "def"));
		assertEquals("", back.getString("a", "cmt"));
		assertEquals(f.getPath(), back.getFileName());
	}

	@Test
	void missingSectionsAndKeys() throws Exception {
		File f = file();
		Files.writeString(f.toPath(), "[s]\nn=x\nflag=true\n[empty]\n");
		IniFile ini = new IniFile(f);
		assertNull(ini.getString("s", "none"));
		assertNull(ini.getString("none", "n"));
		// A non-numeric value and a missing key both give -1.
		assertEquals(-1, ini.getInt("s", "n"));
		assertEquals(-1, ini.getInt("s", "none"));
		assertTrue(ini.getBoolean("s", "flag"));
		assertTrue(ini.getSectionValueAsBoolean("s", "flag"));
		assertFalse(ini.getBoolean("s", "none"));
		assertTrue(ini.keyExists("s", "n"));
		assertFalse(ini.keyExists("none", "n"));
		assertNull(ini.getSectionKeys("none"));
		assertEquals(0, ini.getSectionKeys("empty").length);
		assertEquals(0, ini.getSectionValueCount("none"));
		assertEquals(2, ini.getSectionValueCount("s"));
		// Removing from an unknown section or with a null key does nothing rather than throwing.
		ini.removeValuePair("none", "n");
		ini.removeValuePair("s", null);
		ini.removeValuePair("s", "n");
		assertFalse(ini.keyExists("s", "n"));
		ini.removeSection("s");
		assertFalse(ini.sectionExists("s"));
		// A file that does not exist loads as an empty store.
		assertEquals(0, new IniFile(new File(f.getParent(), "absent.ini")).getSectionNames().length);
	}
}
