/*
 * Opens the main window, checks its title, menu bar, the files created under the user's PgTiger
 * folder, the keyword list and the Table menu, then exits through File > Exit and reads the saved
 * bounds back from pgtiger.ini. The second test stores bounds before start and checks what the new
 * window comes up with. The closing hook disposes every shell and clears the open projects after
 * each test.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Arrays;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class StartTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void startsAndStoresItsBoundsOnExit() {
		PgTiger shell = start();
		assertEquals("PgTiger", shell.getText());
		assertEquals(Arrays.asList("File", "Hosts", "Table", "Settings", "Misc", "Help"),
				Arrays.stream(shell.getMenuBar().getItems()).map(MenuItem::getText).toList());
		File home = new File(System.getProperty("user.home"), "PgTiger");
		for (String f : new String[] {"pgtiger.ini", "hosts.ini", "clipboard.ini", "projects"}) {
			assertTrue(new File(home, f).exists(), f);
		}
		// The keyword list holds SQL words such as select, but not a plain identifier such as
		// name.
		assertTrue(pg.keyWords.contains("select"));
		assertFalse(pg.keyWords.contains("name"));
		assertFalse(menu(shell, "Table").isEnabled());

		// The expected string is built from the bounds read back, not from the values set, since
		// the window system may adjust them.
		shell.setBounds(20, 30, 1000, 760);
		Rectangle r = shell.getBounds();
		select(menu(shell, "File", "Exit"));
		assertTrue(shell.isDisposed());
		// vloc is written as x,y,width,height on exit.
		assertEquals(r.x + "," + r.y + "," + r.width + "," + r.height,
				new IniFile(new File(home, "pgtiger.ini")).getString("System", "vloc"));
	}

	@Test
	void storedBoundsAreClampedAtStart() {
		// Set before start so the new window reads it: the negative origin comes back as 0,0 and
		// the stored 800x600 size as 950x720.
		pg.setPreference("vloc", "-8,-8,800,600");
		assertEquals(new Rectangle(0, 0, 950, 720), start().getBounds());
	}
}
