/*
 * Walks the host manager through adding, updating, renaming and deleting hosts, with an answer
 * queued before each click that raises a refusal message. It then reloads hosts.ini from the home
 * folder to check which hosts and fields were written to disk.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class HostsTest {

	@AfterEach
	void close() {
		closeAll();
	}

	/**
	 * Fields 0, 1, 2 and 4 take the name, address, port and user; field 3 is left as it is.
	 */
	private static void fill(ManageHosts d, String name, String address, String port) {
		text(d, 0).setText(name);
		text(d, 1).setText(address);
		text(d, 2).setText(port);
		text(d, 4).setText("admin");
	}

	@Test
	void hostsAreAddedUpdatedRenamedAndDeleted() {
		PgTiger shell = start();
		when(ManageHosts.class, d -> {
			Table t = find(d, Table.class).get(0);
			fill(d, "alpha", "localhost", "");
			// OK is queued ahead of each click expected to show a message, here the refusal of a
			// blank port.
			answer(OK);
			click(button(d, "Add"));
			assertFalse(pg.hosts.sectionExists("alpha"), "a blank port is refused");
			fill(d, "alpha", "localhost", "5432");
			click(button(d, "Add"));
			fill(d, "beta", "localhost", "5433");
			click(button(d, "Add"));
			fill(d, "beta", "localhost", "5434");
			answer(OK);
			click(button(d, "Add"));
			assertEquals("5433", pg.hosts.getString("beta", "port"), "a taken name is refused");

			fill(d, "delta", "localhost", "5435");
			// Clearing the user before Update stores delta without one, which the empty field
			// shows when delta is picked later.
			text(d, 4).setText("");
			click(button(d, "Update"));
			assertEquals("5435", pg.hosts.getString("delta", "port"), "Update with no row picked adds the host");

			pick(t, "alpha");
			assertEquals("admin", text(d, 4).getText());
			pick(t, "delta");
			assertEquals("", text(d, 4).getText(), "a host without a user empties the field");
			pick(t, "alpha");
			// Renaming alpha to beta, a taken name, is refused, so alpha is still picked when it
			// is renamed to gamma with port 6000.
			text(d, 0).setText("beta");
			answer(OK);
			click(button(d, "Update"));
			assertTrue(pg.hosts.sectionExists("alpha"), "renaming onto a taken name is refused");
			text(d, 0).setText("gamma");
			text(d, 2).setText("6000");
			click(button(d, "Update"));
			fill(d, "eps", "localhost", "5436");
			// The form now holds eps; the check below shows gamma keeps its name.
			click(button(d, "Update"));
			assertTrue(pg.hosts.sectionExists("gamma"), "a cleared form does not rename the last host");
			pick(t, "beta");
			answer(YES);
			click(button(d, "Delete"));
			// Worked count: gamma, delta and eps remain once beta is deleted, giving three rows.
			assertEquals(3, t.getItemCount());
			click(button(d, "Close"));
		});
		select(menu(shell, "Hosts", "Manage Hosts"));
		// A fresh IniFile reads what the dialog wrote to disk, not the in-memory pg.hosts.
		IniFile hosts = new IniFile(new File(pg.homeDir, "hosts.ini"));
		assertFalse(hosts.sectionExists("alpha"));
		assertFalse(hosts.sectionExists("beta"));
		assertEquals("6000", hosts.getString("gamma", "port"));
		assertEquals("admin", hosts.getString("gamma", "user"));
	}
}
