/*
 * Lets the user pick a host, then a PostgreSQL database on it, then public-schema tables from it,
 * and returns the checked tables with their column lists. open() reads host entries from
 * dbinfo.txt into dbs and fills the host combo. Changing the host runs loadDatabases, which fills
 * the database combo. Changing the database runs showTables, which fills both the tables list and
 * the check-box table. Import maps each checked row back to its PgTable by name, collects them and
 * closes; open() then returns that list, or null after Cancel or closing the window.
 */
package com.kw;

import db.SysDb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class PgImportTable extends Shell {

	private Combo dbCombo;
	/**
	 * Only the Import handler sets this, so Cancel or the window's close box makes open() return
	 * null.
	 */
	private boolean okFlag = false;
	private Table tableNames;
	private Combo hostCombo;
	private Cursor hourGlass = SWTResourceManager.getCursor(SWT.CURSOR_WAIT);
	/**
	 * Sorted before the host combo is filled, so a combo selection index is also the index of that
	 * host's SysDb here.
	 */
	private List<SysDb> dbs = new LinkedList<SysDb>();
	/**
	 * Tables of the database chosen last, rebuilt by each showTables call; Import looks selections
	 * up here.
	 */
	private List<PgTable> tables = new LinkedList<PgTable>();
	/**
	 * Never cleared, which holds because Import closes the shell straight after filling it.
	 */
	private List<PgTable> selectedTables = new LinkedList<PgTable>();
	PgGlobal pg = PgGlobal.getInstance();

	public PgImportTable(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Runs its own event loop and returns only once the shell is disposed, by Import, Cancel or
	 * the window's close box.
	 */
	public List<PgTable> open(Display display) {
		loadSystems();
		for (int i=0; i < dbs.size(); i++) {
			hostCombo.add(dbs.get(i).sysName);
		}
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if (okFlag)
			return selectedTables;
		else
			return null;
	}

	protected void createContents() {
		setImage(SWTResourceManager.getImage(PgImportTable.class, "/images/tiger_grey_32x32.png"));
		setText("Select A Database");
		setSize(306, 418);
		setLayout(new FormLayout());

		Label databaseLabel = new Label(this, SWT.NONE);
		databaseLabel.setFont(SWTResourceManager.getFont("", 12, SWT.NORMAL));
		FormData fd_databaseLabel = new FormData();
		fd_databaseLabel.top = new FormAttachment(0, 5);
		fd_databaseLabel.left = new FormAttachment(0, 5);
		databaseLabel.setLayoutData(fd_databaseLabel);
		databaseLabel.setText("Host Name:");

		hostCombo = new Combo(this, SWT.NONE);
		hostCombo.setVisibleItemCount(10);
		hostCombo.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		// Database loading blocks the UI thread, so the wait cursor is shown on both widgets until
		// it returns.
		hostCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				hostCombo.setCursor(hourGlass);
				tableNames.setCursor(hourGlass);
				loadDatabases();
				hostCombo.setCursor(null);
				tableNames.setCursor(null);
				// Enabled even when loadDatabases returned early on a typed host name, leaving an
				// empty list.
				dbCombo.setEnabled(true);
			}
		});
		FormData fd_hostCombo = new FormData();
		fd_hostCombo.right = new FormAttachment(100, -8);
		fd_hostCombo.top = new FormAttachment(databaseLabel, 0, SWT.TOP);
		fd_hostCombo.left = new FormAttachment(databaseLabel, 5, SWT.RIGHT);
		hostCombo.setLayoutData(fd_hostCombo);

		Group databasesGroup = new Group(this, SWT.NONE);
		databasesGroup.setText("Tables");
		FormData fd_databasesGroup = new FormData();
		fd_databasesGroup.right = new FormAttachment(hostCombo, 0, SWT.RIGHT);
		fd_databasesGroup.left = new FormAttachment(databaseLabel, 0, SWT.LEFT);
		databasesGroup.setLayoutData(fd_databasesGroup);
		databasesGroup.setLayout(new FormLayout());

		// SWT.CHECK gives each row the check box that Import reads with getChecked().
		tableNames = new Table(databasesGroup, SWT.MULTI | SWT.BORDER | SWT.CHECK);
		tableNames.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_tableNames = new FormData();
		fd_tableNames.bottom = new FormAttachment(100, -5);
		fd_tableNames.right = new FormAttachment(100, -5);
		fd_tableNames.top = new FormAttachment(0, 5);
		fd_tableNames.left = new FormAttachment(0, 5);
		tableNames.setLayoutData(fd_tableNames);
		tableNames.setLinesVisible(true);
		tableNames.setHeaderVisible(true);

		TableColumn newColumnTableColumn = new TableColumn(tableNames, SWT.NONE);
		newColumnTableColumn.setWidth(244);
		newColumnTableColumn.setText("Tables");

		Button importButton = new Button(this, SWT.NONE);
		importButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Rows are matched to PgTable objects by exact name, not by index, so sorting
				// tables after the rows were added does not break the mapping.
				for (int i=0; i < tableNames.getItemCount(); i++) {
					if (tableNames.getItem(i).getChecked()) {
						String tName = tableNames.getItem(i).getText();
						for (int x=0; x < tables.size(); x++) {
							PgTable pt = tables.get(x);
							if (pt.tableName.compareTo(tName) == 0) {
								selectedTables.add(pt);
								break;
							}
						}
					}
				}
				okFlag = true;
				close();
			}
		});
		// Set here because an attachment to the Import button needs that button to exist already.
		fd_databasesGroup.bottom = new FormAttachment(importButton, -5, SWT.TOP);
		FormData fd_importButton = new FormData();
		// Offsets -28 and -5 from the bottom edge make each button 23 pixels tall; 5 to 70 from
		// the left gives Import a width of 65.
		fd_importButton.top = new FormAttachment(100, -28);
		fd_importButton.bottom = new FormAttachment(100, -5);
		fd_importButton.right = new FormAttachment(0, 70);
		fd_importButton.left = new FormAttachment(0, 5);
		importButton.setLayoutData(fd_importButton);
		importButton.setText("Import");

		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(100, -28);
		fd_cancelButton.bottom = new FormAttachment(100, -5);
		// Mirrors Import on the right edge: from 70 to 5 pixels in from it, also 65 wide.
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");

		Label databaseLabel_1 = new Label(this, SWT.NONE);
		databaseLabel_1.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_databaseLabel_1 = new FormData();
		fd_databaseLabel_1.top = new FormAttachment(hostCombo, 5, SWT.BOTTOM);
		fd_databaseLabel_1.left = new FormAttachment(databaseLabel, 0, SWT.LEFT);
		databaseLabel_1.setLayoutData(fd_databaseLabel_1);
		databaseLabel_1.setText("Database:");

		dbCombo = new Combo(this, SWT.READ_ONLY);
		dbCombo.setVisibleItemCount(15);
		// Picking a database (read-only combo) reloads the table list for it.
		dbCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				showTables(dbCombo.getText());
			}
		});
		// Stays disabled until the host combo has changed at least once.
		dbCombo.setEnabled(false);
		// Set only now because the attachment needs dbCombo to exist.
		fd_databasesGroup.top = new FormAttachment(dbCombo, 5, SWT.BOTTOM);
		dbCombo.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_dbCombo = new FormData();
		fd_dbCombo.right = new FormAttachment(databasesGroup, 0, SWT.RIGHT);
		fd_dbCombo.top = new FormAttachment(hostCombo, 5, SWT.BOTTOM);
		fd_dbCombo.left = new FormAttachment(hostCombo, 0, SWT.LEFT);
		dbCombo.setLayoutData(fd_dbCombo);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * Reads blocks of "Key: value" lines: System: starts a new SysDb, the Address, Password, IPv6,
	 * User and Port lines fill it, and End: adds it to dbs. Blank and #-prefixed lines are
	 * skipped. If the file is missing, dbs is left as it was.
	 */
	private void loadSystems() {
		File f = new File("dbinfo.txt");
		if (!f.exists())
			return;

		try (BufferedReader in = new BufferedReader(new FileReader("dbinfo.txt"))) {
			String str;
			SysDb sdb = null;
			dbs.clear();
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (str.length() <= 0)
					continue;
				if (str.charAt(0) == '#')
					continue;
				if (str.startsWith("System: ")) {
					sdb = new SysDb();
					// substring(7) keeps the text after "System:", and trim drops the space, so
					// "System: dev" gives "dev".
					sdb.sysName = str.substring(7).trim();
				} else if (str.startsWith("Address: ")) {
					sdb.address = str.substring(8).trim();
				} else if (str.startsWith("Password: ")) {
					sdb.passwd = str.substring(9).trim();
				} else if (str.startsWith("IPv6: ")) {
					sdb.ipV6 = Boolean.parseBoolean(str.substring(5).trim());
				} else if (str.startsWith("User: ")) {
					sdb.user = str.substring(5).trim();
				} else if (str.startsWith("Port: ")) {
					// "Port: 5432" becomes " 5432" after substring(5), then 5432 after trim; a
					// non-numeric port throws NumberFormatException, which the IOException handler
					// does not catch.
					sdb.port = Integer.parseInt(str.substring(5).trim());
				} else if (str.startsWith("End:")) {
					dbs.add(sdb);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Sorting here, before open() adds the names, keeps combo indexes and dbs indexes the
		// same.
		if (dbs.size() > 0)
			Collections.sort(dbs);
	}

	private void loadDatabases() {
		Connection db1 = null;
		dbCombo.removeAll();
		// A typed host name that matches no item gives index -1, which leaves the database list
		// empty.
		if (hostCombo.getSelectionIndex() == -1)
			return;
		SysDb sdb = dbs.get(hostCombo.getSelectionIndex());

		// Load the JDBC driver
		try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		// Create the url for connecting to the database...
		String url = null;
		// For an IPv6 host the address goes in square brackets so that its colons are not read as
		// the port separator. The connection targets template1 so that databases can be listed
		// before one is chosen.
		if (!sdb.ipV6) {
			url = "jdbc:postgresql://" + sdb.address + ":"
					+ sdb.port + "/" + "template1";
		} else {
			url = "jdbc:postgresql://[" + sdb.address + "]:"
					+ sdb.port + "/" + "template1";
		}

		// Connect to the database
		try {
			db1 = DriverManager.getConnection(url, sdb.user, sdb.passwd);
			// Every row's datname is added, including template databases.
			String sql = "select datname, datistemplate from pg_database";
			Statement st = db1.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next())
				dbCombo.add(rs.getString("datname"));
			rs.close();
			st.close();
			db1.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
			// Closing the connection also closes its statement and result set.
			pg.closeConnection(db1);
		}
	}

	/**
	 * Returns false only when at least one public table was found and its column metadata was
	 * read; every early exit returns true.
	 */
	private boolean showTables(String dbName) {
		boolean flag = true;
		Connection db1 = null;
		// The list always shows only the chosen database's tables.
		tables.clear();
		tableNames.removeAll();
		// Both lists are already empty here, so an unusable host or name leaves nothing shown.
		if (hostCombo.getSelectionIndex() == -1)
			return flag;
		if (dbName == null)
			return flag;
		SysDb sdb = dbs.get(hostCombo.getSelectionIndex());

		// Load the JDBC driver
		try {
			Class.forName("org.postgresql.Driver");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			return flag;
		}

		// Create the url for connecting to the database...
		String url = null;
		if (!sdb.ipV6) {
			url = "jdbc:postgresql://" + sdb.address + ":"
					+ sdb.port + "/" + dbName;
		} else {
			url = "jdbc:postgresql://[" + sdb.address + "]:"
					+ sdb.port + "/" + dbName;
		}

		// Connect to the database
		try {
			db1 = DriverManager.getConnection(url, sdb.user, sdb.passwd);
			String sql = "select schemaname, tablename from pg_tables order by tablename";
			Statement st = db1.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				// pg_tables covers all schemas, so rows outside "public" are skipped here.
				if (rs.getString("schemaname").compareTo("public") == 0) {
					String n = rs.getString("tablename");
					tables.add(new PgTable(n));
					TableItem ti = new TableItem(tableNames, SWT.NONE);
					ti.setText(0, n);
				}
			}
			rs.close();
			st.close();
		} catch (SQLException e2) {
			e2.printStackTrace();
			pg.closeConnection(db1);
			return flag;
		}

		// If we have some tables, then get the metadata...
		if (tables.size() > 0) {
			// One connection is reused for the column lookup of every table and is closed once all
			// tables are done.
			for (int x = 0; x < tables.size(); x++) {
				try {
					DatabaseMetaData dbmd = db1.getMetaData();
					// The "%" pattern asks for every column of the table.
					ResultSet rs = dbmd.getColumns("", "", tables.get(x).tableName, "%");
					while (rs.next()) {
						tables.get(x).cols.add(new PgColumn(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), "null"));
					}
					rs.close();
				} catch (SQLException e) {
					// A failure on one table leaves that table's column list partly or wholly
					// empty and moves on to the next table.
					e.printStackTrace();
				}
			}
			pg.closeConnection(db1);
			if (tables.size() > 0)
				flag = false;
			// The widget rows keep the query's tablename order while this list takes PgTable's own
			// ordering.
			Collections.sort(tables);
			return flag;
		}
		pg.closeConnection(db1);
		return flag;
	}
}
