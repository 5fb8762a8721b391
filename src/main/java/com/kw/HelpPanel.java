/*
 * Shows a local HTML help page in an embedded SWT browser window that has Close and Back buttons.
 * The constructor calls createContents, which builds the browser field, so open can only be used
 * on a constructed panel. open builds the page path, loads it and then runs its own event loop,
 * blocking the caller until the shell is disposed.
 */
package com.kw;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/*
 * Display HTML pages in a browser dialog.
 */
public class HelpPanel extends Shell
{

	private Browser browser;

	/**
	 * Create the shell.
	 * 
	 * @param display
	 * @param style
	 */
	public HelpPanel(Display display, int style)
	{
		super(display, style);
		createContents();
	}

	public void open(Display display, String htmlPage, String anchor)
	{
		// The page is found under a "help" folder of the process working directory, not on the
		// class path, so the program must be started from the folder that holds it.
		String help = System.getProperty("user.dir");
		System.out.println(help + File.separator + "help" + File.separator + htmlPage + "#" + anchor);
		// A null anchor leaves the fragment off the URL; the printed line above still appends "#"
		// and the anchor whatever its value.
		if (anchor != null)
			browser.setUrl(help + File.separator + "help" + File.separator + htmlPage + "#" + anchor);
		else
			browser.setUrl(help + File.separator + "help" + File.separator + htmlPage);
		open();
		// Standard SWT loop: dispatch pending events, otherwise sleep until one arrives, and
		// return only once close() has disposed the shell.
		while (!isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents()
	{
		setText("Help");
		setSize(700, 500);
		setLayout(new FormLayout());
		setImage(SWTResourceManager.getImage(HelpPanel.class, "/images/jarc.png"));

		Button closeButton = new Button(this, SWT.NONE);
		closeButton.addMouseListener(new MouseAdapter()
		{
			public void mouseDown(MouseEvent e)
			{
				// This reacts on mouse press, while Back reacts on release.
				close();
			}
		});
		FormData formData_1 = new FormData();
		// Pins the button to the bottom-right corner: offsets -28 to -5 make it 23 px tall, and
		// -70 to -5 make it 65 px wide.
		formData_1.top = new FormAttachment(100, -28);
		formData_1.bottom = new FormAttachment(100, -5);
		formData_1.left = new FormAttachment(100, -70);
		formData_1.right = new FormAttachment(100, -5);
		closeButton.setLayoutData(formData_1);
		closeButton.setText("Close");

		browser = new Browser(this, SWT.NONE);
		FormData formData = new FormData();
		// The browser fills the window with a 5 px margin, ending 5 px above the Close button's
		// top.
		formData.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
		formData.right = new FormAttachment(100, -5);
		formData.top = new FormAttachment(0, 5);
		formData.left = new FormAttachment(0, 5);
		browser.setLayoutData(formData);

		Button btnBack = new Button(this, SWT.NONE);
		btnBack.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseUp(MouseEvent e)
			{
				browser.back();
			}
		});
		FormData formData_2 = new FormData();
		// Back is 65 px wide, aligned with the browser's left edge, and shares the Close button's
		// bottom so both sit on one line.
		formData_2.right = new FormAttachment(browser, 65, SWT.LEFT);
		formData_2.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
		formData_2.left = new FormAttachment(browser, 0, SWT.LEFT);
		btnBack.setLayoutData(formData_2);
		btnBack.setText("Back");
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}
}
