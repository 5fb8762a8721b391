/*
 * Drives table editing end to end through the real dialogs: each test opens the main window, makes
 * or loads a project, schedules the dialog's handler with when before the action that opens it,
 * then checks both the widgets and the project.ini written. Native message boxes are answered by
 * calling answer before the click that raises them. highlighted reads a private flag by
 * reflection, and cellEditor clicks into a cell to get the combo that edits it.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class TableTest {

	@AfterEach
	void close() {
		closeAll();
	}

	/**
	 * highLight is private in TableWidget, so it is read by reflection; renaming that field makes
	 * this throw NoSuchFieldException.
	 */
	private static boolean highlighted(TableWidget tw) throws Exception {
		java.lang.reflect.Field f = TableWidget.class.getDeclaredField("highLight");
		f.setAccessible(true);
		return f.getBoolean(tw);
	}

	/** Clicks a cell of the column list and hands back the combo that edits it. */
	private static Combo cellEditor(Table cols, int row, int column) {
		// Pending events are dispatched first so the row is laid out before its cell bounds are
		// read.
		flush();
		Rectangle r = cols.getItem(row).getBounds(column);
		// Presses two pixels inside the cell's top-left corner; the column picks which editor
		// opens.
		mouse(cols, SWT.MouseDown, r.x + 2, r.y + 2, 1);
		// Takes the first combo under the table, so only one cell editor may be open.
		return find(cols, Combo.class).get(0);
	}

	@Test
	void newTableWithColumnsAndAnIndexIsSavedAndDrawn() {
		PgTiger shell = start();
		newProject(shell, "tables");
		newTable(shell, "owner", new String[] {"id", "integer"}, new String[] {"name", "text"});
		when(PgNewTable.class, d -> {
			// The save with no name raises a message box; Return dismisses it and the dialog must
			// stay open.
			answer(OK);
			click(button(d, "Save"));
			assertFalse(d.isDisposed(), "noname is refused");
			PgTableEntry entry = find(d, PgTableEntry.class).get(0);
			text(entry, 0).setText("Item");
			text(entry, 1).setText("things");
			column(entry, "id", "integer", "", "", "true", "true");
			column(entry, "label", "varchar", "20", "'none'", "false", "false", "", "shown");
			column(entry, "tmp", "text");
			Table cols = entry.getColumnTable();
			// Row 2 is tmp and column 1 its type; the combo's list puts bigint before varchar.
			Combo type = cellEditor(cols, 2, 1);
			assertTrue(type.indexOf("bigint") < type.indexOf("varchar"));
			type.select(type.indexOf("bytea"));
			// select alone fires no listener, so Selection is sent by hand to write the choice
			// into the cell.
			type.notifyListeners(SWT.Selection, new Event());
			assertEquals("bytea", cols.getItem(2).getText(1));
			Combo fkey = cellEditor(cols, 1, 6);
			// The foreign key list is a blank entry plus each column of the owner table, written
			// table:column.
			assertArrayEquals(new String[] {"", "owner:id", "owner:name"}, fkey.getItems());
			fkey.select(fkey.indexOf("owner:id"));
			fkey.notifyListeners(SWT.Selection, new Event());
			assertEquals("owner:id", cols.getItem(1).getText(6));
			// Deleting tmp after a Tab Return confirmation leaves id and label.
			cols.setSelection(2);
			answer(YES);
			select(item(cols.getMenu(), "Delete Column"));
			assertEquals(2, cols.getItemCount());
			when(CreateIndex.class, ci -> {
				click(button(ci, "Create Index"));
				assertTrue(find(ci, Label.class).stream().anyMatch(l -> l.getText().equals("Index name required")));
				// Fails if the dialog is still open 20 seconds later, meaning the typed input
				// never arrived.
				display.timerExec(20000, () -> assertTrue(ci.isDisposed(), "Create Index took no input"));
				// The dialog runs its own event loop, so real X input from another thread types
				// the name, steps the second combo down twice, confirms and clicks Create Index.
				xdotool(at(text(ci, 0)) + " type item_label_idx; " + at(find(ci, Combo.class).get(1))
						+ " key Down Down Return sleep 0.5; " + at(button(ci, "Create Index")));
			});
			select(item(entry.getIndexTable().getMenu(), "New Index"));
			assertEquals("item_label_idx", entry.getIndexTable().getItem(0).getText(0));
			click(button(d, "Save"));
		});
		select(tool(shell, "Table"));
		IniFile prj = project("tables");
		// Keys of the item section follow column order; the deleted tmp is gone.
		assertArrayEquals(new Object[] {"id", "label"}, prj.getSectionKeys("item"));
		assertEquals("varchar", prj.getString("item:label", "type"));
		assertEquals("20", prj.getString("item:label", "length"));
		assertEquals("'none'", prj.getString("item:label", "default"));
		assertEquals("true", prj.getString("item:id", "primary"));
		assertEquals("things", prj.getString("item-info", "comment"));
		// No method was chosen, so btree is stored.
		assertEquals("btree", prj.getString("item-idx:item_label_idx", "method"));
		assertEquals("label ASC NULLS FIRST", prj.getString("item-idx:item_label_idx", "columns"));
		assertEquals("owner:id", prj.getString("item:label", "fkey"));
		TableWidget tw = table(shell, "item");
		// A new table is placed at 3,3 on the canvas.
		assertEquals(new Point(3, 3), tw.getLocation());

		when(PgNewTable.class, d -> {
			// ITEM differs from the existing item only in case and is still refused.
			text(find(d, PgTableEntry.class).get(0), 0).setText("ITEM");
			answer(OK);
			click(button(d, "Save"));
			assertFalse(d.isDisposed(), "a taken name is refused");
			click(button(d, "Cancel"));
		});
		select(item(canvas(shell).getMenu(), "New Table"));
		// After Cancel the canvas still holds just owner and item.
		assertEquals(2, canvas(shell).getChildren().length);
	}

	@Test
	void editTableRenamesAndRefusesAReservedColumnName() throws Exception {
		PgTiger shell = start();
		// Loads the tables of shop.ini, among them customer and orders.
		shop(shell, "shop-edit");
		when(PgEditTable.class, d -> {
			PgTableEntry entry = find(d, PgTableEntry.class).get(0);
			text(entry, 0).setText("client");
			// The capitalised Select is still refused as reserved.
			column(entry, "Select", "text");
			answer(OK);
			click(button(d, "Save"));
			assertFalse(d.isDisposed(), "a reserved word is refused");
			entry.getColumnTable().getItem(3).setText(0, "phone");
			click(button(d, "Save"));
		});
		select(item(table(shell, "customer").getMenu(), "Edit Table"));
		IniFile prj = project("shop-edit");
		// The old section is dropped; the column comment and the position carry over to client.
		assertFalse(prj.sectionExists("customer"));
		assertArrayEquals(new Object[] {"id", "name", "email", "phone"}, prj.getSectionKeys("client"));
		assertEquals("text", prj.getString("client:phone", "type"));
		assertEquals("full name", prj.getString("client:name", "comment"));
		assertEquals("40", prj.getString("client-info", "xpos"));
		assertNotNull(table(shell, "client"));
	}

	@Test
	void draggedTableKeepsItsPlaceAndSnapsToTheGrid() {
		PgTiger shell = start();
		newProject(shell, "moves");
		newTable(shell, "box", new String[] {"id", "integer"});
		TableWidget tw = table(shell, "box");
		// As the asserted numbers show, the drag ends at the old location plus the release point:
		// 3+100 and 3+50 give 103,53.
		mouse(tw, SWT.MouseDown, 5, 5, 1);
		mouse(tw, SWT.MouseMove, 100, 50, 1);
		mouse(tw, SWT.MouseUp, 100, 50, 1);
		assertEquals(new Point(103, 53), tw.getLocation());
		assertEquals("103", project("moves").getString("box-info", "xpos"));

		MenuItem snap = menu(shell, "Settings", "Snap To Grid");
		snap.setSelection(true);
		// With no stored size, turning snapping on selects 5 pixels.
		pg.pgTiger.removeValuePair("Settings", "snapgridsize");
		select(snap);
		assertTrue(menu(shell, "Misc", "Snap Grid Size", "5 Pixels").getSelection(), "no stored size gives 5");
		MenuItem ten = menu(shell, "Misc", "Snap Grid Size", "10 Pixels");
		select(ten);
		assertTrue(ten.getSelection());
		IniFile ini = new IniFile(new File(pg.homeDir, "pgtiger.ini"));
		assertEquals("true", ini.getString("Settings", "snaptogrid"));
		assertEquals("10", ini.getString("Settings", "snapgridsize"));
		// At a 10-pixel grid, 103+20=123 and 53+29=82 snap to 120 and 80.
		mouse(tw, SWT.MouseDown, 5, 5, 1);
		mouse(tw, SWT.MouseMove, 20, 29, 1);
		mouse(tw, SWT.MouseUp, 20, 29, 1);
		assertEquals(new Point(120, 80), tw.getLocation());
		assertEquals("80", project("moves").getString("box-info", "ypos"));

		snap.setSelection(false);
		select(snap);
		// With snapping off the size submenu is disabled.
		assertFalse(menu(shell, "Misc", "Snap Grid Size").isEnabled());
	}

	@Test
	void deletedTableLeavesTheProject() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-del");
		TableWidget tw = table(shell, "customer");
		// Tab Return confirms the delete prompt.
		answer(YES);
		select(item(tw.getMenu(), "Delete Table"));
		assertTrue(tw.isDisposed());
		IniFile prj = project("shop-del");
		// The table's own section and every section prefixed with its name, such as customer:id or
		// customer-info, must be gone; orders is untouched.
		for (Object sec : prj.getSectionNames()) {
			assertFalse(((String) sec).startsWith("customer"), (String) sec);
		}
		assertTrue(prj.sectionExists("orders"));
	}

	@Test
	void findRaisesHighlightsAndScrollsToTheTable() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-find");
		Canvas canvas = canvas(shell);
		select(item(canvas.getMenu(), "Refresh"));
		select(item(item(canvas.getMenu(), "Find").getMenu(), "orders"));
		TableWidget orders = table(shell, "orders");
		// The found table is raised to the top of the canvas's children.
		assertSame(orders, canvas.getChildren()[0]);
		assertTrue(highlighted(orders));
		assertFalse(highlighted(table(shell, "customer")));
		// The scrolled view moved right to bring orders into sight.
		assertTrue(((ScrolledComposite) canvas.getParent()).getOrigin().x > 0);

		// A press on empty canvas clears the highlight.
		mouse(canvas, SWT.MouseDown, 1, 1, 1);
		assertFalse(highlighted(orders));
	}
}
