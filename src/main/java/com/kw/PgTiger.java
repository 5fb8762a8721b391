/*
 * Main window of an SWT desktop tool that lays out database tables per project, one tab per open
 * project, each tab holding a scrolled canvas with one TableWidget per table section of that
 * project's project.ini. All handlers share state through the PgGlobal singleton: pg.prj is the
 * project being edited, pg.prjs maps tab names to loaded projects, pg.pgTiger holds application
 * settings, and pg.tables collects tables during an SQL import. Creating or opening a project goes
 * through openProject, which backs up and loads the ini and builds the tab. Imports and paste
 * write into pg.prj, save it, then call reloadProject, which disposes the tab and rebuilds it from
 * disk. Window bounds and the snap-to-grid choices persist between runs.
 */
package com.kw;

import com.prirevia.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.wb.swt.SWTResourceManager;

import sqlparser.StrqTok;

public class PgTiger extends Shell {

	/**
	 * Set once by main; shell is the PgTiger window whose disposal ends the event loop.
	 */
	private static Display display;
	private static Shell shell;
	/**
	 * Where the next new table widget goes: (3,3) from the toolbar and Table menu, or the
	 * right-click point on a canvas for the popup's New Table, which resets it to null afterwards.
	 */
	private Point newPos = null;
	/**
	 * Shared singleton; every handler reads and changes the current project through it.
	 */
	private PgGlobal pg = PgGlobal.getInstance();

	/**
	 * Each tab's text is a project name and the key into pg.prjs; its control is a
	 * ScrolledComposite whose content is the table canvas.
	 */
	private CTabFolder tabFolder;
	private MenuItem mntmSnapToGrid;
	/**
	 * tableMenuItem and the seven items below are enabled together when a project is created or
	 * opened; the seven are disabled at start and again when the last project tab is closed.
	 */
	private MenuItem tableMenuItem;
	private ToolBar toolBar;
	private ToolItem tltmNewTable;
	private ToolItem tltmExport;
	private ToolItem tltmImport;
	private MenuItem mntmExportSchema;
	private MenuItem mntmImportSchema;
	private MenuItem mntmNewTable_1;
	private MenuItem mntmImportTable;
	/**
	 * Check items of the snap grid size submenu, one per size from 2 to 10; setSnapGridSize keeps
	 * exactly one checked when the size matches.
	 */
	private MenuItem mntmPixels3;
	private MenuItem mntmPixels2;
	private MenuItem mntmPixels4;
	private MenuItem mntmPixels5;
	private MenuItem mntmPixels6;
	private MenuItem mntmPixels7;
	private MenuItem mntmPixels8;
	private MenuItem mntmPixels9;
	private MenuItem mntmPixels10;
	/**
	 * Cascade holding the pixel items; it is enabled only while snap to grid is on.
	 */
	private MenuItem mntmSnapGridSize;

	/**
	 * Standard SWT event loop: dispatch events, sleep when none are pending, and stop once the
	 * window is disposed; any exception is printed and the program ends.
	 */
	public static void main(String[] args) {
		try {

			display = Display.getDefault();
			shell = new PgTiger(display, SWT.SHELL_TRIM);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 */
	public PgTiger(Display display, int style) {
		super(display, style);
		setImage(SWTResourceManager.getImage(PgTiger.class, "/images/tiger_grey_32x32.png"));
		addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Marks shutdown so tab dispose listeners skip their cleanup while the shell
				// disposes its tabs; the bounds are stored as "x,y,width,height" in the vloc
				// preference.
				pg.shellClosing = true;
				Rectangle r = getShell().getBounds();
				pg.setPreference("vloc", r.x + "," + r.y + "," + r.width + "," + r.height);
			}
		});
		// Builds the widgets first so the stored bounds below replace the default size set there,
		// and so the action fields exist before they are disabled.
		createContents();
		
		// Stored bounds apply only with exactly four parts; a negative x or y becomes 0 and the
		// size is raised to at least 950x720. For example "-20,40,800,600" gives 0,40,950,720. A
		// part that is not an integer makes parseInt throw, and main prints it.
		String v = pg.findPreference("vloc");
		if (v != null) {
			String[] appSize = v.split(",");
			if (appSize.length == 4) {
				int x = Integer.parseInt(appSize[0]);
				if (x < 0) {
					x = 0;
				}
				int y = Integer.parseInt(appSize[1]);
				if (y < 0) {
					y = 0;
				}
				int w = Integer.parseInt(appSize[2]);
				int h = Integer.parseInt(appSize[3]);
				if (w < 950) {
					w = 950;
				}
				if (h < 720) {
					h = 720;
				}
				getShell().setBounds(x, y, w, h);
			}
		}
		
		// Nothing can act on a project until one is created or opened, so the project actions
		// start disabled.
		tltmNewTable.setEnabled(false);
		mntmNewTable_1.setEnabled(false);
		tltmExport.setEnabled(false);
		tltmImport.setEnabled(false);
		mntmImportTable.setEnabled(false);
		mntmImportSchema.setEnabled(false);
		mntmExportSchema.setEnabled(false);
		
		// The check mark and pg.snapToGrid both come from the snaptogrid setting; a stored size
		// outside 1 to 10 becomes 5.
		mntmSnapToGrid.setSelection(pg.pgTiger.getBoolean("Settings", "snaptogrid"));
		pg.snapToGrid = pg.pgTiger.getBoolean("Settings", "snaptogrid");
		pg.snapGridSize = pg.pgTiger.getInt("Settings", "snapgridsize");
		if (pg.snapGridSize <= 0 || pg.snapGridSize > 10) {
			pg.snapGridSize = 5;
		}
		
		// The size submenu is usable and checked only while snapping is on.
		if (pg.snapToGrid == false) {
			mntmSnapGridSize.setEnabled(false);
		}
		else {
			mntmSnapGridSize.setEnabled(true);
			setSnapGridSize(pg.snapGridSize);
		}
		
	}

	/**
	 * Create contents of the shell.
	 */
	@SuppressWarnings("unused")
	protected void createContents() {
		// The 850x550 size is a default that stored bounds override. FormLayout puts the toolbar
		// along the top and the tab folder below it, filling the rest.
		setText("PgTiger");
		setSize(850, 550);
		setLayout(new FormLayout());
		
		Menu menu_1 = new Menu(this, SWT.BAR);
		setMenuBar(menu_1);
		
		MenuItem fileMenuItem = new MenuItem(menu_1, SWT.CASCADE);
		fileMenuItem.setText("File");
		
		Menu menu_2 = new Menu(fileMenuItem);
		fileMenuItem.setMenu(menu_2);
		
		MenuItem newMenuItem = new MenuItem(menu_2, SWT.NONE);
		newMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/export_24x24.png"));
		// PgNewProject returns the chosen name or null on cancel. The project folder goes under
		// pg.prjDir, and project.ini is created with a single Settings section only when missing,
		// so an existing file is kept. openProject finds the folder through the "path" key of the
		// project's section in pg.pgTiger, not through f.
		newMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PgNewProject scheme = new PgNewProject(getDisplay());
				String sn = scheme.open(getDisplay());
				if (sn != null) {
					File f = new File(pg.prjDir, sn);
					if (!f.exists()) {
						f.mkdirs();
					}
					File p = new File(f, "project.ini");
					if (!p.exists()) {
						try {
							p.createNewFile();
							pg.prj = new IniFile(p);
							pg.prj.addSection("Settings");
							pg.prj.writeFile(true);
						} catch (IOException e1) {
							e1.printStackTrace();
							// Without its project.ini the project is not opened; the user is told.
							MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							mb.setText("Error");
							mb.setMessage("Could not create " + p + "\n" + e1.getMessage());
							mb.open();
							return;
						}
					}
					pg.schemas.add(sn);
					tableMenuItem.setEnabled(true);
					tltmNewTable.setEnabled(true);
					mntmNewTable_1.setEnabled(true);
					tltmExport.setEnabled(true);
					tltmImport.setEnabled(true);
					mntmImportTable.setEnabled(true);
					mntmImportSchema.setEnabled(true);
					mntmExportSchema.setEnabled(true);
					openProject(sn);
				}
			}
		});
		newMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'N');
		newMenuItem.setText("New Project\tAlt+Shift+N");
		
		MenuItem openMenuItem = new MenuItem(menu_2, SWT.NONE);
		openMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/open_24x24.png"));
		// Opening a project that already has a tab selects that tab and makes its ini current, so
		// one project never gets two tabs. A null name matches no tab and then fails the null
		// check, so a cancelled dialog does nothing.
		openMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectProject sp = new SelectProject(getDisplay());
				String prjName = sp.open(getDisplay());
				CTabItem ctis[] = tabFolder.getItems();
				boolean flag = false;
				if (ctis != null) {
					for (CTabItem cti : ctis) {
						if (cti.getText().equals(prjName)) {
							tabFolder.setSelection(cti);
							pg.prj = pg.prjs.get(tabFolder.getSelection().getText());
							flag = true;
							break;
						}
					}
				}
				if (flag) {
					return;
				}
				if (prjName != null && prjName.length() > 0) {
					tableMenuItem.setEnabled(true);
					tltmNewTable.setEnabled(true);
					mntmNewTable_1.setEnabled(true);
					tltmExport.setEnabled(true);
					tltmImport.setEnabled(true);
					mntmImportTable.setEnabled(true);
					mntmImportSchema.setEnabled(true);
					mntmExportSchema.setEnabled(true);
					openProject(prjName);
				}
			}
		});
		openMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'O');
		openMenuItem.setText("Open Project\tAlt+Shift+O");
		
		@SuppressWarnings("unused")
		MenuItem menuItem = new MenuItem(menu_2, SWT.SEPARATOR);
		
		MenuItem saveMenuItem = new MenuItem(menu_2, SWT.NONE);
		saveMenuItem.setEnabled(false);
		saveMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/save_24x24.png"));
		saveMenuItem.setAccelerator(SWT.CTRL + 'S');
		saveMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'S');
		saveMenuItem.setText("Save Project\tAlt+Shift+S");
		
		MenuItem saveAsMenuItem = new MenuItem(menu_2, SWT.NONE);
		saveAsMenuItem.setEnabled(false);
		saveAsMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/saveas_24x24.png"));
		saveAsMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'A');
		saveAsMenuItem.setText("Save Project As\tAlt+Shift+A");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_1 = new MenuItem(menu_2, SWT.SEPARATOR);
		
		MenuItem reverseEngMenuItem = new MenuItem(menu_2, SWT.NONE);
		reverseEngMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/build_24x24.png"));
		reverseEngMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The reverse engineering dialog is opened without the current project.
				ReverseEng re = new ReverseEng(getDisplay());
				re.open(getDisplay());
			}
		});
		reverseEngMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'R');
		reverseEngMenuItem.setText("Reverse Eng.\tAlt+Shift+R");
		
		mntmImportSchema = new MenuItem(menu_2, SWT.NONE);
		mntmImportSchema.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/import_24x24.png"));
		mntmImportSchema.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Import Schema");
				fd.setFilterPath(System.getProperty("user.dir"));
				String[] filterExt = { "*.sql", "*.*" };
				fd.setFilterExtensions(filterExt);
				// FileDialog.open returns null when the user cancels.
				String selected = fd.open();

				if (selected == null) {
					return;
				}
				// The list starts with the open project's tables, so a name the project has asks
				// for a new one, and only the tables after them are written into the project.
				pg.tables.clear();
				// Each child of the selected tab's canvas is taken as a TableWidget, as
				// openProject and addTables only add those.
				for (Control c : ((Canvas) ((ScrolledComposite) tabFolder.getSelection().getControl()).getContent()).getChildren()) {
					pg.tables.add(new PgTable(((TableWidget) c).getTableName()));
				}
				// known is the index where the file's tables begin in pg.tables.
				int known = pg.tables.size();
				String sql = "";
				// Lines are trimmed, tabs become spaces, and lines are joined with one space until
				// one ends with ";", then the whole statement goes to processSQL. For example
				// "CREATE TABLE t (", "id int", ");" become "CREATE TABLE t ( id int );". Text
				// after the last ";" is never processed. A read error is printed, and the tables
				// read so far are still written.
				try (BufferedReader in = new BufferedReader(new FileReader(selected))) {
					String str;
					while ((str = in.readLine()) != null) {
						// A "--" comment that ends a line is dropped, as Export writes one after a
						// column's comma.
						if (str.indexOf("--") > 0) str = str.substring(0, str.indexOf("--"));
						str = str.trim();
						if (str.length() <= 0 || str.startsWith("--")) {
							continue;
						}
						if (str.endsWith(";")) {
							str = str.replace('\t', ' ');
							if (sql.length() > 0) {
								sql += " " + str;
							}
							else {
								sql = str;
							}
							processSQL(sql);
							sql = "";
						}
						else {
							str = str.replace('\t', ' ');
							if (sql.length() > 0) {
								sql += " " + str;
							}
							else {
								sql = str;
							}
						}
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Each table read from the file is written as Import Table(s) writes one.
				for (PgTable pt : pg.tables.subList(known, pg.tables.size())) {
					int num = 0;
					pg.prj.addSection(pt.tableName);
					for (PgColumn pc : pt.cols) {
						String colKey = pt.tableName + ":" + pc.pgName;
						pg.prj.addValuePair(pt.tableName, pc.pgName, num++ + "");
						pg.prj.addValuePair(colKey, "type", pc.pgType);
						pg.prj.addValuePair(colKey, "default", pc.pgDefault);
						pg.prj.addValuePair(colKey, "length", "");
						pg.prj.addValuePair(colKey, "notnull", "false");
						pg.prj.addValuePair(colKey, "primary", "false");
						pg.prj.addValuePair(colKey, "fkey", "");
						pg.prj.addValuePair(colKey, "comment", "");
					}
					pg.prj.addValuePair(pt.tableName + "-info", "comment", pt.comment);
					pg.prj.addSection(pt.tableName + "-idx");
				}
				// project.ini is saved before the reload, because openProject reads it again from
				// disk.
				pg.prj.writeFile(true);
				reloadProject();
			}
		});
		mntmImportSchema.setAccelerator(SWT.ALT + SWT.SHIFT + 'I');
		mntmImportSchema.setText("Import Project\tAlt+Shift+I");
		
		mntmExportSchema = new MenuItem(menu_2, SWT.NONE);
		mntmExportSchema.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/export_24x24.png"));
		mntmExportSchema.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Export needs a selected tab and passes its project name to the dialog.
				CTabItem cti = tabFolder.getSelection();
				if (cti == null) {
					return;
				}
				ExportSchema es = new ExportSchema(getDisplay());
				es.setSchemeName(cti.getText());
				es.open(getDisplay());
			}
		});
		mntmExportSchema.setAccelerator(SWT.ALT + SWT.SHIFT + 'E');
		mntmExportSchema.setText("Export as SQL\tAlt=Shift+E");
		
		MenuItem menuItem_2 = new MenuItem(menu_2, SWT.SEPARATOR);
		
		MenuItem printMenuItem = new MenuItem(menu_2, SWT.NONE);
		printMenuItem.setEnabled(false);
		printMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/print_24x24.png"));
		printMenuItem.setAccelerator(SWT.CTRL + 'P');
		printMenuItem.setText("Print Project\t Ctrl+P");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_3 = new MenuItem(menu_2, SWT.SEPARATOR);
		
		MenuItem exitMenuItem = new MenuItem(menu_2, SWT.NONE);
		exitMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/exit_24x24.png"));
		exitMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shell.close sends the close event, so the shellClosed listener saves the window
				// bounds here as well.
				close();
			}
		});
		exitMenuItem.setText("Exit");
		
		MenuItem hostsMenuItem = new MenuItem(menu_1, SWT.CASCADE);
		hostsMenuItem.setText("Hosts");
		
		Menu menu_6 = new Menu(hostsMenuItem);
		hostsMenuItem.setMenu(menu_6);
		
		MenuItem manageHostsMenuItem = new MenuItem(menu_6, SWT.NONE);
		manageHostsMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/hosts_24x24.png"));
		manageHostsMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The hosts dialog is opened without the current project.
				ManageHosts mh = new ManageHosts(getDisplay());
				mh.open(getDisplay());
			}
		});
		manageHostsMenuItem.setAccelerator(SWT.ALT + SWT.SHIFT + 'M');
		manageHostsMenuItem.setText("Manage Hosts\tAlt+Shift+M");
		
		tableMenuItem = new MenuItem(menu_1, SWT.CASCADE);
		// The Table menu stays disabled until a project is created or opened.
		tableMenuItem.setEnabled(false);
		tableMenuItem.setText("Table");
		
		Menu menu_4 = new Menu(tableMenuItem);
		tableMenuItem.setMenu(menu_4);
		
		mntmNewTable_1 = new MenuItem(menu_4, SWT.NONE);
		mntmNewTable_1.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/table_24x24.png"));
		mntmNewTable_1.setAccelerator(SWT.CTRL + 'T');
		mntmNewTable_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New tables from this item always start at the top left of the canvas.
				newPos = new Point(3, 3);
				// PgNewTable returns the new table's name, or null on cancel.
				PgNewTable pnt = new PgNewTable(getDisplay(), SWT.SHELL_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
				String tn = pnt.open(getDisplay());
				if (tn != null) {
					// The position goes into the "<table>-info" section of the current project,
					// where addTables reads it on the next reload.
					pg.prj.addValuePair(tn + "-info", "xpos", newPos.x+"");
					pg.prj.addValuePair(tn + "-info", "ypos", newPos.y+"");
					// The widget goes on the canvas of the selected tab; moveAbove(null) raises it
					// above all others, and pack sizes it to its contents.
					ScrolledComposite sc = (ScrolledComposite) tabFolder.getSelection().getControl();
					Canvas canvas = (Canvas) sc.getContent();
					TableWidget tw = new TableWidget(canvas, SWT.NULL, tn);
					tw.setLocation(newPos.x, newPos.y);
					tw.moveAbove(null);
					tw.pack();
				}
			}
		});
		mntmNewTable_1.setAccelerator(SWT.ALT + SWT.SHIFT + 'T');
		mntmNewTable_1.setText("New Table\tAlt+Shift+T");
		
		mntmImportTable = new MenuItem(menu_4, SWT.NONE);
		mntmImportTable.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/import_24x24.png"));
		mntmImportTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importTable();
			}
		});
		mntmImportTable.setText("Import Table");
		
		MenuItem mntmSettings = new MenuItem(menu_1, SWT.CASCADE);
		mntmSettings.setText("Settings");
		
		Menu menu = new Menu(mntmSettings);
		mntmSettings.setMenu(menu);
		
		mntmSnapToGrid = new MenuItem(menu, SWT.CHECK);
		// Toggling stores the flag, rereads the grid size and writes the settings file. It then
		// refreshes the size check marks and enables the size submenu only while snapping is on.
		mntmSnapToGrid.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				boolean flag = ((MenuItem) e.widget).getSelection();
				pg.pgTiger.addValuePair("Settings", "snaptogrid", Boolean.toString(flag));
				pg.snapToGrid = flag;
				pg.snapGridSize = pg.pgTiger.getInt("Settings", "snapgridsize");
				// A missing or out of range size falls back to 5, as at start.
				if (pg.snapGridSize <= 0 || pg.snapGridSize > 10) pg.snapGridSize = 5;
				pg.pgTiger.writeFile(true);
				setSnapGridSize(pg.snapGridSize);
				if (pg.snapToGrid == false) {
					mntmSnapGridSize.setEnabled(false);
				} else {
					mntmSnapGridSize.setEnabled(true);
				}
			}
		});
		mntmSnapToGrid.setText("Snap To Grid");
		
		MenuItem mntmMisc = new MenuItem(menu_1, SWT.CASCADE);
		mntmMisc.setText("Misc");
		
		Menu menu_7 = new Menu(mntmMisc);
		mntmMisc.setMenu(menu_7);
		
		MenuItem mntmBackups = new MenuItem(menu_7, SWT.NONE);
		mntmBackups.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/backups_24x24.png"));
		mntmBackups.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ManageBackups mb = new ManageBackups(getDisplay());
				mb.open(getDisplay());
			}
		});
		mntmBackups.setText("Manage Backups");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_5 = new MenuItem(menu_7, SWT.SEPARATOR);
		
		MenuItem mntmManageProjects = new MenuItem(menu_7, SWT.NONE);
		mntmManageProjects.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/manage-24x24.png"));
		mntmManageProjects.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ManageProjects mp = new ManageProjects(getDisplay());
				mp.open(getDisplay());
			}
		});
		mntmManageProjects.setText("Manage Projects");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_6 = new MenuItem(menu_7, SWT.SEPARATOR);
		
		mntmSnapGridSize = new MenuItem(menu_7, SWT.CASCADE);
		mntmSnapGridSize.setText("Snap Grid Size");
		
		Menu menu_3 = new Menu(mntmSnapGridSize);
		mntmSnapGridSize.setMenu(menu_3);
		
		// Each pixel item sets the shared size, refreshes the check marks and saves the size at
		// once. A CHECK item flips its own mark when clicked, so clearing all marks and setting
		// the current one also re-checks an item that was clicked while already checked.
		mntmPixels2 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels2.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 2;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "2");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels2.setText("2 Pixels");
		
		mntmPixels3 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels3.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 3;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "3");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels3.setText("3 pixels");
		
		mntmPixels4 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels4.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 4;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "4");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels4.setText("4 Pixels");
		
		mntmPixels5 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels5.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 5;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "5");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels5.setText("5 Pixels");
		
		mntmPixels6 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels6.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 6;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "6");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels6.setText("6 Pixels");
		
		mntmPixels7 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels7.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 7;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "7");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels7.setText("7 Pixels");
		
		mntmPixels8 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels8.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 8;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "8");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels8.setText("8 Pixels");
		
		mntmPixels9 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels9.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 9;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "9");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels9.setText("9 Pixels");
		
		mntmPixels10 = new MenuItem(menu_3, SWT.CHECK);
		mntmPixels10.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pg.snapGridSize = 10;
				setSnapGridSize(pg.snapGridSize);
				pg.pgTiger.addValuePair("Settings", "snapgridsize", "10");
				pg.pgTiger.writeFile(true);
			}
		});
		mntmPixels10.setText("10 Pixels");
		
		MenuItem helpMenuItem = new MenuItem(menu_1, SWT.CASCADE);
		helpMenuItem.setText("Help");
		
		Menu menu_5 = new Menu(helpMenuItem);
		helpMenuItem.setMenu(menu_5);
		
		MenuItem helpMenuItem_1 = new MenuItem(menu_5, SWT.NONE);
		helpMenuItem_1.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/help_24x24.png"));
		helpMenuItem_1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Help opens the PDF named here in a HelpPanel.
				HelpPanel hp = new HelpPanel(getDisplay(), SWT.SHELL_TRIM);
				hp.open(getDisplay(), "PgTiger.pdf", null);
			}
		});
		helpMenuItem_1.setAccelerator(SWT.F1);
		helpMenuItem_1.setText("Help\t F1");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_4 = new MenuItem(menu_5, SWT.SEPARATOR);
		
		MenuItem aboutMenuItem = new MenuItem(menu_5, SWT.NONE);
		aboutMenuItem.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/about_24x24.png"));
		aboutMenuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				About about = new About(getDisplay());
				about.open(getDisplay());
			}
		});
		aboutMenuItem.setText("About");
		
		toolBar = new ToolBar(this, SWT.NONE);
		toolBar.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		// The toolbar is attached 6 pixels from the left, 5 from the right and 5 from the top of
		// the shell.
		FormData fd_toolBar = new FormData();
		fd_toolBar.left = new FormAttachment(0, 6);
		fd_toolBar.right = new FormAttachment(100, -5);
		fd_toolBar.top = new FormAttachment(0, 5);
		toolBar.setLayoutData(fd_toolBar);
		
		ToolItem tltmNew = new ToolItem(toolBar, SWT.NONE);
		tltmNew.setToolTipText("New Project.");
		// Does the same as File > New Project: create the folder and project.ini if missing,
		// enable the project actions, then open the project.
		tltmNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PgNewProject scheme = new PgNewProject(getDisplay());
				String sn = scheme.open(getDisplay());
				if (sn != null) {
					File f = new File(pg.prjDir, sn);
					if (!f.exists()) {
						f.mkdirs();
					}
					File p = new File(f, "project.ini");
					if (!p.exists()) {
						try {
							p.createNewFile();
							pg.prj = new IniFile(p);
							pg.prj.addSection("Settings");
							pg.prj.writeFile(true);
						} catch (IOException e1) {
							e1.printStackTrace();
							// Without its project.ini the project is not opened; the user is told.
							MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							mb.setText("Error");
							mb.setMessage("Could not create " + p + "\n" + e1.getMessage());
							mb.open();
							return;
						}
					}
					pg.schemas.add(sn);
					tableMenuItem.setEnabled(true);
					tltmNewTable.setEnabled(true);
					mntmNewTable_1.setEnabled(true);
					tltmExport.setEnabled(true);
					tltmImport.setEnabled(true);
					mntmImportTable.setEnabled(true);
					mntmImportSchema.setEnabled(true);
					mntmExportSchema.setEnabled(true);
					openProject(sn);
				}
			}
		});
		tltmNew.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/window_new.png"));
		tltmNew.setText("New");
		
		ToolItem tltmOpen = new ToolItem(toolBar, SWT.PUSH);
		// Does the same as File > Open Project, including selecting an existing tab instead of
		// opening a duplicate.
		tltmOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SelectProject sp = new SelectProject(getDisplay());
				String prjName = sp.open(getDisplay());
				
				CTabItem ctis[] = tabFolder.getItems();
				boolean flag = false;
				
				if (ctis != null) {
					for (CTabItem cti : ctis) {
						if (cti.getText().equals(prjName)) {
							tabFolder.setSelection(cti);
							pg.prj = pg.prjs.get(tabFolder.getSelection().getText());
							flag = true;
							break;
						}
					}
				}
				if (flag) {
					return;
				}
				if (prjName != null && prjName.length() > 0) {
					tableMenuItem.setEnabled(true);
					tltmNewTable.setEnabled(true);
					mntmNewTable_1.setEnabled(true);
					tltmExport.setEnabled(true);
					tltmImport.setEnabled(true);
					mntmImportTable.setEnabled(true);
					mntmImportSchema.setEnabled(true);
					mntmExportSchema.setEnabled(true);
					openProject(prjName);
				}
			}
		});
		tltmOpen.setToolTipText("Open Project.");
		tltmOpen.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/open_32x32.png"));
		tltmOpen.setText("Open");
		
		tltmNewTable = new ToolItem(toolBar, SWT.PUSH);
		tltmNewTable.setToolTipText("New Table.");
		// Does the same as Table > New Table: place at (3,3), record the position, then add the
		// widget to the selected tab's canvas.
		tltmNewTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				newPos = new Point(3,3);
				PgNewTable pnt = new PgNewTable(getDisplay(), SWT.SHELL_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
				String tn = pnt.open(getDisplay());
				if (tn != null) {
					pg.prj.addValuePair(tn + "-info", "xpos", newPos.x+"");
					pg.prj.addValuePair(tn + "-info", "ypos", newPos.y+"");
					ScrolledComposite sc = (ScrolledComposite) tabFolder.getSelection().getControl();
					Canvas canvas = (Canvas) sc.getContent();
					TableWidget tw = new TableWidget(canvas, SWT.NULL, tn);
					tw.setLocation(newPos.x, newPos.y);
					tw.moveAbove(null);
					tw.pack();
				}
			}
		});
		tltmNewTable.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/table_24x24.png"));
		tltmNewTable.setText("Table");
		
		tltmImport = new ToolItem(toolBar, SWT.PUSH);
		tltmImport.setToolTipText("Import table(s) from a project.");
		tltmImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// All three Import Table entries (toolbar, Table menu, canvas popup) call
				// importTable.
				importTable();
			}
		});
		tltmImport.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/import_24x24.png"));
		tltmImport.setText("Import");
		
		tabFolder = new CTabFolder(this, SWT.BORDER);
		// Selecting a tab makes its project current; every other handler edits pg.prj, so they act
		// on the visible project.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem cti = tabFolder.getSelection();
				pg.prj = pg.prjs.get(cti.getText());
			}
		});
		FormData fd_tabFolder = new FormData();
		// The tab folder sits 6 pixels below the toolbar, lines up with its left edge and keeps 6
		// pixels from the right and bottom.
		fd_tabFolder.top = new FormAttachment(toolBar, 6);
		fd_tabFolder.bottom = new FormAttachment(100, -6);
		fd_tabFolder.right = new FormAttachment(100, -6);
		fd_tabFolder.left = new FormAttachment(toolBar, 0, SWT.LEFT);
		tabFolder.setLayoutData(fd_tabFolder);
		
		// Toolbar items show in the order they are created, so SQL follows Import even though it
		// is created after the tab folder.
		tltmExport = new ToolItem(toolBar, SWT.NONE);
		tltmExport.setToolTipText("Export project as SQL text.");
		tltmExport.setEnabled(false);
		tltmExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem cti = tabFolder.getSelection();
				if (cti == null) {
					return;
				}
				ExportSchema es = new ExportSchema(getDisplay());
				es.setSchemeName(cti.getText());
				es.open(getDisplay());
			}
		});
		tltmExport.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/export_24x24.png"));
		tltmExport.setText("SQL");
		
		ToolItem tltmReverse = new ToolItem(toolBar, SWT.NONE);
		tltmReverse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ReverseEng re = new ReverseEng(getDisplay());
				re.open(getDisplay());
			}
		});
		tltmReverse.setToolTipText("Reverse engineer database.");
		tltmReverse.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/build_24x24.png"));
		tltmReverse.setText("Reverse");
		
		ToolItem tltmProjects = new ToolItem(toolBar, SWT.NONE);
		tltmProjects.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The projects dialog is opened without the current project.
				ManageProjects mp = new ManageProjects(getDisplay());
				mp.open(getDisplay());
			}
		});
		tltmProjects.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/manage-32x32.png"));
		tltmProjects.setToolTipText("Manage projects.");
		tltmProjects.setText("Projects");
		
		ToolItem tltmBackups = new ToolItem(toolBar, SWT.NONE);
		tltmBackups.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ManageBackups mb = new ManageBackups(getDisplay());
				mb.open(getDisplay());
			}
		});
		tltmBackups.setToolTipText("Manage project backups.");
		tltmBackups.setImage(SWTResourceManager.getImage(PgTiger.class, "/images/backups_24x24.png"));
		tltmBackups.setText("Backups");
	}

	/**
	 * Adds the table to the list, asking for a new name while the name is
	 * already taken. Returns the new name, "CaNCeL" if renaming was cancelled,
	 * or null if the table was added under its own name.
	 */
	private String addToList(PgTable pt) {
		// Names are compared exactly, case included, against every table already in pg.tables.
		// When the list is empty, the table is added at once and null returned.
		String newName = null;
		if (this.pg.tables.size() > 0) {
			boolean dupFlag = false;
			for (int i = 0; i < this.pg.tables.size(); i++) {
				if (this.pg.tables.get(i).tableName.compareTo(pt.tableName) == 0) {
					dupFlag = true;
					break;
				}
			}
			if (dupFlag == false) {
				this.pg.tables.add(pt);
				return newName;
			}

			boolean matched = true;
			// RenameTable is shown until a free name is given or the dialog is cancelled. For
			// example, with "users" already listed, entering "users" again reopens the dialog;
			// entering "users2" renames the table, adds it and returns "users2". On cancel the
			// table is not added.
			while (matched) {
				RenameTable rt = new RenameTable(getDisplay(), SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
				rt.setTableName(pt.tableName);
				String name = rt.open(getDisplay());
				if (name != null) {
					boolean flag = false;
					for (int x = 0; x < this.pg.tables.size(); x++) {
						if (this.pg.tables.get(x).tableName.compareTo(name) == 0) {
							flag = true;
							break;
						}
					}
					if (flag == false) {
						pt.tableName = name;
						newName = name;
						this.pg.tables.add(pt);
						matched = false;
					}
				} else {
					newName = "CaNCeL";
					matched = false;
				}
			}
			return newName;
		}

		this.pg.tables.add(pt);
		return newName;
	}

	/**
	 * Processes one SQL statement read from the imported file.
	 */
	private void processSQL(String sql) {
		// StrqTok splits the statement into word tokens; the first token, compared ignoring case,
		// chooses how the statement is read.
		StrqTok st = new StrqTok(sql);
		Object[] a = st.toArray();
		if (a != null && a.length > 0) {
			String s = (String) a[0];
			if (s.compareToIgnoreCase("create") == 0) {
				// Only CREATE TABLE adds a table. Its name is the last word before the first "(",
				// so "IF NOT EXISTS" is passed over.
				int open = sql.indexOf('(');
				if (a.length < 3 || ((String) a[1]).compareToIgnoreCase("table") != 0 || open < 0) return;
				// The name is split on whitespace only, so "CREATE TABLE IF NOT EXISTS orders ("
				// gives "orders", and a qualified name such as "s.orders" stays whole.
				String [] head = sql.substring(0, open).trim().split("\\s+");
				PgTable table = new PgTable(head[head.length - 1]);
				// The column list is split at the commas outside inner parentheses, so
				// "numeric(6,2)" stays whole, and the outer ")" ends the last part.
				int depth = 0;
				int from = open + 1;
				// depth counts open inner parentheses. In "(id int, price numeric(6,2))" the first
				// comma at depth 0 ends "id int", the comma at depth 1 is passed over, and the
				// final ")" takes depth to -1, ending "price numeric(6,2)" and the loop.
				for (int i = from; i < sql.length() && depth >= 0; i++) {
					char c = sql.charAt(i);
					if (c == '(') depth++;
					if (c == ')') depth--;
					if ((c == ',' && depth == 0) || depth < 0) {
						Object [] w = new StrqTok(sql.substring(from, i)).toArray();
						from = i + 1;
						// Table constraints are skipped. A column's type is the words after its name up to
						// the first key word, and its default the words after DEFAULT up to the next one.
						if (w.length < 2 || ((String) w[0]).toUpperCase().matches("CONSTRAINT|PRIMARY|FOREIGN|UNIQUE|CHECK")) continue;
						// dft stays null when there is no DEFAULT. For "id integer NOT NULL
						// DEFAULT 0" the type is "integer", NOT and NULL set the key so no later
						// word joins the type, DEFAULT resets dft to "", and "0" gives dft "0".
						// Words after any other key word are dropped.
						String type = "", dft = null, key = "";
						for (int x = 1; x < w.length; x++) {
							String word = (String) w[x];
							if (word.toUpperCase().matches("DEFAULT|NOT|NULL|CONSTRAINT|PRIMARY|REFERENCES|UNIQUE|CHECK|COLLATE")) {
								key = word.toUpperCase();
								if (key.equals("DEFAULT")) dft = "";
							} else if (key.isEmpty()) type = (type + " " + word).trim();
							else if (key.equals("DEFAULT")) dft = (dft + " " + word).trim();
						}
						table.cols.add(new PgColumn((String) w[0], type, dft));
					}
				}
				// The result is not used; a table whose rename was cancelled is simply left out of
				// pg.tables.
				addToList(table);
			} else if (s.compareToIgnoreCase("grant") == 0) {

			} else if (s.compareToIgnoreCase("comment") == 0) {
				// "COMMENT on TABLE <name> IS '<text>'" sets that table's comment, quotes removed.
				if (a.length > 5 && ((String) a[2]).compareToIgnoreCase("table") == 0) {
					for (PgTable pt : this.pg.tables) {
						if (pt.tableName.equals(a[3])) pt.comment = ((String) a[5]).replace("'", "");
					}
				}
			}
		}
	}
	/**
	 * Reloads the current project so that changes will show.
	 */
	private void reloadProject() {
		CTabItem cti = tabFolder.getSelection();
		if (cti == null) {
			return;
		}
		// The name is taken before the tab is disposed, because openProject needs it to find the
		// project again.
		String prjName = cti.getText();
		// The tab is not closed by the user, so its dispose listener is skipped as at shutdown
		// and the project actions stay as they were.
		pg.shellClosing = true;
		cti.dispose();
		pg.shellClosing = false;
		// openProject rereads project.ini from disk, so only changes already written show. It also
		// takes a new backup, and the rebuilt tab is appended, so a reloaded project's tab moves
		// to the last position.
		openProject(prjName);
	}
	
	/**
	 * The project folder comes from the "path" key of the project's section in pg.pgTiger. Old
	 * backups are pruned, project.ini is backed up, loaded, made current and registered in
	 * pg.prjs. Then a closable tab is built with a scrolled canvas, a popup menu and a Find
	 * submenu, and the tables are drawn. The tab is selected and filled before setControl attaches
	 * the scrolled canvas.
	 */
	private void openProject(String prjName) {
		mntmSnapToGrid.setEnabled(true);
		String path = this.pg.pgTiger.getString(prjName, "path");
		File dir = new File(path);
		FilenameFilter fileNameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Only names with a dot after the first character and ending in ".bkup" pass:
				// "a.bkup" is accepted, while ".bkup" is rejected because its only dot is at index
				// 0.
				if (name.lastIndexOf('.') > 0) {
					// get last index for '.' char
					int lastIndex = name.lastIndexOf('.');

					// get extension
					String str = name.substring(lastIndex);

					// match path name extension
					if (str.equals(".bkup")) {
						return true;
					}
				}
				return false;
			}
		};
		File[] files = dir.listFiles(fileNameFilter);
		// A limit of 0 or less becomes 10 and is recorded in the settings in memory; it reaches
		// disk the next time pg.pgTiger is written.
		int backupLimit = this.pg.pgTiger.getInt(prjName, "backuplimit");
		if (backupLimit <= 0) {
			backupLimit = 10;
			pg.pgTiger.addValuePair(prjName, "backuplimit", "10");
		}
		// Pruning runs before this open's backup is taken. Files are sorted by path name and those
		// that sort first are deleted until backupLimit - 1 remain, so with this open's backup
		// there are backupLimit. For example, 12 files with a limit of 10 deletes the first 3.
		if (files.length >= backupLimit) {
			Arrays.sort(files);
			for (int i = 0; i <= files.length - backupLimit; i++) {
				files[i].delete();
			}
		}
		
		File f = new File(path, "project.ini");
		// The backup is taken before the file is loaded, so it holds the project as it was on disk
		// at opening.
		this.pg.backupFile(f);
		IniFile prj = new IniFile(f);
		this.pg.prj = prj;
		this.pg.prjs.put(prjName, prj);

		CTabItem cti = new CTabItem(tabFolder, SWT.NONE);
		// The close button disposes the item, which runs the dispose listener below.
		cti.setShowClose(true);
		cti.setText(prjName);

		cti.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Cleanup is skipped while shellClosing is set, which happens at shutdown and
				// during reloadProject. Otherwise the project leaves pg.schemas and pg.prjs, and
				// the selected remaining tab becomes current. When no tabs are left, the project
				// actions are disabled.
				if (pg.shellClosing == false) {
					CTabItem cti = (CTabItem) e.widget;
					pg.schemas.remove(cti.getText());
					pg.prjs.remove(cti.getText());
					cti.dispose();
					pg.prj = null;
					if (tabFolder.getItemCount() > 0) {
						pg.prj = pg.prjs.get(tabFolder.getSelection().getText());
					} else {
						tltmNewTable.setEnabled(false);
						mntmNewTable_1.setEnabled(false);
						tltmExport.setEnabled(false);
						tltmImport.setEnabled(false);
						mntmImportTable.setEnabled(false);
						mntmImportSchema.setEnabled(false);
						mntmExportSchema.setEnabled(false);
					}
				}
			}
		});

		// The canvas stretches to fill the view but is at least 3500x3000 pixels, so scroll bars
		// appear whenever the view is smaller.
		ScrolledComposite sc = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final Canvas canvas = new Canvas(sc, SWT.NONE);
		sc.setContent(canvas);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		sc.setMinSize(new Point(3500, 3000));

		canvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Any button but the right one (3) clears the highlight of every table widget. A
				// right press records its point, which the popup's New Table then uses, since the
				// popup opens on that same press.
				if (e.button != 3) {
					for (Control ctrl : canvas.getChildren()) {
						TableWidget tw = (TableWidget) ctrl;
						tw.setHighLight(false);
					}
					return;
				}
				newPos = new Point(e.x, e.y);
			}
		});

		// The popup is parented to the tab folder but shown for this canvas.
		Menu menu = new Menu(tabFolder);
		canvas.setMenu(menu);

		MenuItem mntmNewTable = new MenuItem(menu, SWT.NONE);
		mntmNewTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PgNewTable pnt = new PgNewTable(getDisplay(), SWT.SHELL_TRIM | SWT.ON_TOP | SWT.APPLICATION_MODAL);
				String tn = pnt.open(getDisplay());
				// The new widget goes at the recorded right-click point; newPos is reset to null
				// after use.
				if (tn != null) {
					pg.prj.addValuePair(tn + "-info", "xpos", newPos.x+"");
					pg.prj.addValuePair(tn + "-info", "ypos", newPos.y+"");
					TableWidget tw = new TableWidget(canvas, SWT.NULL, tn);
					tw.setLocation(newPos.x, newPos.y);
					tw.moveAbove(null);
					tw.pack();
					newPos = null;
				}
			}
		});
		mntmNewTable.setText("New Table");

		@SuppressWarnings("unused")
		MenuItem menuItem = new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmImport = new MenuItem(menu, SWT.NONE);
		mntmImport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				importTable();
			}
		});
		mntmImport.setText("Import Table(s)");
		
		MenuItem menuItem_1 = new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmPaste = new MenuItem(menu, SWT.NONE);
		mntmPaste.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each clipboard section and its key-value pairs are copied into the current
				// project. Copying stops at the first section the project already has; sections
				// copied before it are kept. The project is then written and reloaded.
				Object[] secs = pg.clipboard.getSectionNames();
				if (secs != null) {
					for (Object sec : secs) {
						if (pg.prj.sectionExists(sec)) {
							break;
						}
						
						pg.prj.addSection((String) sec);
						Object keys[] = pg.clipboard.getSectionKeys(sec);
						if (keys != null) {
							for(Object key : keys) {
								String value = pg.clipboard.getString(sec, key);
								pg.prj.addValuePair((String) sec, (String)key, value);
							}
						}
					}
					pg.prj.writeFile(true);
					reloadProject();
					return;
				}
			}
		});
		mntmPaste.setText("Paste");
		
		MenuItem menuItem_2 = new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmRefresh = new MenuItem(menu, SWT.NONE);
		mntmRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Refresh only redraws each widget on the selected tab; nothing is reread from
				// disk.
				CTabItem cti = tabFolder.getSelection();
				ScrolledComposite sc = (ScrolledComposite) cti.getControl();
				Canvas canvas = (Canvas) sc.getContent();
				Control ctrls[] = canvas.getChildren();
				if (ctrls != null) {
					for (Control c : ctrls) {
						c.redraw();
					}
				}
			}
		});
		mntmRefresh.setText("Refresh");
		
		@SuppressWarnings("unused")
		MenuItem menuItem_3 = new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmFind = new MenuItem(menu, SWT.CASCADE);
		mntmFind.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CTabItem cti = tabFolder.getSelection();
				ScrolledComposite sc = (ScrolledComposite) cti.getControl();
				Canvas canvas = (Canvas) sc.getContent();
				Control ctrls[] = canvas.getChildren();
				if (ctrls != null) {
					for (Control c : ctrls) {
						c.redraw();
					}
				}
			}
		});
		mntmFind.setText("Find");
		
		Menu findMenu = new Menu(menu);
		mntmFind.setMenu(findMenu);

		// This filter matches the one in addTables, so Find lists the same tables that are drawn.
		// Settings, triggers, names ending "-info" or "-con", and names containing "-idx" or ":"
		// are skipped; "orders" is listed, "orders:id" and "orders-idx" are not. The list is built
		// only here, so a table added later appears after the next reload.
		Object[] secs = this.pg.prj.getSectionNames();
		for (Object tn : secs) {
			String tnStr = (String) tn;
			if (tnStr.equals("Settings") || tnStr.equals("triggers") || tnStr.endsWith("-info") || tnStr.endsWith("-con") || tnStr.contains("-idx") || tnStr.contains(":")) {
				continue;
			}
			MenuItem mi = new MenuItem(findMenu, SWT.NONE);
			mi.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The clicked item's text is the table name. Its widget is raised, highlighted
					// and scrolled into view, and every other widget loses its highlight.
					MenuItem item = (MenuItem) e.widget;
					String tblName = item.getText();
					// The canvas is the only child of this tab's ScrolledComposite.
					Canvas canvas = (Canvas) sc.getChildren()[0];
					Control ctls[] = canvas.getChildren();
					for(Control ctl : ctls) {
						TableWidget tw = (TableWidget) ctl;
						if (tblName.equals(tw.getTableName())) {
							tw.moveAbove(null);
							tw.setHighLight(true);
							sc.showControl(tw);
						}
					}
					for(Control ctl : ctls) {
						TableWidget tw = (TableWidget) ctl;
						if (tblName.equals(tw.getTableName()) == false) {
							tw.setHighLight(false);
						}
					}
				}
			});
			mi.setText(tnStr);
		}

		tabFolder.setSelection(cti);
		addTables(canvas);
		cti.setControl(sc);		
	}
	
	/**
	 * Uses the same section filter as the Find submenu and reads positions from "<table>-info" in
	 * pg.prj. A table with either value at -1 is placed on a cascade from (3,3), moving 20 pixels
	 * down and right each time: first (3,3), then (23,23). Only those tables advance the cascade.
	 */
	private void addTables(Canvas canvas) {
		Object[] secs = this.pg.prj.getSectionNames();
		int x = 3;
		int y = 3;
		for (Object tn : secs) {
			String tnStr = (String) tn;
			if (tnStr.equals("Settings") || tnStr.equals("triggers") || tnStr.endsWith("-info") || tnStr.endsWith("-con") || tnStr.contains("-idx") || tnStr.contains(":")) {
				continue;
			}
			int xPos = pg.prj.getInt(tn + "-info", "xpos");
			int yPos = pg.prj.getInt(tn + "-info", "ypos");
			
			TableWidget tw = new TableWidget(canvas, SWT.NULL, tnStr);
			if (xPos != -1 && yPos != -1) {
				tw.setLocation(xPos, yPos);
			}
			else {
				tw.setLocation(x, y);
				x += 20;
				y += 20;
			}
			tw.moveAbove(null);
			tw.pack();
		}
	}
	
	private void importTable() {
		CTabItem cti = tabFolder.getSelection();
		if (cti == null) {
			return;
		}
		// The dialog gets the current project's name and returns entries of the form
		// "project:table", or null on cancel.
		ImportProject ip = new ImportProject(getDisplay());
		ip.setTableName(cti.getText());
		List<String> tblList = ip.open(getDisplay());
		if (tblList != null) {
			for(String tbl : tblList) {
				String s[] = tbl.split(":");
				// The source project.ini is found through the "path" key of that project's section
				// in pg.pgTiger.
				String path = pg.pgTiger.getString(s[0], "path");
				IniFile ini = new IniFile(path + File.separator +"project.ini");
				// The table section's keys are its column names; they are numbered from 0 in the
				// current project in the order the source returns them.
				Object keys[] = ini.getSectionKeys(s[1]);
				if (keys != null) {
					int num = 0;
					pg.prj.addSection(s[1]);
					for (Object key : keys) {
						String colKey = s[1] + ":" + key;
						pg.prj.addValuePair(s[1], (String) key, num++ +"");
						String type = ini.getString(colKey, "type");
						String dft = ini.getString(colKey, "default");
						String length = ini.getString(colKey, "length");
						String notnull = ini.getString(colKey, "notnull");
						String primary = ini.getString(colKey, "primary");
						String comment = ini.getString(colKey, "comment");
						
						// Each "table:column" section is created only when missing. Type, default,
						// length, notnull, primary and comment are copied from the source.
						if (pg.prj.sectionExists(colKey) == false) {
							pg.prj.addSection(colKey);
						}
						pg.prj.addValuePair(colKey, "type", type);
						pg.prj.addValuePair(colKey, "default", dft);
						pg.prj.addValuePair(colKey, "length", length);
						pg.prj.addValuePair(colKey, "notnull", notnull);
						pg.prj.addValuePair(colKey, "primary", primary);
						pg.prj.addValuePair(colKey, "comment", comment);
					}
				}
				
				// No xpos or ypos is copied, so addTables places the imported table on its cascade
				// unless the project already holds a position for it.
				pg.prj.addSection(s[1] + "-info");
				pg.prj.addSection(s[1] + "-idx");
				
				String cmt = ini.getString(s[1] + "-info", "comment");
				if (cmt != null) {
					pg.prj.addValuePair(s[1] + "-info", "comment", cmt);
				}
				
				// Indexes are numbered from 1 under "<table>-idx". Each gets a
				// "<table>-idx:<index>" section with its method, order and columns.
				Object idxs[] = ini.getSectionKeys(s[1] + "-idx");
				if (idxs != null) {
					int idxNum = 1;
					for (Object idx : idxs) {
						String sec = s[1] + "-idx:" + idx;
						pg.prj.addValuePair(s[1] + "-idx", (String) idx, idxNum++ +"");
						String m = ini.getString(sec, "method");
						String o = ini.getString(sec, "order");
						String cols = ini.getString(sec, "columns");
						if (pg.prj.sectionExists(sec) == false) {
							pg.prj.addSection(sec);
						}
						pg.prj.addValuePair(sec, "method", m);
						pg.prj.addValuePair(sec, "order", o);
						pg.prj.addValuePair(sec, "columns", cols);
					}
				}
				
				// The write and reload run once per entry. The reload replaces pg.prj with the
				// reread file, so the next entry is added to that one.
				pg.prj.writeFile(true);
				reloadProject();
			}
		}
	}
	
	/**
	 * Clears every item of the size submenu, then checks the one matching pg.snapGridSize. A size
	 * with no item, such as 1, leaves all of them unchecked.
	 */
	private void setSnapGridSize(int value) {
		MenuItem mis[] = mntmSnapGridSize.getMenu().getItems();
		for (MenuItem mi : mis) {
			mi.setSelection(false);
		}
		switch (pg.snapGridSize) {
			case 2:
				mntmPixels2.setSelection(true);
				break;
			case 3:
				mntmPixels3.setSelection(true);
				break;
			case 4:
				mntmPixels4.setSelection(true);
				break;
			case 5:
				mntmPixels5.setSelection(true);
				break;
			case 6:
				mntmPixels6.setSelection(true);
				break;
			case 7:
				mntmPixels7.setSelection(true);
				break;
			case 8:
				mntmPixels8.setSelection(true);
				break;
			case 9:
				mntmPixels9.setSelection(true);
				break;
			case 10:
				mntmPixels10.setSelection(true);
				break;
		}
	}

	/**
	 * Shell's own check rejects subclasses; the empty override lets PgTiger extend Shell.
	 */
	@Override
	protected void checkSubclass() {
	}
}
