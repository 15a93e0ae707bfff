package cz.galdato.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.ShadowTorchCameraManager;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = app.getSystemService(CameraManager.class);

    private FlashLightActivity launch() {
        ShadowTorchCameraManager.addFlashCamera(app);
        return Robolectric.buildActivity(FlashLightActivity.class).setup().get();
    }

    private String notificationText() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void launchLightsTorchAndPostsNotification() {
        launch();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals("Flash on. ", notificationText());
    }
}
