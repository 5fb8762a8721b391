/*
 * A window that lists the sections of pg.hosts in a table sorted by name and lets the user add,
 * update (including rename) or delete hosts through a form below it. Clicking a row copies its
 * cells and its stored user into the form, and saves the clicked name as "name" data on
 * txtHostName; Update and Delete read that saved name, while Add reads only the typed fields. Each
 * change is written with pg.hosts.writeFile(true), then setFields clears the form and rebuilds the
 * table from the store. A resize listener keeps the table filling its composite and gives the
 * width left over by the three fixed columns to the Desc column. open(Display) runs its own event
 * loop until the shell is disposed.
 */
package com.kw;

import java.util.Arrays;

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

public class ManageHosts extends Shell {
	private Text txtHostName;
	private Composite composite;
	private Table hostsTable;
	private TableColumn tblclmnDesc;
	private TableColumn tblclmnPort;
	private TableColumn tblclmnAddress;
	private TableColumn tblclmnName;
	private Text txtAddress;
	private Text txtPort;
	private Text txtDesc;
	/**
	 * Taken from PgGlobal.getInstance(); its hosts field is the store that fillTable and every
	 * button handler read and write.
	 */
	private PgGlobal pg = PgGlobal.getInstance();
	private Text txtUserName;

	/**
	 * Create the shell.
	 * @param display
	 */
	public ManageHosts(Display display) {
		// SHELL_TRIM gives the window a title bar, close, minimize and maximize buttons and a
		// resizable border.
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(ManageHosts.class, "/images/tiger_grey_32x32.png"));
		// createContents must run first, because fillTable fills hostsTable, which is only created
		// there.
		createContents();
		fillTable();
	}
	
	/**
	 * Blocks the caller until the shell is disposed; readAndDispatch returns false when no event
	 * is waiting, and the thread then sleeps until one arrives.
	 */
	public void open(Display display) {
		open(); 
		while (!isDisposed()) {	
			if (!display.readAndDispatch()) display.sleep();
		}
	}


	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Manage Hosts");
		setSize(521, 358);
		setLayout(new FormLayout());
		
		composite = new Composite(this, SWT.NONE);
		// Sizes the table to the composite's client area and gives the Desc column all width not
		// used by trim, a 5 px margin, the Name, Address and Port columns (125 + 100 + 50 = 275 at
		// creation) and, when needed, the vertical scrollbar. Example: with a 509 px area and 4 px
		// of trim, Desc gets 509 - 4 - 5 - 275 = 225 px, or 208 px if a 17 px scrollbar is shown.
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = composite.getClientArea();
				Point size = hostsTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = hostsTable.getVerticalBar();
				int width = area.width - hostsTable.computeTrim(0, 0, 0, 0).width - 5;
				int staticColumnWidth = tblclmnName.getWidth() + tblclmnAddress.getWidth() + tblclmnPort.getWidth();
				width -= staticColumnWidth;
				// The scrollbar's width is subtracted only when the table's preferred height,
				// covering every row, exceeds the area height plus the header height.
				if (size.y > area.height + hostsTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = hostsTable.getSize();				
				// When the area has shrunk below the table's current width, Desc is narrowed while
				// the table is still at its old, larger size; otherwise the table is enlarged
				// first. Either way, the column is set while the table is at least as wide as the
				// new area.
				if (oldSize.x > area.width) {
					tblclmnDesc.setWidth(width);
					hostsTable.setSize(area.width, area.height);
				} else {
					hostsTable.setSize(area.width, area.height);
					tblclmnDesc.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		// The table area ends 166 px above the shell's bottom, and the form group starts 160 px
		// above it, leaving a 6 px gap; the left edge is attached further down to the Close
		// button.
		fd_composite.bottom = new FormAttachment(100, -166);
		fd_composite.right = new FormAttachment(100, -6);
		fd_composite.top = new FormAttachment(0, 6);
		composite.setLayoutData(fd_composite);
		
		// FULL_SELECTION selects the whole row, so a click in any column still selects the host.
		hostsTable = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER);
		hostsTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only the first selected row is used. Cells 0 to 3 hold name, address, port and
				// description; the user is not a column, so it is read from the store under the
				// host's name.
				if (hostsTable.getSelectionCount() > 0) {
					TableItem ti = hostsTable.getSelection()[0];
					String host = ti.getText(0);
					String address = ti.getText(1);
					String port = ti.getText(2);				
					String desc = ti.getText(3);
																
					String user = pg.hosts.getString(host, "user");

					// set name to detect a name change when writing to the file
					txtHostName.setData("name", host);
					txtHostName.setText(host);
					txtAddress.setText(address);
					txtPort.setText(port);
					txtUserName.setText(user != null ? user : "");
					if (desc != null) txtDesc.setText(desc);

				}
			}
		});
		hostsTable.setHeaderVisible(true);
		hostsTable.setLinesVisible(true);
		
		tblclmnName = new TableColumn(hostsTable, SWT.NONE);
		tblclmnName.setWidth(125);
		tblclmnName.setText("Name");
		
		tblclmnAddress = new TableColumn(hostsTable, SWT.NONE);
		tblclmnAddress.setWidth(100);
		tblclmnAddress.setText("Address");
		
		tblclmnPort = new TableColumn(hostsTable, SWT.NONE);
		tblclmnPort.setWidth(50);
		tblclmnPort.setText("Port");
		
		tblclmnDesc = new TableColumn(hostsTable, SWT.NONE);
		tblclmnDesc.setWidth(100);
		tblclmnDesc.setText("Desc");
		
		// Declared final so the listeners can reach it; its bottom edge is attached to the Close
		// button once that button exists.
		final Group grpEditaddHost = new Group(this, SWT.NONE);
		grpEditaddHost.setText("Edit/Add Host");
		grpEditaddHost.setLayout(new FormLayout());
		FormData fd_grpEditaddHost = new FormData();
		fd_grpEditaddHost.right = new FormAttachment(100, -6);
		fd_grpEditaddHost.top = new FormAttachment(100, -160);
		fd_grpEditaddHost.left = new FormAttachment(composite, 0, SWT.LEFT);
		grpEditaddHost.setLayoutData(fd_grpEditaddHost);
		
		Label lblHostName = new Label(grpEditaddHost, SWT.NONE);
		FormData fd_lblHostName = new FormData();
		fd_lblHostName.top = new FormAttachment(10);
		fd_lblHostName.left = new FormAttachment(0, 5);
		lblHostName.setLayoutData(fd_lblHostName);
		lblHostName.setText("Host Name:");
		
		txtHostName = new Text(grpEditaddHost, SWT.BORDER);
		FormData fd_txtHostName = new FormData();
		// The host name box ends 275 px from the group's right edge, leaving room for the Address
		// and Port fields on the same row.
		fd_txtHostName.right = new FormAttachment(100, -275);
		fd_txtHostName.bottom = new FormAttachment(lblHostName, 21);
		fd_txtHostName.top = new FormAttachment(lblHostName, 0, SWT.TOP);
		fd_txtHostName.left = new FormAttachment(lblHostName, 6);
		txtHostName.setLayoutData(fd_txtHostName);
		
		Label lblAddress = new Label(grpEditaddHost, SWT.NONE);
		FormData fd_lblAddress = new FormData();
		fd_lblAddress.top = new FormAttachment(txtHostName, 0, SWT.TOP);
		fd_lblAddress.left = new FormAttachment(txtHostName, 6);
		lblAddress.setLayoutData(fd_lblAddress);
		lblAddress.setText("Address:");
		
		txtAddress = new Text(grpEditaddHost, SWT.BORDER);
		FormData fd_txtAddress = new FormData();
		fd_txtAddress.right = new FormAttachment(100, -120);
		fd_txtAddress.top = new FormAttachment(lblAddress, 0, SWT.TOP);
		fd_txtAddress.left = new FormAttachment(lblAddress, 6);
		txtAddress.setLayoutData(fd_txtAddress);
		
		Label lblPort = new Label(grpEditaddHost, SWT.NONE);
		FormData fd_lblPort = new FormData();
		fd_lblPort.top = new FormAttachment(txtAddress, 0, SWT.TOP);
		fd_lblPort.left = new FormAttachment(txtAddress, 6);
		lblPort.setLayoutData(fd_lblPort);
		lblPort.setText("Port:");
		
		txtPort = new Text(grpEditaddHost, SWT.BORDER);
		FormData fd_txtPort = new FormData();
		fd_txtPort.top = new FormAttachment(lblPort, 0, SWT.TOP);
		fd_txtPort.left = new FormAttachment(lblPort, 6);
		txtPort.setLayoutData(fd_txtPort);
		
		Label lblDescription = new Label(grpEditaddHost, SWT.NONE);
		FormData fd_lblDescription = new FormData();
		fd_lblDescription.top = new FormAttachment(txtHostName, 6);
		fd_lblDescription.left = new FormAttachment(lblHostName, 0, SWT.LEFT);
		lblDescription.setLayoutData(fd_lblDescription);
		lblDescription.setText("Description:");
		
		txtDesc = new Text(grpEditaddHost, SWT.BORDER);
		FormData fd_txtDesc = new FormData();
		fd_txtDesc.right = new FormAttachment(100, -7);
		fd_txtDesc.top = new FormAttachment(txtHostName, 6);
		fd_txtDesc.left = new FormAttachment(lblDescription, 6);
		txtDesc.setLayoutData(fd_txtDesc);
		
		Button btnDelete = new Button(grpEditaddHost, SWT.NONE);
		btnDelete.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Delete acts on the name saved by the last row click, not on the text typed into
				// the host name box.
				String orgName = (String)txtHostName.getData("name");
				
				// Nothing is deleted, and no prompt is shown, unless the saved name is an existing
				// section.
				if (!pg.hosts.sectionExists(orgName)) return;
				
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
				mb.setText("Delete");
				mb.setMessage("Are you sure you want to delete host '" + orgName + "'?\n\nClick Yes to continue.");
				int ans = mb.open();
				// Only a No answer cancels the delete.
				if (ans == SWT.NO) return;
			
				// The section is removed, the store is written, and the form and table are then
				// reset.
				pg.hosts.removeSection(orgName);
				pg.hosts.writeFile(true);
				setFields();
			}
		});
		FormData fd_btnDelete = new FormData();
		// Sets Delete 70 px wide, right-aligned with the description box and 6 px below it.
		fd_btnDelete.left = new FormAttachment(txtDesc, -70);
		fd_btnDelete.right = new FormAttachment(txtDesc, 0, SWT.RIGHT);
		fd_btnDelete.bottom = new FormAttachment(txtDesc, 31, SWT.BOTTOM);
		fd_btnDelete.top = new FormAttachment(txtDesc, 6);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("Delete");
		
		Button btnUpdate = new Button(grpEditaddHost, SWT.NONE);
		btnUpdate.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The typed values are gathered with orgName, the name saved when a row was
				// clicked, which is compared against the typed host name below.
				String host = txtHostName.getText();
				String address = txtAddress.getText();
				String port = txtPort.getText();
				String user = txtUserName.getText();
				String desc = txtDesc.getText();
				String orgName = (String)txtHostName.getData("name");

				boolean flag = false;

				// Only host, address and port are required; user and description may be empty and
				// are still written.
				if (host == null || host.length() <= 0) flag = true;
				if (address == null || address.length() <= 0) flag = true;
				if (port == null || port.length() <= 0) flag = true;

				if (flag) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					mb.setText("User Error");
					mb.setMessage("Host, Address and Port can not be blank.");
					mb.open();
					return;
				}

				// A rename is rejected if the new name is taken. Otherwise the old section is
				// dropped and all values are rewritten under the new name. orgName comes from the
				// data set in the table's mouseUp; with no row clicked it is null and the host is
				// added as a new one.
				if (!host.equals(orgName)) {
					if (pg.hosts.sectionExists(host)) {
						MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
						mb.setText("User Error");
						mb.setMessage("Host name already exist.\nPlease enter a unique host name.");
						mb.open();
						return;						
					}
					pg.hosts.removeSection(orgName);
				}
				
				// When the name is unchanged, the existing section is kept and each key is written
				// to it again; a renamed or new host gets a fresh section first.
				if (!pg.hosts.sectionExists(host)) {
					pg.hosts.addSection(host);
				}
				pg.hosts.addValuePair(host, "address", address);
				pg.hosts.addValuePair(host, "port", port);
				if (user != null) pg.hosts.addValuePair(host, "user", user);
				if (desc != null) {
					pg.hosts.addValuePair(host, "desc", desc);
				}
				pg.hosts.writeFile(true);
				setFields();
			}
		});
		FormData fd_btnUpdate = new FormData();
		// Update sits left of Delete: 70 px wide with a 6 px gap, and 25 px tall with its bottom
		// aligned to Delete's bottom. Add uses the same offsets to sit left of Update.
		fd_btnUpdate.top = new FormAttachment(btnDelete, -25);
		fd_btnUpdate.bottom = new FormAttachment(btnDelete, 0, SWT.BOTTOM);
		fd_btnUpdate.left = new FormAttachment(btnDelete, -76, SWT.LEFT);
		fd_btnUpdate.right = new FormAttachment(btnDelete, -6);
		btnUpdate.setLayoutData(fd_btnUpdate);
		btnUpdate.setText("Update");
		
		Button btnAdd = new Button(grpEditaddHost, SWT.NONE);
		btnAdd.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Add ignores any row click, so a host is never renamed here; a name that already
				// exists is rejected even if it is the row being edited.
				String host = txtHostName.getText();
				String address = txtAddress.getText();
				String port = txtPort.getText();
				String user = txtUserName.getText();
				String desc = txtDesc.getText();
				
				boolean flag = false;

				if (host == null || host.length() <= 0) flag = true;
				if (address == null || address.length() <= 0) flag = true;
				if (port == null || port.length() <= 0) flag = true;

				if (flag) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					mb.setText("User Error");
					mb.setMessage("Host, Address and Port can not be blank.");
					mb.open();
					return;
				}

				if (pg.hosts.sectionExists(host)) {
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
					mb.setText("User Error");
					mb.setMessage("Host name already exist.\nPlease enter a unique host name.");
					mb.open();
					return;						
				}
								
				// The section is created before its values are added to it.
				pg.hosts.addSection(host);
				pg.hosts.addValuePair(host, "address", address);
				pg.hosts.addValuePair(host, "port", port);
				if (user != null) pg.hosts.addValuePair(host, "user", user);
				if (desc != null) pg.hosts.addValuePair(host, "desc", desc);
				pg.hosts.writeFile(true);
				setFields();
			}
		});
		FormData fd_btnAdd = new FormData();
		fd_btnAdd.top = new FormAttachment(btnUpdate, -25);
		fd_btnAdd.bottom = new FormAttachment(btnUpdate, 0, SWT.BOTTOM);
		fd_btnAdd.left = new FormAttachment(btnUpdate, -76, SWT.LEFT);
		fd_btnAdd.right = new FormAttachment(btnUpdate, -6);
		btnAdd.setLayoutData(fd_btnAdd);
		btnAdd.setText("Add");
		
		// Created here, before it is laid out, so the group's bottom and the table area's left
		// edge can attach to it.
		final Button btnCancel = new Button(this, SWT.NONE);		
		// Ends the form group 6 px above the Close button.
		fd_grpEditaddHost.bottom = new FormAttachment(btnCancel, -6);
		
		Label lblUserName = new Label(grpEditaddHost, SWT.NONE);
		FormData fd_lblUserName = new FormData();
		fd_lblUserName.top = new FormAttachment(txtDesc, 6);
		fd_lblUserName.left = new FormAttachment(lblDescription, 0, SWT.LEFT);
		lblUserName.setLayoutData(fd_lblUserName);
		lblUserName.setText("User Name:");
		
		txtUserName = new Text(grpEditaddHost, SWT.BORDER);
		FormData fd_txtUserName = new FormData();
		// The user name box has a fixed right edge 195 px from the group's left, so it does not
		// stretch with the window the way the description box does.
		fd_txtUserName.right = new FormAttachment(0, 195);
		fd_txtUserName.top = new FormAttachment(txtDesc, 6);
		fd_txtUserName.left = new FormAttachment(txtDesc, 0, SWT.LEFT);
		txtUserName.setLayoutData(fd_txtUserName);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Close, with no listener blocking it, disposes the shell, which ends the loop in
				// open(Display).
				close();
			}
		});
		// Aligns the table area's left edge with the Close button, 6 px in from the shell.
		fd_composite.left = new FormAttachment(btnCancel, 0, SWT.LEFT);
		
		FormData fd_btnCancel = new FormData();
		// Fixes the button in the bottom-left corner at 84 x 25 px with 6 px margins.
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.right = new FormAttachment(0, 90);
		fd_btnCancel.left = new FormAttachment(0, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Close");

	}
	
	private void fillTable() {
		// Existing rows are dropped first, so calling this after each change rebuilds the table
		// instead of adding rows twice.
		hostsTable.removeAll();
		
		// With no section names, the table is left empty. Sorting uses each name's natural String
		// order, which is case-sensitive: "beta" and "Alpha" sort as "Alpha", "beta", and "Zed"
		// comes before "alpha".
		Object hosts[] = pg.hosts.getSectionNames();
		if (hosts == null) return;
		Arrays.sort(hosts);

		for (Object host: hosts) {
			String h = (String)host;
			// A key missing from a section leaves its cell blank. The user value is not shown in
			// the table, so the row-click handler reads it from the store.
			String address = pg.hosts.getString(host, "address");
			String port = pg.hosts.getString(host, "port");
			String desc = pg.hosts.getString(host, "desc");
			TableItem ti = new TableItem(hostsTable, SWT.NONE);
			ti.setText(0, h);
			if (address != null) ti.setText(1, address);
			if (port != null) ti.setText(2, port);

			if (desc != null) ti.setText(3, desc);
		}
	}
	
	/**
	 * Clears the form and reloads the table so it shows what was just saved. The "name" data on
	 * txtHostName is cleared too, so the next Update renames no host until a row is clicked.
	 */
	private void setFields() {
		txtHostName.setData("name", null);
		txtHostName.setText("");
		txtAddress.setText("");
		txtPort.setText("");
		txtUserName.setText("");
		txtDesc.setText("");

		fillTable();
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
