/*
 * Asks for a replacement name after a duplicate table name is found. The constructor builds the
 * label, the text field and the OK and Cancel buttons. The caller may then call setTableName to
 * prefill the field, and open(Display) blocks in an event loop until the shell is disposed. open
 * returns the field text only when OK closed the window, and returns null after Cancel or the
 * window's close button.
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

public class RenameTable extends Shell {
	private Text tableName;
	/**
	 * Set only by OK, so it tells an accepted entry, even an empty one, apart from a dismissal.
	 */
	private boolean okFlag = false;
	private String newName;

	public RenameTable(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Pumps events until the shell is disposed, and then the flag decides between the captured
	 * text and null.
	 */
	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		if (okFlag)
			return newName;
		else
			return null;
	}

	protected void createContents() {
		setImage(SWTResourceManager.getImage(RenameTable.class, "/images/tiger_grey_32x32.png"));
		setText("Rename Table");
		setSize(321, 113);
		setLayout(new FormLayout());

		Label enterANewLabel = new Label(this, SWT.CENTER);
		enterANewLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_enterANewLabel = new FormData();
		fd_enterANewLabel.right = new FormAttachment(100, -5);
		fd_enterANewLabel.top = new FormAttachment(0, 5);
		fd_enterANewLabel.left = new FormAttachment(0, 5);
		enterANewLabel.setLayoutData(fd_enterANewLabel);
		enterANewLabel.setText("Duplicate table name found.");

		Label newTableNameLabel = new Label(this, SWT.NONE);
		newTableNameLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_newTableNameLabel = new FormData();
		fd_newTableNameLabel.top = new FormAttachment(enterANewLabel, 5, SWT.BOTTOM);
		fd_newTableNameLabel.left = new FormAttachment(enterANewLabel, 0, SWT.LEFT);
		newTableNameLabel.setLayoutData(fd_newTableNameLabel);
		newTableNameLabel.setText("New Table Name:");

		tableName = new Text(this, SWT.BORDER);
		FormData fd_tableName = new FormData();
		fd_tableName.right = new FormAttachment(100, -5);
		fd_tableName.top = new FormAttachment(newTableNameLabel, 0, SWT.TOP);
		fd_tableName.left = new FormAttachment(newTableNameLabel, 5, SWT.RIGHT);
		tableName.setLayoutData(fd_tableName);

		Button okButton = new Button(this, SWT.NONE);
		okButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The text is captured before close() disposes the field, because a disposed
				// widget can no longer be read.
				newName = tableName.getText();
				okFlag = true;
				close();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(100, -28);
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.right = new FormAttachment(0, 70);
		fd_okButton.left = new FormAttachment(0, 5);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");
		
		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.setToolTipText("Do not add this table.");
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		// Cancel takes its vertical placement from the OK button's bottom edge, so both buttons
		// share a row in the lower corners.
		fd_cancelButton.top = new FormAttachment(okButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
	}

	/**
	 * Must be called after construction, because the field is created there. Selecting the whole
	 * text means the user's typing replaces the prefilled name.
	 */
	public void setTableName(String name) {
		tableName.setText(name);
		tableName.setSelection(0, name.length());
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
