/*
 * Shows a DatabaseInfo panel in a 440 by 181 window titled Database Information, with a window
 * icon and with Save and Close buttons whose images load from /images. open(Display) prepares the
 * panel by hiding its Explain SQL box and calling fillFields, then shows the shell and dispatches
 * events until it is disposed. It returns only after saveData gives DbStatus.SUCCESS on Save, or
 * after Close is pressed.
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

public class DbInfoWin extends Shell {

	private DatabaseInfo databaseInfo;
	
	PgGlobal pg = PgGlobal.getInstance();
	
	/**
	 * Create the shell.
	 * @param display
	 * @param style
	 */
	public DbInfoWin(Display display, int style) {
		super(display, style);
		createContents();
	}

	/**
	 * Blocks the caller; both buttons end the loop by calling close(), which disposes the shell.
	 */
	public void open(Display display){
		databaseInfo.hideLabel();
		databaseInfo.fillFields();
		open();
	    while (!isDisposed()) {
	        if (!display.readAndDispatch())
	          display.sleep();
	      }
	}
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(DbInfoWin.class, "/images/tiger_grey_32x32.png"));
		setText("Database Information");
		setSize(440, 181);
		setLayout(new FormLayout());
		
		Button saveButton = new Button(this, SWT.LEFT);
		saveButton.setImage(SWTResourceManager.getImage(DbInfoWin.class, "/images/save.png"));
		saveButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The shell stays open unless saveData reports SUCCESS, leaving the entered values
				// in place.
				if(databaseInfo.saveData() == DbStatus.SUCCESS)
					close();
			}
		});
		FormData fd_saveButton = new FormData();
		fd_saveButton.right = new FormAttachment(0, 70);
		fd_saveButton.top = new FormAttachment(100, -28);
		fd_saveButton.bottom = new FormAttachment(100, -5);
		fd_saveButton.left = new FormAttachment(0, 5);
		saveButton.setLayoutData(fd_saveButton);
		saveButton.setText("Save");
		
		Button closeButton = new Button(this, SWT.LEFT);
		closeButton.setImage(SWTResourceManager.getImage(DbInfoWin.class, "/images/close.png"));
		closeButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_closeButton = new FormData();
		// A top 23 px above the save button's bottom and a bottom at that bottom put the close
		// button in the same row and at the same height as save. It is 65 px wide against the
		// right edge.
		fd_closeButton.top = new FormAttachment(saveButton, -23, SWT.BOTTOM);
		fd_closeButton.bottom = new FormAttachment(saveButton, 0, SWT.BOTTOM);
		fd_closeButton.left = new FormAttachment(100, -70);
		fd_closeButton.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(fd_closeButton);
		closeButton.setText("Close");
		
		databaseInfo =  new DatabaseInfo(this, SWT.NONE);
		FormData fd_databaseInfo = new FormData();
		// The panel's bottom is attached 5 px above the close button's top, so the form takes
		// whatever height the window leaves above the button row.
		fd_databaseInfo.top = new FormAttachment(0, 5);
		fd_databaseInfo.left = new FormAttachment(saveButton, 0, SWT.LEFT);
		fd_databaseInfo.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		fd_databaseInfo.right = new FormAttachment(closeButton, 0, SWT.RIGHT);
		databaseInfo.setLayoutData(fd_databaseInfo);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
