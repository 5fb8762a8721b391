/*
 * Asks for a database user name and password in a small window and returns them as a UserData.
 * open(Display) shows the shell and dispatches events until it is disposed. The Login button, or
 * Enter in the password box, stores a new UserData in ud and closes the shell; Cancel or closing
 * the window leaves ud null, which open then returns. A non-null user passed to the constructor
 * fills in the name and moves focus to the password box.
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DbLogin extends Shell {
	/**
	 * Stays null unless a login action runs, so a null result from open means the window was
	 * cancelled or closed.
	 */
	private UserData ud = null;
	private Text txtUserName;
	private Text txtPassword;
	
	public DbLogin(Display display, String user) {
		super(display, SWT.SHELL_TRIM);
		createContents();
		// Runs after createContents, which creates both text boxes; with a null user the name box
		// stays empty.
		if(user != null){
			txtUserName.setText(user);
			txtPassword.setFocus();
		}
	}
	
	public UserData open(Display display){
		
		open();
		while(!isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
		return ud;
	}
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("DB Login");
		setSize(234, 135);
		setLayout(new FormLayout());
		
		Label lblUserName = new Label(this, SWT.NONE);
		FormData fd_lblUserName = new FormData();
		fd_lblUserName.top = new FormAttachment(0, 10);
		fd_lblUserName.left = new FormAttachment(0, 6);
		lblUserName.setLayoutData(fd_lblUserName);
		lblUserName.setText("User Name:");
		
		txtUserName = new Text(this, SWT.BORDER);
		FormData fd_txtUserName = new FormData();
		fd_txtUserName.right = new FormAttachment(0, 215);
		fd_txtUserName.top = new FormAttachment(lblUserName, 0, SWT.TOP);
		fd_txtUserName.left = new FormAttachment(lblUserName, 6);
		txtUserName.setLayoutData(fd_txtUserName);
		
		Label lblPassword = new Label(this, SWT.NONE);
		FormData fd_lblPassword = new FormData();
		fd_lblPassword.top = new FormAttachment(txtUserName, 6);
		fd_lblPassword.left = new FormAttachment(lblUserName, 0, SWT.LEFT);
		lblPassword.setLayoutData(fd_lblPassword);
		lblPassword.setText("Password:");
		
		txtPassword = new Text(this, SWT.PASSWORD | SWT.BORDER);
		txtPassword.addKeyListener(new KeyAdapter() {
			@SuppressWarnings("boxing")
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the password box does the same as the Login button, checked when the
				// key is released.
				if(e.keyCode == SWT.CR){
					String un,pwd;
					un = txtUserName.getText();
					pwd = txtPassword.getText();
					if(un == null || pwd == null)return;
					ud = new UserData(un, pwd);
					close();
				}
			}
		});
		FormData fd_txtPassword = new FormData();
		fd_txtPassword.right = new FormAttachment(txtUserName, 0, SWT.RIGHT);
		fd_txtPassword.top = new FormAttachment(txtUserName, 6);
		fd_txtPassword.left = new FormAttachment(txtUserName, 0, SWT.LEFT);
		txtPassword.setLayoutData(fd_txtPassword);
		
		Button btnLogin = new Button(this, SWT.NONE);
		btnLogin.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				String un,pwd;
				un = txtUserName.getText();
				pwd = txtPassword.getText();
				if(un == null || pwd == null)return;
				ud = new UserData(un, pwd);
				close();
			}
		});
		FormData fd_btnLogin = new FormData();
		fd_btnLogin.bottom = new FormAttachment(100, -6);
		fd_btnLogin.right = new FormAttachment(100, -6);
		// Anchored to the bottom-right corner, 6 px in from both edges, 85 px wide and 25 px tall.
		fd_btnLogin.top = new FormAttachment(100, -31);
		fd_btnLogin.left = new FormAttachment(100, -91);
		btnLogin.setLayoutData(fd_btnLogin);
		btnLogin.setText("Login");
		
		Button btnCancel = new Button(this, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		// A top attachment to a control uses that control's bottom edge, and the bottom is also at
		// the login button's bottom, so the cancel button shares that 25 px row. Its left at the
		// password label's left and its right 85 px further along give it the login button's
		// width.
		fd_btnCancel.top = new FormAttachment(btnLogin, -25);
		fd_btnCancel.bottom = new FormAttachment(btnLogin, 0, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(lblPassword, 85);
		fd_btnCancel.left = new FormAttachment(lblPassword, 0, SWT.LEFT);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
