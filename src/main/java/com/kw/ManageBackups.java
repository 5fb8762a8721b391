/*
 * Shows an SWT window where the user picks a project and manages that project's ".bkup" files:
 * delete the checked backups, make a new project from one checked backup, or change the project's
 * backup limit. The project names are the pgTiger configuration sections other than "Settings" and
 * "System". Choosing a project fires the combo's modify listener, which calls listBackups. That
 * method refills the table and the bkps map together and sets the limit spinner. The button
 * handlers find each checked row's file by looking up the row's second-column text in bkps, so the
 * table and the map must always be rebuilt at the same time.
 */
package com.kw;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class ManageBackups extends Shell {
	private PgGlobal pg = PgGlobal.getInstance();
	private Combo comboProjects;
	/**
	 * Maps each listed backup's file name to its File, and is rebuilt by every listBackups call;
	 * file names are unique within one directory, so no row shadows another.
	 */
	private Map<String, File> bkps = new HashMap<String, File>(); 
	private Spinner limitSpinner;
	private Composite composite;
	private Table projectTable;
	private TableColumn tblclmnNum;
	private TableColumn tblclmnBackup;

	public ManageBackups(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(ManageBackups.class, "/images/tiger_grey_32x32.png"));
		createContents();
		loadProjects();
	}

	/**
	 * Runs the SWT event loop until this shell is disposed, so the caller blocks until the window
	 * closes.
	 */
	public void open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	protected void createContents() {
		setText("Manage Project Backups");
		setSize(447, 342);
		setLayout(new FormLayout());
		
		Label lblProejct = new Label(this, SWT.NONE);
		FormData fd_lblProejct = new FormData();
		fd_lblProejct.top = new FormAttachment(0, 6);
		fd_lblProejct.left = new FormAttachment(0, 6);
		lblProejct.setLayoutData(fd_lblProejct);
		lblProejct.setText("Project:");
		
		comboProjects = new Combo(this, SWT.READ_ONLY);
		comboProjects.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				listBackups();
			}
		});
		FormData fd_comboProjects = new FormData();
		fd_comboProjects.top = new FormAttachment(lblProejct, 0, SWT.TOP);
		fd_comboProjects.left = new FormAttachment(lblProejct, 6);
		comboProjects.setLayoutData(fd_comboProjects);
		
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -6);
		fd_btnClose.right = new FormAttachment(100, -6);
		fd_btnClose.top = new FormAttachment(100, -31);
		fd_btnClose.left = new FormAttachment(100, -86);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnDelete = new Button(this, SWT.NONE);
		fd_comboProjects.right = new FormAttachment(0, 205);
		btnDelete.setToolTipText("Delete all checked backups.");
		btnDelete.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Checked rows count, not selected ones, so a list with rows is enough.
				if (projectTable.getItemCount()>0){
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
					mb.setText("Delete");
					mb.setMessage("Delete all checked backups?\nClick Yes to continue.");
					int ret = mb.open();
					if (ret==SWT.NO) return;
					// Every checked row is deleted, whether or not it is selected.
					TableItem [] tis = projectTable.getItems();
					if (tis != null) {
						for(TableItem ti : tis){
							if (ti.getChecked()){
								// Column 1 holds the bare file name, which is the key bkps was
								// filled with.
								File f = bkps.get(ti.getText(1));
								if (f != null) f.delete();
							}
						}
					}
					// Relisting drops the deleted files from the table and map and renumbers the
					// remaining rows from 1.
					listBackups();
				}
			}
			public void mouseDown(MouseEvent e) {
			}
		});
		FormData fd_btnDelete = new FormData();
		fd_btnDelete.left = new FormAttachment(btnClose, -80);
		fd_btnDelete.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		fd_btnDelete.top = new FormAttachment(comboProjects, 6);
		btnDelete.setLayoutData(fd_btnDelete);
		btnDelete.setText("Delete");
		
		Label lblBackupLimit = new Label(this, SWT.NONE);
		FormData fd_lblBackupLimit = new FormData();
		fd_lblBackupLimit.bottom = new FormAttachment(0, 80);
		fd_lblBackupLimit.left = new FormAttachment(btnDelete, 0, SWT.LEFT);
		fd_lblBackupLimit.top = new FormAttachment(0, 65);
		lblBackupLimit.setLayoutData(fd_lblBackupLimit);
		lblBackupLimit.setText("Backup Limit:");
		
		limitSpinner = new Spinner(this, SWT.BORDER);
		limitSpinner.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent event) {
				String prjName = comboProjects.getText();
				if (prjName != null && prjName.length() > 0) {
					// Writing only when the stored value differs means the call from listBackups,
					// which sets the spinner to the stored limit, causes no rewrite when the two
					// already match.
					int bl = pg.pgTiger.getInt(prjName, "backuplimit");
					int backupLimit = limitSpinner.getSelection();
					if (bl != backupLimit) {
						pg.pgTiger.addValuePair(prjName, "backuplimit", ""+backupLimit);
						pg.pgTiger.writeFile(true);
					}
				}
			}
		});
		// The limit cannot be set below 1; setSelection in listBackups clamps any stored value
		// into the spinner's range.
		limitSpinner.setMinimum(1);
		FormData fd_limitSpinner = new FormData();
		fd_limitSpinner.right = new FormAttachment(100, -31);
		fd_limitSpinner.top = new FormAttachment(lblBackupLimit, 6);
		fd_limitSpinner.left = new FormAttachment(lblBackupLimit, 0, SWT.LEFT);
		limitSpinner.setLayoutData(fd_limitSpinner);
		
		composite = new Composite(this, SWT.NONE);
		composite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle area = composite.getClientArea();
				Point size = projectTable.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = projectTable.getVerticalBar();
				// Worked example: a client area 300 wide with a trim of 4 gives 300-4-5 = 291, and
				// subtracting the 55-pixel Num column leaves 236 for the Backup column, before any
				// scrollbar width is taken off.
				int width = area.width - projectTable.computeTrim(0, 0, 0, 0).width -5;
				int staticColumnWidth = tblclmnNum.getWidth();
				width -= staticColumnWidth;
				// When the rows need more height than the visible area plus the header, a vertical
				// scrollbar appears, and its width is taken from the Backup column.
				if (size.y > area.height + projectTable.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				} 
				Point oldSize = projectTable.getSize();
				// When shrinking, the column is narrowed before the table, and when growing, the
				// table is widened first; this order keeps the column from ever being wider than
				// the table during the change.
				if (oldSize.x > area.width) {
					tblclmnBackup.setWidth(width);
					projectTable.setSize(area.width, area.height);
				} else {
					projectTable.setSize(area.width, area.height);
					tblclmnBackup.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_composite.right = new FormAttachment(btnClose, -6);
		fd_composite.top = new FormAttachment(comboProjects, 6);
		fd_composite.left = new FormAttachment(lblProejct, 0, SWT.LEFT);
		composite.setLayoutData(fd_composite);
		
		projectTable = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		projectTable.setHeaderVisible(true);
		projectTable.setLinesVisible(true);
		
		tblclmnNum = new TableColumn(projectTable, SWT.NONE);
		tblclmnNum.setWidth(55);
		tblclmnNum.setText("Num");
		
		tblclmnBackup = new TableColumn(projectTable, SWT.NONE);
		tblclmnBackup.setWidth(100);
		tblclmnBackup.setText("Backup");
		
		Button btnVeiwBkup = new Button(this, SWT.NONE);
		btnVeiwBkup.setToolTipText("Create a new Project from the checked backup.");
		btnVeiwBkup.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				TableItem [] tis = projectTable.getItems();
				if (tis == null) {
					return;
				}
				File bkup = null;
				int count = 0;
				// Counts the checked rows and keeps the last checked file; that file is used only
				// when exactly one row is checked.
				for(TableItem ti : tis){			
					if (ti.getChecked()) {
						count++;
						bkup = bkps.get(ti.getText(1));
					}
				}
				if (count<=0){
					MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					mb.setText("User Error");
					mb.setMessage("Please check one of the backups to use.");
					mb.open();
					return;
				}
				if (count > 1) {
					MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_ERROR);
					mb.setText("User Error");
					mb.setMessage("Can only have one backup checked for this operation.\n\nPlease correct and try again.");
					mb.open();
					return;
				} 
				PgNewProject newProjectDialog = new PgNewProject(getDisplay());
				// When the dialog returns null, nothing is created.
				String newName = newProjectDialog.open(getDisplay());
				if (newName != null) {
					// The project directory under pg.prjDir is created if it is missing, and the
					// chosen backup is copied into it as project.ini.
					File f = new File(pg.prjDir, newName);
					if (!f.exists()) {
						f.mkdirs();
					}
					File projectIni = new File(f, "project.ini");
					pg.copyFile(bkup, projectIni);
					MessageBox mb = new MessageBox(getShell(), SWT.OK | SWT.ICON_INFORMATION);
					mb.setText("User Info");
					mb.setMessage("Project created.");
					mb.open();
				}								
			}
		});
		FormData fd_btnVeiwBkup = new FormData();
		fd_btnVeiwBkup.right = new FormAttachment(0, 425);
		fd_btnVeiwBkup.top = new FormAttachment(limitSpinner, 6);
		fd_btnVeiwBkup.left = new FormAttachment(0, 345);
		btnVeiwBkup.setLayoutData(fd_btnVeiwBkup);
		btnVeiwBkup.setText("New Project");
	}

	private void loadProjects() {
		// Each section name is cast to String, so every section name must be a String.
		Object[] secs = pg.pgTiger.getSectionNames();
		if (secs == null) {
			return;
		}
		List<String> prjs = new ArrayList<String>();
		for (Object sec : secs) {
			String s = (String)sec; 
			if (!s.equals("Settings") && !s.equals("System")) {
				prjs.add(s);
			}
		}
		// Natural String order is used, which is case-sensitive, so uppercase names sort before
		// lowercase ones.
		Collections.sort(prjs);
		for(String prj: prjs) {
			comboProjects.add(prj);
		}
	}

	/**
	 * Rebuilds the backup list for the project shown in the combo from the files in that project's
	 * "path" directory, then loads the project's backup limit into the spinner. Nothing happens
	 * when no project is chosen.
	 */
	private void listBackups(){
		String prj = comboProjects.getText();
		if (prj!=null && prj.length() > 0) { 
			String path = pg.pgTiger.getString(prj, "path");
			File dir = new File(path);
			projectTable.removeAll();
			bkps.clear();
			int count = 1;
			// listFiles returns null when the path is not a readable directory, and the table then
			// stays empty; rows follow the listing order, which is unspecified.
			File [] files = dir.listFiles(); 
			if (files!=null) {
				for(File f : files) {
					if (f.getName().endsWith(".bkup")) {
						TableItem ti = new TableItem(projectTable, SWT.NONE);
						// Post-increment numbers the rows 1, 2, 3 in the order their files are
						// found.
						ti.setText(0, ""+count++);
						ti.setText(1, f.getName());
						bkps.put(f.getName(), f);
					}
				}
			}
		    String bl = pg.pgTiger.getString(prj, "backuplimit");
		    // A missing or empty limit falls back to 10, and a non-numeric one such as "abc" also
		    // becomes 10 in the catch below.
		    if (bl==null || bl.length() <= 0) {
		    	bl = "10";
		    }
		    int backupLimit=0;
		    try {
		    	backupLimit = Integer.parseInt(bl);
		    } catch (NumberFormatException nfe) {
		    	backupLimit=10;
		    }
			// This fires the spinner's modify listener, which writes the setting only if the value
			// differs from the stored integer.
			limitSpinner.setSelection(backupLimit);
		}	 
	}
	

	/**
	 * SWT refuses subclasses of its widgets unless checkSubclass is overridden, and this class
	 * extends Shell.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
