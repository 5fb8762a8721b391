package com.kw;

import static com.kw.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.prirevia.IniFile;

class EditTableTest {

	@AfterEach
	void close() {
		closeAll();
	}

	@Test
	void deletingOneIndexKeepsTheOther() throws Exception {
		PgTiger shell = start();
		shop(shell, "shop-idx");
		when(PgEditTable.class, d -> {
			Table idxs = find(d, PgTableEntry.class).get(0).getIndexTable();
			idxs.setSelection(1);
			answer(YES);
			select(item(idxs.getMenu(), "Delete Index"));
			assertEquals(1, idxs.getItemCount());
			click(button(d, "Save"));
		});
		mouse(table(shell, "customer"), SWT.MouseDoubleClick, 5, 5, 1);

		IniFile prj = project("shop-idx");
		assertArrayEquals(new Object[] {"customer_pkey"}, prj.getSectionKeys("customer-idx"));
		assertEquals("btree", prj.getString("customer-idx:customer_pkey", "method"));
		assertEquals("id", prj.getString("customer-idx:customer_pkey", "columns"));
		assertEquals("CREATE UNIQUE INDEX customer_pkey ON public.customer USING btree (id)",
				prj.getString("customer-idx:customer_pkey", "idxdef"));
		assertFalse(prj.sectionExists("customer-idx:customer_email_uq"));
	}
}
