/*
 * Shows a modal dialog where the user describes a new index on one table and returns the choices
 * as an IdxData. Callers construct it, pass column names with addColumns, then call setTableName,
 * which fills the three column combos from that list, and finally call open, which runs the event
 * loop until the shell is disposed. The Create Index button checks the input, builds idxData from
 * the name, index method, table space and up to three column clauses, then closes; Cancel closes
 * without building it, so open returns null. The index-type listener enables or disables columns 2
 * and 3, and that enabled state later decides which columns reach the result.
 */
package com.kw;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class CreateIndex extends Shell {

	// Result.
	private IdxData idxData = null;

	// Data members.
	private Text txtIndexName;
	private String tableName = null;

	// Widgets.
	private Label lblIndexType;
	private Combo comboColumn1;
	private Label lblColumn2;
	private Combo comboColumn2;
	private Label lblColumn3;
	private Combo comboIndexType;
	private Combo comboColumn3;
	private Label lblAnyMoreColumns;
	private Label lblTable;
	private Text txtTableName;
	private Label lblStatus;
	/**
	 * Starts empty and is replaced, not copied, by addColumns; setTableName reads it, so the list
	 * must be set before that call.
	 */
	private List<String> cols = new ArrayList<>();
	private Combo comboSort1;
	private Combo comboSort2;
	private Combo comboSort3;
	private Combo comboNulls1;
	private Combo comboNulls2;
	private Combo comboNulls3;
	private Text txtTableSpace;


	/**
	 * @wbp.parser.constructor
	 */
	public CreateIndex(Display display) {
		// APPLICATION_MODAL keeps input away from other windows while the dialog is up; every
		// widget exists once createContents returns, which setTableName relies on.
		super(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		createContents();
	}

	/**
	 * Blocks the caller: the loop dispatches events, sleeping when none are queued, until close()
	 * from a button or the window frame disposes the shell, and only then hands back idxData.
	 */
	public IdxData open(Display display) {

		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return idxData;
	}


	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(CreateIndex.class, "/images/tiger_grey_32x32.png"));
		setText("Create Index");
		setSize(441, 283);
		setLayout(new FormLayout());

		Label lblIndexName = new Label(this, SWT.NONE);
		FormData fd_lblIndexName = new FormData();
		fd_lblIndexName.top = new FormAttachment(0, 6);
		fd_lblIndexName.left = new FormAttachment(0, 6);
		lblIndexName.setLayoutData(fd_lblIndexName);
		lblIndexName.setText("Index Name:");

		txtIndexName = new Text(this, SWT.BORDER);
		// Setting doit to false on a whitespace key stops the character reaching the field, so
		// typed index names carry no spaces, tabs or line breaks.
		txtIndexName.addKeyListener(new KeyAdapter() {

			/**
			 * Block whitespace characters.
			 */
			@Override
			public void keyPressed(KeyEvent e) {

				char c = e.character;

				// Do nothing if a whitespace character.
				if (Character.isWhitespace(c)) {
					e.doit =  false;
				}
			}
		});
		txtIndexName.setToolTipText("Enter unique index name.");
		FormData fd_txtIndexName = new FormData();
		fd_txtIndexName.right = new FormAttachment(0, 270);
		fd_txtIndexName.top = new FormAttachment(lblIndexName, 0, SWT.TOP);
		fd_txtIndexName.left = new FormAttachment(lblIndexName, 6);
		txtIndexName.setLayoutData(fd_txtIndexName);

		lblIndexType = new Label(this, SWT.NONE);
		FormData fd_lblIndexType = new FormData();
		fd_lblIndexType.top = new FormAttachment(txtIndexName, 6);
		fd_lblIndexType.left = new FormAttachment(lblIndexName, 0, SWT.LEFT);
		lblIndexType.setLayoutData(fd_lblIndexType);
		lblIndexType.setText("Index Type:");

		comboIndexType = new Combo(this, SWT.READ_ONLY);
		// The listener is attached before lblColumn2 and the column combos are built, so the null
		// check covers any event raised while createContents is still running; btree and hash turn
		// columns 2 and 3 back on.
		comboIndexType.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {

				String type = comboIndexType.getText();

				switch (type) {

				case "btree":
				case "hash":
					if (lblColumn2 != null) {
						lblColumn2.setEnabled(true);
						comboColumn2.setEnabled(true);
						lblColumn3.setEnabled(true);
						comboColumn3.setEnabled(true);
					}
					break;

				// For gist and gin only column 1 stays enabled. Disabling columns 2 and 3 leaves
				// their current text unchanged, but Create Index then leaves them out.
				case "gist":
				case "gin":
					if (lblColumn2 != null) {
						lblColumn2.setEnabled(false);
						comboColumn2.setEnabled(false);
						lblColumn3.setEnabled(false);
						comboColumn3.setEnabled(false);
					}
				}
			}
		});
		comboIndexType.setItems(new String[] {"btree", "hash", "gist", "gin"});
		FormData fd_comboIndexType = new FormData();
		fd_comboIndexType.right = new FormAttachment(0, 155);
		fd_comboIndexType.top = new FormAttachment(txtIndexName, 6);
		fd_comboIndexType.left = new FormAttachment(txtIndexName, 0, SWT.LEFT);
		comboIndexType.setLayoutData(fd_comboIndexType);

		Button btnCancel = new Button(this, SWT.NONE);
		// Closing here leaves idxData null, which is how open reports a cancel.
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.right = new FormAttachment(0, 85);
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.left = new FormAttachment(0, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnCreateIndex = new Button(this, SWT.NONE);
		btnCreateIndex.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {

				// Index name must be entered.
				String name = txtIndexName.getText();
				// Each failed check writes a message to lblStatus and returns, so the dialog stays
				// open and idxData is untouched.
				if (name == null || name.length() <= 0) {
					lblStatus.setText("Index name required");
					return;
				}
				// Get the index type.
				String type = comboIndexType.getText();

				// Get the order in which the index keys are sorted.
				String s1 = comboSort1.getText();		
				// Every sort and nulls value is forced to a non-null string so the concatenation
				// below never produces the text "null".
				if (s1 == null || s1.length() <= 0) s1 = "";
				String s2 = comboSort2.getText();		
				if (s2 == null || s2.length() <= 0) s2 = "";
				String s3 = comboSort3.getText();		
				if (s3 == null || s3.length() <= 0) s3 = "";

				String c1 = comboColumn1.getText();	
				// Column 1 starts as "Not Used" once setTableName has run, so that is refused as
				// well as a combo that was never filled.
				if (c1 == null || c1.length() <= 0 || c1.startsWith("Not Used")) {
					// Column 1 must be defined for all index types.
					lblStatus.setText("At lest column must be used.");
					return;
				}
				// Get the remaining column names (if any).
				String c2 = comboColumn2.getText();
				String c3 = comboColumn3.getText();

				// Get order in which null values are treated.
				String n1 = comboNulls1.getText();		
				if (n1 == null || n1.length() <= 0) n1 = "";
				String n2 = comboNulls2.getText();		
				if (n2 == null || n2.length() <= 0) n2 = "";
				String n3 = comboNulls3.getText();		
				if (n3 == null || n3.length() <= 0) n3 = "";
				// Only btree indexes are sorted, so the other methods take no sort or nulls words.
				if (!type.equals("btree")) s1 = s2 = s3 = n1 = n2 = n3 = "";

				// All okay.
				idxData = new IdxData();
				idxData.idxName = name;
				idxData.using = type;
				// Copied as typed and may be empty, which the tooltip presents as the default
				// table space.
				idxData.tblSpace = txtTableSpace.getText();

				// Add the columns to the index definition in the order
				// selected.
				// NB "Not Used" may have been picked for column 2 and / or
				// column 3, and gist and gin disable both.
				if (c1 != null && c1.length() > 0 && !c1.startsWith("Not Used")) {
					// Example: column "id" with DESC and NULLS LAST gives "id DESC NULLS LAST";
					// with hash both words were cleared, so "id" + " " + "" + " " + "" becomes "id
					// ", and trim leaves "id".
					idxData.columns.add((c1 + " " + s1 + " " + n1).trim());
				}
				// The isEnabled test is what drops columns 2 and 3 for gist and gin although their
				// combos keep their text; "Not Used" is skipped too, so the list ends with one to
				// three entries, column 1 always first.
				if (comboColumn2.isEnabled() && c2 != null && c2.length() > 0 && !c2.startsWith("Not Used")) {
					idxData.columns.add((c2 + " " + s2 + " " + n2).trim());
				}
				if (comboColumn3.isEnabled() && c3 != null && c3.length() > 0 && !c3.startsWith("Not Used")) {
					idxData.columns.add((c3 + " " + s3 + " " + n3).trim());
				}
				// Disposing the shell ends the loop in open, which then returns the idxData just
				// built.
				close();
			}
		});
		FormData fd_btnCreateIndex = new FormData();
		fd_btnCreateIndex.bottom = new FormAttachment(100, -6);
		fd_btnCreateIndex.right = new FormAttachment(100, -6);
		fd_btnCreateIndex.top = new FormAttachment(100, -31);
		fd_btnCreateIndex.left = new FormAttachment(100, -85);
		btnCreateIndex.setLayoutData(fd_btnCreateIndex);
		btnCreateIndex.setText("Create Index");

		Group grpColumns = new Group(this, SWT.NONE);
		grpColumns.setText("Index Column(s)");
		grpColumns.setLayout(new FormLayout());
		FormData fd_grpColumns = new FormData();
		// The group is stretched between the type combo and the bottom buttons, so it grows with
		// the shell height.
		fd_grpColumns.bottom = new FormAttachment(btnCreateIndex, -6);
		fd_grpColumns.right = new FormAttachment(100, -6);
		fd_grpColumns.top = new FormAttachment(comboIndexType, 6);
		// Makes btree the starting type; it runs before the column widgets exist, so any Modify
		// event it raises meets the listener's null check.
		comboIndexType.select(0);
		fd_grpColumns.left = new FormAttachment(lblIndexType, 0, SWT.LEFT);
		grpColumns.setLayoutData(fd_grpColumns);

		Label lblColumn1 = new Label(grpColumns, SWT.NONE);
		FormData fd_lblColumn1 = new FormData();
		fd_lblColumn1.top = new FormAttachment(0, 15);
		fd_lblColumn1.left = new FormAttachment(0, 6);
		lblColumn1.setLayoutData(fd_lblColumn1);
		lblColumn1.setText("Column 1:");

		// Read-only, so only items added by setTableName can be chosen; until then it is empty and
		// the create handler refuses it.
		comboColumn1 = new Combo(grpColumns, SWT.READ_ONLY);
		FormData fd_comboColumn1 = new FormData();
		fd_comboColumn1.right = new FormAttachment(0, 215);
		fd_comboColumn1.top = new FormAttachment(lblColumn1, 0, SWT.TOP);
		fd_comboColumn1.left = new FormAttachment(lblColumn1, 6);
		comboColumn1.setLayoutData(fd_comboColumn1);

		lblColumn2 = new Label(grpColumns, SWT.NONE);
		FormData fd_lblColumn2 = new FormData();
		fd_lblColumn2.top = new FormAttachment(comboColumn1, 6);
		fd_lblColumn2.left = new FormAttachment(lblColumn1, 0, SWT.LEFT);
		lblColumn2.setLayoutData(fd_lblColumn2);
		lblColumn2.setText("Column 2:");

		comboColumn2 = new Combo(grpColumns, SWT.READ_ONLY);
		FormData fd_comboColumn2 = new FormData();
		fd_comboColumn2.right = new FormAttachment(comboColumn1, 0, SWT.RIGHT);
		fd_comboColumn2.top = new FormAttachment(comboColumn1, 6);
		fd_comboColumn2.left = new FormAttachment(lblColumn2, 6);
		comboColumn2.setLayoutData(fd_comboColumn2);

		lblColumn3 = new Label(grpColumns, SWT.NONE);
		FormData fd_lblColumn3 = new FormData();
		fd_lblColumn3.top = new FormAttachment(comboColumn2, 6);
		fd_lblColumn3.left = new FormAttachment(lblColumn2, 0, SWT.LEFT);
		lblColumn3.setLayoutData(fd_lblColumn3);
		lblColumn3.setText("Column 3:");

		comboColumn3 = new Combo(grpColumns, SWT.READ_ONLY);
		FormData fd_comboColumn3 = new FormData();
		fd_comboColumn3.right = new FormAttachment(comboColumn2, 0, SWT.RIGHT);
		fd_comboColumn3.top = new FormAttachment(comboColumn2, 6);
		fd_comboColumn3.left = new FormAttachment(lblColumn3, 6);
		comboColumn3.setLayoutData(fd_comboColumn3);

		lblAnyMoreColumns = new Label(grpColumns, SWT.CENTER);
		lblAnyMoreColumns.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
		FormData fd_lblAnyMoreColumns = new FormData();
		fd_lblAnyMoreColumns.right = new FormAttachment(100, -6);

		fd_lblAnyMoreColumns.top = new FormAttachment(comboColumn3, 6);
		fd_lblAnyMoreColumns.left = new FormAttachment(lblColumn3, 0, SWT.LEFT);
		lblAnyMoreColumns.setLayoutData(fd_lblAnyMoreColumns);
		// The dialog offers exactly three column slots, and the create handler reads no more than
		// that.
		lblAnyMoreColumns.setText("More than three columns and you need to look at your design.");

		comboSort1 = new Combo(grpColumns, SWT.READ_ONLY);
		comboSort1.setItems(new String[] {"ASC", "DESC"});
		FormData fd_comboSort1 = new FormData();
		fd_comboSort1.right = new FormAttachment(0, 280);
		fd_comboSort1.top = new FormAttachment(comboColumn1, 0, SWT.TOP);
		fd_comboSort1.left = new FormAttachment(comboColumn1, 6);
		comboSort1.setLayoutData(fd_comboSort1);
		// Sort combos start on ASC and nulls combos start on NULLS FIRST, so with no changes a
		// btree column clause reads like "id ASC NULLS FIRST".
		comboSort1.select(0);

		comboSort2 = new Combo(grpColumns, SWT.READ_ONLY);
		comboSort2.setItems(new String[] {"ASC", "DESC"});
		FormData fd_comboSort2 = new FormData();
		fd_comboSort2.right = new FormAttachment(0, 280);
		fd_comboSort2.top = new FormAttachment(comboSort1, 6);
		fd_comboSort2.left = new FormAttachment(comboColumn2, 6);
		comboSort2.setLayoutData(fd_comboSort2);
		comboSort2.select(0);

		comboSort3 = new Combo(grpColumns, SWT.READ_ONLY);
		comboSort3.setItems(new String[] {"ASC", "DESC"});
		FormData fd_comboSort3 = new FormData();
		fd_comboSort3.top = new FormAttachment(comboSort2, 6);
		fd_comboSort3.right = new FormAttachment(comboColumn3, 65, SWT.RIGHT);
		fd_comboSort3.left = new FormAttachment(comboColumn3, 6);
		comboSort3.setLayoutData(fd_comboSort3);
		comboSort3.select(0);

		comboNulls1 = new Combo(grpColumns, SWT.READ_ONLY);
		comboNulls1.setItems(new String[] {"NULLS FIRST", "NULLS LAST"});
		FormData fd_comboNulls1 = new FormData();
		fd_comboNulls1.top = new FormAttachment(comboSort1, 0, SWT.TOP);
		fd_comboNulls1.left = new FormAttachment(comboSort1, 6);
		comboNulls1.setLayoutData(fd_comboNulls1);
		// Nulls choices stay selectable for every index type; the create handler discards them
		// unless the type is btree.
		comboNulls1.select(0);

		comboNulls2 = new Combo(grpColumns, SWT.READ_ONLY);
		comboNulls2.setItems(new String[] {"NULLS FIRST", "NULLS LAST"});
		FormData fd_comboNulls2 = new FormData();
		fd_comboNulls2.right = new FormAttachment(comboNulls1, 0, SWT.RIGHT);
		fd_comboNulls2.left = new FormAttachment(comboSort1, 6);
		fd_comboNulls2.top = new FormAttachment(comboNulls1, 6);
		comboNulls2.setLayoutData(fd_comboNulls2);
		comboNulls2.select(0);

		comboNulls3 = new Combo(grpColumns, SWT.READ_ONLY);
		comboNulls3.setItems(new String[] {"NULLS FIRST", "NULLS LAST"});
		FormData fd_comboNulls3 = new FormData();
		fd_comboNulls3.right = new FormAttachment(comboNulls2, 0, SWT.RIGHT);
		fd_comboNulls3.left = new FormAttachment(comboSort1, 6);
		fd_comboNulls3.top = new FormAttachment(comboNulls2, 6);
		comboNulls3.setLayoutData(fd_comboNulls3);
		comboNulls3.select(0);

		lblTable = new Label(this, SWT.NONE);
		FormData fd_lblTable = new FormData();
		fd_lblTable.top = new FormAttachment(txtIndexName, 0, SWT.TOP);
		fd_lblTable.left = new FormAttachment(txtIndexName, 6);

		lblTable.setLayoutData(fd_lblTable);
		lblTable.setText("Table:");

		// Read-only display of the table; its text comes only from setTableName.
		txtTableName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtTableName = new FormData();
		fd_txtTableName.right = new FormAttachment(100, -6);
		fd_txtTableName.top = new FormAttachment(lblTable, 0, SWT.TOP);
		fd_txtTableName.left = new FormAttachment(lblTable, 6);
		txtTableName.setLayoutData(fd_txtTableName);

		lblStatus = new Label(this, SWT.NONE);
		lblStatus.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		lblStatus.setAlignment(SWT.CENTER);
		FormData fd_lblStatus = new FormData();
		fd_lblStatus.right = new FormAttachment(btnCreateIndex, -6);
		// Fixed 220 pixels from the top of a 283-pixel-high shell, which places the status text in
		// the row between the two bottom-anchored buttons.
		fd_lblStatus.top = new FormAttachment(0, 220);
		fd_lblStatus.left = new FormAttachment(btnCancel, 6);
		lblStatus.setLayoutData(fd_lblStatus);

		Label lblTableSpace = new Label(this, SWT.NONE);
		FormData fd_lblTableSpace = new FormData();
		fd_lblTableSpace.top = new FormAttachment(0, 35);
		fd_lblTableSpace.left = new FormAttachment(comboIndexType, 6);
		lblTableSpace.setLayoutData(fd_lblTableSpace);
		lblTableSpace.setText("Table Space:");

		txtTableSpace = new Text(this, SWT.BORDER);
		txtTableSpace.setToolTipText("Leave blank for default table space.");
		FormData fd_txtTableSpace = new FormData();
		fd_txtTableSpace.right = new FormAttachment(0, 365);
		fd_txtTableSpace.top = new FormAttachment(txtIndexName, 6);
		fd_txtTableSpace.left = new FormAttachment(lblTableSpace, 6);
		txtTableSpace.setLayoutData(fd_txtTableSpace);
	}

	/**
	 * Stores the caller's list itself; it only affects the combos if called before setTableName,
	 * since later calls leave the already filled items unchanged.
	 */
	public void addColumns(List<String> cols) {

		this.cols = cols;
	}

	/**
	 * Text.setText rejects null in SWT, so tableName must be non-null. Call once: each call
	 * appends "Not Used" and every column again, so a second call duplicates the items.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
		txtTableName.setText(this.tableName);

		// "Not Used" goes in first, at index 0, so it is an item that the setText calls at the end
		// can select.
		comboColumn1.add("Not Used");
		comboColumn2.add("Not Used");
		comboColumn3.add("Not Used");

		// Add the columns, as given, to each of the combo boxes.
		if (cols != null) {
			for (String col: cols) {
				comboColumn1.add(col);
				comboColumn2.add(col);
				comboColumn3.add(col);
			}
		}
		// On a read-only combo setText only takes a value that is already an item; all three start
		// on "Not Used", which the create handler treats as no column.
		comboColumn1.setText("Not Used");
		comboColumn2.setText("Not Used");
		comboColumn3.setText("Not Used");
	}


	/**
	 * SWT throws when Shell is subclassed unless this check is overridden; the empty body is what
	 * lets CreateIndex extend Shell.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
