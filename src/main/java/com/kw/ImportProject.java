/*
 * Lets the user pick tables from other projects to import, through a check-box tree of projects
 * and their tables. The caller sets the current project name with setTableName, which fills the
 * tree from the project list in pg.pgTiger and each listed project's project.ini, and then calls
 * open. open blocks until the window closes and returns the chosen entries as "project:table"
 * strings. Check state spreads down to children through checkItems and up to ancestors through
 * checkPath.
 */
package com.kw;

import com.prirevia.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/*
 * Import tables from another project.
 */
public class ImportProject extends Shell {
	/**
	 * Stays null after Cancel or when Import finds nothing to add, so the caller gets null rather
	 * than an empty list.
	 */
	private List<String> tableList = null;
	private PgGlobal pg = PgGlobal.getInstance();
	private Label lblTableName;
	/**
	 * The current project's name; loadTree leaves out the entry with this name, so a project
	 * cannot import from itself.
	 */
	private String tableName = null;
	private TreeColumn trclmnTableName;
	private TreeColumn trclmnProject;
	private Tree tree;
	private TreeColumn trclmnTableInfo;
	private Composite composite;
	private Button btnReplace;

	/**
	 * Create the shell.
	 * 
	 * @param display
	 */
	public ImportProject(Display display) {
		super(display, SWT.SHELL_TRIM);
		createContents();
	}

	public List<String> open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		// Returns only after the shell is disposed.
		return tableList;
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(ImportProject.class,
				"/images/tiger_grey_32x32.png"));
		setText("Import Project");
		setSize(450, 300);
		setLayout(new FormLayout());

		lblTableName = new Label(this, SWT.NONE);
		FormData fd_lblTableName = new FormData();
		fd_lblTableName.right = new FormAttachment(100, -6);
		fd_lblTableName.top = new FormAttachment(0, 6);
		fd_lblTableName.left = new FormAttachment(0, 6);
		lblTableName.setLayoutData(fd_lblTableName);

		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		fd_btnCancel.bottom = new FormAttachment(100, -6);
		fd_btnCancel.right = new FormAttachment(0, 86);
		fd_btnCancel.top = new FormAttachment(100, -31);
		fd_btnCancel.left = new FormAttachment(0, 6);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");

		Button btnImport = new Button(this, SWT.NONE);
		btnImport.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The notice is shown on every Import, even when nothing is checked, and it blocks
				// until dismissed.
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
				mb.setText("Importing");
				mb.setMessage("All foreign keys will be removed from the tables being imported.");
				mb.open();
				TreeItem[] tis = tree.getItems();
				if (tis != null) {
					// Section names of the current project, used to detect tables that already
					// exist there.
					Object[] toPrj = pg.prj.getSectionNames();
					List<String> tbls = new ArrayList<>();
					for (TreeItem ti : tis) {
						// Only the table rows under each project are read, so checking a project
						// row counts only through the table rows it checks.
						if (ti.getItemCount() > 0) {
							TreeItem[] ctis = ti.getItems();
							for (TreeItem cti : ctis) {
								if (cti.getChecked() && cti.getParentItem() != null) {
									String prjName = cti.getParentItem().getText();
									String tblName = cti.getText(1);
									// With Replace selected, every checked table is added.
									// Otherwise a table is skipped when its name already names a
									// section of the current project, so with a local "users"
									// section, "other:users" is left out.
									if (btnReplace.getSelection()) {
										tbls.add(prjName + ":" + tblName);
									} else {
										boolean flag = false;
										for(Object t : toPrj) {
											String s = (String)t;
											if(s.equals(tblName)) {
												flag = true;
												break;
											}
										}
										if(!flag) {
											tbls.add(prjName + ":" + tblName);
										}
									}
								}
							}
						}
					}
					// The window closes whether or not anything was collected.
					if (tbls.size() > 0)
						tableList = tbls;
					close();
				}
			}
		});
		FormData fd_btnImport = new FormData();
		fd_btnImport.top = new FormAttachment(btnCancel, -25);
		fd_btnImport.bottom = new FormAttachment(btnCancel, 0, SWT.BOTTOM);
		fd_btnImport.right = new FormAttachment(100, -6);
		fd_btnImport.left = new FormAttachment(100, -86);
		btnImport.setLayoutData(fd_btnImport);
		btnImport.setText("Import");

		composite = new Composite(this, SWT.NONE);
		composite.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Gives the Table Info column whatever width the two fixed 100 px columns leave.
				// For example, a 400 px client area with a 4 px trim gives 400 - 4 - 5 = 391,
				// minus 200 is 191, and minus a 15 px scroll bar is 176.
				Rectangle area = composite.getClientArea();
				Point size = tree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				ScrollBar vBar = tree.getVerticalBar();
				int width = area.width - tree.computeTrim(0, 0, 0, 0).width - 5;
				int staticColumnWidth = trclmnProject.getWidth() + trclmnTableName.getWidth();
				width -= staticColumnWidth;
				// A preferred height taller than the visible area plus the header means a vertical
				// scroll bar will show, so its width is taken off as well.
				if (size.y > area.height + tree.getHeaderHeight()) {
					Point vBarSize = vBar.getSize();
					width -= vBarSize.x;
				}
				Point oldSize = tree.getSize();
				// When shrinking, the column narrows before the tree does, and when growing the
				// tree widens first, so the columns never briefly exceed the tree's width and
				// cause a horizontal scroll bar.
				if (oldSize.x > area.width) {
					trclmnTableInfo.setWidth(width);
					tree.setSize(area.width, area.height);
				} else {
					tree.setSize(area.width, area.height);
					trclmnTableInfo.setWidth(width);
				}
			}
		});
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_composite = new FormData();
		fd_composite.bottom = new FormAttachment(btnImport, -6);
		fd_composite.right = new FormAttachment(100, -6);
		fd_composite.top = new FormAttachment(lblTableName, 6);
		fd_composite.left = new FormAttachment(lblTableName, 0, SWT.LEFT);
		composite.setLayoutData(fd_composite);

		// CHECK gives each row a check box, and FULL_SELECTION highlights the whole row.
		tree = new Tree(composite, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tree.setHeaderVisible(true);

		trclmnProject = new TreeColumn(tree, SWT.NONE);
		trclmnProject.setWidth(100);
		trclmnProject.setText("Project Name");

		trclmnTableName = new TreeColumn(tree, SWT.NONE);
		trclmnTableName.setWidth(100);
		trclmnTableName.setText("Table Name");

		trclmnTableInfo = new TreeColumn(tree, SWT.NONE);
		trclmnTableInfo.setWidth(100);
		trclmnTableInfo.setText("Table Info");

		tree.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// A detail of CHECK means the check box was toggled rather than the row selected.
				if (event.detail == SWT.CHECK) {
					TreeItem item = (TreeItem) event.item;
					boolean checked = item.getChecked();
					// The new state is pushed down to all descendants first, so checkPath can then
					// compare the parent's children against it.
					checkItems(item, checked);
					checkPath(item.getParentItem(), checked, false);
				}
			}
		});
		
		btnReplace = new Button(this, SWT.CHECK);
		FormData fd_btnReplace = new FormData();
		fd_btnReplace.top = new FormAttachment(btnCancel, 0, SWT.TOP);
		fd_btnReplace.left = new FormAttachment(btnCancel, 6);
		btnReplace.setLayoutData(fd_btnReplace);
		btnReplace.setText("Replace existing tables.");
		
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
		lblTableName.setText(this.tableName);
		// Rows are added without clearing the tree first, so this is meant to be called once per
		// dialog.
		loadTree();
	}

	/**
	 * Walks from item up to the root. A parent becomes checked and not grayed when all its
	 * children match the new state and none is grayed; otherwise it becomes checked and grayed,
	 * and from then on every ancestor is checked and grayed without looking at its children.
	 * Example: a project row with tables A, B and C, where only A gets checked, ends up checked
	 * and grayed because B differs. Reaching a null parent ends the walk.
	 */
	static void checkPath(TreeItem item, boolean checked, boolean grayed) {
		if (item == null)
			return;
		if (grayed) {
			checked = true;
		} else {
			int index = 0;
			TreeItem[] items = item.getItems();
			while (index < items.length) {
				TreeItem child = items[index];
				if (child.getGrayed() || checked != child.getChecked()) {
					checked = grayed = true;
					break;
				}
				index++;
			}
		}
		item.setChecked(checked);
		item.setGrayed(grayed);
		checkPath(item.getParentItem(), checked, grayed);
	}

	/**
	 * Sets the state on the item and, recursively, on all its descendants, clearing any gray mark
	 * so that each subtree ends fully checked or fully unchecked.
	 */
	static void checkItems(TreeItem item, boolean checked) {
		item.setGrayed(false);
		item.setChecked(checked);
		TreeItem[] items = item.getItems();
		for (int i = 0; i < items.length; i++) {
			checkItems(items[i], checked);
		}
	}

	/**
	 * Adds one top-level row per section of pg.pgTiger, except "Settings", "System" and the
	 * current project. Under each row it adds one child per section of that project's project.ini,
	 * except "Settings", names ending in "-info" or "-con", and names containing "-idx" or ":".
	 */
	private void loadTree() {
		Object[] secs = pg.pgTiger.getSectionNames();
		if (secs != null) {
			for (Object sec : secs) {
				String s = (String)sec;
				if (!s.equals("Settings") && !s.equals("System") && !s.equals(tableName)) {
					TreeItem ti = new TreeItem(tree, SWT.NONE);
					ti.setText(0, s);
					// The folder comes from the section's "path" key; when no project.ini is
					// there, the project row stays without children.
					File f = new File(pg.pgTiger.getString(sec, "path"), "project.ini");
					if (f.exists()) {
						IniFile ini = new IniFile(f);
						Object[] tbls = ini.getSectionNames();
						if (tbls != null) {
							for (Object tbl : tbls) {
								String t = (String)tbl;
								if (!t.equals("Settings") && !t.endsWith("-info") && !t.endsWith("-con") && !t.contains("-idx") && !t.contains(":")) {
									TreeItem tti = new TreeItem(ti, SWT.NONE);
									tti.setText(1, t);
									// Column 2 shows the table section's keys joined with commas,
									// so keys id and name show as "id,name"; a section without
									// keys leaves the column empty.
									Object[] keys = ini.getSectionKeys(tbl);
									String info = null;
									for(Object key : keys) {
										if(info == null) {
											info = (String)key;
										} else {
											info += "," + key;
										}
									}
									if(info != null)
										tti.setText(2, info);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
