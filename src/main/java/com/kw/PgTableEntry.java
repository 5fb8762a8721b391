/*
 * Provides an SWT panel for editing one database table definition: a name and comment field on
 * top, a grid of column definitions filling the middle, and a fixed-height grid of indexes at the
 * bottom. A mouse-down on a column-grid cell places a short-lived editor widget over that cell
 * through one shared TableEditor. The widget writes its value back into the row's text on Return,
 * focus loss or selection, then disposes itself. Right-click menus add and delete rows; deletes
 * also remove the matching entries from the project data held by the PgGlobal singleton, using the
 * name given to setTableName. New indexes come from a CreateIndex dialog seeded with the current
 * column names, and callers read the result back through the getters.
 */
package com.kw;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class PgTableEntry extends Composite {
	private Text commentText;
	private Table indexs;
	private Table columns;
	private Text txtTableName;
	private Composite tableComp;
	private Composite indexComp;
	private TableColumn clmnName;
	private TableColumn clmnType;
	private TableColumn clmnDefault;
	private TableColumn clmnNull;
	private TableColumn clmnPrimaryKey;
	private TableColumn clmnIndexName;
	private TableColumn clmnColumns;
	/**
	 * Type names offered by the Type column's combo; it is only read when a cell is clicked, so
	 * filling it after createContents is fine.
	 */
	private List<String> columnTypes = new ArrayList<String>();
	/**
	 * Shared singleton whose prj object holds the project's sections and key/value pairs that the
	 * delete handlers and addTableColumns read and change.
	 */
	private PgGlobal pg = PgGlobal.getInstance();
	private TableColumn clmnFKey;
	private TableColumn tblclmnType;
	/**
	 * Non-null only while the New Index handler is inside ci.open, so a second New Index request
	 * can bring the existing dialog forward instead of opening another.
	 */
	private CreateIndex ci = null;
	private TableColumn tblclmnOrder;
	private TableColumn tblclmnComment;
	private TableColumn clmnLen;

	/**
	 * Create the composite.
	 */
	public PgTableEntry(Composite parent, int style) {
		super(parent, style);
		// Closes a CreateIndex dialog that is still open when this panel goes away, so the dialog
		// does not outlive the table it edits.
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if( ci != null && !ci.isDisposed() ) {
					ci.close();
				}
			}
		});
		
		createContents();
		// The selection 0..6 covers all six characters of "NoName", so the first keystroke
		// replaces the placeholder.
		txtTableName.setText("NoName");
		txtTableName.setSelection(0, 6);
		txtTableName.setFocus();
		// available types
		columnTypes.add("smallint");
		columnTypes.add("integer");
		columnTypes.add("bigint");
		columnTypes.add("decimal");
		columnTypes.add("numeric");
		columnTypes.add("real");
		columnTypes.add("double");
		columnTypes.add("smallserial");
		columnTypes.add("serial");
		columnTypes.add("bigserial");
		columnTypes.add("money");
		columnTypes.add("varchar");
		columnTypes.add("char");
		columnTypes.add("text");
		columnTypes.add("bytea");
		columnTypes.add("timestamp");
		columnTypes.add("timestamp with time zone");
		columnTypes.add("date");
		columnTypes.add("time");
		columnTypes.add("time with time zone");
		columnTypes.add("interval");
		columnTypes.add("boolean");
		columnTypes.add("enum");
		columnTypes.add("point");
		columnTypes.add("line");
		columnTypes.add("lseg");
		columnTypes.add("box");
		columnTypes.add("path closed");
		columnTypes.add("path open");
		columnTypes.add("polygon");
		columnTypes.add("circle");
		columnTypes.add("cidr");
		columnTypes.add("inet");
		columnTypes.add("macaddr");
		columnTypes.add("bit");
		// Sorting puts the types in alphabetical order, which is the order the Type combo lists
		// them in.
		Collections.sort(columnTypes);
	}

	/**
	 * Create contents of the composite.
	 */
	private void createContents() {
		// Every child below is placed with FormData attachments, given either as a percentage of
		// this panel plus a pixel offset, or relative to a sibling control.
		setLayout(new FormLayout());
		
		Label lblTableName = new Label(this, SWT.NONE);
		lblTableName.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_lblTableName = new FormData();
		fd_lblTableName.top = new FormAttachment(0, 5);
		fd_lblTableName.left = new FormAttachment(0, 5);
		lblTableName.setLayoutData(fd_lblTableName);
		lblTableName.setText("Table Name:");
		
		txtTableName = new Text(this, SWT.BORDER);
		txtTableName.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_txtTableName = new FormData();
		fd_txtTableName.right = new FormAttachment(0, 230);
		fd_txtTableName.top = new FormAttachment(lblTableName, 0, SWT.TOP);
		fd_txtTableName.left = new FormAttachment(lblTableName, 5, SWT.RIGHT);
		txtTableName.setLayoutData(fd_txtTableName);
		
		Label lblComment = new Label(this, SWT.NONE);
		lblComment.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_lblComment = new FormData();
		fd_lblComment.top = new FormAttachment(txtTableName, 0, SWT.TOP);
		fd_lblComment.left = new FormAttachment(txtTableName, 5, SWT.RIGHT);
		lblComment.setLayoutData(fd_lblComment);
		lblComment.setText("Table Comment:");
		
		commentText = new Text(this, SWT.BORDER);
		commentText.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_commentText = new FormData();
		fd_commentText.top = new FormAttachment(lblComment, 0, SWT.TOP);
		fd_commentText.left = new FormAttachment(lblComment, 5, SWT.RIGHT);
		commentText.setLayoutData(fd_commentText);
		
		tableComp = new Composite(this, SWT.None );
		// Stretches the last column, Comment, so that the columns together fill the visible width
		// of the grid whenever its container is resized.
		tableComp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
			    Rectangle area = tableComp.getClientArea();
			    Point size = columns.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    ScrollBar vBar = columns.getVerticalBar();
			    // Width left for Comment is the client width minus the table border trim, a 5 px
			    // margin and the seven fixed columns; e.g. with area 900 and trim 4 at the
			    // starting widths, 900 - 4 - 5 - 625 = 266 px.
			    int width = area.width - columns.computeTrim(0,0,0,0).width - 5;
			    int columnSize = clmnPrimaryKey.getWidth() + clmnType.getWidth() + 
		      		clmnName.getWidth() + clmnFKey.getWidth() + clmnNull.getWidth() + clmnLen.getWidth() +
		      		clmnDefault.getWidth();
		         width -= columnSize;
			    if (size.y > area.height + columns.getHeaderHeight()) {
			      // Subtract the scrollbar width from the total column width
			      // if a vertical scrollbar will be required
			      Point vBarSize = vBar.getSize();
			      width -= vBarSize.x;
			    }
		  		Point oldSize = columns.getSize();
		  		if( oldSize.x > area.width ) {
				  // table is getting smaller so make the columns
				  // smaller first and then the table
				  tblclmnComment.setWidth(width);
				  columns.setSize(area.width, area.height);
				} else {
				  // table is getting bigger so make the table
				  // bigger first and then make the columns wider
				  // to match the client area width
				  columns.setSize(area.width, area.height);
				  tblclmnComment.setWidth(width);
				}			}
		});
		// Stretches the comment field to 6 px short of the panel's right edge; its left end stays
		// attached to the "Table Comment:" label.
		fd_commentText.right = new FormAttachment(100, -6);
		tableComp.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_tableComp = new FormData();
		// The bottom edge of this area is attached further down to the top of the index area, so
		// the column grid takes all height between the name row and the index grid.
		fd_tableComp.top = new FormAttachment(txtTableName, 6);
		fd_tableComp.right = new FormAttachment(100,-6);
		fd_tableComp.left = new FormAttachment(lblTableName, 0, SWT.LEFT);
		tableComp.setLayoutData(fd_tableComp);
		// column table
		columns = new Table(tableComp, SWT.BORDER | SWT.FULL_SELECTION);
		columns.setToolTipText("Right click for menu.");
		columns.setLinesVisible(true);
		columns.setHeaderVisible(true);
		// One editor is shared by every cell; each click builds a new widget and setEditor moves
		// the editor onto the clicked cell.
		final TableEditor editor = new TableEditor(columns);
		editor.horizontalAlignment = SWT.LEFT;
		editor.grabHorizontal = true;
		columns.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				// Right-clicks stop here without creating an editor, leaving the button to the
				// context menu attached to the grid.
				if( event.button == 3 ) {
					event.doit = false;
					return;
				}
				Rectangle clientArea = columns.getClientArea();
				Point pt = new Point(event.x, event.y);
				// Scans rows from the first visible one and tests the click point against every
				// cell's bounds; the first cell that contains the point gets an editor, and the
				// handler returns.
				int index = columns.getTopIndex();
				while( index < columns.getItemCount() ) {
					boolean visible = false;
					final TableItem item = columns.getItem(index);
					for( int i = 0; i < columns.getColumnCount(); ++i ) {
						Rectangle rect = item.getBounds(i);
						if( rect.contains(pt) ) {
							final int column = i;
							// Column 1 holds the data type and is edited with a read-only combo
							// filled from columnTypes.
							if( column == 1 ) {
								// create a combo to edit the data type
								final Combo  combo = new Combo( columns, SWT.READ_ONLY);
								combo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
								for( String s : columnTypes ) {
									combo.add(s);
								}
								// "text" is set first as the value shown when the cell's current
								// text, such as the "type" placeholder from New Column, is not one
								// of the listed types.
								combo.setText("text");
								// Focus loss and selecting an entry both store the choice; Return
								// stores it and Escape does not; every path disposes the combo, so
								// only one editor exists at a time.
								Listener comboListener = new Listener() {
									public void handleEvent(Event e) {
										switch(e.type) {
										case SWT.FocusOut:
											item.setText(column, combo.getText());
											combo.dispose();
											break;
										case SWT.Traverse:
											switch(e.detail) {
											case SWT.TRAVERSE_RETURN:
												item.setText(column, combo.getText());
												//FALL THROUGH 
											case SWT.TRAVERSE_ESCAPE:
												combo.dispose();
												e.doit = false;
											}
											break;
										case SWT.Selection:
											item.setText(column, combo.getText());
											combo.dispose();
											break;
										}
				                	}
				              	};
				              	combo.addListener(SWT.FocusOut, comboListener);
				              	combo.addListener(SWT.Traverse, comboListener);
				              	combo.addListener(SWT.Selection, comboListener);
				              	editor.setEditor(combo, item, i);
				              	combo.setText(item.getText(i));
				              	combo.setFocus();
				              	return;
							} 
							if( column == 4 || column == 5 ) {
								// create a checkbox
								editor.horizontalAlignment = SWT.CENTER;
								final Button chk = new Button(columns, SWT.CHECK);
								Listener chkListener = new Listener() {
									public void handleEvent(Event e) {
										switch(e.type) {
										case SWT.FocusOut:
											item.setText(column, Boolean.toString(chk.getSelection()));
											// Checking Primary also writes "true" into Not NULL,
											// so a primary-key column is always marked as not
											// allowing NULLs; unchecking Primary leaves Not NULL
											// unchanged.
											if( column == 5 && chk.getSelection()) {
												item.setText(4, "true");
											}
											chk.dispose();
											break;
										case SWT.Traverse:
											switch(e.detail) {
											case SWT.TRAVERSE_RETURN:
												item.setText(column, Boolean.toString(chk.getSelection()));
												if( column == 5 && chk.getSelection()) {
													item.setText(4,"true");
												}
												//FALL THROUGH 
											case SWT.TRAVERSE_ESCAPE:
												chk.dispose();
												e.doit = false;
											}
											break;
										case SWT.Selection:
											item.setText(column, Boolean.toString(chk.getSelection()));
											if( column == 5 && chk.getSelection()) {
												item.setText(4,"true");
											}
											chk.dispose();
											break;
										}
				                	}
				              	};
				              	chk.addListener(SWT.FocusOut, chkListener);
				              	chk.addListener(SWT.Traverse, chkListener);
				              	chk.addListener(SWT.Selection, chkListener);
				              	editor.setEditor(chk, item, i);
				              	chk.setSelection(Boolean.parseBoolean(item.getText(i)));
				              	// The cell text is blanked while the checkbox sits on top of it;
				              	// the committing paths write the state back into the cell.
				              	item.setText(column,"");
				              	chk.setFocus();
				              	return;
							} 
							if( column == 2 ) {
								// Len is only editable when the row's type is varchar, char, bit
								// or numeric; for any other type the click is ignored and no
								// editor appears.
								String t = item.getText(1);
								if( !t.equals("varchar") && !t.equals("char") && 
									!t.equals("bit") && !t.equals("numeric")) {
									return;
								}
								final Text text = new Text(columns, SWT.NONE);
								text.setToolTipText("Enter length.");
								text.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
								Listener textListener = new Listener() {
									public void handleEvent(final Event e) {
										switch(e.type) {
										case SWT.FocusOut:
											item.setText(column, text.getText());
											text.dispose();
											break;
										case SWT.Traverse:
											switch(e.detail) {
											case SWT.TRAVERSE_RETURN:
												item.setText(column, text.getText());
												//FALL THROUGH 
											case SWT.TRAVERSE_ESCAPE:
												text.dispose();
												e.doit = false;
											}
											break;
										}
									}
								};
								text.addKeyListener(new KeyAdapter() {
									@Override
									public void keyPressed(KeyEvent e) {
										// Backspace is always allowed; any key whose character is
										// not a digit is suppressed, so only digits can be typed
										// into the length.
										if( e.keyCode == SWT.BS ) {
											e.doit = true;
										} else if( !Character.isDigit(e.character) ) {
											e.doit = false;
										} else if( Character.isWhitespace(e.character)) {  // no space
											e.doit = false;
										}
									}
									});
									text.addListener(SWT.FocusOut, textListener);
									text.addListener(SWT.Traverse, textListener);
									editor.setEditor(text, item, i);
									text.setText(item.getText(i));
									text.selectAll();
									text.setFocus();
									return;
								}
								if( column == 3 ) {
									// The Default value is stored exactly as typed; the tooltip
									// tells the user to quote text literals themselves.
									final Text text = new Text(columns, SWT.NONE);
									text.setToolTipText("Use single quote marks to inclose text.");
									text.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
									Listener textListener = new Listener() {
										public void handleEvent(final Event e) {	
											switch(e.type) {
											case SWT.FocusOut:
												item.setText(column, text.getText());
												text.dispose();
												break;
											case SWT.Traverse:
												switch(e.detail) {
												case SWT.TRAVERSE_RETURN:
													item.setText(column, text.getText());
													//FALL THROUGH 
												case SWT.TRAVERSE_ESCAPE:
													text.dispose();
													e.doit = false;
												}
												break;
											}
										}
									};
									text.addListener(SWT.FocusOut, textListener);
									text.addListener(SWT.Traverse, textListener);
									editor.setEditor(text, item, i);
									text.setText(item.getText(i));
									text.selectAll();
									text.setFocus();
									return;
								}
								if( column == 6 ) {
									// create a combo to select column reference
									final Combo  combo = new Combo( columns, SWT.READ_ONLY);
									combo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
									// Column 6, Foreign Key, offers "section:key" entries built
									// from the other tables in the project, plus a blank entry for
									// clearing the reference.
									combo.setVisibleItemCount(20);
									addTableColumns( combo );
									Listener comboListener = new Listener() {
										public void handleEvent(Event e) {
											switch(e.type) {
											case SWT.FocusOut:
												item.setText(column, combo.getText());
												combo.dispose();
												break;
											case SWT.Traverse:
												switch(e.detail) {
												case SWT.TRAVERSE_RETURN:
													item.setText(column, combo.getText());
													//FALL THROUGH 
												case SWT.TRAVERSE_ESCAPE:
													combo.dispose();
													e.doit = false;
												}
												break;
											case SWT.Selection:
												item.setText(column, combo.getText());
												combo.dispose();
												break;
											}
					                	}
					              	};
					              	combo.addListener(SWT.FocusOut, comboListener);
					              	combo.addListener(SWT.Traverse, comboListener);
					              	combo.addListener(SWT.Selection, comboListener);
					              	editor.setEditor(combo, item, i);
					              	combo.setText(item.getText(i));
					              	combo.setFocus();
									return;
								}
								if( column == 0 ) {
									// disallow blanks in the name
									final Text text = new Text(columns, SWT.NONE);
									text.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
									Listener textListener = new Listener() {
										public void handleEvent(final Event e) {	
											switch(e.type) {
											case SWT.FocusOut:
												item.setText(column, text.getText());
												text.dispose();
												break;
											case SWT.Traverse:
												switch(e.detail) {
												case SWT.TRAVERSE_RETURN:
													item.setText(column, text.getText());
													//FALL THROUGH 
												case SWT.TRAVERSE_ESCAPE:
													text.dispose();
													e.doit = false;
												}
												break;
											}
										}
									};
									text.addKeyListener(new KeyAdapter() {
										@Override
										public void keyPressed(KeyEvent e) {
											// Backspace passes; any whitespace character is
											// suppressed so a typed column name cannot contain
											// blanks, and every other key is allowed.
											if( e.keyCode == SWT.BS ) {
												e.doit = true;
											} else if( Character.isWhitespace(e.character)) {  // no space
												e.doit = false;
											}
										}
										});
										text.addListener(SWT.FocusOut, textListener);
										text.addListener(SWT.Traverse, textListener);
										editor.setEditor(text, item, i);
										text.setText(item.getText(i));
										text.selectAll();
										text.setFocus();
										return;
								}
								// remaining columns are Text documents.
								final Text text = new Text(columns, SWT.NONE);
								text.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
								// Only column 7, Comment, reaches this point, since columns 0 to 6
								// each return earlier, either with their own editor or, for Len,
								// without one.
								Listener textListener = new Listener() {
									public void handleEvent(final Event e) {	
										switch(e.type) {
										case SWT.FocusOut:
											item.setText(column, text.getText());
											text.dispose();
											break;
										case SWT.Traverse:
											switch(e.detail) {
											case SWT.TRAVERSE_RETURN:
												item.setText(column, text.getText());
												//FALL THROUGH 
											case SWT.TRAVERSE_ESCAPE:
												text.dispose();
												e.doit = false;
											}
											break;
										}
									}
								};
								text.addListener(SWT.FocusOut, textListener);
								text.addListener(SWT.Traverse, textListener);
								editor.setEditor(text, item, i);
								text.setText(item.getText(i));
								text.selectAll();
								text.setFocus();
								return;
							}
							// Records whether any cell of this row lies inside the client area,
							// even when the click missed every cell of the row.
							if (!visible && rect.intersects(clientArea)) {
								visible = true;
							}
						}
					// A row with no cell in the client area is below the visible part, so no later
					// row can contain the click and the scan ends.
					if (!visible)
						return;
					index++;
				}
			}
		});
		
		// Creation order fixes the indexes used by the mouse handler: 0 Name, 1 Type, 2 Len, 3
		// Default, 4 Not NULL, 5 Primary, 6 Foreign Key, 7 Comment.
		clmnName = new TableColumn(columns, SWT.NONE);
		clmnName.setWidth(135);
		clmnName.setText("Column Name");
		
		clmnType = new TableColumn(columns, SWT.NONE);
		clmnType.setWidth(75);
		clmnType.setText("Type");
		
		clmnLen = new TableColumn(columns, SWT.NONE);
		clmnLen.setWidth(45);
		clmnLen.setText("Len");
		
		clmnDefault = new TableColumn(columns, SWT.NONE);
		clmnDefault.setToolTipText("Default Value");
		clmnDefault.setWidth(150);
		clmnDefault.setText("Default");

		Menu menu = new Menu(columns);
		columns.setMenu(menu);
		
		MenuItem mntmNewColumn = new MenuItem(menu, SWT.NONE);
		mntmNewColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new row starts with placeholder name and type, empty Len, Default and Foreign
				// Key, and "false" in both checkbox columns so Boolean.parseBoolean reads them as
				// unchecked.
				TableItem ti = new TableItem(columns, SWT.NONE);
				ti.setText(0, "column");
				ti.setText(1, "type");
				ti.setText(2,  "");
				ti.setText(3, "");
				ti.setText(4, "false");
				ti.setText(5, "false");
				ti.setText(6, "");
				columns.setSelection(ti);
			}
		});
		mntmNewColumn.setText("New Column");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmDeleteColumn = new MenuItem(menu, SWT.NONE);
		mntmDeleteColumn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Acts on the first selected row only, and only after the user confirms with Yes.
				if( columns.getSelectionCount() > 0 ) {
					TableItem ti = columns.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO );
					mb.setText("Delete Column");
					mb.setMessage("Are you sure you want to delete column '" + ti.getText(0) + "' ?\nClick Yes to continue.");
					int ans = mb.open();
					if( ans == SWT.YES ) {
						// remove the column from global
						String tn = (String) txtTableName.getData("name");
						String cn = (String) ti.getData("columnName");
						pg.prj.removeValuePair(tn, cn);
						ti.dispose();
					}
				}
			}
		});
		mntmDeleteColumn.setText("Delete Column");
		
		clmnNull = new TableColumn(columns, SWT.NONE);
		clmnNull.setToolTipText("Do not allow NULLS in this column.");
		clmnNull.setWidth(65);
		clmnNull.setText("Not NULL");
		
		clmnPrimaryKey = new TableColumn(columns, SWT.NONE);
		clmnPrimaryKey.setToolTipText("Primary key column.");
		clmnPrimaryKey.setWidth(55);
		clmnPrimaryKey.setText("Primary");
		
		clmnFKey = new TableColumn(columns, SWT.NONE);
		clmnFKey.setWidth(100);
		clmnFKey.setText("Foreign Key");
		
		tblclmnComment = new TableColumn(columns, SWT.NONE);
		tblclmnComment.setWidth(100);
		tblclmnComment.setText("Comment");
		
		indexComp = new Composite(this, SWT.NONE);
		// Pins the column grid's bottom 6 px above the index area.
		fd_tableComp.bottom = new FormAttachment(indexComp, -6);
		indexComp.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
			    Rectangle area = indexComp.getClientArea();
			    Point size = indexs.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			    ScrollBar vBar = indexs.getVerticalBar();
			    // Same sizing as the column grid, leaving Columns the remainder; e.g. area 600 and
			    // trim 4 give 600 - 4 - 5 - (125 + 75 + 50) = 341 px.
			    int width = area.width - indexs.computeTrim(0,0,0,0).width - 5;
			    int columnSize = clmnIndexName.getWidth() + tblclmnType.getWidth() + tblclmnOrder.getWidth();
		        width -= columnSize;
			    if (size.y > area.height + indexs.getHeaderHeight()) {
				      // Subtract the scrollbar width from the total column width
				      // if a vertical scrollbar will be required
				      Point vBarSize = vBar.getSize();
				      width -= vBarSize.x;
				    }
			  		Point oldSize = indexs.getSize();
			  		if( oldSize.x > area.width ) {
					  // table is getting smaller so make the columns
					  // smaller first and then the table
					  clmnColumns.setWidth(width);
					  indexs.setSize(area.width, area.height);
					} else {
					  // table is getting bigger so make the table
					  // bigger first and then make the columns wider
					  // to match the client area width
					  indexs.setSize(area.width, area.height);
					  clmnColumns.setWidth(width);
					}			}
		});
		indexComp.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_indexComp = new FormData();
		// Top at 153 px and bottom at 6 px above the panel's bottom give the index grid a fixed
		// height of 147 px.
		fd_indexComp.top = new FormAttachment(100, -153);
		fd_indexComp.bottom = new FormAttachment(100, -6);
		fd_indexComp.right = new FormAttachment(100, -6);
		fd_indexComp.left = new FormAttachment(tableComp, 0, SWT.LEFT);
		indexComp.setLayoutData(fd_indexComp);
		
		indexs = new Table(indexComp, SWT.BORDER | SWT.FULL_SELECTION);
		indexs.setToolTipText("Right click for menu.");
		indexs.setLinesVisible(true);
		indexs.setHeaderVisible(true);
		final TableEditor idxEditor = new TableEditor(indexs);
		idxEditor.horizontalAlignment = SWT.LEFT;
		idxEditor.grabHorizontal = true;		
		
		clmnIndexName = new TableColumn(indexs, SWT.NONE);
		clmnIndexName.setToolTipText("Enter index name.");
		clmnIndexName.setWidth(125);
		clmnIndexName.setText("Index Name");
		
		tblclmnType = new TableColumn(indexs, SWT.NONE);
		tblclmnType.setWidth(75);
		tblclmnType.setText("Type");
		
		tblclmnOrder = new TableColumn(indexs, SWT.NONE);
		tblclmnOrder.setWidth(50);
		tblclmnOrder.setText("Order");
		
		clmnColumns = new TableColumn(indexs, SWT.NONE);
		clmnColumns.setToolTipText("Names of all columns that make up this index.");
		clmnColumns.setWidth(100);
		clmnColumns.setText("Columns");
		
		Menu indexMenu = new Menu(indexs);
		indexs.setMenu(indexMenu);
		
		MenuItem mntmNewIndex = new MenuItem(indexMenu, SWT.NONE);
		mntmNewIndex.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only reached while an earlier CreateIndex dialog is still inside open; that
				// dialog is made active and no second one is created.
				if( ci != null ) {
					ci.setActive();
					return;
				}
				// Passes the current names from column 0 of every row, so the dialog can only
				// offer columns that exist in the grid at this moment.
				List<String> newColumns = new ArrayList<String>();
				TableItem[] tis = columns.getItems();
				if( tis != null ) {
					for( TableItem ti : tis ) {
						newColumns.add(ti.getText(0));
					}
				}
				// Uses the name as currently typed, which can differ from the stored name used by
				// the delete handlers.
				String tblName = txtTableName.getText();
				ci = new CreateIndex(getDisplay());

				ci.addColumns(newColumns);
				ci.setTableName(tblName);
				IdxData idxData = ci.open(getDisplay());
				// A null result means the dialog produced no index, and no row is added.
				if( idxData != null ) {
					TableItem ti = new TableItem(indexs, SWT.None);
					ti.setText(0, idxData.idxName);
					ti.setText(1, idxData.using);
					ti.setText(2, idxData.order);
					ti.setText(3, idxData.getColumns());
				}
				// Cleared after open returns so the next New Index request builds a fresh dialog.
				ci = null;
			}
		});
		mntmNewIndex.setText("New Index");
		
		new MenuItem(indexMenu, SWT.SEPARATOR);
		
		MenuItem mntmDelete = new MenuItem(indexMenu, SWT.NONE);
		mntmDelete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( indexs.getSelectionCount() > 0 ) {
					TableItem ti = indexs.getSelection()[0];
					MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO );
					mb.setText("Delete Index");
					mb.setMessage("Are you sure you want to delete index '" + ti.getText(0) + "' ?\nClick Yes to continue.");
					int ans = mb.open();
					if( ans == SWT.YES ) {
						// remove the index from global
						String tn = (String) txtTableName.getData("name");
						String in = (String) ti.getData("indexname"); 
						pg.prj.removeSection(tn + "-idx:" + in);
						pg.prj.removeValuePair(tn + "-idx", in);
						ti.dispose();
					}
				}
			}
		});
		mntmDelete.setText("Delete Index");

	}
	
	/**
	 * Fills a combo with foreign-key targets read from the project sections, using the table name
	 * currently typed to leave out this table itself.
	 */
	private void addTableColumns(Combo cmbo) {
		Object[] secs = pg.prj.getSectionNames();
		// The blank first entry lets the user choose no reference; it is added even when the
		// project has no sections.
		cmbo.add("");
		String tblName = txtTableName.getText();
		// With no sections, the combo holds only the blank entry.
		if( secs == null ) return;
		Arrays.sort(secs);
		for( Object sec : secs ) {
			String s = (String) sec;
			// Only sections for other tables are offered. The current table, Settings, the
			// "<table>:<column>" sections and the -info, -con and -idx sections are skipped. Each
			// key becomes one "section:key" entry, sorted by section and then by key.
			if( ! s.equals(tblName) &&
				! s.equals("Settings") &&
				! s.contains(":") &&           // skip column sections
				! s.endsWith("-info") &&       // skip table info section
				! s.endsWith("-con") &&		  // skip constraints
				! s.contains("-idx")) { // skip indexes
				Object[] keys = pg.prj.getSectionKeys(sec);
				if( keys != null ) {
					Arrays.sort(keys);
					for( Object key : keys ) {
						cmbo.add(sec + ":" + key);
					}
				}
			}
		}
		 
	}
	
	/**
	 * Returns the live column grid; each row carries its values as cell text, with columns 4 and 5
	 * holding "true" or "false".
	 */
	public Table getColumnTable() {
		return columns;
	}
	
	/**
	 * Stores the name twice: as the shown text, which the user may edit, and as the "name" data
	 * key, which keeps the original name for the delete handlers.
	 */
	public void setTableName(String name) {
		txtTableName.setText(name);
		txtTableName.setData("name", name);
	}
	
	public void setCommentText( String cmt ) {
		commentText.setText(cmt);
	}

	public Table getIndexTable() {
		return indexs;
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Returns the name as currently typed, not the one stored by setTableName.
	 */
	public String getTableName() {
		return txtTableName.getText();
	}
	
	public String getCommentText() {
		return commentText.getText();
	}
	
	@Override
	public void dispose() {
		// SWT runs the dispose listener added in the constructor during super.dispose, which
		// closes a CreateIndex dialog that is still open.
		super.dispose();
	}
}
