/*
 * Shows a form for a project name and description and, on Create, adds the project as a new
 * section of pg.pgTiger and writes that file to disk. While the name is typed, a label warns if a
 * section of that name already exists. Create refuses an empty or existing name and leaves the
 * shell open. On success it stores the project's path, description, creation time and a backup
 * limit of 10, then closes. open() blocks until the shell is gone and returns the accepted name.
 */
package com.kw;

import java.io.File;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PgNewProject extends Shell {
	/**
	 * Set from the text field by Create and reset to null whenever Create rejects the name.
	 */
	private String prjName = null;
	private Text txtPrjName;
	private Label lblName;
	private Text txtDescription;
	/**
	 * Shared PgGlobal instance; its pgTiger holds one section per project, and homeDir is the base
	 * for new project paths.
	 */
	private PgGlobal pg = PgGlobal.getInstance();

	public PgNewProject(Display display) {
		super(display, SWT.SHELL_TRIM);
		createContents();
	}

	/**
	 * Blocks until the shell is disposed, then returns whatever Create last left in prjName. This
	 * is null when Create was never clicked or the name was empty or taken.
	 */
	public String open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return prjName;
	}

	protected void createContents() {
		setImage(SWTResourceManager.getImage(PgNewProject.class, "/images/tiger_grey_32x32.png"));
		setText("New Project");
		setSize(355, 209);
		setLayout(new FormLayout());

		Label lblSchemeName = new Label(this, SWT.NONE);
		FormData fd_lblSchemeName = new FormData();
		fd_lblSchemeName.top = new FormAttachment(0, 6);
		fd_lblSchemeName.left = new FormAttachment(0, 6);
		lblSchemeName.setLayoutData(fd_lblSchemeName);
		lblSchemeName.setText("Project Name:");

		txtPrjName = new Text(this, SWT.BORDER);
		txtPrjName.setToolTipText("Enter a unique project name.");
		txtPrjName.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				String s = txtPrjName.getText();
				// An empty field leaves the label unchanged, so an earlier warning stays visible
				// after the text is cleared.
				if (s != null && s.length() > 0) {
					if (pg.pgTiger.sectionExists(s)) {
						lblName.setText("Project already exists.");
					} else {
						lblName.setText("");
					}
				}
			}
		});
		FormData fd_txtPrjName = new FormData();
		fd_txtPrjName.right = new FormAttachment(100, -6);
		fd_txtPrjName.top = new FormAttachment(0, 6);
		fd_txtPrjName.left = new FormAttachment(lblSchemeName, 6);
		txtPrjName.setLayoutData(fd_txtPrjName);

		lblName = new Label(this, SWT.CENTER);
		FormData fd_lblName = new FormData();
		fd_lblName.right = new FormAttachment(txtPrjName, 0, SWT.RIGHT);
		fd_lblName.top = new FormAttachment(txtPrjName, 6);
		fd_lblName.left = new FormAttachment(txtPrjName, 0, SWT.LEFT);
		lblName.setLayoutData(fd_lblName);

		Label lblDescription = new Label(this, SWT.NONE);
		FormData fd_lblDescription = new FormData();
		fd_lblDescription.top = new FormAttachment(lblName, 6);
		fd_lblDescription.left = new FormAttachment(0, 6);
		lblDescription.setLayoutData(fd_lblDescription);
		lblDescription.setText("Description:");

		txtDescription = new Text(this, SWT.BORDER | SWT.MULTI);
		txtDescription.setToolTipText("Enter a brief description of the project.");
		FormData fd_txtDescription = new FormData();
		fd_txtDescription.top = new FormAttachment(lblName);
		fd_txtDescription.right = new FormAttachment(lblName, 0, SWT.RIGHT);
		fd_txtDescription.left = new FormAttachment(lblName, 0, SWT.LEFT);
		txtDescription.setLayoutData(fd_txtDescription);
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.setToolTipText("Close and abort new project creation.");
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		// Pinned to the left edge of the Description label and 75 pixels wide; the -31 and -6
		// bottom offsets make it 25 tall.
		fd_btnCancel.right = new FormAttachment(lblDescription, 75);
		fd_btnCancel.left = new FormAttachment(lblDescription, 0, SWT.LEFT);
		fd_btnCancel.top = new FormAttachment(100, -31);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnCreate = new Button(this, SWT.NONE);
		btnCreate.setToolTipText("Create the new project.");
		// Set here because the attachment needs btnCreate to exist.
		fd_txtDescription.bottom = new FormAttachment(btnCreate, -6);
		btnCreate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				prjName = txtPrjName.getText();
				String d = txtDescription.getText();
				// An empty name returns without a message and without closing, so the user can
				// type a name and try again.
				if (prjName == null || prjName.length() <= 0) {
					prjName = null;
					return;
				}
				// Determine whether the project name is already in use...
				if (pg.pgTiger.sectionExists(prjName)) {
					MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					mb.setText("User Error");
					mb.setMessage("A project of this name already exists.\nPlease enter a unique project name.");
					mb.open();
					prjName = null;
					return;
				}
				// Add the project to the project file...
				pg.pgTiger.addSection(prjName);
				// With homeDir "/home/u" and name "demo" on a Unix system, this stores
				// "/home/u/projects/demo".
				pg.pgTiger.addValuePair(prjName, "path", pg.homeDir + File.separator + "projects" + File.separator + prjName);
				pg.pgTiger.addValuePair(prjName, "desc", d);
				// Milliseconds since the epoch, stored as a decimal string.
				pg.pgTiger.addValuePair(prjName, "created", new Date().getTime() + "");
				pg.pgTiger.addValuePair(prjName, "backuplimit", "10");
				// Write the project file to disk...
				pg.pgTiger.writeFile(true);
				close();
			}
		});
		FormData fd_btnCreate = new FormData();
		fd_btnCreate.bottom = new FormAttachment(100, -6);
		// Right-aligned with the description field and 75 pixels wide, matching Cancel on the
		// left.
		fd_btnCreate.left = new FormAttachment(txtDescription, -75);
		fd_btnCreate.right = new FormAttachment(txtDescription, 0, SWT.RIGHT);
		fd_btnCreate.top = new FormAttachment(100, -31);
		btnCreate.setLayoutData(fd_btnCreate);
		btnCreate.setText("Create");

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
