/*
 * Shows a "Database Information" window that wraps a DatabaseInfo panel above a Save button and a
 * Close button. The constructor runs createContents, which creates the panel; open then calls the
 * panel's hideLabel and fillFields before showing the shell, and blocks in an event loop until it
 * is disposed. Save closes the window only when the panel's saveData reports DbStatus.SUCCESS.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class HostInfoWin extends Shell {
	private DatabaseInfo databaseInfo;
	PgGlobal pg = PgGlobal.getInstance();

	public HostInfoWin(Display display, int style) {
		super(display, style);
		createContents();
	}

	public void open(Display display) {
		// These calls run before open() so that the window first appears already filled in.
		databaseInfo.hideLabel();
		databaseInfo.fillFields();

		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	protected void createContents() {
		setImage(SWTResourceManager.getImage(HostInfoWin.class,
				"/images/tiger_grey_32x32.png"));
		setText("Database Information");
		setSize(440, 181);
		setLayout(new FormLayout());

		Button saveButton = new Button(this, SWT.LEFT);
		saveButton.setImage(SWTResourceManager.getImage(HostInfoWin.class,
				"/images/save.png"));
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Any status other than SUCCESS leaves the window open so the entries can be
				// changed and saved again.
				if (databaseInfo.saveData() == DbStatus.SUCCESS)
					close();
			}
		});
		FormData formData_1 = new FormData();
		formData_1.right = new FormAttachment(0, 70);
		formData_1.top = new FormAttachment(100, -28);
		formData_1.bottom = new FormAttachment(100, -5);
		formData_1.left = new FormAttachment(0, 5);
		saveButton.setLayoutData(formData_1);
		saveButton.setText("Save");

		Button closeButton = new Button(this, SWT.LEFT);
		closeButton.setImage(SWTResourceManager.getImage(HostInfoWin.class,
				"/images/close.png"));
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData formData_2 = new FormData();
		// Close is 23 px tall and ends at Save's bottom, so both buttons sit on one line; its
		// horizontal offsets make it 65 px wide at the right edge.
		formData_2.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		formData_2.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		formData_2.left = new FormAttachment(100, -70);
		formData_2.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(formData_2);
		closeButton.setText("Close");

		// The panel is created after the buttons because its attachments refer to them: it spans
		// from Save's left edge to Close's right edge, and from 5 px below the top to 5 px above
		// Close.
		databaseInfo = new DatabaseInfo(this, SWT.NONE);
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(saveButton, 0, SWT.LEFT);
		formData.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		formData.right = new FormAttachment(closeButton, 0, SWT.RIGHT);
		databaseInfo.setLayoutData(formData);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
