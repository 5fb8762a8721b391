/*
 * Copies a two-column table out of one project and pastes it into a fresh one. It then checks the
 * pasted column facts in the second project's stored INI sections, where each column lives in a
 * "table:column" section, and in the edit dialog opened on the pasted table.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class CopyPasteTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void pastedTableHasItsColumns() {
		PgTiger shell = start();
		newProject(shell, "shop");
		newTable(shell, "customer", new String[] {"id", "integer", "", "", "true", "true"},
				new String[] {"name", "varchar", "40", "", "true", "false"});
		select(item(table(shell, "customer").getMenu(), "Copy Table"));
		// The clipboard is itself an INI store, so the copied "customer:name" section can be read
		// from its file before any paste happens.
		assertEquals("varchar", new IniFile(pg.clipboard.getFileName()).getString("customer:name", "type"));

		newProject(shell, "shop2");
		select(item(canvas(shell).getMenu(), "Paste"));
		IniFile prj = project("shop2");
		assertEquals("integer", prj.getString("customer:id", "type"));
		assertEquals("true", prj.getString("customer:id", "primary"));
		assertEquals("40", prj.getString("customer:name", "length"));
		assertEquals("true", prj.getString("customer:name", "notnull"));

		TableWidget tw = table(shell, "customer");
		assertTrue(tw.getSize().y > 60, "drawn with its two columns");
		// Registered before the double-click at the end, which opens the edit dialog these checks
		// run in; Cancel closes it without saving.
		when(PgEditTable.class, d -> {
			Table cols = find(d, PgTableEntry.class).get(0).getColumnTable();
			assertEquals("integer", cols.getItem(0).getText(1));
			assertEquals("varchar", cols.getItem(1).getText(1));
			click(button(d, "Cancel"));
		});
		mouse(tw, org.eclipse.swt.SWT.MouseDoubleClick, 5, 5, 1);
	}
}
