/*
 * Builds a source project holding item and tag, then closes it. It imports both tables into a
 * second project that already has its own tag, first without and then with the replace option. The
 * checks cover column facts, the dropped foreign key, and the table and SQL actions staying
 * enabled.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class ImportTableTest {

	@AfterEach
	void close() {
		closeAll();
	}

	/** Table > Import Table in the one open project, checking the given tables of another. */
	private void importTables(PgTiger shell, boolean replace, String... tables) {
		// Tree roots are projects and their children are tables; only children of "src" whose
		// column 1 names a requested table are checked, and every other row is cleared.
		when(ImportProject.class, d -> {
			for (TreeItem prj : find(d, Tree.class).get(0).getItems()) {
				for (TreeItem t : prj.getItems()) {
					t.setChecked(prj.getText().equals("src") && java.util.List.of(tables).contains(t.getText(1)));
				}
			}
			button(d, "Replace existing tables.").setSelection(replace);
			answer(OK);
			click(button(d, "Import"));
		});
		select(menu(shell, "Table", "Import Table"));
	}

	@Test
	void importedTableLeavesTheProjectActionsEnabled() {
		PgTiger shell = start();
		newProject(shell, "src");
		newTable(shell, "item", new String[] {"id", "integer", "", "", "true", "true"},
				new String[] {"owner", "integer", "", "", "false", "false", "item:id"});
		newTable(shell, "tag", new String[] {"label", "text"});
		// Closing tab 0 closes src, leaving dst as the one open project the import goes into.
		find(shell, org.eclipse.swt.custom.CTabFolder.class).get(0).getItem(0).dispose();
		newProject(shell, "dst");
		newTable(shell, "tag", new String[] {"word", "text"});

		importTables(shell, false, "item", "tag");
		IniFile prj = project("dst");
		assertEquals("integer", prj.getString("item:owner", "type"));
		// The owner column keeps its type but loses the item:id link it had in the source.
		assertNull(prj.getString("item:owner", "fkey"));
		assertNotNull(table(shell, "item"));
		// Without Replace, dst's own tag with column word is kept.
		assertTrue(prj.keyExists("tag", "word"), "a taken name is kept without Replace");
		assertTrue(menu(shell, "Table", "New Table").isEnabled());
		assertTrue(tool(shell, "Table").isEnabled());
		assertTrue(tool(shell, "SQL").isEnabled());

		importTables(shell, true, "tag");
		assertTrue(project("dst").keyExists("tag", "label"), "Replace brings the other table in");
	}
}
