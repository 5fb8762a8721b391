/*
 * A canvas child that draws one table of a diagram from the project data in pg.prj. Column names
 * come from the "<table>" section, column details from the "<table>:<column>" sections, and
 * indexes from "<table>-idx" and its "<table>-idx:<name>" sections. A left-button drag moves the
 * widget, optionally on a grid, and the release stores xpos/ypos in "<table>-info" and writes the
 * project file. A double-click or the menu opens a PgEditTable dialog and resizes the widget after
 * a rename; the menu can also copy the table's sections to pg.clipboard or delete them.
 * computeSize derives the widget size from the same sections that paintControl draws.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.wb.swt.SWTResourceManager;

public class TableWidget extends Canvas {

	private PgGlobal pg = PgGlobal.getInstance();

	private String tableName = null;
	private boolean mouseDown = false;
	/**
	 * Widget being dragged, taken from the event source on a left press and used by the move and
	 * release handlers.
	 */
	private TableWidget tw = null;
	/**
	 * Press position; non-null only between a left press and its release, which the move handler
	 * requires before moving.
	 */
	private Point last = null;
	/**
	 * When set, the border is drawn green; only one widget on the parent canvas keeps it after a
	 * press.
	 */
	private boolean highLight = false;
	private Canvas parentCanvas = null;
	/**
	 * Open edit dialog, so a second edit request brings it forward instead of opening another.
	 */
	private PgEditTable pet = null;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 * @param tableName
	 */
	public TableWidget(Canvas parent, int style, String tableName) {
		super(parent, style);

		this.tableName = tableName;

		parentCanvas = parent;

		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (mouseDown && last != null) {
					// Distance from the press point in widget coordinates; moves of two pixels or
					// less are ignored.
					int xx = Math.abs(last.x - e.x);
					int yy = Math.abs(last.y - e.y);
					// reduce flicker.
					if (xx > 2 || yy > 2) {
						// Adding the widget's location to the event point gives the cursor
						// position in parent coordinates, where the top-left corner is placed.
						Point p = tw.getLocation();
						if (pg.snapToGrid) {
							int z = pg.snapGridSize;
							
							// Grid sizes outside 1..10 fall back to 5.
							if (z <= 0)
								z = 5;
							if (z > 10)
								z = 5;
							
							// The integer division happens before Math.round, so the position is
							// truncated to a multiple of z; e.g. z=5 and a parent x of 23 gives
							// 23/5=4, so x becomes 20.
							tw.setLocation(z * Math.round((e.x + p.x) / z), z * Math.round((e.y + p.y) / z));
						} else
							tw.setLocation(e.x + p.x, e.y + p.y);
					}
				}
			}
		});

		addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				if (e.button == 1) {
					mouseDown = true;
					tw = (TableWidget) e.widget;
					last = new Point(e.x, e.y);

					// Raises this widget to the top of the z-order among its siblings.
					tw.moveAbove(null); // put it at the top

					Control[] ctrls = parentCanvas.getChildren();
					if (ctrls != null) {
						for (Control ctrl : ctrls) {
							// Every child of the parent canvas must be a TableWidget, or this cast
							// throws ClassCastException.
							TableWidget tw = (TableWidget) ctrl;
							// The comparison uses the outer tableName field, because the loop
							// variable tw shadows the field; every other table loses its
							// highlight.
							if (!tableName.equals(tw.getTableName()))
								tw.setHighLight(false);
						}
					}
					// No redraw here; the green border appears on the redraw done in mouseUp.
					highLight = true;
				}
			}

			public void mouseUp(MouseEvent e) {
				if (e.button == 1) {
					mouseDown = false;

					last = null;

					// tw stays null until the first left press, so a release without one saves
					// nothing.
					if (tw != null) {
						Point p = tw.getLocation();

						// The position is stored as strings in the "<table>-info" section and
						// written to the file at once.
						pg.prj.addValuePair(getTableName() + "-info", "xpos", "" + p.x);
						pg.prj.addValuePair(getTableName() + "-info", "ypos", "" + p.y);
						pg.prj.writeFile(true);
					}

					redraw();
				}
			}

			/**
			 * EDIT TABLE.
			 */
			public void mouseDoubleClick(MouseEvent e) {
				if (e.button == 1) {
					mouseDown = false;

					if (pet != null && !pet.isDisposed()) {
						pet.setActive();
						return;
					}

					pet = new PgEditTable(getDisplay(), SWT.SHELL_TRIM, getTableName());
					String tn = pet.open(getDisplay());
					// A non-null result is taken as the table's name; the widget then takes the
					// size computeSize derives from the project and redraws.
					if (tn != null) {
						setTableName(tn); // new name.
						Point p = computeSize(-1, -1, false);
						setCanvas(p);
						redraw();
					}
					// Clearing pet lets the next request open a fresh dialog.
					pet = null;

				}
			}

		});

		addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
			}

		});

		addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				TableWidget.this.paintControl(e);
			}

		});

		/******************************\
		 * MENU.
		\******************************/
		Menu menu = new Menu(this);
		setMenu(menu);

		MenuItem mntmEditTable = new MenuItem(menu, SWT.NONE);
		mntmEditTable.setText("Edit Table");
		mntmEditTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (pet != null && !pet.isDisposed()) {
					pet.setActive();
					return;
				}

				// Same flow as the double-click handler.
				pet = new PgEditTable(getDisplay(), SWT.SHELL_TRIM, getTableName());
				String tn = pet.open(getDisplay());
				if (tn != null) {
					setTableName(tn); // new name.
					Point p = computeSize(-1, -1, false);
					setCanvas(p);
					redraw();
				}
				pet = null;
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmCopy = new MenuItem(menu, SWT.NONE);
		mntmCopy.setText("Copy Table");
		mntmCopy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clear out the clipboard sections.
				Object[] secs = pg.clipboard.getSectionNames();

				if (secs != null) {
					for (Object sec : secs) {
						pg.clipboard.removeSection((String) sec);
					}
				}

				pg.clipboard.addSection(tableName); // Main info.

				// Copy the data from the project.
				Object[] keys = pg.prj.getSectionKeys(tableName);
				if (keys != null) {
					for (Object key : keys) {
						String value = pg.prj.getString(tableName, key);
						pg.clipboard.addValuePair(tableName, (String) key, value);
						// Each column's "<table>:<column>" section goes along with it.
						String colKey = tableName + ":" + key;
						if (pg.prj.sectionExists(colKey)) {
							for (Object k : pg.prj.getSectionKeys(colKey)) {
								pg.clipboard.addValuePair(colKey, (String) k, pg.prj.getString(colKey, k));
							}
						}
					}
				}

				// The "-info" section is added empty, so the widget's position is not copied.
				pg.clipboard.addSection(tableName + "-info");
				pg.clipboard.addSection(tableName + "-idx");

				int idxNum = 1;

				keys = pg.prj.getSectionKeys(tableName + "-idx");
				if (keys != null) {
					for (Object key : keys) {
						String idx = tableName + "-idx:" + key;
						String m = pg.prj.getString(idx, "method");
						String o = pg.prj.getString(idx, "order");
						String c = pg.prj.getString(idx, "columns");

						// Index entries get sequential values starting at 1 rather than their
						// project values; e.g. three indexes get "1", "2" and "3".
						pg.clipboard.addValuePair(tableName + "-idx", (String) key, "" + idxNum++);
						pg.clipboard.addValuePair(idx, "method", m);
						pg.clipboard.addValuePair(idx, "order", o);
						pg.clipboard.addValuePair(idx, "columns", c);
					}
				}
				pg.clipboard.writeFile(true);
			}
		});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmDelete = new MenuItem(menu, SWT.NONE);
		mntmDelete.setText("Delete Table");
		mntmDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
				mb.setText("Delete Table");
				mb.setMessage("Deleting table '" + tableName + "'.\nContinue?");
				if (mb.open() == SWT.YES) {

					// Column sections are found through the keys of the table section, so they go
					// first.
					Object[] cols = pg.prj.getSectionKeys(tableName);
					if (cols != null) {
						for (Object col : cols) {
							pg.prj.removeSection(tableName + ":" + col);
						}
					}
					pg.prj.removeSection(tableName);
					pg.prj.removeSection(tableName + "-info");
					pg.prj.removeSection(tableName + "-con");

					// Index subsections are found through the keys of "-idx", so they are removed
					// before that section is.
					Object[] keys = pg.prj.getSectionKeys(tableName + "-idx");
					if (keys != null) {
						for (Object key : keys) {
							pg.prj.removeSection(tableName + "-idx:" + key);
						}
					}

					pg.prj.removeSection(tableName + "-idx");

					pg.prj.writeFile(true);

					// Disposing removes the widget from the parent canvas only after the project
					// file is written.
					dispose();
				}
			}
		});

	}

	public String getTableName() {
		return tableName;
	}

	private void setTableName(String tn) {
		tableName = tn;
	}

	/**
	 * Paint the control.
	 * 
	 * @param e
	 */
	private void paintControl(PaintEvent e) {

		// The bounds' width and height size the border, the header band and the separator lines.
		Rectangle rect = ((Canvas) e.widget).getBounds();

		/*************************************\
		 * TableWidget border.
		\*************************************/
		e.gc.setLineWidth(2);

		if (highLight) {
			e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
			e.gc.drawRectangle(1, 1, rect.width - 2, rect.height - 2);
		} else
			e.gc.drawRectangle(1, 1, rect.width - 2, rect.height - 2);

		/*************************************\
		 * TABLENAME
		\*************************************/
		e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		e.gc.setBackground(SWTResourceManager.getColor(180, 180, 255));
		// An 18 px header band; the name is drawn at x 18, just left of the vertical divider drawn
		// later at x 19.
		e.gc.fillRectangle(2, 2, rect.width - 4, 18);

		e.gc.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));

		e.gc.drawText(tableName, 18, 2);

		/*************************************\
		 * TABLE INFO (Columns)
		\*************************************/
		e.gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		e.gc.setLineWidth(2);
		e.gc.drawLine(2, 18, rect.width - 2, 18);

		e.gc.setFont(SWTResourceManager.getFont("Courier New", 10, SWT.BOLD));

		e.gc.setLineWidth(1);

		int x = 23;
		int y = 23;

		// With no keys, only the border and the header are drawn.
		Object[] keys = pg.prj.getSectionKeys(tableName);
		if (keys == null) {
			return; // nothing to draw
		}

		int cnt = 0;
		for (Object key : keys) {
			String colKey = tableName + ":" + key;
			// Keys without a "<table>:<key>" section are skipped but still count in keys.length.
			if (pg.prj.sectionExists(colKey)) {
				String type = pg.prj.getString(colKey, "type");
				String fKey = pg.prj.getString(colKey, "fkey");
				String length = pg.prj.getString(colKey, "length");
				String primary = pg.prj.getString(colKey, "primary");

				// The primary-key icon takes precedence over the foreign-key icon.
				if (primary != null && primary.equals("true"))
					e.gc.drawImage(pg.keyImage, 2, y);
				else if (fKey != null && fKey.length() > 0)
					e.gc.drawImage(pg.fKeyImage, 2, y);

				e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
				// A length is shown only for these four types; e.g. varchar with length 40 gives
				// "name : varchar(40)".
				if ((type.equals("varchar") || type.equals("char") || type.equals("bit") || type.equals("numeric")) && length != null)
					e.gc.drawText(key + " : " + type + "(" + length + ")", x, y);
				else
					e.gc.drawText(key + " : " + type, x, y);

				// Each row takes 19 px, plus 2 px when a separator follows, which matches the 21
				// px per row used in computeSize.
				y += 19;
				cnt++;

				if (cnt < keys.length) {
					e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
					e.gc.drawLine(2, y, rect.width - 3, y);
					y += 2;
				}

			}
		}

		/*************************************\
		 * TABLE INFO (Index)
		\*************************************/
		e.gc.setLineWidth(2);
		e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		// The vertical divider at x 19 separates the icon strip from the text.
		e.gc.drawLine(19, 18, 19, rect.height - 2);

		String idx = tableName + "-idx";

		e.gc.setFont(SWTResourceManager.getFont("Courier New", 11, SWT.NORMAL));

		// The index block is drawn only when the "-idx" section has values.
		int n = pg.prj.getSectionValueCount(idx);
		if (n > 0) {
			e.gc.setLineWidth(2);
			e.gc.drawLine(2, y, rect.width - 1, y);
			e.gc.setLineWidth(1);
			keys = pg.prj.getSectionKeys(idx);

			y += 2;

			if (keys != null) {
				cnt = 0;
				for (Object key : keys) {
					String t = idx + ":" + key;
					String cols = pg.prj.getString(t, "columns");

					if (cols != null) {
						String[] parts = cols.split(",");

						e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
						String idxCols = null;
						for (int i = 0; i < parts.length; i++) {

							if (!parts[i].startsWith("Not Used")) { // skip unused index slots
								// The first whitespace-separated token of each part is the column
								// name; e.g. "price DESC" gives "price".
								String[] tokens = parts[i].split("\\s+");

								if (idxCols == null)
									idxCols = tokens[0];
								else
									idxCols += "," + tokens[0];
							}
						}

						e.gc.drawText(key + " : " + idxCols, x, y);
						y += 19;

						cnt++;
						if (cnt < keys.length) {
							e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
							e.gc.drawLine(2, y, rect.width - 3, y);
							y += 2;
						}

					}
				}
			}
		}
	}

	/*************************************\
	 ** compute the actual size. for scrolling.
	\*************************************/
	public Point computeSize(int wHint, int hHint, boolean changed) {

		int width = 0;
		int height = 0;

		// Height per entry: a table with one column uses 21.5 px and larger ones use 21 px. The
		// size hints and changed flag are not used.
		float z = 21.5F;

		if (pg.prj.getSectionValueCount(tableName) > 1) {
			z = 21.0F;
		}

		// E.g. 3 columns and 1 index give 3*21+23=86, then +21=107, then +2=109; the return adds 2
		// more, giving 111.
		height = (int) (pg.prj.getSectionValueCount(tableName) * z + 23);

		width = 0;

		height += pg.prj.getSectionValueCount(tableName + "-idx") * z;
		height += 2;

		Object[] keys = pg.prj.getSectionKeys(tableName);
		if (keys != null) {
			for (Object key : keys) {
				String k = (String) key;
				// A "triggers" key is not a column, so it is not measured.
				if (k.equals("triggers"))
					continue;

				String type = pg.prj.getString(tableName + ":" + key, "type");
				String cc = type;
				// Long type names are measured by their short forms.
				if (cc.equals("character varying"))
					cc = "varchar";
				else if (cc.equals("character"))
					cc = "char";

				// The 3 extra characters are the " : " separator; e.g. key "id" of type "integer"
				// needs 2+7+3=12 characters.
				if (width < k.length() + cc.length() + 3)
					width = k.length() + cc.length() + 3;

			}
		}

		keys = pg.prj.getSectionKeys(tableName + "-idx");
		if (keys != null) {
			for (Object key : keys) {
				String k = (String) key;
				if (k.equals("triggers"))
					continue;

				String cols = pg.prj.getString(tableName + "-idx:" + key, "columns");

				if (cols != null) {
					String[] parts = cols.split(",");

					String idxCols = null;
					for (int i = 0; i < parts.length; i++) {
						if (!parts[i].startsWith("Not Used")) { // skip unused index slots
							String[] tokens = parts[i].split("\\s+");
							// Index tokens go through the same short-form renaming as column
							// types.
							String cc = tokens[0];
							if (cc.equals("character varying"))
								cc = "varchar";
							else if (cc.equals("character"))
								cc = "char";

							if (idxCols == null)
								idxCols = cc;
							else
								idxCols += "," + cc;
						}
					}

					// An index whose every slot is unused has no columns to measure.
					if (idxCols != null && width < k.length() + idxCols.length() + 4)
						width = k.length() + idxCols.length() + 4;
				}
			}
		}

		// character count to pixels, minimum 175
		if (width <= 0)
			width = 175;
		else
			width *= 7.75;

		// Characters become pixels at 7.75 each, truncated by the compound assignment; e.g. 30
		// characters give 232, while 12 characters give 93, which is raised to 175.
		if (width < 175)
			width = 175;

		// Two pixels are added in each direction around the computed content.
		return new Point(width + 2, height+2);
	}

	/**
	 * Redraws at once so the border colour follows the flag.
	 */
	public void setHighLight(boolean highLight) {
		this.highLight = highLight;

		redraw();
	}

	/**
	 * Keeps the current location and changes only the size.
	 */
	private void setCanvas(Point p) {
		Point p2 = getLocation();
		setBounds(p2.x, p2.y, p.x, p.y);
	}

}
