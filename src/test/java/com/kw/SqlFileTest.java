/*
 * Imports a SQL file into an open project through the file dialog, checking parsed types, defaults
 * and comments, and the rename prompt on a name clash. It also exports a project, with an added
 * index, a functions file and triggers, to a SQL file. The export checks the declined overwrite
 * and the exact text written.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class SqlFileTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void importProjectWritesTheFilesTablesIntoTheProject() throws Exception {
		File sql = new File("target/import.sql").getAbsoluteFile();
		// The script mixes a comment line, an inline column comment, a default with a cast, a
		// multiword type, a table comment, a table constraint, an index and a grant.
		Files.writeString(sql.toPath(), "-- library\nCREATE TABLE author (\n    id integer DEFAULT nextval('author_id_seq'::regclass) PRIMARY KEY,\n"
				+ "    name varchar(40) DEFAULT 'anon' NOT NULL,    --full name\n    born timestamp with time zone\n);\n"
				+ "COMMENT on TABLE author IS 'who writes';\n"
				+ "CREATE TABLE orders (id serial, total numeric(6,2), CONSTRAINT orders_pk PRIMARY KEY (id));\n"
				+ "CREATE INDEX orders_total_idx ON orders USING btree (total);\nGRANT SELECT ON orders TO public;\n");
		PgTiger shell = start();
		shop(shell, "sql-in");
		// The project already has orders, so the import asks for a new name; the dialog offers
		// "orders" and the test answers orders2.
		when(RenameTable.class, r -> {
			assertEquals("orders", text(r, 0).getText());
			text(r, 0).setText("orders2");
			click(button(r, "OK"));
		});
		// The answer is a keystroke script for the native file dialog: it focuses the location
		// field, types the absolute path and presses Return.
		String file = "key ctrl+l; sleep 0.5; xdotool type " + sql + "; sleep 0.5; xdotool key Return";
		answer(file);
		select(menu(shell, "File", "Import Project"));
		IniFile prj = project("sql-in");
		// Keys keep the file's column order: id, name and born.
		assertArrayEquals(new Object[] {"id", "name", "born"}, prj.getSectionKeys("author"));
		assertEquals("varchar(40)", prj.getString("author:name", "type"));
		assertEquals("'anon'", prj.getString("author:name", "default"));
		// The default is stored with a space before "::", unlike the file's text.
		assertEquals("nextval('author_id_seq' ::regclass)", prj.getString("author:id", "default"));
		assertEquals("timestamp with time zone", prj.getString("author:born", "type"));
		// The table comment is stored in the "author-info" section under comment.
		assertEquals("who writes", prj.getString("author-info", "comment"));
		assertArrayEquals(new Object[] {"id", "total"}, prj.getSectionKeys("orders2"));
		assertEquals("numeric(6,2)", prj.getString("orders2:total", "type"));
		// The CREATE INDEX line does not become a section of that name.
		assertFalse(prj.sectionExists("orders_total_idx"));
		assertNotNull(table(shell, "author"));
		assertNotNull(table(shell, "orders2"));

		when(RenameTable.class, r -> {
			// On the second import the first rename dialog is answered with author2; a further
			// rename dialog opened from it is cancelled.
			when(RenameTable.class, again -> click(button(again, "Cancel")));
			text(r, 0).setText("author2");
			click(button(r, "OK"));
		});
		answer(file);
		select(menu(shell, "File", "Import Project"));
		assertNotNull(table(shell, "author2"));
		// The canvas ends with five children after the cancelled rename.
		assertEquals(5, canvas(shell).getChildren().length);
	}

	@Test
	void exportWritesTheCheckedTables() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-exp");
		File dir = prjFile("shop-exp").getParentFile();
		// functions.dat in the project folder supplies the function text that the Procedures
		// option exports.
		Files.writeString(new File(dir, "functions.dat").toPath(), "CREATE OR REPLACE FUNCTION public.audit()\n RETURNS trigger\n"
				+ " LANGUAGE plpgsql\nAS $function$ begin return new; end $function$\n;\n");
		File outside = new File("target/exports").getAbsoluteFile();
		outside.mkdirs();
		// lastdir points the export at target/exports.
		pg.prj.addValuePair("Settings", "lastdir", outside.getPath());
		when(PgEditTable.class, d -> {
			when(CreateIndex.class, ci -> {
				text(ci, 0).setText("orders_customer_idx");
				// Combo 1 is the column; the method is left at its default, which exports as btree
				// with ASC NULLS FIRST.
				Combo col = find(ci, Combo.class).get(1);
				col.select(col.indexOf("customer_id"));
				click(button(ci, "Create Index"));
			});
			select(item(find(d, PgTableEntry.class).get(0).getIndexTable().getMenu(), "New Index"));
			click(button(d, "Save"));
		});
		mouse(table(shell, "orders"), SWT.MouseDoubleClick, 5, 5, 1);
		File file = new File(outside, "shop-exp.sql");
		// A 5-byte file already sits at the export path, so the overwrite prompt can be tested.
		Files.writeString(file.toPath(), "keep\n");
		when(ExportSchema.class, d -> {
			Table t = find(d, Table.class).get(0);
			assertEquals("who buys", t.getItem(0).getText(1));
			select(item(t.getMenu(), "Select All"));
			assertTrue(t.getItem(0).getChecked() && t.getItem(1).getChecked());
			select(item(t.getMenu(), "Unselect All"));
			assertFalse(t.getItem(0).getChecked() || t.getItem(1).getChecked());
			t.getItem(0).setChecked(true);
			t.getItem(1).setChecked(true);
			button(d, "If Not Exists").setSelection(true);
			button(d, "Triggers").setSelection(true);
			button(d, "Procedures").setSelection(true);
			Button arrow = find(d, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0).findFirst().get();
			// Two answers are queued per round; here the second is OK rather than YES, so the
			// overwrite is declined and the file keeps its 5 bytes.
			answer(OK, OK);
			click(arrow);
			click(button(d, "Export"));
			assertEquals(5, file.length(), "No to the over write keeps the file");
			answer(OK, YES);
			click(arrow);
			click(button(d, "Export"));
		});
		select(tool(shell, "SQL"));
		String out = Files.readString(file.toPath());
		assertTrue(out.contains("CREATE TABLE IF NOT EXISTS customer (\n"
				+ "    id integer DEFAULT nextval('customer_id_seq'::regclass) CONSTRAINT customer_id_pk PRIMARY KEY,\n"
				+ "    name varchar(40) NOT NULL,\t\t--full name\n"
				+ "    email text,\n"
				+ "   CONSTRAINT customer_name_check CHECK ((name)::text <> ''::text)\n);\n"
				+ "COMMENT on TABLE customer IS 'who buys';\n"
				+ "CREATE UNIQUE INDEX customer_pkey ON public.customer USING btree (id);\n"
				+ "CREATE UNIQUE INDEX customer_email_uq ON public.customer USING btree (email);\n"), out);
		// orders has no table comment, so its COMMENT line quotes an empty string.
		assertTrue(out.contains("    customer_id integer REFERENCES customer (id)\n);\nCOMMENT on TABLE orders IS '';\n"
				+ "CREATE INDEX orders_customer_idx ON orders USING btree (customer_id ASC NULLS FIRST);\n"), out);
		assertTrue(out.contains("\nCREATE OR REPLACE FUNCTION public.audit()\n RETURNS trigger\n"), out);
		assertTrue(out.contains("end $function$\n;\n"), out);
		// With Triggers checked, the export includes a CREATE TRIGGER line for customer.
		assertTrue(out.contains("\nCREATE TRIGGER customer_audit AFTER INSERT ON public.customer FOR EACH ROW EXECUTE FUNCTION audit();\n"), out);
	}
}
