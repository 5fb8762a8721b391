/*
 * Shows a dialog with a table and column name in read-only fields and a box where the user types a
 * comment for that column. The caller constructs it, fills the names with setTableColumn, then
 * calls open(Display), which blocks until the window is disposed and returns the comment field.
 * That field stays null unless Save is pressed, so Cancel or closing the window yields null, while
 * saving an empty box yields an empty string.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class AddComment extends Shell {
	private Text txtColName;
	private Text txtTblName;
	private Text txtComment;
	private String comment = null;
	private String tableName;
	private String columnName;

	public AddComment(Display display) {
		super(display, SWT.SHELL_TRIM);
		createContents();
	}

	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return comment;
	}

	protected void createContents() {
		setImage(SWTResourceManager.getImage(AddComment.class, "/images/tiger_grey_32x32.png"));
		setText("Add Column Comment");
		setSize(373, 233);
		setLayout(new FormLayout());
		
		Label lblColumnName = new Label(this, SWT.NONE);
		FormData fd_lblColumnName = new FormData();
		fd_lblColumnName.top = new FormAttachment(0, 6);
		fd_lblColumnName.left = new FormAttachment(0, 6);
		lblColumnName.setLayoutData(fd_lblColumnName);
		lblColumnName.setText("Column Name:");
		
		// Read-only: the column and table names are shown for context and can only be set through
		// setTableColumn.
		txtColName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtColName = new FormData();
		fd_txtColName.right = new FormAttachment(0, 285);
		fd_txtColName.top = new FormAttachment(lblColumnName, 0, SWT.TOP);
		fd_txtColName.left = new FormAttachment(lblColumnName, 6);
		txtColName.setLayoutData(fd_txtColName);
		
		Label lblTableName = new Label(this, SWT.NONE);
		FormData fd_lblTableName = new FormData();
		fd_lblTableName.top = new FormAttachment(txtColName, 6);
		fd_lblTableName.left = new FormAttachment(lblColumnName, 0, SWT.LEFT);
		lblTableName.setLayoutData(fd_lblTableName);
		lblTableName.setText("Table Name:");
		
		txtTblName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_txtTblName = new FormData();
		fd_txtTblName.right = new FormAttachment(txtColName, 0, SWT.RIGHT);
		fd_txtTblName.top = new FormAttachment(txtColName, 6);
		fd_txtTblName.left = new FormAttachment(txtColName, 0, SWT.LEFT);
		txtTblName.setLayoutData(fd_txtTblName);
		
		Label lblColumnComment = new Label(this, SWT.NONE);
		FormData fd_lblColumnComment = new FormData();
		fd_lblColumnComment.top = new FormAttachment(txtTblName, 6);
		fd_lblColumnComment.left = new FormAttachment(lblTableName, 0, SWT.LEFT);
		lblColumnComment.setLayoutData(fd_lblColumnComment);
		lblColumnComment.setText("Column Comment:");
		
		txtComment = new Text(this, SWT.BORDER);
		FormData fd_txtComment = new FormData();
		fd_txtComment.right = new FormAttachment(100, -6);
		fd_txtComment.top = new FormAttachment(lblColumnComment, 6);
		fd_txtComment.left = new FormAttachment(0, 6);
		txtComment.setLayoutData(fd_txtComment);
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		// Right is attached to the comment box's left edge plus 77, and left is aligned to that
		// edge, so Cancel is 77 pixels wide; top at -31 and bottom at -6 make it 25 pixels tall.
		fd_btnCancel.right = new FormAttachment(txtComment, 77);
		fd_btnCancel.left = new FormAttachment(txtComment, 0, SWT.LEFT);
		fd_btnCancel.top = new FormAttachment(100, -31);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
		
		Button btnSave = new Button(this, SWT.NONE);
		btnSave.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// The text is read before close() because closing disposes the shell and its Text
				// widget, after which getText would fail.
				comment = txtComment.getText();
				close();
			}
		});
		// Set only here because it refers to btnSave, which must exist first; it stretches the
		// comment box down to 6 pixels above the button row, so extra window height goes to the
		// box.
		fd_txtComment.bottom = new FormAttachment(btnSave, -6);
		FormData fd_btnSave = new FormData();
		fd_btnSave.bottom = new FormAttachment(100, -6);
		fd_btnSave.right = new FormAttachment(100, -6);
		fd_btnSave.top = new FormAttachment(100, -31);
		// Measured from the right edge: 83 to 6 pixels in gives Save a width of 77, matching
		// Cancel.
		fd_btnSave.left = new FormAttachment(100, -83);
		btnSave.setLayoutData(fd_btnSave);
		btnSave.setText("Save");
	}

	/**
	 * Must be called after construction, since the text fields are created in the constructor, and
	 * before open, which blocks. SWT's Text.setText rejects null, so both names need to be
	 * non-null.
	 */
	public void setTableColumn(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
		txtColName.setText(this.columnName);
		txtTblName.setText(this.tableName);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
