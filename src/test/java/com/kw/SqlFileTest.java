package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SqlFileTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void importProjectReadsCreateStatementsAndRenamesTakenNames() throws Exception {
		File sql = new File("target/import.sql").getAbsoluteFile();
		Files.writeString(sql.toPath(), "-- tables\nCREATE TABLE sqlone (\n\tid int);\n\n"
				+ "CREATE TABLE sqlone (x int);\ncreate table sqltwo (y int); \n");
		PgTiger shell = start();
		newProject(shell, "sql-in");
		when(RenameTable.class, r -> {
			text(r, 0).setText("sqlone");
			when(RenameTable.class, again -> {
				text(again, 0).setText("sqlthree");
				click(button(again, "OK"));
			});
			click(button(r, "OK"));
		});
		answer("key ctrl+l; sleep 0.5; xdotool type " + sql + "; sleep 0.5; xdotool key Return");
		select(menu(shell, "File", "Import Project"));
		List<String> names = pg.tables.stream().map(t -> t.tableName).toList();
		assertEquals(List.of("sqlone", "sqlthree", "sqltwo"), names.subList(names.size() - 3, names.size()));
	}

	@Test
	void exportWritesTheCheckedTables() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-exp");
		File dir = prjFile("shop-exp").getParentFile();
		Files.writeString(new File(dir, "functions.dat").toPath(), "CREATE OR REPLACE FUNCTION public.audit()\n RETURNS trigger\n"
				+ " LANGUAGE plpgsql\nAS $function$ begin return new; end $function$\n;\n");
		File outside = new File("target/exports").getAbsoluteFile();
		outside.mkdirs();
		pg.prj.addValuePair("Settings", "lastdir", outside.getPath());
		when(PgEditTable.class, d -> {
			when(CreateIndex.class, ci -> {
				text(ci, 0).setText("orders_customer_idx");
				Combo col = find(ci, Combo.class).get(1);
				col.select(col.indexOf("customer_id"));
				click(button(ci, "Create Index"));
			});
			select(item(find(d, PgTableEntry.class).get(0).getIndexTable().getMenu(), "New Index"));
			click(button(d, "Save"));
		});
		mouse(table(shell, "orders"), SWT.MouseDoubleClick, 5, 5, 1);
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
			answer(OK);
			click(find(d, Button.class).stream().filter(b -> (b.getStyle() & SWT.ARROW) != 0).findFirst().get());
			click(button(d, "Export"));
		});
		select(tool(shell, "SQL"));
		String out = Files.readString(new File(outside, "shop-exp.sql").toPath());
		assertTrue(out.contains("CREATE TABLE IF NOT EXISTS customer (\n"
				+ "    id integer DEFAULT nextval('customer_id_seq'::regclass) CONSTRAINT customer_id_pk PRIMARY KEY,\n"
				+ "    name varchar(40) NOT NULL,\t\t--full name\n"
				+ "    email text,\n"
				+ "   CONSTRAINT customer_name_check CHECK ((name)::text <> ''::text)\n);\n"
				+ "COMMENT on TABLE customer IS 'who buys';\n"
				+ "CREATE UNIQUE INDEX customer_pkey ON public.customer USING btree (id);\n"
				+ "CREATE UNIQUE INDEX customer_email_uq ON public.customer USING btree (email);\n"), out);
		assertTrue(out.contains("    customer_id integer REFERENCES customer (id)\n);\nCOMMENT on TABLE orders IS '';\n"
				+ "CREATE INDEX orders_customer_idx ON orders USING btree (customer_id ASC NULLS FIRST);\n"), out);
		assertTrue(out.contains("\nCREATE OR REPLACE FUNCTION public.audit()\n RETURNS trigger\n"), out);
		assertTrue(out.contains("end $function$\n;\n"), out);
		assertTrue(out.contains("\nCREATE TRIGGER customer_audit AFTER INSERT ON public.customer FOR EACH ROW EXECUTE FUNCTION audit();\n"), out);
	}
}
