/*
 * Builds a fixed-size about window: an image at the top, a centered column of bold text rows and a
 * contact line stacked 6 pixels apart, and a Close button pinned to the bottom. The constructor
 * sets the icon and builds every widget, so the window is complete before open(Display) is called.
 * open then shows it and blocks until the window is disposed, which the Close button triggers.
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class About extends Shell {
	public About(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(About.class, "/images/tiger_grey_32x32.png"));
		createContents();
	}

	/**
	 * Blocks the caller: the loop dispatches events, sleeping when none are queued, and returns
	 * only once the shell is disposed, as when Close calls close() or the user closes the window.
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
		setText("About");
		setSize(321, 360);
		setLayout(new FormLayout());
		
		Label lblJarCompilerIde = new Label(this, SWT.CENTER);
		lblJarCompilerIde.setForeground(SWTResourceManager.getColor(9));
		lblJarCompilerIde.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		// This FormData is attached now, but its edges are filled in only after the image label
		// exists further down; the layout reads the same object, so those later assignments still
		// take effect.
		FormData fd_lblJarCompilerIde = new FormData();
		lblJarCompilerIde.setLayoutData(fd_lblJarCompilerIde);
		lblJarCompilerIde.setText("PgTiger");
		
		Label lblWrittenBy = new Label(this, SWT.CENTER);
		lblWrittenBy.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		FormData fd_lblWrittenBy = new FormData();
		fd_lblWrittenBy.top = new FormAttachment(lblJarCompilerIde, 6);
		// With no alignment, a right attachment to a control binds to that control's left edge, so
		// right = previous row's left + 293; with left aligned to the same edge, every row is 293
		// pixels wide.
		fd_lblWrittenBy.right = new FormAttachment(lblJarCompilerIde, 293);
		fd_lblWrittenBy.left = new FormAttachment(lblJarCompilerIde, 0, SWT.LEFT);
		lblWrittenBy.setLayoutData(fd_lblWrittenBy);
		lblWrittenBy.setText("Written by");
		
		Label lblKellyWiles = new Label(this, SWT.CENTER);
		lblKellyWiles.setForeground(SWTResourceManager.getColor(9));
		lblKellyWiles.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		FormData fd_lblKellyWiles = new FormData();
		fd_lblKellyWiles.top = new FormAttachment(lblWrittenBy, 6);
		fd_lblKellyWiles.right = new FormAttachment(lblWrittenBy, 293);
		fd_lblKellyWiles.left = new FormAttachment(lblWrittenBy, 0, SWT.LEFT);
		lblKellyWiles.setLayoutData(fd_lblKellyWiles);
		lblKellyWiles.setText("Jordan Hale");
		
		Label lblOct = new Label(this, SWT.CENTER);
		lblOct.setFont(SWTResourceManager.getFont("Segoe UI", 14, SWT.BOLD));
		FormData fd_lblOct = new FormData();
		fd_lblOct.top = new FormAttachment(lblKellyWiles, 6);
		fd_lblOct.right = new FormAttachment(lblKellyWiles, 293);
		fd_lblOct.left = new FormAttachment(lblKellyWiles, 0, SWT.LEFT);
		lblOct.setLayoutData(fd_lblOct);
		lblOct.setText("1.1.4 - May 28, 2016");
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.right = new FormAttachment(lblOct, 293);
		fd_btnClose.left = new FormAttachment(lblOct, 0, SWT.LEFT);
		// Anchored to the shell's bottom rather than to the rows, so resizing the window moves the
		// button but not the text.
		fd_btnClose.bottom = new FormAttachment(100, -6);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Label lblRkwilesverizonnet = new Label(this, SWT.CENTER);
		FormData fd_lblRkwilesverizonnet = new FormData();
		fd_lblRkwilesverizonnet.top = new FormAttachment(lblOct, 6);
		fd_lblRkwilesverizonnet.right = new FormAttachment(lblOct, 293);
		fd_lblRkwilesverizonnet.left = new FormAttachment(lblOct, 0, SWT.LEFT);
		lblRkwilesverizonnet.setLayoutData(fd_lblRkwilesverizonnet);
		lblRkwilesverizonnet.setText("jhale@mail.example");
		
		Label label = new Label(this, SWT.NONE);
		// The title hangs 6 pixels below the image label, completing the chain image, title, then
		// each row below it.
		fd_lblJarCompilerIde.top = new FormAttachment(label, 6);
		fd_lblJarCompilerIde.right = new FormAttachment(label, 293);
		fd_lblJarCompilerIde.left = new FormAttachment(label, 0, SWT.LEFT);
		label.setAlignment(SWT.CENTER);
		label.setImage(SWTResourceManager.getImage(About.class, "/inno/tiger_grey_128x128.png"));
		FormData fd_label = new FormData();
		// Only the image label is attached to the shell itself, so it anchors the whole chain of
		// rows.
		fd_label.right = new FormAttachment(100, -6);
		fd_label.top = new FormAttachment(0, 6);
		fd_label.left = new FormAttachment(0, 5);
		label.setLayoutData(fd_label);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
