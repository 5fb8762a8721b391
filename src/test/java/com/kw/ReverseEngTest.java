/*
 * Creates two related tables in a local PostgreSQL test database over JDBC and registers a host
 * for it. It then reverse engineers both tables into a new project and checks what the stored
 * sections keep: not-null and primary-key flags, comments, lengths, check text and index
 * definitions. It also checks that logging in twice lists each table once.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

/** Needs the PostgreSQL role and database that .ci/run makes. */
class ReverseEngTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void reversedColumnsKeepTheirFacts() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/pgtiger_test", "pgtiger", "pgtiger");
				Statement st = db.createStatement()) {
			// Both tables are dropped in one statement so each run starts from the same schema.
			st.execute("drop table if exists orders, customer");
			st.execute("create table customer (id serial primary key, tmp int, name varchar(40) not null, email text,"
					+ " score numeric(6,2) check (score >= 0))");
			st.execute("alter table customer drop column tmp");
			st.execute("comment on column customer.email is 'contact address'");
			st.execute("create table orders (id integer primary key, customer_id integer references customer(id),"
					+ " placed timestamp default now(), note char(10))");
		}
		PgTiger shell = start();
		when(ManageHosts.class, d -> {
			// The five strings fill text fields 0 to 4 in order; field 4 holds the database user,
			// as in the hosts test.
			String[] fields = {"local", "localhost", "5432", "test server", "pgtiger"};
			for (int i = 0; i < fields.length; i++) {
				text(d, i).setText(fields[i]);
			}
			click(button(d, "Add"));
			click(button(d, "Close"));
		});
		select(menu(shell, "Hosts", "Manage Hosts"));

		when(ReverseEng.class, d -> {
			find(d, Combo.class).get(0).setText("local");
			text(d, 0).setText("pgtiger_test");
			Consumer<DbLogin> login = l -> {
				text(l, 1).setText("pgtiger");
				click(button(l, "Login"));
			};
			when(DbLogin.class, login);
			click(button(d, "Login"));
			Table names = find(d, Table.class).get(0);
			int count = names.getItemCount();
			// The login handler is registered again before the second Login click so that login is
			// answered too.
			when(DbLogin.class, login);
			click(button(d, "Login"));
			// The count from the first login must still hold after the second, so a repeat login
			// must not append rows.
			assertEquals(count, names.getItemCount(), "a second login lists each table once");
			for (TableItem ti : find(d, Table.class).get(0).getItems()) {
				ti.setChecked(ti.getText().equals("customer") || ti.getText().equals("orders"));
			}
			when(PgNewProject.class, p -> {
				text(p, 0).setText("rev");
				click(button(p, "Create"));
			});
			click(button(d, "Reverse"));
		});
		select(menu(shell, "File", "Reverse Eng."));

		IniFile prj = project("rev");
		assertEquals("true", prj.getString("customer:name", "notnull"));
		assertEquals("false", prj.getString("customer:email", "notnull"));
		assertEquals("true", prj.getString("customer:id", "primary"));
		assertEquals("true", prj.getString("orders:id", "primary"));
		assertEquals("false", prj.getString("orders:customer_id", "primary"));
		assertEquals("contact address", prj.getString("customer:email", "comment"));
		// A column without a comment stores an empty value rather than no key; getString would
		// return null for a missing key.
		assertEquals("", prj.getString("customer:name", "comment"));
		assertEquals("40", prj.getString("customer:name", "length"));
		// numeric(6,2) has no character length, so its length is empty while varchar(40) gives 40.
		assertEquals("", prj.getString("customer:score", "length"));
		// Check constraints are stored in the table's "-con" section, keyed by constraint name,
		// with the definition text as the server renders it.
		assertEquals("customer_score_check CHECK ((score >= (0)::numeric))", prj.getString("customer-con", "customer_score_check"));
		assertTrue(prj.getString("customer-idx:customer_pkey", "idxdef").startsWith("CREATE UNIQUE INDEX customer_pkey"));
	}
}
