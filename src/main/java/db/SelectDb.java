/*
 * Lets the user pick one configured PostgreSQL host from a combo, lists that host's databases, and
 * on Import reads the public tables and their columns from the checked database. open fills the
 * combo from the shared PgGlobal host list, runs the event loop until the shell is disposed, and
 * returns the gathered tables only if a successful import set okFlag. Choosing a host runs
 * showDatabases, which may prompt for a password and stores it on the SysDb entry, so getTables
 * can reuse it without asking again. The combo index is used as the index into pg.dbs, so the two
 * must stay in the same order.
 */
package db;

import com.kw.EnterPassword;
import com.kw.PgColumn;
import com.kw.PgGlobal;
import com.kw.PgTable;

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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelectDb extends Shell {
	/**
	 * Set only when getTables loaded at least one table; Cancel and closing the window leave it
	 * false, so open returns null.
	 */
	private boolean okFlag = false;
	private Table dbNames;
	private Combo dbCombo;
	/**
	 * Filled by getTables and returned by open; each Import press appends to it and nothing clears
	 * it.
	 */
	private List<PgTable> tables = new LinkedList<PgTable>();
	PgGlobal pg = PgGlobal.getInstance();

	public SelectDb(Display display, int style) {
		super(display, style);
		createContents();
	}
	
	/**
	 * Blocks in its own dispatch loop until the shell is disposed, so it must run on the UI
	 * thread; returns null when no import succeeded.
	 */
	public List<PgTable> open(Display display) {
		if(pg.dbs.size() > 0) {
			// Entries are added in pg.dbs order; showDatabases and getTables map the selection
			// index straight back to a SysDb.
			for(int i=0; i<pg.dbs.size(); i++) {
				dbCombo.add(pg.dbs.get(i).sysName);
			}
		}
		open();
		// Standard SWT modal loop: the thread sleeps when no events are pending instead of
		// spinning.
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		if(okFlag) return tables;
		else return null;
	}

	protected void createContents() {
		setText("Select A Database");
		setSize(306, 375);
		setLayout(new FormLayout());

		Label databaseLabel = new Label(this, SWT.NONE);
		databaseLabel.setFont(SWTResourceManager.getFont("", 12, SWT.NORMAL));
		FormData fd_databaseLabel = new FormData();
		fd_databaseLabel.top = new FormAttachment(0, 5);
		fd_databaseLabel.left = new FormAttachment(0, 5);
		databaseLabel.setLayoutData(fd_databaseLabel);
		databaseLabel.setText("Host Name:");

		// Read-only, so the text changes only when an entry is chosen, and the modify listener
		// runs once per host choice.
		dbCombo = new Combo(this, SWT.READ_ONLY);
		dbCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Each host change reconnects and refills the database list.
				showDatabases();
			}
		});
		dbCombo.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		dbCombo.setVisibleItemCount(15);
		FormData fd_dbCombo = new FormData();
		fd_dbCombo.right = new FormAttachment(100, -8);
		fd_dbCombo.top = new FormAttachment(databaseLabel, 0, SWT.TOP);
		fd_dbCombo.left = new FormAttachment(databaseLabel, 5, SWT.RIGHT);
		dbCombo.setLayoutData(fd_dbCombo);

		Group databasesGroup = new Group(this, SWT.NONE);
		databasesGroup.setText("Databases");
		FormData fd_databasesGroup = new FormData();
		fd_databasesGroup.right = new FormAttachment(dbCombo, 0, SWT.RIGHT);
		fd_databasesGroup.top = new FormAttachment(dbCombo, 5, SWT.BOTTOM);
		fd_databasesGroup.left = new FormAttachment(databaseLabel, 0, SWT.LEFT);
		databasesGroup.setLayoutData(fd_databasesGroup);
		databasesGroup.setLayout(new FormLayout());


		dbNames = new Table(databasesGroup, SWT.BORDER | SWT.CHECK);
		dbNames.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_dbNames = new FormData();
		fd_dbNames.bottom = new FormAttachment(100, -5);
		fd_dbNames.right = new FormAttachment(100, -5);
		fd_dbNames.top = new FormAttachment(0, 5);
		fd_dbNames.left = new FormAttachment(0, 5);
		dbNames.setLayoutData(fd_dbNames);
		dbNames.setLinesVisible(true);
		dbNames.setHeaderVisible(true);
		/*
		 * Only one database may be checked at a time:
		 * selecting a row unchecks all others
		 */
		dbNames.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Clicking a check box also fires Selection, so the handler resets every row and
				// re-marks the event's row as checked and selected; Import reads getSelection, so
				// the selected row and the checked row must be the same.
				dbNames.deselectAll();
				for(int i=0; i<dbNames.getItemCount(); i++) {
					TableItem ti = dbNames.getItem(i);
					ti.setChecked(false);
				}
				((TableItem)event.item).setChecked(true);
				dbNames.setSelection((TableItem)event.item);
			}
		});

		TableColumn newColumnTableColumn = new TableColumn(dbNames, SWT.NONE);
		newColumnTableColumn.setWidth(244);
		newColumnTableColumn.setText("Databases");

		Button importButton = new Button(this, SWT.NONE);
		importButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Nothing happens until a row is selected.
				if(dbNames.getSelectionCount() <= 0) return;
				// getTables returns false only when at least one table was read; on any failure or
				// empty result the dialog stays open.
				if(!getTables(dbNames.getSelection()[0])) {
					okFlag = true;
					close();
				}
			}
		});
		// Set here because the button is created after the group; the group stretches down to 5
		// pixels above the Import button.
		fd_databasesGroup.bottom = new FormAttachment(importButton, -5, SWT.TOP);
		FormData fd_importButton = new FormData();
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
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
	}
	
	/**
	 * Lists the databases on the chosen host by connecting to template1 and reading pg_database,
	 * and reports connection errors or an empty result in a message box.
	 */
	private void showDatabases() {
		Connection conn = null;

		/*****************************************
		 * If there's no index selected, ignore it
		 *****************************************/
		if(dbCombo.getSelectionIndex() == -1) return;
		/**********************************************
		 * If we don't have a password yet,
		 * ask the user for it
		 **********************************************/
		SysDb sdb = pg.dbs.get(dbCombo.getSelectionIndex());
		// A password cached from an earlier prompt is reused; a cancelled prompt returns null and
		// leaves it unset.
		if(sdb.passwd == null) {
			EnterPassword ep = new EnterPassword(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM, 
						dbCombo.getSelectionIndex());
			String passwd = ep.open(getDisplay());
			if(passwd != null) sdb.passwd = passwd;
		}
		/**********************************************
		 * If we got here after doing nothing, just
		 * return.  The user obviously changed his mind...
		 **********************************************/
		if(sdb.passwd == null) return;
		/****************************************
		 * Now that we have the password, clear
		 * the dbnames table so we can see what
		 * databases are configured for this address
		 ****************************************/
		dbNames.removeAll();
        try {
            // A missing driver is only printed here; the connection attempt below then fails and
            // is reported through the SQLException path.
            Class.forName("org.postgresql.Driver");
        }
        catch(ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        }
        String url = null;
        if(!sdb.ipV6) url = "jdbc:postgresql://" + sdb.address + ":" + sdb.port + "/template1";
        else url = "jdbc:postgresql://[" + sdb.address + "]:" + sdb.port + "/template1";
        
        try {
        	// template1 exists on every PostgreSQL cluster, so the connection works before any
        	// user database name is known.
        	conn = DriverManager.getConnection(url,sdb.user,sdb.passwd);
            String sql = "select datname, datistemplate from pg_database";
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while(rs.next()) {
            	String n = rs.getString("datname");
            	// The default maintenance and template databases are hidden by name, e.g. a row
            	// named sales is listed but template0 is not.
            	if((n.compareTo("postgres") != 0) &&
            	   (n.compareTo("template0") != 0) &&
            	   (n.compareTo("template1") != 0)) {
                	TableItem ti = new TableItem(dbNames, 0);
                	ti.setText(0,n);
            	}
            }
            rs.close();
            st.close();
            conn.close();
        }
        catch(SQLException sqle) {
        	sqle.printStackTrace();
        	pg.closeConnection(conn);
        	// A wrong password or an unreachable host is told as such, not as an empty host.
        	MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
        	mb.setMessage(sqle.getMessage());
        	mb.open();
        	return;
        }
        // Reached only after the query succeeded, so an empty table here means the host has no
        // other databases.
        if(dbNames.getItemCount() <= 0) {
            MessageBox mb = new MessageBox(getShell(), SWT.OK);
            mb.setMessage("No databases defined on the host '" + sdb.sysName + "'.");
            mb.open();
        }
	}
	
	/**
	 * Connects to the database named by the row, collects the names of public-schema tables into
	 * tables, and then fills each one with its columns from JDBC metadata. Returns false when at
	 * least one table was loaded. Returns true when nothing is selected, no password is given, the
	 * driver is missing, the query fails, or no public tables exist.
	 */
	private boolean getTables(TableItem ti) {
            boolean flag = true;
            Connection conn = null;

            /*****************************************
             * If there's no index selected, ignore it
             *****************************************/
            if(dbCombo.getSelectionIndex() == -1) return flag;
            if(ti == null) return flag;
            /**********************************************
             * If we don't have a password yet,
             * ask the user for it
             **********************************************/
            SysDb sdb = pg.dbs.get(dbCombo.getSelectionIndex());
            // Same prompt as in showDatabases; the password is normally already cached from the
            // host selection.
            if(sdb.passwd == null) {
                EnterPassword ep = new EnterPassword(getDisplay(), SWT.APPLICATION_MODAL | SWT.SHELL_TRIM, 
                                                     dbCombo.getSelectionIndex());
                String passwd = ep.open(getDisplay());
                if(passwd != null) sdb.passwd = passwd;
            }
            /**********************************************
             * If we got here after doing nothing, just
             * return.  The user obviously changed his mind...
             **********************************************/
            if(sdb.passwd == null) return flag;
            
            try {
                Class.forName("org.postgresql.Driver");
            }
            catch(ClassNotFoundException cnfe) {
                cnfe.printStackTrace();
                return flag;
            }
            String url = null;
            if(!sdb.ipV6) url = "jdbc:postgresql://" + sdb.address + ":" + sdb.port + "/" + ti.getText();
            else url = "jdbc:postgresql://[" + sdb.address + "]:" + sdb.port + "/" + ti.getText();
        
            try {
                conn = DriverManager.getConnection(url,sdb.user,sdb.passwd);
                String sql = "select schemaname, tablename from pg_tables";
                Statement st = conn.createStatement();
                ResultSet rs = st.executeQuery(sql);
                while(rs.next()) {
                    // Only tables in the public schema are kept; tables in other schemas are
                    // ignored.
                    if(rs.getString("schemaname").compareTo("public")==0)
                        tables.add(new PgTable(rs.getString("tablename")));
                }
                rs.close();
                st.close();
            }
            catch(SQLException sqle) {
                sqle.printStackTrace();
                pg.closeConnection(conn);
                return flag;
            }
            // The connection stays open after the table query so the metadata lookups below can
            // reuse it.
            if(tables.size() > 0) {
                for(int x=0; x<tables.size(); x++) {
                	try {
                		DatabaseMetaData dbmd = conn.getMetaData();
                		ResultSet rs;
                		// The '%' pattern matches every column name of the table; a failure for
                		// one table is printed, and the loop goes on with the next table.
                		rs = dbmd.getColumns("", "", tables.get(x).tableName, "%");
                		while(rs.next()) {
                			// Each column takes its JDBC type name, with the string "null" as its
                			// third argument.
                			tables.get(x).cols.add(new PgColumn(rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"), "null"));
                		}
                		rs.close();
                	}
                	catch(SQLException e) {
                		e.printStackTrace();
                	}
                }
                pg.closeConnection(conn);
                // tables is known to be non-empty here, so the flag is cleared to signal success.
                if(tables.size() > 0) flag = false;
                // Sorted by PgTable's natural ordering before being returned to open.
                Collections.sort(tables);
                return flag;
            }
            pg.closeConnection(conn);
            return flag;
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
