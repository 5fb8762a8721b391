/*
 * A modal shell lists the project sections of pg.pgTiger, except System and Settings, and lets the
 * user pick one. Each row shows the section name, then the stored path (or the exeName from that
 * project's project.ini), then the creation time. Clicking a row shows its description below the
 * table. Double-clicking a row, or pressing Open, records the row's name and closes the shell.
 * open(Display) pumps events until the shell is disposed and returns that name.
 */
package com.kw;

import com.prirevia.IniFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * A dialog for selecting projects from.
 */
public class SelectProject extends Shell {
	/**
	 * Stays null unless Open or a double-click sets it, so Cancel or the window close button makes
	 * open return null.
	 */
	private String projectName = null;

	private Table projectTable;
	private TableColumn tblclmnName;
	private TableColumn tblclmnDate;
	private Button btnOpen;
	private Button btnCancel;
	private Label lblProjectDesc;
	private TableColumn tblclmnPath;
	private Text textProjectDesc;
	private PgGlobal pg = PgGlobal.getInstance();
	
	public SelectProject(Display display) {
		super(display, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		this.setImage(SWTResourceManager.getImage(SelectProject.class, "/images/tiger_grey_32x32.png"));
		createContents();
		// Must run after createContents, because loadProjects adds its rows to projectTable.
		this.loadProjects();
	}

	/**
	 * Blocks the caller: events are dispatched until close() disposes the shell, and only then is
	 * the chosen name read.
	 */
	public String open(Display display) {
		this.open();
		while (!this.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return projectName;
	}

	protected void createContents() {
		this.setText("Open Scheme");
		this.setSize(674, 449);
		this.setLayout(new FormLayout());

		final Group grpProjects = new Group(this, SWT.NONE);
		grpProjects.addControlListener(new ControlAdapter() {
			// Keeps Name and Date at their set widths and gives the Path column whatever width is
			// left.
			public void controlResized(ControlEvent e) {
				Rectangle area = grpProjects.getClientArea();
				Point size = projectTable.computeSize (SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = projectTable.getVerticalBar ();
				// Worked example: a client area 600 wide with a table trim of 4 gives 600-4-5=591,
				// and subtracting Date 125 and Name 100 leaves 366 for Path. The scroll bar width
				// is also taken off when the rows are taller than the area plus the header.
				int width = area.width - projectTable.computeTrim (0,0,0,0).width - 5;
				int staticColumnWidth = tblclmnDate.getWidth() + tblclmnName.getWidth(); 
				width = width - staticColumnWidth;
				if (size.y > area.height + projectTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize ();
					width -= vBarSize.x;
				}
				
				Point oldSize = projectTable.getSize ();
				// When shrinking, the column is narrowed before the table. When growing, the table
				// is enlarged before the column is widened. Either way the column is never wider
				// than the table during the change.
				if (oldSize.x > area.width) {
					tblclmnPath.setWidth(width);
					projectTable.setSize (area.width, area.height);
				} else {
					projectTable.setSize (area.width, area.height);
					tblclmnPath.setWidth(width);
				}
			}
		});
		grpProjects.setText("Projects");
		grpProjects.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpProjects = new FormData();
		fd_grpProjects.bottom = new FormAttachment(0, 275);
		fd_grpProjects.right = new FormAttachment(100, -6);
		fd_grpProjects.top = new FormAttachment(0, 6);
		fd_grpProjects.left = new FormAttachment(0, 6);
		grpProjects.setLayoutData(fd_grpProjects);

		projectTable = new Table(grpProjects, SWT.BORDER | SWT.FULL_SELECTION);
		projectTable.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				// Shows the description that loadProjects stored under the "desc" data key. The
				// box is cleared for rows that have none, so an earlier row's text doesn't linger.
				if (projectTable.getSelectionCount() > 0) {
					TableItem ti = projectTable.getSelection()[0];
					String d = (String)ti.getData("desc");
					if (d != null)
						textProjectDesc.setText(d);
					else
						textProjectDesc.setText("");
				}
			}
			public void mouseDoubleClick(MouseEvent e) {
				if (projectTable.getSelectionCount() > 0) {
					TableItem ti = projectTable.getSelection()[0];
					// Column 0 holds the section name, which is what the caller gets back.
					projectName = ti.getText(0);
					close();
				}
			}
		});
		projectTable.setHeaderVisible(true);
		projectTable.setLinesVisible(true);

		tblclmnName = new TableColumn(projectTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		tblclmnPath = new TableColumn(projectTable, SWT.NONE);
		tblclmnPath.setWidth(100);
		tblclmnPath.setText("Path");

		tblclmnDate = new TableColumn(projectTable, SWT.NONE);
		tblclmnDate.setWidth(125);
		tblclmnDate.setText("Date");

		btnOpen = new Button(this, SWT.NONE);
		btnOpen.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (projectTable.getSelectionCount() > 0) {
					TableItem ti = projectTable.getSelection()[0];
					projectName = ti.getText(0);
					
					close();
				}
			}
		});
		FormData fd_btnOpen = new FormData();
		fd_btnOpen.bottom = new FormAttachment(100, -6);
		fd_btnOpen.right = new FormAttachment(100, -6);
		fd_btnOpen.top = new FormAttachment(100, -31);
		fd_btnOpen.left = new FormAttachment(100, -88);
		btnOpen.setLayoutData(fd_btnOpen);
		btnOpen.setText("Open");

		btnCancel = new Button(this, SWT.NONE);
		// A selection listener, as Open has, so the keyboard can press Cancel too.
		btnCancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		// Cancel is 25 pixels tall, its bottom is level with Open's, and it sits at the left edge
		// while Open sits at the right.
		fd_btnCancel.top = new FormAttachment(btnOpen, -25);
		fd_btnCancel.bottom = new FormAttachment(btnOpen, 0, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(0, 88);
		fd_btnCancel.left = new FormAttachment(0, 6);

		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		lblProjectDesc = new Label(this, SWT.WRAP);
		FormData fd_lblProjectDesc = new FormData();
		fd_lblProjectDesc.bottom = new FormAttachment(grpProjects, 21, SWT.BOTTOM);
		fd_lblProjectDesc.top = new FormAttachment(grpProjects, 6);
		fd_lblProjectDesc.right = new FormAttachment(grpProjects, 68);
		fd_lblProjectDesc.left = new FormAttachment(grpProjects, 0, SWT.LEFT);
		lblProjectDesc.setLayoutData(fd_lblProjectDesc);
		lblProjectDesc.setText("Project Desc:");
		
		textProjectDesc = new Text(this, SWT.READ_ONLY | SWT.WRAP | SWT.BORDER | SWT.V_SCROLL);
		FormData fd_textProjectDesc = new FormData();
		// The description box stretches between the label and the buttons, so it alone takes up
		// any extra height when the shell grows.
		fd_textProjectDesc.bottom = new FormAttachment(btnOpen, -6);
		fd_textProjectDesc.right = new FormAttachment(btnOpen, 0, SWT.RIGHT);
		fd_textProjectDesc.top = new FormAttachment(lblProjectDesc, 6);
		fd_textProjectDesc.left = new FormAttachment(0, 6);
		textProjectDesc.setLayoutData(fd_textProjectDesc);
	}

	/**
	 * Load the names of the projects.
	 */
	private void loadProjects() {
		Object []secs = pg.pgTiger.getSectionNames();
		for (Object sec : secs) {
			// These two section names hold program settings, not projects.
			if (sec.equals("System") || sec.equals("Settings")) continue;
			TableItem ti = new TableItem (projectTable, SWT.NONE);
			ti.setText(0, (String)sec);
			String path = pg.pgTiger.getString(sec, "path");
			String desc = pg.pgTiger.getString(sec, "desc");
			String timeStr = pg.pgTiger.getString(sec, "created");
			// "created" is read as epoch milliseconds. A missing or non-numeric value leaves time
			// at 0, and the Date cell is then left blank.
			long time = 0;
			if (timeStr != null) {
				try {
					time = Long.parseLong(timeStr);
				} catch(NumberFormatException e) {
					time = 0;
				}
			}
			if (path != null) {
				ti.setText(1, path);
			}
			if (desc != null) {
				// The description goes only into item data, not into a column, and mouseUp reads
				// it back.
				ti.setData("desc", desc);
			}
			if (time > 0) {
				SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d = new Date(time);
				ti.setText(2, dt.format(d));				
			}
			// If the project folder has a project.ini whose Settings section has an exeName, that
			// name replaces the path in column 1.
			File f = new File(path + File.separator + "project.ini");
			if (f.exists()) {			
				IniFile ini = new IniFile(f.getAbsolutePath());
				String exeName = ini.getString("Settings", "exeName");
				if (exeName != null) {
					ti.setText(1, exeName);
				}
			}
		}
		
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
