package com.kw;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;

import com.prirevia.IniFile;

/**
 * Drives PgTiger's real windows. Every dialog runs its own event loop, so the handler for the
 * next dialog is scheduled before the action that opens it.
 */
final class Ui {
	static final Display display = Display.getDefault();
	static final PgGlobal pg = PgGlobal.getInstance();
	static final String YES = "key Tab Return";
	static final String OK = "key Return";
	private static final List<Runnable> polls = new ArrayList<>();

	/** The main window, as PgTiger.main opens it. */
	static PgTiger start() {
		pg.shellClosing = false;
		PgTiger shell = new PgTiger(display, SWT.SHELL_TRIM);
		shell.open();
		shell.layout();
		return shell;
	}

	/** Disposes every window, the main one as at shutdown, and forgets the open projects. */
	static void closeAll() {
		polls.forEach(p -> display.timerExec(-1, p));
		polls.clear();
		pg.shellClosing = true;
		for (Shell s : display.getShells()) {
			s.dispose();
		}
		flush();
		pg.prj = null;
		pg.prjs.clear();
		pg.schemas.clear();
	}

	static void flush() {
		while (display.readAndDispatch()) {
		}
	}

	/** Runs then on the next open window of the given type, once it shows. */
	static <T extends Shell> void when(Class<T> type, Consumer<T> then) {
		long end = System.currentTimeMillis() + 15000;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			polls.remove(poll[0]);
			for (Shell s : display.getShells()) {
				if (type.isInstance(s) && s.isVisible()) {
					then.accept(type.cast(s));
					return;
				}
			}
			assertTrue(System.currentTimeMillis() < end, type.getSimpleName() + " did not open");
			polls.add(poll[0]);
			display.timerExec(100, poll[0]);
		};
		polls.add(poll[0]);
		display.timerExec(100, poll[0]);
	}

	/**
	 * Answers the next native MessageBox or FileDialog, which has no SWT handle, with xdotool:
	 * once a window newer than any open now shows, it gets the focus and the keys. Each further
	 * keys answer the next window newer than the last one answered.
	 */
	static void answer(String... keys) {
		String[] newest = {sh("xdotool search --onlyvisible --class SWT | sort -n | tail -1")};
		new Thread(() -> {
			for (String k : keys) {
				newest[0] = sh("for i in $(seq 150); do w=$(xdotool search --onlyvisible --class SWT | sort -n | tail -1);"
						+ " [ \"$w\" -gt " + newest[0] + " ] && break; sleep 0.1; done; sleep 0.5;"
						+ " timeout 5 xdotool windowfocus --sync $w; xdotool " + k + "; echo $w");
			}
		}).start();
	}

	/** Real X input, as a user's mouse and keyboard give it, while the event loop runs on. */
	static void xdotool(String commands) {
		new Thread(() -> sh("xdotool " + commands.replace("; ", "; xdotool "))).start();
	}

	/** xdotool commands that click the middle of a control. */
	static String at(Control c) {
		Point p = c.toDisplay(c.getSize().x / 2, c.getSize().y / 2);
		return "mousemove --sync " + p.x + " " + p.y + " click 1 sleep 0.5";
	}

	private static String sh(String script) {
		try {
			Process p = new ProcessBuilder("bash", "-c", script).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes()).trim();
			p.waitFor();
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static MenuItem menu(Shell shell, String... path) {
		Menu m = shell.getMenuBar();
		MenuItem item = null;
		for (String p : path) {
			item = item(m, p);
			m = item.getMenu();
		}
		return item;
	}

	/** The item of a menu whose text, up to its accelerator, is text. */
	static MenuItem item(Menu m, String text) {
		for (MenuItem mi : m.getItems()) {
			if (mi.getText().split("\t")[0].equals(text)) {
				return mi;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	static ToolItem tool(Shell shell, String text) {
		for (ToolItem ti : find(shell, ToolBar.class).get(0).getItems()) {
			if (ti.getText().equals(text)) {
				return ti;
			}
		}
		throw new AssertionError("no tool item " + text);
	}

	/** Chooses an enabled menu or tool item. */
	static void select(Widget w) {
		assertTrue(w instanceof MenuItem ? ((MenuItem) w).isEnabled() : ((ToolItem) w).isEnabled(), w + " is disabled");
		w.notifyListeners(SWT.Selection, new Event());
	}

	/** A left click: press, release and selection, as far as the widget lives. */
	static void click(Widget w) {
		for (int type : new int[] {SWT.MouseDown, SWT.MouseUp, SWT.Selection}) {
			if (!w.isDisposed()) {
				Event e = new Event();
				e.button = 1;
				w.notifyListeners(type, e);
			}
		}
	}

	static void mouse(Control c, int type, int x, int y, int button) {
		Event e = new Event();
		e.x = x;
		e.y = y;
		e.button = button;
		c.notifyListeners(type, e);
	}

	static <T extends Widget> List<T> find(Composite root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : root.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	static Text text(Composite root, int index) {
		return find(root, Text.class).get(index);
	}

	static Button button(Composite root, String text) {
		for (Button b : find(root, Button.class)) {
			if (b.getText().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Selects a row and clicks it, as the dialogs' mouse listeners expect. */
	static void pick(Table t, String text) {
		for (TableItem ti : t.getItems()) {
			if (ti.getText(0).equals(text)) {
				t.setSelection(ti);
				click(t);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Adds a row through the column list's New Column menu and fills its cells. */
	static void column(PgTableEntry entry, String... cells) {
		Table t = entry.getColumnTable();
		select(item(t.getMenu(), "New Column"));
		TableItem ti = t.getItem(t.getItemCount() - 1);
		for (int i = 0; i < cells.length; i++) {
			ti.setText(i, cells[i]);
		}
	}

	static File prjFile(String name) {
		return new File(pg.prjDir, name + File.separator + "project.ini");
	}

	static IniFile project(String name) {
		return new IniFile(prjFile(name));
	}

	/** File > New Project. */
	static void newProject(PgTiger shell, String name) {
		when(PgNewProject.class, d -> {
			text(d, 0).setText(name);
			text(d, 1).setText("about " + name);
			click(button(d, "Create"));
		});
		select(menu(shell, "File", "New Project"));
	}

	/** File > Open Project. */
	static void openProject(PgTiger shell, String name) {
		when(SelectProject.class, d -> {
			pick(find(d, Table.class).get(0), name);
			click(button(d, "Open"));
		});
		select(menu(shell, "File", "Open Project"));
	}

	/** A project whose project.ini holds the tables of shop.ini, as Reverse Eng. writes them, open. */
	static void shop(PgTiger shell, String name) throws IOException {
		newProject(shell, name);
		find(shell, CTabFolder.class).get(0).getSelection().dispose();
		Files.write(prjFile(name).toPath(), Ui.class.getResourceAsStream("/shop.ini").readAllBytes(), StandardOpenOption.APPEND);
		openProject(shell, name);
	}

	/** Table > New Table with columns given as cells: name, type, length, default, ... */
	static void newTable(PgTiger shell, String name, String[]... columns) {
		when(PgNewTable.class, d -> {
			PgTableEntry entry = find(d, PgTableEntry.class).get(0);
			text(entry, 0).setText(name);
			text(entry, 1).setText(name + " table");
			for (String[] cells : columns) {
				column(entry, cells);
			}
			click(button(d, "Save"));
		});
		select(menu(shell, "Table", "New Table"));
	}

	static Canvas canvas(PgTiger shell) {
		CTabFolder folder = find(shell, CTabFolder.class).get(0);
		return (Canvas) ((ScrolledComposite) folder.getSelection().getControl()).getContent();
	}

	static TableWidget table(PgTiger shell, String name) {
		for (Control c : canvas(shell).getChildren()) {
			if (((TableWidget) c).getTableName().equals(name)) {
				return (TableWidget) c;
			}
		}
		return null;
	}
}
