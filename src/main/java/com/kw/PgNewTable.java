/*
 * Shows a window for defining a new table and, on Save, writes the table into the project store
 * reached through PgGlobal. The constructor builds the widgets, and then open(Display) runs the
 * event loop until the shell is disposed. It returns the saved lowercase table name, or null if
 * the window closed without a successful save. The Save handler reads the name, comment, column
 * rows and index rows from the embedded PgTableEntry and rejects a reserved or existing name.
 * Otherwise it adds the table's sections and value pairs, writes the file and closes.
 */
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class PgNewTable extends Shell {
	/**
	 * Stays null unless Save passes the name check, so open returns null after Cancel or a window
	 * close.
	 */
	private String            newTableName = null;
	private PgTableEntry      pgTableEntry;
	private PgGlobal          pg           = PgGlobal.getInstance();

	public PgNewTable(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Blocks the caller by pumping display events until the shell is disposed by Cancel, by a
	 * successful Save or by the window's close button.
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

	protected void createContents() {
		setImage(SWTResourceManager.getImage(PgNewTable.class, "/images/tiger_grey_32x32.png"));
		setText("New Table");
		setSize(774, 456);
		setLayout(new FormLayout());

		// Cancel button
		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.left = new FormAttachment(0, 6);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
		fd_cancelButton.right = new FormAttachment(0, 75);

		// Save button
		Button btnSave = new Button(this, SWT.NONE);
		fd_cancelButton.top = new FormAttachment(100, -29);
		fd_cancelButton.bottom = new FormAttachment(100, -6);
		btnSave.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				String cmt, tn, colName, colType, lengthText, colDef, nn, primary, fKey, colCmt, colKey;
				TableItem ti, tis[];
				int num;

				// Lowercasing before the uniqueness test makes names that differ only in case
				// collide, and the lowercase form is written back into the entry.
				tn = pgTableEntry.getTableName().toLowerCase();
				pgTableEntry.setTableName(tn);
				cmt = pgTableEntry.getCommentText();
				// A rejected name only shows the error box, so the window stays open for the user
				// to edit the name and save again.
				if (tn.equals("noname") || pg.prj.sectionExists(tn)) {
					MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					mb.setText("User Error");
					mb.setMessage("Must give a unique case insensitive table name.");
					mb.open();
				} else {
					newTableName = tn;
					tis = pgTableEntry.getColumnTable().getItems();
					pg.prj.addSection(tn);
					pg.prj.addSection(tn + "-info");
					pg.prj.addSection(tn + "-idx");
					pg.prj.addSection(tn + "-con");
					// num is advanced inside the body when the position is written, so three rows
					// store the positions "1", "2" and "3" under the table section, keyed by
					// column name.
					for (num = 1; num <= tis.length; ) {
						ti = tis[num - 1];
						colName = ti.getText(0);
						colType = ti.getText(1);
						lengthText = ti.getText(2);
						colDef  = ti.getText(3);
						nn      = ti.getText(4);
						primary = ti.getText(5);
						fKey    = ti.getText(6);
						colCmt  = ti.getText(7);
						// Each column gets its own "<table>:<column>" section, filled from the
						// row's cells in fixed order 0 to 7.
						colKey  = tn + ":" + colName;
						pg.prj.addSection(colKey);
						pg.prj.addValuePair(tn + "-info", "comment", cmt);
						pg.prj.addValuePair(tn, colName, "" + (num++));
						pg.prj.addValuePair(colKey, "type", colType);
						pg.prj.addValuePair(colKey, "default", colDef);
						pg.prj.addValuePair(colKey, "length", lengthText);
						pg.prj.addValuePair(colKey, "notnull", nn);
						pg.prj.addValuePair(colKey, "primary", primary);
						pg.prj.addValuePair(colKey, "fkey", fKey);
						pg.prj.addValuePair(colKey, "comment", colCmt);
					}
					// Each index row is listed in "<table>-idx" and gets its own
					// "<table>-idx:<index>" section, as PgEditTable saves them.
					tis = pgTableEntry.getIndexTable().getItems();
					for (num = 1; num <= tis.length; num++) {
						ti = tis[num - 1];
						pg.prj.addValuePair(tn + "-idx", ti.getText(0), "" + num);
						pg.prj.addValuePair(tn + "-idx:" + ti.getText(0), "method", ti.getText(1));
						// The index's columns come from cell 3, and cell 2 of the index row is not
						// stored.
						pg.prj.addValuePair(tn + "-idx:" + ti.getText(0), "columns", ti.getText(3));
					}
					// The file is written only after all sections are filled, and closing the
					// shell ends the loop in open.
					pg.prj.writeFile(true);
					close();
				}
			}
		});
		FormData fd_btnSave = new FormData();
		fd_btnSave.right = new FormAttachment(100, -6);
		fd_btnSave.bottom = new FormAttachment(100, -6);
		fd_btnSave.top = new FormAttachment(100, -31);
		fd_btnSave.left = new FormAttachment(100, -75);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");

		// Table entry
		pgTableEntry = new PgTableEntry(this, SWT.NONE);
		pgTableEntry.setLayout(new FormLayout());
		FormData fd_pgTableEntry = new FormData();
		// The entry panel fills the window above the Save button, with 6-pixel margins on the
		// other sides.
		fd_pgTableEntry.bottom = new FormAttachment(btnSave);
		fd_pgTableEntry.right = new FormAttachment(100, -6);
		fd_pgTableEntry.top = new FormAttachment(0, 6);
		fd_pgTableEntry.left = new FormAttachment(0, 6);
		pgTableEntry.setLayoutData(fd_pgTableEntry);
	}

	/**
	 * SWT normally refuses subclasses of Shell, and this override lets the class extend it.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
