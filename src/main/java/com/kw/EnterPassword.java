/*
 * Prompts for the password of one entry in pg.dbs, picked by the index passed to the constructor,
 * and offers to store it. open(Display) shows the shell, runs the event loop until the shell is
 * disposed, and returns the typed text only when OK or Enter has set okFlag. Cancel, or closing
 * the window, returns null. When Save Password is checked, confirming a warning marks that entry's
 * savePasswd and calls pg.saveSysDb before the text is returned.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class EnterPassword extends Shell {

	private Button savePasswordButton;
	private Label enterLabel;
	private Text password;
	/**
	 * Set only by the OK paths, so open can tell a confirmed empty password from a cancel.
	 */
	private boolean okFlag = false;
	private String passwd;
	private int index = -1;
	
	private PgGlobal pg = PgGlobal.getInstance();
	/**
	 * Create the dialog.
	 * @param display
	 * @param style
	 */
	public EnterPassword(Display display, int style, int idx) {
		super(display, style);
		// Assigned before createContents because the heading label reads pg.dbs.get(index).user
		// while the shell is being built.
		index = idx;
		createContents();
	}

	public String open(Display display){
		open();
		while (!isDisposed()) {
	        if (!display.readAndDispatch()) {
	          display.sleep();
	        }
	      }
		if(okFlag)
			return passwd;
		else
			return null;
	}
	protected void createContents() {
		setImage(SWTResourceManager.getImage(EnterPassword.class, "/images/tiger_grey_32x32.png"));
		setText("Enter Password");
		setSize(275, 137);
		setLayout(new FormLayout());
		
		enterLabel = new Label(this, SWT.CENTER);
		enterLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_enterLabel = new FormData();
		fd_enterLabel.right = new FormAttachment(100, -5);
		fd_enterLabel.top = new FormAttachment(0, 5);
		fd_enterLabel.left = new FormAttachment(0, 5);
		enterLabel.setLayoutData(fd_enterLabel);
		enterLabel.setText("Please enter password for " + pg.dbs.get(index).user);
		
		Label passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setFont(SWTResourceManager.getFont("", 11, SWT.NORMAL));
		FormData fd_passwordLabel = new FormData();
		fd_passwordLabel.top = new FormAttachment(enterLabel, 5, SWT.BOTTOM);
		fd_passwordLabel.left = new FormAttachment(enterLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(fd_passwordLabel);
		passwordLabel.setText("Passowrd:");
		
		password = new Text(this, SWT.PASSWORD | SWT.BORDER);
		password.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR){
					// Mirrors the OK button: a NO answer leaves savePasswd untouched, but the
					// password is still returned and the shell closed.
					if(savePasswordButton.getSelection()){
						MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO);
						mb.setMessage("The password is saved in plain ascii format.\n" +
									  "You still want to save the password?");
						if(mb.open() == SWT.YES){
							pg.dbs.get(index).savePasswd = true;
							pg.saveSysDb();	
						}
					}
					// Read before close(), because close disposes the shell and its text box.
					passwd = password.getText();
					okFlag = true;
					close();
				}
			}
		});
		FormData fd_password = new FormData();
		fd_password.right = new FormAttachment(100, -5);
		fd_password.top = new FormAttachment(passwordLabel, 0, SWT.TOP);
		fd_password.left = new FormAttachment(passwordLabel, 5, SWT.RIGHT);
		password.setLayoutData(fd_password);
		
		Button okButton = new Button(this, SWT.NONE);
		okButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if(savePasswordButton.getSelection()){
					MessageBox mb = new MessageBox(getShell(), SWT.YES|SWT.NO);
					mb.setMessage("The password is saved in plain ascii format.\n" +
								  "You still want to save the password?");
					if(mb.open() == SWT.YES){
						pg.dbs.get(index).savePasswd = true;
						pg.saveSysDb();	
					}
				}
				passwd = password.getText();
				okFlag = true;
				close();
			}
		});
		FormData fd_okButton = new FormData();
		fd_okButton.top = new FormAttachment(100, -28);
		fd_okButton.bottom = new FormAttachment(100, -5);
		fd_okButton.right = new FormAttachment(0, 70);
		fd_okButton.left = new FormAttachment(0, 5);
		okButton.setLayoutData(fd_okButton);
		okButton.setText("OK");
		
		Button cancelButton = new Button(this, SWT.NONE);
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});
		FormData fd_cancelButton = new FormData();
		fd_cancelButton.top = new FormAttachment(okButton, -23, SWT.BOTTOM);
		fd_cancelButton.bottom = new FormAttachment(okButton, 0, SWT.BOTTOM);
		fd_cancelButton.left = new FormAttachment(100, -70);
		fd_cancelButton.right = new FormAttachment(100, -5);
		cancelButton.setLayoutData(fd_cancelButton);
		cancelButton.setText("Cancel");
		
		// Created last, after the listeners that read it; those listeners run only on user input,
		// by which time the box exists.
		savePasswordButton = new Button(this, SWT.CHECK);
		FormData fd_savePasswordButton = new FormData();
		fd_savePasswordButton.top = new FormAttachment(password, 5, SWT.BOTTOM);
		fd_savePasswordButton.left = new FormAttachment(password, 0, SWT.LEFT);
		savePasswordButton.setLayoutData(fd_savePasswordButton);
		savePasswordButton.setText("Save Password");
	}
	
	/**
	 * Puts the given text in the password box and selects all of it, so typing replaces it. The
	 * length sets the selection end, for example 0 to 5 for a five-character name.
	 */
	public void setTableName(String name){
		password.setText(name);
		password.setSelection(0, name.length());
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
