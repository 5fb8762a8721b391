/*
 * Opens the Help and About dialogs from the menu bar, checking that the help browser shows the PDF
 * under the help folder and that About shows the program name.
 */
package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HelpTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void helpShowsThePdfOfTheWorkingFolder() {
		PgTiger shell = start();
		when(HelpPanel.class, d -> {
			Browser b = find(d, Browser.class).get(0);
			// The URL is passed as the failure message, so a mismatch shows where the browser
			// went.
			assertTrue(b.getUrl().endsWith("/help/PgTiger.pdf"), b.getUrl());
			click(button(d, "Back"));
			click(button(d, "Close"));
		});
		select(menu(shell, "Help", "Help"));
	}

	@Test
	void aboutShowsTheProgram() {
		PgTiger shell = start();
		when(About.class, d -> {
			assertTrue(find(d, Label.class).stream().anyMatch(l -> l.getText().equals("PgTiger")));
			click(button(d, "Close"));
		});
		select(menu(shell, "Help", "About"));
	}
}
