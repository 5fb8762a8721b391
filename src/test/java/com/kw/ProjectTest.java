/*
 * Covers the project life cycle. Creating a project registers its path and description in the
 * program ini and opens a tab. Opening a project prunes old backups, makes a new one and reuses a
 * tab that is already open. The current project follows the tab selection, and closing the last
 * tab disables the actions. The project manager renames and deletes, and the backup manager sets a
 * limit, restores into a new project and deletes.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class ProjectTest {

	@AfterEach
	void close() {
		closeAll();
	}

	private static CTabFolder tabs(PgTiger shell) {
		return find(shell, CTabFolder.class).get(0);
	}

	@Test
	void newProjectIsRegisteredAndOpened() {
		PgTiger shell = start();
		when(PgNewProject.class, d -> {
			text(d, 0).setText("plan");
			text(d, 1).setText("first plan");
			click(button(d, "Create"));
		});
		select(tool(shell, "New"));
		// The path is prjDir plus the project name, so each project gets its own folder.
		assertEquals(new File(pg.prjDir, "plan").getPath(), pg.pgTiger.getString("plan", "path"));
		assertEquals("first plan", pg.pgTiger.getString("plan", "desc"));
		assertTrue(project("plan").sectionExists("Settings"));
		assertEquals("plan", tabs(shell).getSelection().getText());
		assertTrue(menu(shell, "Table", "New Table").isEnabled());
	}

	@Test
	void emptyOrTakenProjectNameIsRefused() {
		PgTiger shell = start();
		newProject(shell, "taken");
		when(PgNewProject.class, d -> {
			click(button(d, "Create"));
			assertFalse(d.isDisposed(), "an empty name keeps the dialog open");
			text(d, 0).setText("taken");
			answer(OK);
			click(button(d, "Create"));
			assertFalse(d.isDisposed(), "a taken name keeps the dialog open");
			click(button(d, "Cancel"));
		});
		select(menu(shell, "File", "New Project"));
		// Both refused attempts and the Cancel created nothing, so only the "taken" tab exists.
		assertEquals(1, tabs(shell).getItemCount());
	}

	@Test
	void openProjectBacksUpPrunesAndReusesItsTab() throws Exception {
		PgTiger shell = start();
		newProject(shell, "old");
		tabs(shell).getItem(0).dispose();
		File dir = prjFile("old").getParentFile();
		// Existing backups are removed first so the count below covers only the planted files and
		// the backup made when the project is opened.
		for (File f : dir.listFiles((d, n) -> n.endsWith(".bkup"))) {
			f.delete();
		}
		// i runs from 10 to 21, planting twelve empty backups named project-20000110 through
		// project-20000121.
		for (int i = 10; i < 22; i++) {
			Files.writeString(new File(dir, "project-200001" + i + "-000000.bkup").toPath(), "");
		}
		when(SelectProject.class, d -> {
			Table t = find(d, Table.class).get(0);
			pick(t, "old");
			assertEquals(dir.getPath(), t.getSelection()[0].getText(1));
			assertFalse(t.getSelection()[0].getText(2).isEmpty());
			assertEquals("about old", text(d, 0).getText());
			click(button(d, "Open"));
		});
		select(tool(shell, "Open"));
		assertEquals("old", tabs(shell).getSelection().getText());
		assertTrue(menu(shell, "Table", "New Table").isEnabled());
		String[] bkups = dir.list((d, n) -> n.endsWith(".bkup"));
		// Worked count: of the twelve planted files the three oldest, 10 to 12, are deleted,
		// leaving 9, and the open adds one, making 10.
		assertEquals(10, bkups.length, "9 kept, then this open's backup");
		assertFalse(new File(dir, "project-20000110-000000.bkup").exists());
		assertFalse(new File(dir, "project-20000112-000000.bkup").exists());
		assertTrue(new File(dir, "project-20000113-000000.bkup").exists());

		newProject(shell, "other");
		openProject(shell, "old");
		// Opening old again while its tab is open adds no tab; it selects the existing one and
		// makes it current.
		assertEquals(2, tabs(shell).getItemCount());
		assertEquals("old", tabs(shell).getSelection().getText());
		assertSame(pg.prjs.get("old"), pg.prj);
	}

	@Test
	void currentProjectFollowsTheTabsAndClosingTheLastDisablesActions() {
		PgTiger shell = start();
		newProject(shell, "left");
		newProject(shell, "right");
		CTabFolder folder = tabs(shell);
		folder.setSelection(0);
		// setSelection sends no event, so a Selection event carrying item 0 is fired by hand to
		// make left current.
		Event e = new Event();
		e.item = folder.getItem(0);
		folder.notifyListeners(SWT.Selection, e);
		assertSame(pg.prjs.get("left"), pg.prj);

		// Closing the current tab makes the remaining project current and keeps the actions
		// enabled.
		folder.getItem(0).dispose();
		assertSame(pg.prjs.get("right"), pg.prj);
		assertTrue(tool(shell, "Table").isEnabled());
		folder.getItem(0).dispose();
		assertNull(pg.prj);
		assertFalse(tool(shell, "Table").isEnabled());
		assertFalse(tool(shell, "SQL").isEnabled());
		assertFalse(menu(shell, "File", "Export as SQL").isEnabled());
	}

	@Test
	void manageProjectsRenamesAndDeletes() throws Exception {
		PgTiger shell = start();
		newProject(shell, "draft");
		newProject(shell, "gone");
		// The shell is restarted so the manager lists the two saved projects, with the
		// unregistered folder "taken" already in prjDir.
		closeAll();
		File stray = new File(pg.prjDir, "taken");
		stray.mkdirs();
		Files.writeString(new File(stray, "notes.txt").toPath(), "kept");
		shell = start();
		when(ManageProjects.class, d -> {
			Table t = find(d, Table.class).get(0);
			pick(t, "draft");
			// Renaming draft to gone, a taken name, is refused and leaves gone's description
			// alone.
			text(d, 0).setText("gone");
			answer(OK);
			click(button(d, "Update"));
			assertEquals("about gone", pg.pgTiger.getString("gone", "desc"), "a taken name is refused");
			assertTrue(pg.pgTiger.sectionExists("draft"));
			// A folder named taken already exists, so the move fails and draft keeps its path.
			text(d, 0).setText("taken");
			answer(OK);
			click(button(d, "Update"));
			assertEquals(prjFile("draft").getParent(), pg.pgTiger.getString("draft", "path"), "a failed move is refused");
			text(d, 0).setText("final");
			text(d, 1).setText("renamed");
			click(button(d, "Update"));
			pick(t, "gone");
			// The name field holds final, but Delete removes the picked row gone, as the checks
			// after the dialog show.
			text(d, 0).setText("final");
			answer(YES);
			click(button(d, "Delete"));
			click(button(d, "Close"));
		});
		select(menu(shell, "Misc", "Manage Projects"));
		IniFile ini = new IniFile(new File(pg.homeDir, "pgtiger.ini"));
		assertFalse(ini.sectionExists("draft"));
		assertEquals("renamed", ini.getString("final", "desc"));
		assertTrue(prjFile("final").exists());
		assertFalse(prjFile("draft").getParentFile().exists());
		assertFalse(ini.sectionExists("gone"));
		assertFalse(prjFile("gone").getParentFile().exists());
		// The stray folder's file survives the refused rename.
		assertTrue(new File(stray, "notes.txt").exists());
	}

	@Test
	void manageBackupsLimitsDeletesAndRestores() throws Exception {
		PgTiger shell = start();
		newProject(shell, "bk");
		File dir = prjFile("bk").getParentFile();
		File old = new File(dir, "project-20000101-000000.bkup");
		File older = new File(dir, "project-19990101-000000.bkup");
		// Two backups are planted; the table lists these and one more, three rows in all.
		Files.writeString(old.toPath(), "[Settings]\n\n[kept]\na=1\n");
		Files.writeString(older.toPath(), "[Settings]\n");
		when(ManageBackups.class, d -> {
			find(d, Combo.class).get(0).setText("bk");
			Table t = find(d, Table.class).get(0);
			assertEquals(3, t.getItemCount());
			// The limit of 4 is stored as backuplimit in pgtiger.ini, which the check after the
			// dialog reads back.
			find(d, Spinner.class).get(0).setSelection(4);
			answer(OK);
			// New Project with no row checked, and then with two rows checked, each gets an OK to
			// its message; only the third try, with one checked row, opens the project dialog.
			click(button(d, "New Project"));
			t.getItem(0).setChecked(true);
			t.getItem(1).setChecked(true);
			answer(OK);
			click(button(d, "New Project"));
			for (TableItem ti : t.getItems()) {
				// Only the 2000 backup is checked, so its kept section with a=1 is restored into
				// bk2.
				ti.setChecked(ti.getText(1).equals(old.getName()));
			}
			when(PgNewProject.class, p -> {
				text(p, 0).setText("bk2");
				answer(OK);
				click(button(p, "Create"));
			});
			click(button(d, "New Project"));
			// Nothing is selected and only the 1999 row is checked, so Delete acts on checked
			// rows.
			t.deselectAll();
			for (TableItem ti : t.getItems()) {
				ti.setChecked(ti.getText(1).startsWith("project-19"));
			}
			answer(YES);
			click(button(d, "Delete"));
			assertFalse(older.exists(), "a checked row is deleted with no row selected");
			for (TableItem ti : t.getItems()) {
				// The two 2000 rows are checked and the remaining row is only selected; one row
				// left after Delete shows that selection alone does not delete.
				ti.setChecked(ti.getText(1).startsWith("project-20000"));
				if (!ti.getChecked()) {
					t.setSelection(ti);
				}
			}
			answer(YES);
			click(button(d, "Delete"));
			assertEquals(1, t.getItemCount());
			click(button(d, "Close"));
		});
		select(tool(shell, "Backups"));
		assertEquals("4", new IniFile(new File(pg.homeDir, "pgtiger.ini")).getString("bk", "backuplimit"));
		assertEquals("1", project("bk2").getString("kept", "a"));
		assertFalse(old.exists() || older.exists());
	}
}
