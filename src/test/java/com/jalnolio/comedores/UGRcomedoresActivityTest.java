package com.jalnolio.comedores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UGRcomedoresActivityTest extends Comedor {

	@Test
	public void arrancaConLaSemanaEnElPager() throws Exception {
		sirve(semana(""));
		UGRcomedoresActivity app = arranca().get();
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		assertEquals(8, pager.getAdapter().getCount());
		assertEquals("Miércoles", pager.getAdapter().getPageTitle(2));
		assertEquals("Instalaciones", pager.getAdapter().getPageTitle(7));
		assertNotNull(app.anuncio);
	}
}
