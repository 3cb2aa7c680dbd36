/*
 * Clicks the main screen's records button and checks that it starts Http_Records. It then builds
 * that activity from the started intent and waits until its response text contains ":
 * Robolectric</p>". Before each test a ServidorRecords is started and the butinet.records system
 * property is pointed at its port; tancar undoes each step of obrir.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import servidor.ServidorRecords;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	Amfitrio h;
	ServidorRecords records;
	ActivityController<Http_Records> pagina;

	@Before
	public void obrir() throws Exception {
		h = new Amfitrio();
		records = new ServidorRecords(0);
		System.setProperty("butinet.records", "http://127.0.0.1:" + records.port());
	}

	@After
	public void tancar() {
		// pagina stays null when a test fails before building the activity, so only an activity
		// that was built gets destroyed.
		if (pagina != null)
			pagina.destroy();
		records.tancar();
		System.clearProperty("butinet.records");
		h.tancar();
	}

	@Test
	public void recordsMostraElDispositiu() {
		h.entrar();
		h.main.findViewById(R.id.records).performClick();
		Intent intent = shadowOf(h.main).getNextStartedActivity();
		assertEquals(Http_Records.class.getName(), intent.getComponent().getClassName());
		pagina = Robolectric.buildActivity(Http_Records.class, intent).setup();
		TextView resposta = (TextView) pagina.get().findViewById(R.id.etResponse);
		// Under Robolectric Build.MANUFACTURER and Build.MODEL are both "robolectric".
		h.esperar(() -> resposta.getText().toString().contains(": Robolectric</p>"));
	}
}
