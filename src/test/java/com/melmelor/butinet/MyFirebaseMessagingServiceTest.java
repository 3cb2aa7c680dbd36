/*
 * Checks that a data-only push posts no notification. A push with a notification block must post
 * one with the same title and text, and tapping it must open Main.
 */
package com.melmelor.butinet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** The push host's part: it creates the service and hands it messages. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
	@Test
	public void missatgeAmbNotificacioLaMostraINomesDadesNo() {
		MyFirebaseMessagingService servei = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// The token callback only has to run without failing.
		servei.onNewToken("testimoni");

		// This message carries data only, so the notification count must stay 0.
		servei.onMessageReceived(new RemoteMessage("/topics/tornejos", Collections.singletonMap("torneig", "1"), null));
		assertEquals(0, nm.size());

		servei.onMessageReceived(new RemoteMessage("/topics/tornejos", null, new RemoteMessage.Notification("Torneig", "Comença a les 20h")));
		Notification n = nm.getAllNotifications().get(0);
		assertEquals("Torneig", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Comença a les 20h", n.extras.getString(Notification.EXTRA_TEXT));
		// The content intent must target Main.
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
