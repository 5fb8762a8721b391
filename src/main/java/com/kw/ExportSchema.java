/*
 * A dialog that writes the checked tables of the loaded project to a file as SQL table
 * definitions. The constructor builds the widgets, then fills the check-box table from the
 * project's section names, skipping sections that hold settings, triggers, table info, indexes,
 * constraints or columns. The user picks a path with the arrow button's save dialog or types one,
 * and Export hands it to exportSchema. exportSchema reads the same project store through
 * PgGlobal.getInstance(), assembles table, comment, index, function and trigger text into one
 * string and writes it after a header. open(Display) runs the event loop until the shell is
 * disposed and returns okFlag.
 */
package com.kw;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ExportSchema extends Shell {
	/**
	 * Returned by open(Display) once the shell is disposed; true after a written export.
	 */
	private boolean okFlag = false;
	private Text txtSchemeName;
	private Text txtFileName;
	/**
	 * Set only by setSchemeName. It gives the save dialog its default file name and fallback
	 * folder, and stays null until that call.
	 */
	private String schemeName = null;
	/**
	 * The path returned by the last save dialog, or null when that dialog was cancelled.
	 */
	private String selected = null;
	/**
	 * Holds the project store prj, read for section names, keys and values. prj also remembers the
	 * last export folder under Settings/lastdir.
	 */
	private PgGlobal pg = PgGlobal.getInstance();
	private Button btnIfNotExists;
	private Button btnProcedures;
	private Button btnTriggers;
	private Table nameTable;
	private TableColumn tblclmnComment;
	private TableColumn tblclmnTable;
	private Composite composite;
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public ExportSchema(Display display) {
		super(display, SWT.SHELL_TRIM);
		// The widgets must exist before fillTable runs, because it adds rows to nameTable.
		createContents();
		fillTable();
	}

	/**
	 * Blocks the caller by pumping events. When no event is pending, sleep waits for the next one.
	 * The loop ends on Cancel, on a successful export or when the window is closed.
	 */
	public boolean open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return okFlag;
	}
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(ExportSchema.class, "/images/tiger_grey_32x32.png"));
		setText("Export Project");
		setSize(418, 285);
		// Every control is placed with FormData attachments, either to the shell edges in percent
		// plus offset or to a neighbouring control.
		setLayout(new FormLayout());
		
		Label lblSchemeName = new Label(this, SWT.NONE);
		FormData fd_lblSchemeName = new FormData();
		fd_lblSchemeName.top = new FormAttachment(0, 6);
		fd_lblSchemeName.left = new FormAttachment(0, 6);
		lblSchemeName.setLayoutData(fd_lblSchemeName);
		lblSchemeName.setText("Project Name:");
		
		txtSchemeName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_text = new FormData();
		fd_text.top = new FormAttachment(lblSchemeName, 0, SWT.TOP);
		fd_text.left = new FormAttachment(lblSchemeName, 6);
		txtSchemeName.setLayoutData(fd_text);
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		// The right edge is 70 pixels past the label's left edge, so Cancel is 70 wide. With top
		// -31 and bottom -6 from the bottom edge it is 25 tall.
		fd_btnCancel.right = new FormAttachment(lblSchemeName, 70);
		fd_btnCancel.left = new FormAttachment(lblSchemeName, 0, SWT.LEFT);
		fd_btnCancel.top = new FormAttachment(100, -31);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnExport = new Button(this, SWT.NONE);
		btnExport.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The export path is the file name field, which the file dialog fills or the user
				// types.
				String name = txtFileName.getText();
				// An empty path does nothing, and the dialog stays open.
				if (name.length() <= 0) return;
				exportSchema(new File(name));
			}
		});
		FormData fd_btnExport = new FormData();
		fd_btnExport.bottom = new FormAttachment(100, -6);
		fd_btnExport.right = new FormAttachment(100, -6);
		fd_btnExport.top = new FormAttachment(100, -31);
		// Anchored 6 pixels from the right and bottom edges: -76 to -6 gives a width of 70, and
		// -31 to -6 a height of 25.
		fd_btnExport.left = new FormAttachment(100, -76);
		btnExport.setLayoutData(fd_btnExport);
		btnExport.setText("Export");
		
		Combo comboSqlType = new Combo(this, SWT.READ_ONLY);
		// The project field's right edge depends on the combo, so this attachment can only be set
		// once the combo exists.
		fd_text.right = new FormAttachment(comboSqlType, -6);
		// A single read-only choice, preselected.
		comboSqlType.setItems(new String[] {"PostgreSql"});
		FormData fd_combo = new FormData();
		fd_combo.top = new FormAttachment(txtSchemeName, 0, SWT.TOP);
		comboSqlType.setLayoutData(fd_combo);
		comboSqlType.select(0);
		
		Label lblFileName = new Label(this, SWT.NONE);
		FormData fd_lblFileName = new FormData();
		fd_lblFileName.top = new FormAttachment(comboSqlType, 6);
		fd_lblFileName.left = new FormAttachment(lblSchemeName, 0,SWT.LEFT);
		lblFileName.setLayoutData(fd_lblFileName);
		lblFileName.setText("File Name:");
		
		txtFileName = new Text(this, SWT.BORDER);
		txtFileName.setToolTipText("Enter output filename.");
		FormData fd_text_1 = new FormData();
		fd_text_1.top = new FormAttachment(txtSchemeName, 6);
		fd_text_1.left = new FormAttachment(txtSchemeName, 0, SWT.LEFT);
		txtFileName.setLayoutData(fd_text_1);
		
		// This arrow button opens the save dialog and fills txtFileName with the chosen path.
		Button button = new Button(this, SWT.ARROW);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {

				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.setText("Export");
				// The dialog starts in the remembered Settings/lastdir folder, and otherwise in a
				// folder named after the project under prjDir.
				String lastDir = pg.prj.getString("Settings", "lastdir");
				if (lastDir != null) {
					fd.setFilterPath(lastDir);
				} else {
					fd.setFilterPath(pg.prjDir.getAbsolutePath() + File.separator + schemeName);
				}
				fd.setFileName(schemeName + ".sql");
				String [] filterExt = { "*.sql", "*.*"};
				fd.setFilterExtensions(filterExt);
				selected = fd.open();
				if (selected != null) {
					File f = new File(selected);
					txtFileName.setText(selected);
					// The chosen folder is stored and the project file is written at once. This
					// happens even if the user then declines to overwrite, so the next dialog
					// still starts there.
					pg.prj.addValuePair("Settings", "lastdir", f.getParent());
					pg.prj.writeFile(true);
					
					if (f.exists()) {
						MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
						mb.setText("Over Write");
						mb.setMessage("Over write the existing file?");
						int ans = mb.open();
						// Declining empties the file name, so Export leaves the file alone.
						if (ans == SWT.NO) {
							txtFileName.setText("");
							return;
						}
					}
				}
			}
		});
		fd_text_1.right = new FormAttachment(button, -6);
		// The combo is 99 pixels wide and ends at the arrow button's right edge, which is itself
		// aligned with Export.
		fd_combo.left = new FormAttachment(button, -99);
		fd_combo.right = new FormAttachment(button, 0, SWT.RIGHT);
		FormData fd_button = new FormData();
		fd_button.left = new FormAttachment(btnExport, -17);
		fd_button.right = new FormAttachment(btnExport, 0, SWT.RIGHT);
		fd_button.top = new FormAttachment(comboSqlType, 6);
		button.setLayoutData(fd_button);
		button.setText("New Button");
		
		btnIfNotExists = new Button(this, SWT.CHECK);
		btnIfNotExists.setToolTipText("Adds 'IF NOT EXISTS' to table create statement.");
		FormData fd_btnCheckButton = new FormData();
		fd_btnCheckButton.top = new FormAttachment(txtFileName, 6);
		fd_btnCheckButton.left = new FormAttachment(txtFileName, 0, SWT.LEFT);
		btnIfNotExists.setLayoutData(fd_btnCheckButton);
		btnIfNotExists.setText("If Not Exists");
		
		btnTriggers = new Button(this, SWT.CHECK);
		btnTriggers.setToolTipText("Output triggers.");
		FormData fd_btnTriggers = new FormData();
		fd_btnTriggers.top = new FormAttachment(btnIfNotExists, 0, SWT.TOP);
		fd_btnTriggers.left = new FormAttachment(btnIfNotExists, 6);
		btnTriggers.setLayoutData(fd_btnTriggers);
		btnTriggers.setText("Triggers");
		
		btnProcedures = new Button(this, SWT.CHECK);
		btnProcedures.setToolTipText("Output Procedures.");
		FormData fd_btnProcedures = new FormData();
		fd_btnProcedures.top = new FormAttachment(btnTriggers, 0, SWT.TOP);
		fd_btnProcedures.left = new FormAttachment(btnTriggers, 6);
		btnProcedures.setLayoutData(fd_btnProcedures);
		btnProcedures.setText("Procedures");
		
		composite = new Composite(this, SWT.NONE);
		// Keeps the Comment column filling the width left over after the fixed Table column, the
		// table trim, a 5-pixel margin and, when the rows overflow, the vertical scroll bar.
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = composite.getClientArea();
				Point size = nameTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = nameTable.getVerticalBar();
				// Example: an area 380 wide with a trim of 4 and no scroll bar gives 380 - 4 - 5 -
				// 140 = 231 for Comment.
				int width = area.width - nameTable.computeTrim(0, 0, 0, 0).width - 5;
				int staticColumnWidth = tblclmnTable.getWidth();
				width -= staticColumnWidth;
				if (size.y > area.height + nameTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = nameTable.getSize();
				// When the table is shrinking, the column is narrowed before the table is resized.
				// When it is growing, the table is resized first and the column widened after.
				if (oldSize.x > area.width) {
					tblclmnComment.setWidth(width);
					nameTable.setSize(area.width, area.height);
				} else {
					nameTable.setSize(area.width, area.height);
					tblclmnComment.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(btnExport, -6);
		fd_composite.right = new FormAttachment(100, -6);
		fd_composite.top = new FormAttachment(btnIfNotExists, 6);
		fd_composite.left = new FormAttachment(lblFileName, 0, SWT.LEFT);
		composite.setLayoutData(fd_composite);
		
		// SWT.CHECK gives each row a check box. exportSchema writes only the rows that are
		// checked.
		nameTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		nameTable.setToolTipText("Right click for menu.");
		nameTable.setHeaderVisible(true);
		nameTable.setLinesVisible(true);
		
		tblclmnTable = new TableColumn(nameTable, SWT.NONE);
		tblclmnTable.setWidth(140);
		tblclmnTable.setText("Table");
		
		tblclmnComment = new TableColumn(nameTable, SWT.NONE);
		tblclmnComment.setWidth(100);
		tblclmnComment.setText("Comment");
		
		Menu menu = new Menu(nameTable);
		nameTable.setMenu(menu);
		
		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);
		mntmSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reached from the context menu on the table. It checks every row.
				TableItem [] tis = nameTable.getItems();
				if (tis == null) return;
				for (TableItem ti : tis) {
					ti.setChecked(true);
				}
			}
		});
		mntmSelectAll.setText("Select All");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmUnselectAll = new MenuItem(menu, SWT.NONE);
		mntmUnselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the check box of every row.
				TableItem [] tis = nameTable.getItems();
				if (tis == null) return;
				for (TableItem ti : tis) {
					ti.setChecked(false);
				}
			}
		});
		mntmUnselectAll.setText("Unselect All");

	}

	/**
	 * Must be called before the arrow button is used, since the save dialog builds its default
	 * name and folder from schemeName.
	 */
	public void setSchemeName(String schemeName) {
		this.schemeName = schemeName;
		txtSchemeName.setText(this.schemeName);
	}

	/**
	 * Builds the whole script in memory and then writes it in one call after the header.
	 * try-with-resources closes the writer even when a write fails.
	 */
	private void exportSchema(File f) {
		String tblSql = null;
		
		Object [] secs = pg.prj.getSectionNames();
		boolean triggers = btnTriggers.getSelection();
		boolean procedures = btnProcedures.getSelection();
		
		// When the project has no sections, it returns before the FileWriter is created, so no
		// file is created or truncated.
		if (secs == null) return;
		TableItem [] tis = nameTable.getItems();
		// Sort the sections so it writes out the DB alphabetically.
		Arrays.sort(secs);
		try (BufferedWriter out = new BufferedWriter(new FileWriter(f))) {
			out.write("\n");
			Date d = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			out.write("-- Created: " + format.format(d) + " by PgTiger.\n");
			out.write("-- Written by Jordan Vale\n");
			out.write("\n");
			for (Object sectionObj : secs) {
				String sectionName = (String)sectionObj;
				// This is the same skip list as fillTable, leaving only sections that name a
				// table. The two lists must match, or the rows shown and the tables exported would
				// disagree.
				if (sectionName.equals("Settings")) continue;
				if (sectionName.equals("triggers")) continue;
				if (sectionName.endsWith("-info")) continue;
				if (sectionName.contains("-idx")) continue;
				if (sectionName.endsWith("-con")) continue;
				if (sectionName.contains(":")) continue;
				
				// A section is exported only if a checked row has exactly its name in the first
				// column.
				boolean flag = false;
				for (TableItem ti : tis) {
					if (sectionName.equals(ti.getText()) && ti.getChecked()) {
						flag = true;
						break;
					}
				}
				if (!flag) continue;

				String table = null;
				String comment = pg.prj.getString(sectionObj + "-info", "comment");
				table = "CREATE TABLE";
				if (btnIfNotExists.getSelection()) table += " IF NOT EXISTS";
				table += " " + sectionName;

				// A table with no column keys gets no CREATE statement, and neither its comment
				// nor its indexes are written.
				Object [] keys = pg.prj.getSectionKeys(sectionObj);
				if (keys != null) {
					table += " (\n";
					String columns = null;
					int primaryCount = 0;
					String primaryColumns = null;

					// A first pass counts primary columns because the two cases are written
					// differently: a sole primary key goes inline on its column, while several
					// become one table constraint. Example: id and code both primary give
					// primaryCount 2 and primaryColumns "id, code".
					for (Object key : keys) {
						String colKey = sectionObj + ":" + key;
						String primary = pg.prj.getString(colKey, "primary");
						if (primary != null && primary.equals("true")) {
							primaryCount++;
							if (primaryColumns == null) primaryColumns = (String)key;
							else primaryColumns += ", " + key;
						}
					}
					
					// A column's comment goes after the comma that ends its line, so it is held in
					// lastCmt until the next column is appended.
					String lastCmt = null;
					for (Object key : keys) {
						String colName = (String)key;
						String colKey = sectionObj + ":" + key;
						String type = pg.prj.getString(colKey, "type");
						String dft = pg.prj.getString(colKey, "default");
						String fKey = pg.prj.getString(colKey, "fkey");
						String colLength = pg.prj.getString(colKey, "length");
						String notnull = pg.prj.getString(colKey, "notnull");
						String primary = pg.prj.getString(colKey, "primary");
						String cmt = pg.prj.getString(colKey, "comment");
						String interval = pg.prj.getString(colKey, "interval");
						String ck = pg.prj.getString(colKey, "check");

						if (columns == null) { columns = "    " + colName + " " + type; }
						else { 
								if (lastCmt != null) {
									columns += ",\t\t--" + lastCmt + "\n    " + colName + " " + type; 
								} else {
									columns += ",\n    " + colName + " " + type;
								}

						}
						// A length is added only for these character, bit and numeric types, and
						// only when it is non-empty. Example: varchar with length 40 gives
						// varchar(40).
						if ((type.equals("varchar") || type.startsWith("character")
								|| type.equals("char") || type.equals("bit") || type.equals("numeric")) 
								&& colLength != null && colLength.length() > 0) {
							columns += "(" + colLength + ")";
						}
						// Interval columns take their qualifier text from the interval key.
						if (type.equals("interval")) {
							columns += " " + interval;
						}
						if (dft != null && dft.length() > 0) columns += " DEFAULT " + dft;
						if (fKey != null && fKey.length() > 0) {
							// fkey is stored as table:column. Example: users:id becomes REFERENCES
							// users (id).
							String [] parts = fKey.split(":");
							columns += " REFERENCES " + parts[0] + " (" + parts[1] + ")";
						}
						// Example: table orders, whose only primary column is id, gives "id ...
						// CONSTRAINT orders_id_pk PRIMARY KEY".
						if (primary != null && primary.equals("true") && primaryCount == 1) columns += " CONSTRAINT " + sectionObj + "_" + key + "_pk PRIMARY KEY";
						if (primary != null && !primary.equals("true") && notnull.equals("true")) columns += " NOT NULL";
						if (ck != null && ck.length() > 0) columns += " CHECK " + ck;
						if (cmt != null && cmt.length() > 0) lastCmt = cmt;
						else lastCmt = null;
					}
					
					// Example: orders with id and line both primary gives CONSTRAINT orders_pk
					// PRIMARY KEY (id, line).
					if (primaryCount > 1) columns += ",\n    CONSTRAINT " + sectionObj + "_pk PRIMARY KEY (" + primaryColumns + ")";
					// Each value under <table>-con is a full constraint body, written after the
					// word CONSTRAINT.
					Object [] cons = pg.prj.getSectionKeys(sectionObj + "-con");
					if (cons != null) {
						for (Object key : cons) {
							columns += ",\n   CONSTRAINT " + pg.prj.getString(sectionObj + "-con", key);
						}
					}
					
					// columns is still null only when the key array was empty.
					if (columns == null) table += "\n);\n";
					else table += columns + "\n);\n";

					// Quotes inside the comment are doubled so the SQL literal stays intact.
					if (comment != null) table += "COMMENT on TABLE " + sectionName + " IS '" + comment.replace("'", "''") + "';\n";
					else table += "\n";
					
					Object [] idxs =  pg.prj.getSectionKeys(sectionObj + "-idx");
					String idx = null;
					if (idxs != null) {
						for (Object key : idxs) {
							// Index definitions are appended one per line right after their
							// table's statement. An index made in the program has no idxdef, so
							// its statement is built from the stored method and columns.
							String idxSec = sectionObj + "-idx:" + key;
							String idxDef = pg.prj.getString(idxSec, "idxdef");
							if (idxDef == null) idxDef = "CREATE INDEX " + key + " ON " + sectionName + " USING "
									+ pg.prj.getString(idxSec, "method") + " (" + pg.prj.getString(idxSec, "columns") + ")";
							if (idx == null) idx = idxDef + ";";
							else idx += "\n" + idxDef + ";";
						}
					}
					// Each table after the first is preceded by a newline. Its index statements
					// follow right after the table text, without a separator.
					if (tblSql == null) tblSql = table;
					else tblSql += "\n" + table;
					if (idx != null) tblSql += idx + "\n";
				}
			}
			// Function text is appended after all the tables. A missing or empty file leaves the
			// script unchanged.
			if (procedures) {
				// functions.dat is read from the project's folder, where Reverse Eng. writes it.
				String functions = fileToString(new File(new File(pg.prj.getFileName()).getParent(), "functions.dat"));
				if(functions != null)tblSql = (tblSql == null ? "" : tblSql) + "\n" + functions + "\n";
			}
			// Each value in the triggers section is one statement, and each gets a trailing
			// semicolon.
			if (triggers) {
				Object [] trgs = pg.prj.getSectionKeys("triggers");
				String trg = null;
				if (trgs != null) {
					for (Object key : trgs) {
						if (trg == null) trg = pg.prj.getString("triggers", key) + ";";
						else trg += "\n" + pg.prj.getString("triggers", key) + ";";
					}
				}
				if (trg != null) tblSql = (tblSql == null ? "" : tblSql) + "\n" + trg + "\n";
			}
			
			if (tblSql != null) out.write(tblSql);
			// Set even when nothing was selected, because the header alone still counts as a
			// written export.
			okFlag = true;
		} catch (IOException e) {
			e.printStackTrace();
			// The dialog stays open after a failed write, so another file can be chosen.
			MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
			mb.setText("Export");
			mb.setMessage("The file could not be written.\n" + e.getMessage());
			mb.open();
			return;
		}
		// The dialog closes after a successful export.
		close();
	}

	/**
	 * Returns the file's lines joined with newlines and with no trailing newline, or null when the
	 * file is missing or empty. On a read error the error is printed and the text read so far is
	 * returned.
	 */
	private String fileToString(File f) {
		String txt = null;
		if (!f.exists()) return txt;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(f));
			while (true) {
				String line = reader.readLine();
				if (line == null) break;
				if (txt == null) txt = line;
				else txt += "\n" + line;
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return txt;
	}
	
	/**
	 * Fill the table with the project's table names and their comments.
	 */
	private void fillTable() {
		// Sorting plain Object values works here because every section name is a String, as the
		// cast below relies on.
		Object [] secs = pg.prj.getSectionNames();

		// Sort the sections so the tables are listed alphabetically.
		Arrays.sort(secs);
		for (Object sectionObj : secs) {
			String sectionName = (String)sectionObj;
			if (sectionName.equals("Settings")) continue;
			if (sectionName.equals("triggers")) continue;
			if (sectionName.endsWith("-info")) continue;
			if (sectionName.contains("-idx")) continue;
			if (sectionName.endsWith("-con")) continue;
			if (sectionName.contains(":")) continue;
			// Rows appear in sorted section order. Column 0 holds the exact name that exportSchema
			// matches against.
			TableItem ti = new TableItem(nameTable, SWT.NONE);
			ti.setText(0, sectionName);
			// The row comment comes from "<table>-info", where the export reads it too.
			String tblComment = pg.prj.getString(sectionObj + "-info", "comment");
			if (tblComment != null) ti.setText(1, tblComment);
		}
	}
	
	/**
	 * The empty override lets this class extend Shell, which SWT otherwise refuses for subclasses
	 * outside its own package.
	 */
	@Override
	protected void checkSubclass() {
	}
}
