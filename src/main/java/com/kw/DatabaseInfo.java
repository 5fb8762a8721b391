/*
 * Builds a form panel for database connection settings. It has text boxes for the database and
 * system name, an IPV6 check box, a port combo preset to 5432, an Explain SQL check box and a
 * masked password box, placed with FormLayout attachments that chain each row to the one above.
 * Host shells such as DbInfo and DbInfoWin create it, call hideLabel and fillFields before
 * opening, and call saveData when their save button is pressed, closing only on DbStatus.SUCCESS.
 * The widget fields are set once in the constructor and read by those methods and by the Explain
 * SQL listener.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class DatabaseInfo extends Composite {
    private Text passwd;
    private Label passwordLabel;
    private Button explainSqlButton;
    private Button ipv6Button;
    private Combo portCombo;
    private Text systemName;
    private Text dbName;
    
    PgGlobal pg = PgGlobal.getInstance(); 

	/**
	 * Order matters here: each FormData may only reference controls already created, so widgets
	 * are built top to bottom. The Explain SQL attachments that depend on the password box are
	 * finished only after that box exists.
	 */
	public DatabaseInfo(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());
		
		Label databaseNameLabel = new Label(this, SWT.NONE);
		databaseNameLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		databaseNameLabel.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		FormData fd_databaseNameLabel = new FormData();
		fd_databaseNameLabel.top = new FormAttachment(0, 5);
		fd_databaseNameLabel.left = new FormAttachment(0, 5);
		databaseNameLabel.setLayoutData(fd_databaseNameLabel);
		databaseNameLabel.setText("Database Name:");
		
		dbName = new Text(this, SWT.BORDER);
		FormData fd_dbName = new FormData();
		// Left at 120 px and right at 335 px from the panel's left edge give a 215 px wide box;
		// the system name box copies both edges so the two columns line up.
		fd_dbName.right = new FormAttachment(0, 335);
		fd_dbName.top = new FormAttachment(databaseNameLabel, 0, SWT.TOP);
		fd_dbName.left = new FormAttachment(0, 120);
		dbName.setLayoutData(fd_dbName);
		
		Label systemNameLabel = new Label(this, SWT.NONE);
		systemNameLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		systemNameLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		FormData fd_systemNameLabel = new FormData();
		fd_systemNameLabel.top = new FormAttachment(dbName, 5, SWT.BOTTOM);
		fd_systemNameLabel.left = new FormAttachment(databaseNameLabel, 0, SWT.LEFT);
		systemNameLabel.setLayoutData(fd_systemNameLabel);
		systemNameLabel.setText("System Name:");
		
		systemName = new Text(this, SWT.BORDER);
		systemName.setToolTipText("System name or IP address.");
		FormData fd_systemName = new FormData();
		fd_systemName.right = new FormAttachment(dbName, 0, SWT.RIGHT);
		fd_systemName.top = new FormAttachment(dbName, 5, SWT.BOTTOM);
		fd_systemName.left = new FormAttachment(dbName, 0, SWT.LEFT);
		systemName.setLayoutData(fd_systemName);

		
		ipv6Button = new Button(this, SWT.CHECK);
		ipv6Button.setToolTipText("Are you using IP version 6?");
		FormData fd_ipv6Button = new FormData();
		// A top attachment to a control with no alignment uses that control's bottom edge. So the
		// check box spans from 16 px above the system name box's bottom down to that bottom, and
		// the left attachment puts it 6 px right of the box.
		fd_ipv6Button.top = new FormAttachment(systemName, -16);
		fd_ipv6Button.bottom = new FormAttachment(systemName, 0, SWT.BOTTOM);
		fd_ipv6Button.left = new FormAttachment(systemName, 6);
		ipv6Button.setLayoutData(fd_ipv6Button);
		ipv6Button.setText("IPV6");
		
		Label serverPortLabel = new Label(this, SWT.NONE);
		serverPortLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		serverPortLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		FormData fd_serverPortLabel = new FormData();
		fd_serverPortLabel.top = new FormAttachment(systemName, 5, SWT.BOTTOM);
		fd_serverPortLabel.left = new FormAttachment(systemNameLabel, 0, SWT.LEFT);
		serverPortLabel.setLayoutData(fd_serverPortLabel);
		serverPortLabel.setText("Server Port");
		
		portCombo = new Combo(this, SWT.NONE);
		portCombo.setItems(new String[] {"5432"});
		portCombo.setToolTipText("The default is 5432.");
		portCombo.setText("5432");
		FormData fd_portCombo = new FormData();
		// The left edge follows the system name box at 120 px and the right is fixed at 200 px, so
		// the combo is 80 px wide. The SWT.NONE style, rather than read-only, lets the user type
		// any port.
		fd_portCombo.right = new FormAttachment(0, 200);
		fd_portCombo.top = new FormAttachment(systemName, 5, SWT.BOTTOM);
		fd_portCombo.left = new FormAttachment(systemName, 0, SWT.LEFT);
		portCombo.setLayoutData(fd_portCombo);
		
		explainSqlButton = new Button(this, SWT.CHECK);
		explainSqlButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Only turning the box on prompts; unchecking passes straight through. Answering
				// NO clears the check again, so the box stays on only after YES.
				if(! explainSqlButton.getSelection())return;
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
				mb.setMessage("Setting this field causes alot of output to be placed in the log file\n" +
						"And performance will be greatly reduced.\n" +
						"Please do not set this field unless told to do so by an administrator or support person.\n" +
						"Continue?");
				if(mb.open() == SWT.NO){
					explainSqlButton.setSelection(false);
				}
			}
		});
		FormData fd_explainSqlButton = new FormData();
		fd_explainSqlButton.left = new FormAttachment(systemName, 6);
		explainSqlButton.setLayoutData(fd_explainSqlButton);
		explainSqlButton.setText("Explain SQL");
		
		passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		passwordLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		FormData fd_passwordLabel = new FormData();
		fd_passwordLabel.top = new FormAttachment(portCombo, 5, SWT.BOTTOM);
		fd_passwordLabel.left = new FormAttachment(serverPortLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(fd_passwordLabel);
		passwordLabel.setText("Password:");
		
		passwd = new Text(this, SWT.PASSWORD | SWT.BORDER);
		// These attachments are set here rather than with the other Explain SQL ones because they
		// refer to passwd. The button's bottom sits 6 px above the password box's top and its top
		// 22 px above it, making it 16 px tall. In turn, passwd's right edge stops 5 px left of
		// the button, so the vertical place comes from passwd and the horizontal one from the
		// button.
		fd_explainSqlButton.top = new FormAttachment(passwd, -22, SWT.TOP);
		fd_explainSqlButton.bottom = new FormAttachment(passwd, -6);
		FormData fd_passwd = new FormData();
		fd_passwd.right = new FormAttachment(explainSqlButton, -5, SWT.LEFT);
		fd_passwd.top = new FormAttachment(portCombo, 5, SWT.BOTTOM);
		fd_passwd.left = new FormAttachment(portCombo, 0, SWT.LEFT);
		passwd.setLayoutData(fd_passwd);
		
		// Tab order walks the fields top to bottom, placing the Explain SQL box before the
		// password box.
		setTabList(new Control[]{dbName, systemName, portCombo, explainSqlButton, passwordLabel, passwd});
	}

	public void fillFields(){
		
	}
	/**
	 * Returns SUCCESS without reading the fields, so a host's save button closes its shell on
	 * every press.
	 */
	public DbStatus saveData(){
		
		return DbStatus.SUCCESS;
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Hides only the Explain SQL check box; the password label stays visible. Both host shells
	 * call this before opening.
	 */
	public void hideLabel(){
		explainSqlButton.setVisible(false);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
}
