/*
 * Builds a connection form for a host: a blue bold "System Name:" label with a text field, an
 * "IPV6" check box to its right, a "Server Port" combo preset to 5432, and a masked password
 * field. Every control is placed with FormLayout attachments, mostly relative to the control above
 * it, so moving one control shifts the ones attached to it. The constructor only builds and places
 * the controls.
 */
package com.kw;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class HostInfo extends Composite {
	PgGlobal pg = PgGlobal.getInstance();
	private Text passwd;
	private Label passwordLabel;
	private Button ipv6Button;
	private Combo portCombo;
	private Text systemName;

	public HostInfo(Composite parent, int style) {
		super(parent, style);
		setLayout(new FormLayout());

		Label systemNameLabel = new Label(this, SWT.NONE);
		systemNameLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
		systemNameLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		FormData formData_2 = new FormData();
		formData_2.top = new FormAttachment(0, 5);
		systemNameLabel.setLayoutData(formData_2);
		systemNameLabel.setText("System Name:");

		systemName = new Text(this, SWT.BORDER);
		systemName.setToolTipText("System name or IP address.");
		FormData formData_3 = new FormData();
		formData_3.top = new FormAttachment(systemNameLabel, 0, SWT.TOP);
		// The name field spans from x = 110 to x = 325 pixels from the panel's left edge.
		formData_3.right = new FormAttachment(0, 325);
		formData_3.left = new FormAttachment(0, 110);
		systemName.setLayoutData(formData_3);

		ipv6Button = new Button(this, SWT.CHECK);
		ipv6Button.setToolTipText("Are you using IP version 6?");
		FormData formData_4 = new FormData();
		// The check box uses a fixed y of 29 pixels rather than an attachment to the name field,
		// and sits 5 px right of that field.
		formData_4.top = new FormAttachment(0, 29);
		formData_4.left = new FormAttachment(systemName, 5, SWT.RIGHT);
		ipv6Button.setLayoutData(formData_4);
		ipv6Button.setText("IPV6");

		Label serverPortLabel = new Label(this, SWT.NONE);
		formData_2.left = new FormAttachment(serverPortLabel, 0, SWT.LEFT);
		serverPortLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
		serverPortLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		FormData formData_5 = new FormData();
		formData_5.top = new FormAttachment(systemName, 5, SWT.BOTTOM);
		formData_5.left = new FormAttachment(systemNameLabel, 0, SWT.LEFT);
		serverPortLabel.setLayoutData(formData_5);
		serverPortLabel.setText("Server Port");

		portCombo = new Combo(this, SWT.NONE);
		// The combo has no READ_ONLY style, so it offers 5432 as its single item but also accepts
		// a typed port.
		portCombo.setItems(new String[] { "5432" });
		portCombo.setToolTipText("The default is 5432.");
		portCombo.setText("5432");
		FormData formData_6 = new FormData();
		// The port combo shares the name field's left edge at 110 but ends at x = 200, so it is
		// narrower.
		formData_6.right = new FormAttachment(0, 200);
		formData_6.top = new FormAttachment(systemName, 5, SWT.BOTTOM);
		formData_6.left = new FormAttachment(systemName, 0, SWT.LEFT);
		portCombo.setLayoutData(formData_6);

		passwordLabel = new Label(this, SWT.NONE);
		passwordLabel.setFont(SWTResourceManager.getFont("", 10, SWT.BOLD));
		passwordLabel.setForeground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLUE));
		FormData fd_passwordLabel = new FormData();
		fd_passwordLabel.top = new FormAttachment(portCombo, 5, SWT.BOTTOM);
		fd_passwordLabel.left = new FormAttachment(serverPortLabel, 0, SWT.LEFT);
		passwordLabel.setLayoutData(fd_passwordLabel);
		passwordLabel.setText("Password:");

		// SWT.PASSWORD masks the characters typed into the field.
		passwd = new Text(this, SWT.BORDER | SWT.PASSWORD);
		FormData fd_passwd = new FormData();
		fd_passwd.right = new FormAttachment(0, 330);
		fd_passwd.top = new FormAttachment(portCombo, 5, SWT.BOTTOM);
		fd_passwd.left = new FormAttachment(portCombo, 0, SWT.LEFT);
		passwd.setLayoutData(fd_passwd);

		// The IPV6 check box is not in this tab list, so Tab moves among the listed controls only.
		setTabList(new Control[] { systemName, portCombo, passwordLabel, passwd });
	}

	public void fillFields() {
	}

	public void saveData() {
	}

	public void hideLabel() {

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	@Override
	public void dispose() {
		super.dispose();
	}

}
