package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class PgEditTable extends Shell {
	private PgGlobal pg                   = PgGlobal.getInstance();
	private PgTableEntry pgTableEntry;
	private String tableName              = null;
	private String newTableName           = null;	
	
	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 * @param tn name of the table to edit
	 */
	public PgEditTable(Display display, int style, String tn) {
		super(display, style);
		tableName = tn;
		createContents();
		loadTable();
	}
	
	/**
	 * Runs the event loop until the shell is disposed, then returns the saved table name, or null
	 * if nothing was saved.
	 */
	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return newTableName;
	}
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(PgEditTable.class, "/images/tiger_grey_32x32.png"));
		setText("Edit Table");
		
		setSize(809, 444);
		setLayout(new FormLayout());

		pgTableEntry = new PgTableEntry(this, SWT.NONE);
		pgTableEntry.getIndexTable().setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		pgTableEntry.getColumnTable().setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_pgTableEntry = new FormData();
		fd_pgTableEntry.right = new FormAttachment(100, -5);
		fd_pgTableEntry.top = new FormAttachment(0, 5);
		fd_pgTableEntry.left = new FormAttachment(0, 5);
		pgTableEntry.setLayoutData(fd_pgTableEntry);
		
		Button cancelButton = new Button(this, SWT.NONE);
		// The entry area ends 5 pixels above the buttons, which are pinned to the bottom edge, so
		// resizing only stretches the entry area.
		fd_pgTableEntry.bottom = new FormAttachment(cancelButton, -5, SWT.TOP);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.right = new FormAttachment(pgTableEntry, 65);
		fd_cancelButton.left = new FormAttachment(pgTableEntry, 0, SWT.LEFT);
		fd_cancelButton.top = new FormAttachment(100, -29);
		fd_cancelButton.bottom = new FormAttachment(100, -6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
		
		Button btnSave = new Button(this, SWT.NONE);
		btnSave.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The dialog closes only when the save succeeded; after a keyword error it stays
				// open for correction.
				boolean badname = saveTable();
				if (badname == false) {
					close();
				}
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.bottom = new FormAttachment(100, -6);
		fd_btnSave.left = new FormAttachment(pgTableEntry, -65);
		fd_btnSave.right = new FormAttachment(pgTableEntry, 0, SWT.RIGHT);
		fd_btnSave.top = new FormAttachment(100, -31);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
	}

	/**
	 * SWT rejects subclasses of its widgets unless this check is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	private void loadTable() {
		pgTableEntry.setTableName(tableName);
		
		// Now get the table columns
		Table t = pgTableEntry.getColumnTable();
		// Each key of the table section is a column name, and its details live in the
		// "<tablename>:<column>" section.
		Object[] keys = pg.prj.getSectionKeys(tableName);
		/* Get the table comment if present */
		String cmt = pg.prj.getString(tableName + "-info", "comment");
		if (cmt != null) {
			pgTableEntry.setCommentText(cmt);
		}
		if (keys != null) {
			for (Object key : keys) {
				/* Now the column stuff */
				String colKey = tableName + ":" + key;
				// A key without a matching column section produces no row.
				if (pg.prj.sectionExists(colKey)) {
					String type = pg.prj.getString(colKey, "type");
					String dft = pg.prj.getString(colKey, "default");
					String fKey = pg.prj.getString(colKey, "fkey");
					String lengthValue = pg.prj.getString(colKey, "length");
					String notnull = pg.prj.getString(colKey, "notnull");
					String primary = pg.prj.getString(colKey, "primary");
					String comment = pg.prj.getString(colKey, "comment");
					
					TableItem ti = new TableItem(t, SWT.NONE);
					ti.setText(0, (String)key);
					ti.setData("columnName", (String)key);
					/* The column data type */
					if (type == null) {
						ti.setText(1, "");
					} else {
						ti.setText(1, type);
					}
					/*
					 * If the type has a length/precision associated, 
					 * there will be a value
					 */
					if (lengthValue == null) {
						ti.setText(2, "");
					} else {
						ti.setText(2, lengthValue);
					}
					/* If the column has a default, the value will be set */
					if (dft == null) {
						ti.setText(3, "");
					} else {
						ti.setText(3, dft);
					}
					/* Is the column NOT NULL? */
					if (notnull == null) {
						ti.setText(4, "false");
					} else {
						ti.setText(4, notnull);
					}
					/* Is the column a PRIMARY KEY? */
					if (primary == null) {
						ti.setText(5, "false");
					} else {
						ti.setText(5, primary);
					}
					/* Does the column define a FOREIGN KEY? */
					if (fKey == null) {
						ti.setText(6, "");
					} else {
						ti.setText(6, fKey);
					}
					/* An optional column comment */
					if (comment == null) {
						ti.setText(7, "");
					} else {
						ti.setText(7, comment);
					}
				}
			}
		}
		
		// Now get the table indexes
		t = pgTableEntry.getIndexTable();
		keys = pg.prj.getSectionKeys(tableName + "-idx");
		if (keys != null) {
			for (Object key : keys) {
				/* Get the index method */
				String m = pg.prj.getString(tableName + "-idx:" + key, "method");
				String cols = pg.prj.getString(tableName + "-idx:" + key, "columns");
				// An index without a columns value is not shown.
				if (cols != null) {
					String idxCols = null;
					String[] parts = cols.split(",");
					for (String s : parts) {
						if (!s.startsWith("Not Used")) {
							if (idxCols == null) {
								idxCols = s;
							} else {
								idxCols += "," + s;
							}
						}
					}
					
					TableItem ti = new TableItem(t, SWT.NONE);
					ti.setText(0, (String) key);
					ti.setData("indexname", (String) key);
					ti.setText(1, m);
					// Unused placeholder slots are left out of the shown and saved columns.
					ti.setText(3, idxCols == null ? "" : idxCols);
				}
			}
		}
	}
	
	/**
	 * Returns true when a column name is rejected and the dialog should stay open, false after the
	 * project has been rewritten. Every check runs before any section is removed, so a rejected
	 * save leaves the project unchanged.
	 */
	private boolean saveTable() {
		// Get the new table name
		String tn = pgTableEntry.getTableName();
		// Get the table comment
		String cmt = pgTableEntry.getCommentText();
		Table cols = pgTableEntry.getColumnTable();
		Table idxs = pgTableEntry.getIndexTable();
		// Get the map coordinates
		String xpos = pg.prj.getString(tableName + "-info", "xpos");
		String ypos = pg.prj.getString(tableName + "-info", "ypos");
		
		TableItem[] tis = cols.getItems();
		for (TableItem ti : tis) {
			// Names are lowercased before the keyword lookup, so "Select" and "SELECT" are both
			// rejected.
			String colName = ti.getText(0).toLowerCase();
			if (pg.keyWords.contains(colName)) {
				MessageBox mb = new MessageBox(PgEditTable.this.getShell(), SWT.ICON_ERROR | SWT.OK);
				mb.setText("User Error");
				mb.setMessage("The column name '" + colName + "' is a reserved keyword.\n\nPlease change it.");
				mb.open();
				return true;
			}
		}
		
		/*
		 * Now we know no column name conflicts with a built
		 * in keyword, so delete the old entry. Note that we have to 
		 * delete any other sections that begin with "<tablename>:" since
		 * those are columns.
		 */
		pg.prj.removeSection(tableName);
       	// Column sections are only found by their "<tablename>:" prefix, so every section name is
       	// scanned.
       	Object[] secs = pg.prj.getSectionNames();
		if (secs != null) {
			for (Object sec : secs) {
				String s = (String) sec;
				if (s.startsWith(tableName + ":")) {
					pg.prj.removeSection(s);
				}
			}
		}
		// Sections under the new name are added only after the old ones are removed. When the name
		// is unchanged, removing afterwards would delete the freshly added sections.
		pg.prj.addSection(tn);
		/* Now remove and add the info section */
		pg.prj.removeSection(tableName + "-info");
		pg.prj.addSection(tn + "-info");
		/* Now the index info */
		pg.prj.removeSection(tableName + "-idx");
		pg.prj.addSection(tn + "-idx");
		/* The table+column info */
		int num = 1;
		for (TableItem ti : tis) {
			/* Pick up the information from the fields of the current row */
			String colName = ti.getText(0);
			String colType = ti.getText(1);
			String lengthText = ti.getText(2);
			String colDef = ti.getText(3);
			String nn = ti.getText(4);
			String primary = ti.getText(5);
			String fKey = ti.getText(6);
			String colCmt = ti.getText(7);
			/*
			 * The column section is named after the table and
			 * the column (table:column) and holds these values:
			 * 
			 * type; (data type)
			 * default; (default value)
			 * length; (data type precision/length)
			 * notnull; (true/false)
			 * primary; (true/false)
			 * fkey; (foreign key reference)
			 * comment; (column comment)
			 */
			String colKey = tn + ":" + colName;
			/* Create the section for each column */
			pg.prj.addSection(colKey);
			/* Each column is tied in to the master table section */
			pg.prj.addValuePair(tn, colName, String.valueOf(num++));
			/* Now the column items that define the column */
			pg.prj.addValuePair(colKey, "type", colType);
			pg.prj.addValuePair(colKey, "default", colDef);
			pg.prj.addValuePair(colKey, "length", lengthText);
			pg.prj.addValuePair(colKey, "notnull", nn);			
			pg.prj.addValuePair(colKey, "primary", primary);
			pg.prj.addValuePair(colKey, "fkey", fKey);
			pg.prj.addValuePair(colKey, "comment", colCmt);
		}
		tis = idxs.getItems();
		/* Now the index info */
		int idxNum = 1;
		for (TableItem ti : tis) {
			/* Pick up the information from the fields of the current row */
			String idxName = ti.getText(0);
			String type = ti.getText(1);
			String idxCols = ti.getText(3);
			/*
			 * Each index gets an entry in the <tablename>-idx section
			 * and its own <tablename>-idx:<indexname> section holding
			 * the index method and columns.
			 */
			pg.prj.addValuePair(tn + "-idx", idxName, String.valueOf(idxNum++));
			/* --- add the section that contains all of the index information ------- */
			if (!pg.prj.sectionExists(tn + "-idx" + ":" + idxName)) {
				pg.prj.addSection(tn + "-idx" + ":" + idxName);
			}
			/* Now the information for this specific index */
			pg.prj.addValuePair(tn + "-idx" + ":" + idxName, "method", type);
			pg.prj.addValuePair(tn + "-idx" + ":" + idxName, "columns", idxCols);
		}
		
		/* 
		 * Add the table comment into the info section
		 */
		pg.prj.addValuePair(tn + "-info", "comment", cmt);
		/*
		 * Add the x and y coordinates for the table in the table layout map
		 */
		pg.prj.addValuePair(tn + "-info", "xpos", xpos);
		pg.prj.addValuePair(tn + "-info", "ypos", ypos);
		
		/* Now we can finally write the new project file */
		pg.prj.writeFile(true);

		// Set only after the file is written, so open() returns null for a cancelled or rejected
		// edit.
		newTableName = tn;
		return false;
	}
	
}
