/*
 * Drives the table edit dialog to delete one index and create another, then reads the saved
 * project to check the index sections. The index list is the "customer-idx" section, and each
 * index has its own "customer-idx:name" section holding its method and columns. A second test
 * loads a project whose only index names no used column.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class EditTableTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void deletingOneIndexKeepsTheOther() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-idx");
		when(PgEditTable.class, d -> {
			Table idxs = find(d, PgTableEntry.class).get(0).getIndexTable();
			// Row 1 is the second index; the final checks show it is customer_email_uq, whose
			// section disappears while customer_pkey stays.
			idxs.setSelection(1);
			// Yes is queued before the menu action so the delete confirmation is answered.
			answer(YES);
			select(item(idxs.getMenu(), "Delete Index"));
			assertEquals(1, idxs.getItemCount());
			when(CreateIndex.class, ci -> {
				text(ci, 0).setText("customer_name_hash");
				// This first click has no column chosen, so the dialog shows its warning label and
				// stays open, letting the combos be set and the button clicked again.
				click(button(ci, "Create Index"));
				assertTrue(find(ci, Label.class).stream().anyMatch(l -> l.getText().equals("At lest column must be used.")));
				List<Combo> combos = find(ci, Combo.class);
				// Combo 0 holds the method and combo 1 the column, as the saved method=hash and
				// columns=name confirm.
				combos.get(0).select(combos.get(0).indexOf("hash"));
				combos.get(1).select(combos.get(1).indexOf("name"));
				click(button(ci, "Create Index"));
			});
			select(item(idxs.getMenu(), "New Index"));
			click(button(d, "Save"));
		});
		mouse(table(shell, "customer"), SWT.MouseDoubleClick, 5, 5, 1);

		IniFile prj = project("shop-idx");
		// Keys keep the order they were added in, so the new index follows customer_pkey in the
		// index list.
		assertArrayEquals(new Object[] {"customer_pkey", "customer_name_hash"}, prj.getSectionKeys("customer-idx"));
		assertEquals("hash", prj.getString("customer-idx:customer_name_hash", "method"));
		assertEquals("name", prj.getString("customer-idx:customer_name_hash", "columns"));
		assertEquals("btree", prj.getString("customer-idx:customer_pkey", "method"));
		assertEquals("id", prj.getString("customer-idx:customer_pkey", "columns"));
		assertEquals("CREATE UNIQUE INDEX customer_pkey ON public.customer USING btree (id)",
				prj.getString("customer-idx:customer_pkey", "idxdef"));
		assertFalse(prj.sectionExists("customer-idx:customer_email_uq"));
	}

	@Test
	void anIndexOfUnusedColumnsIsStillDrawn() throws Exception {
		PgTiger shell = start();
		newProject(shell, "unused");
		// The project's tab is closed first so that openProject loads the file with the appended
		// text.
		find(shell, CTabFolder.class).get(0).getSelection().dispose();
		// The appended sections give table box one index whose only column entry is "Not Used",
		// which IdxData.getColumns turns into null.
		Files.writeString(prjFile("unused").toPath(), "[box]\nid=1\n\n[box:id]\ntype=integer\n\n[box-idx]\nbox_idx=1\n\n"
				+ "[box-idx:box_idx]\nmethod=btree\ncolumns=Not Used ASC NULLS FIRST\n", StandardOpenOption.APPEND);
		openProject(shell, "unused");
		assertNotNull(table(shell, "box"));
	}
}
