/*
 * Lists stored projects in a table and lets the user rename, re-describe or delete one, keeping
 * the sections in pgTiger and each project's folder on disk in step. The constructor builds the
 * widgets and then fills the table from pgTiger's section names. Clicking a row copies its values
 * into the edit fields. The Update and Delete handlers read those fields back, change pgTiger and
 * the folder, write the file and call fillTable again. The row's original name and raw created
 * value are kept as widget data, so edits in the fields can be compared against the selected row.
 */
package com.kw;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ManageProjects extends Shell {
	
	private boolean okFlag = false;

	private Table projectTable;
	
	private TableColumn tblclmnDescription;
	private TableColumn tblclmnCreated;
	private TableColumn tblclmnName;
	
	private Text txtName;
	private Text txtDesc;
	private Text txtCreated;
	private Composite composite;

	/**
	 * Holder obtained from PgGlobal.getInstance(); its pgTiger object keeps one section per
	 * project, alongside "Settings" and "System" sections that fillTable skips.
	 */
	private PgGlobal pg = PgGlobal.getInstance();
	private Text txtPath;
	
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public ManageProjects(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(ManageProjects.class, "/images/tiger_grey_32x32.png"));
		// createContents must run first, since fillTable writes into projectTable.
		createContents();
		fillTable();
	}
	
	/**
	 * Opens the shell and runs the event loop on d until the shell is disposed, so the call blocks
	 * until the window is closed, then returns okFlag.
	 */
	public boolean open(Display d) {
		open();
	    
	    while (!isDisposed()) {
			if (!d.readAndDispatch()) d.sleep();
	    }
	    return this.okFlag;
	}
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Manage Projects");
		setSize(590, 425);
		setLayout(new FormLayout());
		
		composite = new Composite(this, SWT.NONE);
		// Sizes the description column to take whatever width is left after the fixed-width Name
		// and Created columns.
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = composite.getClientArea();
				Point size = projectTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = projectTable.getVerticalBar();
				// For example, a client width of 500 with a trim width of 4 gives 500 - 4 - 5 -
				// 100 - 125 = 266 for the description column.
				int width = area.width - projectTable.computeTrim(0, 0, 0, 0).width - 5;
				width -= tblclmnName.getWidth() + tblclmnCreated.getWidth();
				// When the rows are taller than the visible area plus the header, a vertical
				// scroll bar shows, so its width is taken off as well.
				if (size.y > area.height + projectTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = projectTable.getSize();
				// When shrinking, the column narrows before the table; when growing, the table
				// widens first. At no step is the column wider than the table, which would bring
				// up a horizontal scroll bar.
				if (oldSize.x > area.width) {
					tblclmnDescription.setWidth(width);
					projectTable.setSize(area.width, area.height);
				} else {
					projectTable.setSize(area.width, area.height);
					tblclmnDescription.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		// The table area has a fixed top of 6 and bottom of 175 pixels from the shell's top, and
		// stretches sideways with 6-pixel margins.
		fd_composite.bottom = new FormAttachment(0, 175);
		fd_composite.right = new FormAttachment(100, -6);
		fd_composite.top = new FormAttachment(0, 6);
		fd_composite.left = new FormAttachment(0, 6);
		composite.setLayoutData(fd_composite);
		
		projectTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION);
		projectTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Copies the selected row into the edit fields. The original name goes into
				// txtName's data so Update can detect a rename. The raw created string goes into
				// txtCreated's data, because the displayed date is never parsed back.
				if (projectTable.getSelectionCount() > 0) {
					TableItem ti = projectTable.getSelection()[0];
					String prjName = ti.getText(0);
					String created = ti.getText(1);
					String ds = (String) ti.getData("created");
					String desc = ti.getText(2);
					String path = (String) ti.getData("path");
					
					txtName.setText(prjName);
					txtName.setData("name", prjName);
					txtDesc.setText(desc);
					txtPath.setText(path);
					txtCreated.setText(created);
					txtCreated.setData("created", ds);
				}
			}
		});
		projectTable.setHeaderVisible(true);
		projectTable.setLinesVisible(true);
		
		tblclmnName = new TableColumn(projectTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		tblclmnCreated = new TableColumn(projectTable, SWT.NONE);
		tblclmnCreated.setWidth(125);
		tblclmnCreated.setText("Created");
		
		tblclmnDescription = new TableColumn(projectTable, SWT.NONE);
		tblclmnDescription.setWidth(100);
		tblclmnDescription.setText("Description");
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Closing the shell ends the event loop in open(Display).
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.right = new FormAttachment(0, 89);
		// Pinned 6 to 31 pixels above the shell's bottom edge, so the button is 25 pixels tall in
		// the bottom-left corner.
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.left = new FormAttachment(0, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Close");
		
		Group grpEdit = new Group(this, SWT.NONE);
		grpEdit.setText("Edit");
		grpEdit.setLayout(new FormLayout());
		FormData fd_grpEdit = new FormData();
		fd_grpEdit.bottom = new FormAttachment(btnCancel, -6);
		fd_grpEdit.right = new FormAttachment(100, -6);
		fd_grpEdit.top = new FormAttachment(composite, 6);
		fd_grpEdit.left = new FormAttachment(0, 6);
		grpEdit.setLayoutData(fd_grpEdit);
		
		Label lblName = new Label(grpEdit, SWT.NONE);
		FormData fd_lblName = new FormData();
		fd_lblName.top = new FormAttachment(0, 5);
		fd_lblName.left = new FormAttachment(0, 5);
		lblName.setLayoutData(fd_lblName);
		lblName.setText("Name:");
		
		txtName = new Text(grpEdit, SWT.BORDER);
		FormData fd_txtName = new FormData();
		fd_txtName.top = new FormAttachment(lblName, 0, SWT.TOP);
		txtName.setLayoutData(fd_txtName);
		
		Label lblDescription = new Label(grpEdit, SWT.NONE);
		// The name field starts 6 pixels after the description label and ends 180 pixels past that
		// label's right edge, so it lines up with the description field below.
		fd_txtName.right = new FormAttachment(lblDescription, 180, SWT.RIGHT);
		fd_txtName.left = new FormAttachment(lblDescription, 6);
		FormData fd_lblDescription = new FormData();
		fd_lblDescription.top = new FormAttachment(txtName, 6);
		fd_lblDescription.left = new FormAttachment(0, 6);
		lblDescription.setLayoutData(fd_lblDescription);
		lblDescription.setText("Description:");
		
		txtDesc = new Text(grpEdit, SWT.BORDER);
		FormData fd_txtDesc = new FormData();
		fd_txtDesc.right = new FormAttachment(100, -6);
		fd_txtDesc.top = new FormAttachment(txtName, 6);
		fd_txtDesc.left = new FormAttachment(lblDescription, 6);
		txtDesc.setLayoutData(fd_txtDesc);
		
		Button btnDelete = new Button(grpEdit, SWT.NONE);
		btnDelete.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Does nothing when no row has been chosen or the name field has been cleared.
				if (txtName.getText().length() <= 0) return;
				// The project deleted is the clicked row's, whose folder is in txtPath, even when
				// the name field was edited since.
				String name = (String) txtName.getData("name");
				
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				mb.setText("Delete");
				mb.setMessage("Are you sure you want to delete project '" + name + "'?\n\nAll data will be lost.");
				int mbSel = mb.open();
	
				if (mbSel == SWT.YES) {
					// Steps run in this order: section removed, folder deleted, file written,
					// table refreshed. A folder that fails to delete only logs a stack trace, and
					// the section is still left out of the written file.
					pg.pgTiger.removeSection(name);
					
					File f = new File(txtPath.getText());
					try {
						FileUtils.deleteDirectory(f);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					
					pg.pgTiger.writeFile(true);
					
					fillTable();
				}
				
				// The fields are cleared whether the user answered Yes or No.
				txtName.setText("");
				txtDesc.setText("");
				txtPath.setText("");
				txtCreated.setText("");
			}
		});
		FormData fd_btnDelete = new FormData();
		fd_btnDelete.bottom = new FormAttachment(100, -6);
		fd_btnDelete.right = new FormAttachment(100, -6);
		fd_btnDelete.top = new FormAttachment(100, -31);
		// Pinned to the group's bottom-right corner, 75 by 25 pixels.
		fd_btnDelete.left = new FormAttachment(100, -81);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("Delete");
		
		Button btnUpdate = new Button(grpEdit, SWT.NONE);
		btnUpdate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				String prjName = txtName.getText();
				String oldName = (String) txtName.getData("name");
				String desc = txtDesc.getText();
				String path = txtPath.getText();
				String ds = (String) txtCreated.getData("created");
				
				// An empty name cancels the update without touching pgTiger or the disk.
				if (prjName.length() <= 0) return;
				
				File f = new File(path);
				// The rename target is a folder named prjName beside the current project folder.
				File to = new File(f.getParent(), prjName);
				
				// On a rename, the old section is dropped and the directory moved. A name that
				// another project has, or a directory that cannot be moved, is refused first.
				if (!prjName.equals(oldName)) {
					// Because the condition short-circuits, renameTo is tried only when the name
					// is free. The message below calls sectionExists again to tell which of the
					// two failures happened.
					if (pg.pgTiger.sectionExists(prjName) || !f.renameTo(to)) {
						MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
						mb.setText("User Error");
						mb.setMessage(pg.pgTiger.sectionExists(prjName) ? "A project of this name already exists.\nPlease enter a unique project name."
								: "The project folder could not be renamed to '" + to + "'.");
						mb.open();
						return;
					}
					// The old section is removed only after the folder has moved.
					pg.pgTiger.removeSection(oldName);
				}
				
				// Without a rename the section already exists, and its values are overwritten in
				// place.
				if (!pg.pgTiger.sectionExists(prjName)) pg.pgTiger.addSection(prjName);
				// The untouched created string from the selected row is written back, so the
				// creation time survives both edits and renames.
				pg.pgTiger.addValuePair(prjName, "created", ds);
				
				if (desc != null) {
					pg.pgTiger.addValuePair(prjName, "desc", desc);
				} else {
					pg.pgTiger.removeValuePair(prjName, "desc");
				}
				
				// The stored path is always the computed target; without a rename, that is the
				// parent folder joined with the unchanged name.
				pg.pgTiger.addValuePair(prjName, "path", to.getAbsolutePath());
				pg.pgTiger.writeFile(true);
				
				txtName.setText("");
				txtDesc.setText("");
				txtPath.setText("");
				txtCreated.setText("");

				fillTable();
			}
		});
		FormData fd_btnUpdate = new FormData();
		// Sits 6 pixels left of Delete at the same height and is 75 pixels wide, from Delete's
		// left edge minus 81 to its left edge minus 6.
		fd_btnUpdate.top = new FormAttachment(btnDelete, -25);
		fd_btnUpdate.bottom = new FormAttachment(btnDelete, 0, SWT.BOTTOM);
		fd_btnUpdate.left = new FormAttachment(btnDelete, -81, SWT.LEFT);
		fd_btnUpdate.right = new FormAttachment(btnDelete, -6);
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");
		
		Label lblCreated = new Label(grpEdit, SWT.NONE);
		FormData fd_lblCreated = new FormData();
		fd_lblCreated.left = new FormAttachment(lblDescription, 0, SWT.LEFT);
		lblCreated.setLayoutData(fd_lblCreated);
		lblCreated.setText("Created:");
		
		// Read-only, as is txtPath: both only show values taken from the selected row.
		txtCreated = new Text(grpEdit, SWT.BORDER | SWT.READ_ONLY);
		fd_lblCreated.top = new FormAttachment(txtCreated, 0, SWT.TOP);
		FormData fd_txtCreated = new FormData();
		fd_txtCreated.top = new FormAttachment(btnUpdate, 0, SWT.TOP);
		fd_txtCreated.right = new FormAttachment(txtDesc, 205);
		fd_txtCreated.left = new FormAttachment(txtDesc, 0, SWT.LEFT);
		txtCreated.setLayoutData(fd_txtCreated);
		
		Label lblPath = new Label(grpEdit, SWT.NONE);
		FormData fd_lblPath = new FormData();
		fd_lblPath.left = new FormAttachment(lblCreated, 0, SWT.LEFT);
		lblPath.setLayoutData(fd_lblPath);
		lblPath.setText("Path:");
		
		txtPath = new Text(grpEdit, SWT.BORDER | SWT.READ_ONLY);
		// The description field's bottom attaches above the path field, so it grows taller when
		// the group does.
		fd_txtDesc.bottom = new FormAttachment(txtPath, -6);
		fd_lblPath.top = new FormAttachment(txtPath, 0, SWT.TOP);
		FormData fd_txtPath = new FormData();
		fd_txtPath.right = new FormAttachment(btnDelete, 0, SWT.RIGHT);
		// The path field runs from 27 to 6 pixels above the created field's top, giving a 21-pixel
		// row.
		fd_txtPath.top = new FormAttachment(txtCreated, -27, SWT.TOP);
		fd_txtPath.bottom = new FormAttachment(txtCreated, -6);
		fd_txtPath.left = new FormAttachment(txtDesc, 0, SWT.LEFT);
		txtPath.setLayoutData(fd_txtPath);
		
	}
	
	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden; the empty body
	 * lets this class extend Shell.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	private void fillTable() {
		Object[] secs = pg.pgTiger.getSectionNames();
		// With no section list, the existing rows stay as they are.
		if (secs == null) return;
		
		projectTable.removeAll();
		SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
		for (Object sec: secs) {
			String s = (String) sec;
			// These two sections hold non-project data and get no row.
			if (s.equals("Settings") || s.equals("System")) continue;
			
			String desc = pg.pgTiger.getString(sec, "desc");
			String path = pg.pgTiger.getString(sec, "path");
			String ds = pg.pgTiger.getString(sec, "created");
			
			// A missing or non-numeric created value stays 0 and shows as the epoch in the local
			// time zone.
			long d = 0;
			try {
				d = Long.parseLong(ds);
			} catch (NumberFormatException e) {}
			
			TableItem ti = new TableItem(projectTable, SWT.NONE);
			ti.setText(0, s);
			// The created value is read as epoch milliseconds and shown in month-day-year
			// hour:minute:second form.
			ti.setText(1, format.format(d));
			ti.setData("created", ds);
			ti.setData("path", path);
			// A section with no desc value leaves the Description cell empty.
			if (desc != null) ti.setText(2, desc);
		}
	}
}
