/*
 * Lets the user pick a host from the hosts settings, name a PostgreSQL database, log in, and list
 * that database's public tables with check boxes, then turns the checked tables into a new
 * project. Logging in connects over JDBC and reads each table's columns, column comments, check
 * constraints, constraint columns, constraint types and index definitions into the tables map, and
 * trigger definitions with their functions into the triggers and funcs maps. Reverse reads those
 * maps back: it asks for a project name, writes sections for the checked tables and the triggers
 * to the project's project.ini, and appends the functions to functions.dat. Login must come before
 * Reverse, since the list and maps start empty and each login clears and refills the table list
 * and map.
 */
package com.kw;

import com.prirevia.IniFile;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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

import sqlparser.ParseIndex;

/**
 * A window with its own event loop; the connection in db and the three maps are shared between the
 * login path and the Reverse handler.
 */
public class ReverseEng extends Shell {
	private Table tableNames;
	private Composite composite;
	private TableColumn tblclmnName;
	private Combo comboHost;
	
	/**
	 * Shared settings object: its hosts file supplies address, port and user per host key, pgTiger
	 * keeps the last database name, and prjDir is where projects are created.
	 */
	private PgGlobal pg = PgGlobal.getInstance();

	private Text txtDatabase;
	/**
	 * Returned by open(Display) once the window is disposed.
	 */
	private boolean okFlag = false;
	/**
	 * Connection opened by doDatabase; it is replaced on each login and closed when the window is
	 * disposed.
	 */
	private Connection db = null;
	
	/**
	 * Table name to everything read about that table, filled by openDatabase and read by the
	 * Reverse handler; the keys match the list's item texts, which is how a checked row finds its
	 * data.
	 */
	private Map<String, TableData>	tables = new HashMap<String, TableData>();
	/**
	 * Table name to trigger definition, filled by getTriggers and written as the triggers section
	 * of project.ini.
	 */
	private Map<String, String>	triggers = new HashMap<String, String>();
	/**
	 * Function name to its full definition, filled by getTriggers; keyed by name, so a function
	 * used by several triggers is written to functions.dat once.
	 */
	private Map<String, String>	funcs = new HashMap<String, String>();
	
	/**
	 * The widgets must exist before fillHosts fills the host combo and the database field.
	 */
	public ReverseEng(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(ReverseEng.class, "/images/tiger_grey_32x32.png"));
		createContents();
		fillHosts();
		// The connection made by Login is released with the window.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				pg.closeConnection(db);
			}
		});
	}

	/**
	 * Runs its own event loop and blocks until the window is disposed by Cancel, by Reverse or by
	 * closing it, then returns okFlag.
	 */
	public boolean open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return okFlag;
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("Reverse Engineer");
		setSize(293, 300);
		setLayout(new FormLayout());
		
		Label lblHost = new Label(this, SWT.NONE);
		FormData fd_lblHost = new FormData();
		fd_lblHost.top = new FormAttachment(0, 5);
		fd_lblHost.left = new FormAttachment(0, 6);
		lblHost.setLayoutData(fd_lblHost);
		lblHost.setText("Host:");
		
		comboHost = new Combo(this, SWT.READ_ONLY);
		FormData fd_comboHost = new FormData();
		fd_comboHost.top = new FormAttachment(lblHost, 0, SWT.TOP);
		fd_comboHost.left = new FormAttachment(lblHost, 6);
		comboHost.setLayoutData(fd_comboHost);
		
		Button btnAccessDb = new Button(this, SWT.NONE);
		fd_comboHost.right = new FormAttachment(btnAccessDb, -6);
		btnAccessDb.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				String host = comboHost.getText();  // this is just a key in the hosts file
				
				if(host == null)
					return;

				String db = txtDatabase.getText();
				
				if(db == null || db.length() == 0) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					mb.setText("User Error");
					mb.setMessage("Please enter an existing database name.");
					mb.open();
					
					return;
				}
				
				// The combo text is a section name in the hosts file; a host lacking an address or
				// port stops the login without a message.
				String address = pg.hosts.getString(host, "address");
				String port = pg.hosts.getString(host, "port");
				String user = pg.hosts.getString(host, "user");

				if(address == null || port == null)
					return;
				
				// The user from the hosts file is passed on as the starting user name for the
				// login dialog.
				DbLogin dbLogin = new DbLogin(getDisplay(), user);
				UserData ud = dbLogin.open(getDisplay());
				
				if(ud != null)	// null when the login was cancelled
					openDatabase(ud);
			}
		});
		FormData fd_btnAccessDb = new FormData();
		fd_btnAccessDb.top = new FormAttachment(comboHost, 0, SWT.TOP);
		btnAccessDb.setLayoutData(fd_btnAccessDb);
		btnAccessDb.setText("Login");
		
		Label lblTables = new Label(this, SWT.NONE);
		FormData fd_lblTables = new FormData();
		fd_lblTables.top = new FormAttachment(comboHost, 6);
		fd_lblTables.left = new FormAttachment(0, 6);
		lblTables.setLayoutData(fd_lblTables);
		lblTables.setText("Database:");
		
		composite = new Composite(this, SWT.NONE);
		// Fits the single column to the composite: its width is the client width less the table's
		// trim and 5 pixels, less the vertical scroll bar's width when the rows are taller than
		// the area plus the header. For an area 280 wide and a trim of 4 the column is 271, or 254
		// with a 17 pixel bar.
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = composite.getClientArea();
				Point size = tableNames.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = tableNames.getVerticalBar();
				int width = area.width - tableNames.computeTrim(0,0,0,0).width - 5;
				
				if (size.y > area.height + tableNames.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					
					width -= vBarSize.x;
				}
				
				Point oldSize = tableNames.getSize();
				
				// When the table shrinks the column is narrowed before the table, and when it
				// grows the table is widened first, so during the change the column is never wider
				// than the table.
				if (oldSize.x > area.width) {
					tblclmnName.setWidth(width);
					tableNames.setSize(area.width, area.height);
				}
				else {
					tableNames.setSize(area.width, area.height);
					tblclmnName.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		fd_composite.right = new FormAttachment(100, -6);
		fd_composite.left = new FormAttachment(lblTables, 0, SWT.LEFT);
		composite.setLayoutData(fd_composite);
		
		// SWT.CHECK gives each row the box that Reverse reads; each item's text is a key of the
		// tables map.
		tableNames = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tableNames.setToolTipText("Right click for menu.");
		tableNames.setHeaderVisible(true);
		tableNames.setLinesVisible(true);
		
		tblclmnName = new TableColumn(tableNames, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Table Name");
		
		Menu menu = new Menu(tableNames);
		tableNames.setMenu(menu);
		
		MenuItem mntmSelectAll = new MenuItem(menu, SWT.NONE);
		mntmSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] tis = tableNames.getItems();

				if(tis != null)
					for(TableItem ti : tis)
						ti.setChecked(true);
			}
		});
		mntmSelectAll.setText("Select All");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmSelectNone = new MenuItem(menu, SWT.NONE);
		mntmSelectNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] tis = tableNames.getItems();

				if(tis != null)
					for(TableItem ti : tis)
						ti.setChecked(false);
			}
		});
		mntmSelectNone.setText("Unselect All");
		
		Button btnReverse = new Button(this, SWT.NONE);
		btnReverse.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Checked rows are counted first so that no project is created when nothing is
				// checked.
				TableItem[] tis = tableNames.getItems();
				
				if(tis == null)
					return;
				
				int count = 0;
				
				for(TableItem ti : tis) {
					if(ti.getChecked())
						count++;
				}
				
				if(count == 0) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					mb.setText("User Error");
					mb.setMessage("Must check mark at lest 1 table.");
					mb.open();
					
					return;
				}

				// The dialog returns the new project name, or null, in which case nothing is
				// written but the window still closes.
				PgNewProject cp = new PgNewProject(getDisplay());
				String sn = cp.open(getDisplay());
				
				if(sn != null) {
					// if here then we can make the project and start to reverse engineer using the TableData map
					IniFile ini = null;
					// The project lives in a folder of that name under pg.prjDir, created here if
					// missing.
					File f = new File(pg.prjDir, sn);
					
					if(!f.exists())  // shouldn't need this
						f.mkdirs();
					
					File p = new File(f, "project.ini");
					
					// A new project.ini starts with a Settings section; an existing one is loaded
					// and its sections are added to.
					if(!p.exists())  {// shouldn't need this
						try {
							p.createNewFile();
							ini = new IniFile(p);
							ini.addSection("Settings");
							ini.writeFile(true);
						} catch (IOException e1) {
							e1.printStackTrace();
							// Without its project.ini the project gets no tables; the user is told.
							MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
							mb.setText("Error");
							mb.setMessage("Could not create " + p + "\n" + e1.getMessage());
							mb.open();
							return;
						}
					} else {
						try {
							ini = new IniFile(p);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					// add the tables
					for(TableItem ti : tis) {
						if(ti.getChecked()) {
							String tn = ti.getText();
							// Rows whose name has no entry in tables are skipped.
							TableData td = tables.get(tn);
							if(td != null) {
								// Each table gets four sections: its column order, -info, -idx for
								// index order and -con for constraints; -info stays empty here.
								ini.addSection(tn);
								ini.addSection(tn + "-info");
								ini.addSection(tn + "-idx");
								ini.addSection(tn + "-con");
								// The table section maps each column to its position, so for
								// columns id and name it holds id=1 and name=2.
								int colNum = 1;  // do not change
								for(ColumnData cd : td.columns) {
									// col left side ids
									String colKey = tn + ":" + cd.name;
									// Each column's details go in a section named table:column,
									// such as orders:id.
									if(!ini.sectionExists(colKey))
										ini.addSection(colKey);
									ini.addValuePair(tn,  cd.name, "" + (colNum++));
									ini.addValuePair(colKey, "type", cd.type);
									ini.addValuePair(colKey, "interval", cd.interval);
									// notnull is the inverse of isNullable, so a column that
									// information_schema reports as is_nullable NO is written with
									// notnull true.
									ini.addValuePair(colKey, "notnull", "" + !cd.isNullable);
									
									// A column is primary when the table's PRIMARY KEY constraint
									// covers it.
									boolean primary = false;
									// For a constraint orders_pkey of type PRIMARY KEY and an
									// index entry named orders_pkey on column id, only id is
									// marked primary. A table read with hasIndexes false has no
									// index entries, so none of its columns is primary.
									for(ConstraintData con : td.constraints)
										for(IndexData id : td.indexes)
											if(con.type.equals("PRIMARY KEY") && con.name.equals(id.name) && cd.name.equals(id.column))
												primary = true;
									ini.addValuePair(colKey, "primary", "" + primary);
									ini.addValuePair(colKey, "comment", cd.col_cmt);
									ini.addValuePair(colKey, "fkey", cd.fKey);
									ini.addValuePair(colKey, "length", cd.length);
									ini.addValuePair(colKey, "default", cd.dft);
									// con_name is the last constraint found for this column; a
									// check named price_ok with clause (price > 0) is written to
									// the -con section as price_ok=price_ok CHECK (price > 0).
									ini.addValuePair(colKey, "con_name", cd.con_name);
									
									// the constraints section; each value is the text that follows
									// CONSTRAINT, as ExportSchema writes it
									for (Map.Entry<String, String> entry : td.checks.entrySet())
									    ini.addValuePair(tn + "-con", entry.getKey(), entry.getKey() + " CHECK " + entry.getValue());
								}
								if(td.extras.size() > 0) {
									// The -idx section maps each index name to its position, the
									// first being 1, and each index also gets a section named
									// table-idx:name holding the method, the column list and the
									// full definition taken from pg_indexes.
									int idxNum = 1;  // do not change
									for(ParseIndex pi : td.extras) {
										// the idxName goes on the left side, but values is index # for ordering purposes
										// where the value names are on the row
										ini.addValuePair(tn + "-idx", pi.idxName, "" + (idxNum++));
										if(!ini.sectionExists(tn + "-idx:" + pi.idxName))
											ini.addSection(tn + "-idx:" + pi.idxName);
										ini.addValuePair(tn + "-idx:" + pi.idxName, "method", pi.using);
										ini.addValuePair(tn + "-idx:" + pi.idxName, "columns", pi.getColumns());
										ini.addValuePair(tn + "-idx:" + pi.idxName, "idxdef", pi.idxDef);
									}
								}
							}
						}
					}
					if(funcs.size() > 0) {
						// Function definitions go to functions.dat next to project.ini, each
						// followed by a semicolon and a newline; the file is opened for appending,
						// so reversing into an existing project adds to what it holds.
						File ff = new File(f, "functions.dat");
						BufferedWriter out;
						try {
							out = new BufferedWriter(new FileWriter(ff, true));
							for (Map.Entry<String, String> entry : funcs.entrySet()) {
								// no section names here
								out.write(entry.getValue() + ";\n");
							}
							out.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if(triggers.size() > 0) {
						// Each trigger is stored under its table name with the definition produced
						// by pg_get_triggerdef.
						ini.addSection("triggers");
						for (Map.Entry<String, String> entry : triggers.entrySet()) {
						    ini.addValuePair("triggers", entry.getKey(), entry.getValue());
						}
					}
					// All the sections added above reach disk only with this write.
					ini.writeFile(true);
				}
				// Closing here ends the event loop in open(Display); an error creating project.ini
				// returns earlier and leaves the window open.
				close();
			}
		});
		// The Login button's horizontal attachments refer to btnReverse, so they are set once it
		// exists; its right edge lines up with the right edge of Reverse.
		fd_btnAccessDb.left = new FormAttachment(btnReverse, -70);
		fd_btnAccessDb.right = new FormAttachment(btnReverse, 0, SWT.RIGHT);
		FormData fd_btnReverse = new FormData();
		// Reverse sits in the bottom right corner, 70 by 25 pixels and 6 pixels from the edges.
		fd_btnReverse.bottom = new FormAttachment(100, -6);
		fd_btnReverse.right = new FormAttachment(100, -6);
		fd_btnReverse.top = new FormAttachment(100, -31);
		fd_btnReverse.left = new FormAttachment(100, -76);
		btnReverse.setLayoutData(fd_btnReverse);
		btnReverse.setText("Reverse");
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});

		// Attached here because the composite's bottom depends on btnCancel, which only now
		// exists.
		fd_composite.bottom = new FormAttachment(btnCancel, -6);
		
		FormData fd_btnCancel = new FormData();
		// Cancel shares Reverse's bottom and 25 pixel height and starts at the composite's left
		// edge.
		fd_btnCancel.top = new FormAttachment(btnReverse, -25);
		fd_btnCancel.bottom = new FormAttachment(btnReverse, 0, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(composite, 70);
		fd_btnCancel.left = new FormAttachment(composite, 0, SWT.LEFT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		txtDatabase = new Text(this, SWT.BORDER);
		txtDatabase.setToolTipText("Enter and existing database name.");
		// The composite's top can refer to txtDatabase only after the field is created.
		fd_composite.top = new FormAttachment(txtDatabase, 6);
		FormData fd_txtDatabase = new FormData();
		fd_txtDatabase.right = new FormAttachment(btnAccessDb, 0, SWT.RIGHT);
		fd_txtDatabase.top = new FormAttachment(lblTables, 0, SWT.TOP);
		fd_txtDatabase.left = new FormAttachment(lblTables, 6);
		txtDatabase.setLayoutData(fd_txtDatabase);
	}

	/**
	 * Remembers the database name, connects, then rebuilds the table list and the tables map from
	 * the public schema; triggers and funcs are read last.
	 */
	private void openDatabase(UserData ud) {
		String host = comboHost.getText();  // this is just a key in the hosts file
		String dbName = txtDatabase.getText();

		// The name is saved before connecting, so fillHosts offers it next time even when this
		// login fails.
		pg.pgTiger.addValuePair("Settings", "lastdb", dbName);
		pg.pgTiger.writeFile(true);

		// doDatabase leaves db null when the connection fails. The table list is read only
		// when db is not null.
		doDatabase(ud, host, dbName);
		// fill the tables list, which shows only this login's tables
		tables.clear();
		tableNames.removeAll();

		// A failed connection leaves the list and map empty.
		if(db != null) {
			try {
				Statement st = db.createStatement();
				// pg_tables rows come sorted by name, so the list shows tables alphabetically;
				// each row's hasindexes flag decides below whether index and constraint data is
				// read.
				ResultSet rs = st.executeQuery("select * from pg_tables where schemaname='public' order by tablename;");

				while(rs.next()) {
	        		TableData td = new TableData();
	        		String tblName = rs.getString("tablename");
	        		boolean hasIndexes = rs.getBoolean("hasindexes");
	        		TableItem ti = new TableItem(tableNames, SWT.NONE);
	        		ti.setText(tblName);
	        		td.tableName = tblName;
	        		ResultSet rs2;
	        		String sql = "select * from information_schema.columns where table_name=?;";
	        		PreparedStatement st2 = db.prepareStatement(sql);
	        		st2.setString(1, tblName);
					rs2 = st2.executeQuery();
		            
					while(rs2.next()) {
						String column = rs2.getString("column_name");
						String type = rs2.getString("data_type");
						String isNullable = rs2.getString("is_nullable");
						String dft = rs2.getString("column_default");
						// getInt returns 0 for a SQL NULL, so columns without a character length
						// get cml 0 and no length.
						int cml = rs2.getInt("character_maximum_length");
						String udt = rs2.getString("udt_name");
						String interval = rs2.getString("interval_type");
						
						ColumnData cd = new ColumnData();
						cd.name = column;
						cd.type = type;
						// Other types keep the name information_schema reports.
						if(type.equals("character varying"))  // abbreviate for sql
							cd.type = "varchar";
						else if(type.equals("character"))
							cd.type = "char";
						if(isNullable.equals("NO"))
							cd.isNullable = false;
						else
							cd.isNullable = true;
						cd.dft = dft;
						cd.cml = cml;
						// length holds the same value as text, and is null when the column has no
						// character length.
						cd.length = rs2.getString("character_maximum_length");
						cd.udt = udt;
						cd.interval = interval;
						cd.hasIndexes = hasIndexes;
						
						// The row's ordinal_position is the column's attribute number.
						PreparedStatement st6 = db.prepareStatement("select col_description(?::regclass, ?);");
						st6.setString(1, tblName);
						st6.setInt(2, rs2.getInt("ordinal_position"));
						ResultSet rs6 = st6.executeQuery();
						while(rs6.next()) {
							cd.col_cmt = rs6.getString("col_description");
						}
						st6.close();
						rs6.close();
						
						// A column in several constraints keeps the name from the last row read,
						// or null when it is in none.
						st6 = db.prepareStatement("select * from information_schema.constraint_column_usage where table_name = ? and column_name = ?;");
						st6.setString(1, tblName);
						st6.setString(2, column);
						rs6 = st6.executeQuery();
						while(rs6.next()) {
							cd.con_name = rs6.getString("constraint_name");
						}
						st6.close();
						rs6.close();
						
						// Only a check constraint has a row here, so checks gets an entry, keyed
						// by constraint name, only when con_name names a check.
						st6 = db.prepareStatement("select * from information_schema.check_constraints where constraint_name = ?;");
						st6.setString(1, cd.con_name);
						rs6 = st6.executeQuery();
						while(rs6.next()) {
							td.checks.put(cd.con_name, rs6.getString("check_clause"));
						}
						st6.close();
						rs6.close();
						
						// We are skipping a fine grained duplicate detection for now
						td.columns.add(cd);
					}
					st2.close();
					rs2.close();
					
					// Tables without indexes skip the three queries below and keep empty indexes,
					// constraints and extras.
					if(hasIndexes) {
						// add index/constraint info
						IndexData id;
						ConstraintData con;
						ExtraData extra;
						// Each row pairs a constraint name with one of its columns; the Reverse
						// handler matches these names against constraint types to find primary key
						// columns.
						PreparedStatement st3 = db.prepareStatement("select * from information_schema.constraint_column_usage where table_name = ?;");
						st3.setString(1, tblName);
						
						ResultSet rs3 = st3.executeQuery();
						
						while(rs3.next()) {
							id = new IndexData();
							id.column = rs3.getString("column_name");
							id.name = rs3.getString("constraint_name");
							
							td.indexes.add(id);
						}
						st3.close();
						rs3.close();
						
						PreparedStatement st4 = db.prepareStatement("select * from information_schema.table_constraints where table_name = ?;");
						st4.setString(1, tblName);
						ResultSet rs4 = st4.executeQuery();
						
						while(rs4.next()) {
							con = new ConstraintData();
							con.type = rs4.getString("constraint_type");
							con.name = rs4.getString("constraint_name");
							
							td.constraints.add(con);
						}
						st4.close();
						rs4.close();
						
						// Each index definition from pg_indexes is handed to ParseIndex, whose
						// result, not the ExtraData, is what the table keeps.
						PreparedStatement st5 = db.prepareStatement("select * from pg_indexes where tablename = ?;");
						st5.setString(1, tblName);
						ResultSet rs5 = st5.executeQuery();
						while(rs5.next()) {
							extra = new ExtraData();
							extra.idxName = rs5.getString("indexname");
							extra.tableSpace = rs5.getString("tablespace");
							extra.indexDef = rs5.getString("indexdef");
							// but this will fill the using (method) and columns (list)
							ParseIndex pi = new ParseIndex(extra.indexDef);
							// this has everything (if parser doesn't fail)
							td.extras.add(pi);
						}
						st5.close();
						rs5.close();
					}
					// Stored under the same name as the list item so the Reverse handler can find
					// it.
					tables.put(tblName, td);
				}
				st.close();
				rs.close();
			} catch(SQLException e) {
				// Reading stops at the error; tables read before it stay in the list and map, and
				// getTriggers still runs.
				e.printStackTrace();
				// The list may be partial, so the user is told.
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
				mb.setText("Error");
				mb.setMessage(e.getMessage());
				mb.open();
			}
			getTriggers();
		}
	}

	/**
	 * Reads each user trigger on an ordinary table with its definition, then looks up the function
	 * it calls by name and fetches that function's full definition. The join with pg_attribute
	 * yields one row per column, which DISTINCT collapses since no column data is selected.
	 * trigger_def is filled only for functions that return the trigger type.
	 */
	private void getTriggers() {
		String sql3 = "SELECT  DISTINCT tr.oid, n.nspname as schemaname, c.relname as tablename, tr.tgname as triggername, tr.tgrelid as troid, " +
        		"pr.proname as function_name, " +
        		"pg_catalog.pg_get_function_result(pr.oid) as \"Result data type\", " +
        		"pg_catalog.pg_get_function_arguments(pr.oid) as \"Argument data types\", " +
        		"CASE WHEN pr.proisagg THEN 'agg' WHEN pr.proiswindow THEN 'window' WHEN pr.prorettype = 'pg_catalog.trigger'::pg_catalog.regtype THEN 'trigger'  " +
        		" ELSE 'normal' END as \"Type\", CASE WHEN pr.prorettype = 'pg_catalog.trigger'::pg_catalog.regtype THEN " +
        		"pg_get_triggerdef(tr.oid) ELSE NULL END as trigger_def FROM pg_catalog.pg_class as c " +
        		"INNER JOIN pg_catalog.pg_attribute as a ON (a.attrelid = c.oid) INNER JOIN pg_catalog.pg_type as t ON (t.oid = a.atttypid) " +
        		"LEFT JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace " +
        		"LEFT JOIN pg_catalog.pg_tablespace ts ON ts.oid = c.reltablespace LEFT JOIN pg_trigger tr ON tr.tgrelid::regclass::text = c.relname " +
        		"LEFT JOIN pg_proc pr ON pr.oid = tr.tgfoid WHERE a.attnum > 0 AND NOT attisdropped  AND c.relkind = 'r' " +
        		"AND tr.tgisinternal is not true AND tr.tgname IS NOT NULL ORDER BY n.nspname, c.relname";

        try {
			Statement st = db.createStatement();
			ResultSet rs = st.executeQuery(sql3);
			while(rs.next()) {
				String tblName = rs.getString("tablename");
				String funcname = rs.getString("function_name");
				String trDef = rs.getString("trigger_def");
				String procOid = null;
				String funcDef = null;
				
				// The lookup is by name alone; when several functions share the name, the last
				// row's oid is used.
				PreparedStatement st4 = db.prepareStatement("select oid from pg_proc where proname = ?;");
				st4.setString(1, funcname);
				ResultSet rs4 = st4.executeQuery();
				while(rs4.next()) {
					procOid = rs4.getString("oid");
				}
				st4.close();
				rs4.close();
				
				// pg_get_functiondef returns the function's complete CREATE statement, which is
				// written to functions.dat as it is.
				st4 = db.prepareStatement("select pg_get_functiondef(?::oid);");
				st4.setString(1, procOid);
				rs4 = st4.executeQuery();
				while(rs4.next()) {
					funcDef = rs4.getString("pg_get_functiondef");
				}
				st4.close();
				rs4.close();
				
				triggers.put(tblName, trDef);
				funcs.put(funcname, funcDef);
			}
			st.close();
			rs.close();
		} catch (SQLException e) {
			// Reading stops at the error; entries already put remain and are still written by
			// Reverse.
			e.printStackTrace();
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Each section name of the hosts file is a host key; the keys are listed sorted, and a lone
	 * host is selected so Login can be pressed straight away. The database field is prefilled with
	 * the last name saved by openDatabase.
	 */
	private void fillHosts() {
		Object[] hosts = pg.hosts.getSectionNames();
		
		String lastDB = pg.pgTiger.getString("Settings", "lastdb");
		if(lastDB != null)
			txtDatabase.setText(lastDB);
		
		Arrays.sort(hosts);
		if(hosts != null) {
			for(Object host: hosts) {
				String h = (String) host;
				comboHost.add(h);
			}
			if(comboHost.getItemCount() == 1)
				comboHost.setText(comboHost.getItem(0));
		}
	}

	private void doDatabase(UserData ud, String host, String dbName) {
		String address = pg.hosts.getString(host, "address");
		String port = pg.hosts.getString(host, "port");
		
		try {
			// Loads the PostgreSQL driver so that DriverManager can resolve the jdbc:postgresql
			// URL.
			Class.forName("org.postgresql.Driver");
			// An earlier login's connection is closed first, and none is kept if this one fails.
			pg.closeConnection(db);
			db = null;
			db = DriverManager
			   .getConnection("jdbc:postgresql://" + address + ":" + port + "/" + dbName,
					   ud.user, ud.pwd);
		} 
		catch (Exception e) {
			System.out.println(e.getMessage());
			// The error box is shown only when the exception carries a message. Either way the
			// method returns with db null.
			if (e.getMessage() != null) {
				MessageBox mb = new MessageBox(getShell(),  SWT.ICON_ERROR | SWT.OK);
				mb.setText("User Error");
				mb.setMessage(e.getMessage());
				mb.open();
				
			}
			return;
		}
		// Reached only when the connection opened.
		System.out.println("Opened database successfully");
	}
}
