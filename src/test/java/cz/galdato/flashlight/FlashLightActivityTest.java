/*
 * Robolectric tests that drive FlashLightActivity through its views and lifecycle, then read the
 * results from shadows: torch state from the camera manager, posted notifications, drawables,
 * dialogs, toasts and logs. Helpers share one activity field, which launch fills after giving the
 * device a flash camera. Timed behaviour (strobe, timer, posted work) is checked by advancing the
 * main looper's clock with idle. Each test sets preferences before launch when the activity reads
 * them at start.
 */
package cz.galdato.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.time.Duration;

import device.ShadowTorchCameraManager;

@RunWith(RobolectricTestRunner.class)
public class FlashLightActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CameraManager cameras = app.getSystemService(CameraManager.class);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private FlashLightActivity activity;

    /**
     * Adds the flash camera before the activity is built; without it the activity takes the
     * no-flash path tested further down. setup() runs the activity through to resumed and visible.
     */
    private ActivityController<FlashLightActivity> launch() {
        ShadowTorchCameraManager.addFlashCamera(app);
        ActivityController<FlashLightActivity> controller = Robolectric.buildActivity(FlashLightActivity.class).setup();
        activity = controller.get();
        return controller;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private boolean torch() {
        // Torch state of camera "0" as the shadow camera manager records it.
        return shadowOf(cameras).getTorchMode("0");
    }

    private static void idle(long millis) {
        // Moves the paused main looper's clock forward by millis and runs each task that falls
        // due; the no-argument form runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private String notificationText() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        // A notification whose extras hold no text gives the string "null" here, not null.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Runs action, which must call System.exit(0); the exit is trapped. */
    private static void assertExits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        // Turns System.exit into a SecurityException carrying the status. checkPermission does
        // nothing, so every other permission check passes, including the one for putting the
        // previous manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, which the catch below does not take, so an action
            // that returns normally fails the test.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void launchLightsTorchAndPostsNotification() {
        launch();
        assertTrue(torch());
        assertEquals("Flash on. ", notificationText());
    }

    @Test
    public void torchButtonTogglesTorchImageAndNotificationWithSoundAndHaptic() {
        prefs.edit().putBoolean("sound", true).commit();
        // The media info provider lets ShadowMediaPlayer accept any data source; the create
        // listener keeps the player so the test can check that it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        launch();
        ImageButton button = view(R.id.button_on_off);

        // The torch is lit at launch, so the first click turns it off.
        button.performClick();
        assertFalse(torch());
        assertEquals(R.drawable.off, image(button));
        assertNull(notificationText());
        assertTrue(player[0].isPlaying());

        button.performClick();
        assertTrue(torch());
        assertEquals(R.drawable.on, image(button));
        assertEquals("Flash on. ", notificationText());
    }

    @Test
    public void dragOverLitButtonSetsStrengthButNotWhileStrobingOrInScreenMode() throws Exception {
        launch();
        ImageButton button = view(R.id.button_on_off);
        // Max level 5: each fifth of the button's height is one level, from the top.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, button.getHeight() * 2 / 5 + 1, 0));
        assertEquals(3, cameras.getTorchStrengthLevel("0"));

        WheelView wheel = view(R.id.speed_selector);
        // With a strobe running, a drag to the very top leaves the strength at 3.
        wheel.selectIndex(2);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1, 0));
        assertFalse(torch());
        assertEquals(3, cameras.getTorchStrengthLevel("0"));

        // Index 1 is the steady item, as the wheel test below shows. Screen mode then stops the
        // drag from lighting the torch.
        wheel.selectIndex(1);
        prefs.edit().putBoolean("screen", true).commit();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 1, 0));
        assertFalse(torch());
    }

    @Test
    public void timerCountsDownCancelsRestartsFromDialogAndExitsAtTheEnd() {
        prefs.edit().putInt("timer", 2).commit();
        launch();
        ImageButton timer = view(R.id.timer);
        TextView countDown = view(R.id.count_down);

        timer.performClick();
        idle();
        // The timer preference counts minutes: 2 shows as 2:00, and 65 s later as 0:55.
        assertEquals("2:00", countDown.getText().toString());
        assertEquals("Flash on. App closes in 2:00", notificationText());
        assertEquals(R.drawable.ic_timer_off, image(timer));
        idle(65_000);
        assertEquals("0:55", countDown.getText().toString());

        // A second click cancels the countdown and drops the timer text from the notification.
        timer.performClick();
        assertEquals("", countDown.getText().toString());
        assertEquals(R.drawable.ic_timer, image(timer));
        assertEquals("Flash on. ", notificationText());

        timer.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView label = dialog.findViewById(R.id.dialogSeekText);
        assertEquals("5 s", label.getText().toString());
        SeekBar seek = dialog.findViewById(R.id.dialogSeek);
        // The labels show that each step of the dialog's bar is 30 s: 3 is 1.5 minutes, 4 is 2.0
        // minutes. So progress 1 is 30 s, and after 29 s the countdown reads 0:01.
        seek.setProgress(3);
        assertEquals("1.5 minute", label.getText().toString());
        seek.setProgress(4);
        assertEquals("2.0 minutes", label.getText().toString());
        seek.setProgress(1);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle(29_000);
        assertFalse(dialog.isShowing());
        assertTrue(countDown.getText().toString().startsWith("0:0"));

        // The last second reaches zero, which exits with status 0, removes the notification and
        // finishes the activity.
        assertExits(() -> idle(1000));
        assertNull(notificationText());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wheelStrobesAtTheChosenSpeedRunsSosAndZeroOrTorchOffStopsIt() {
        launch();
        WheelView wheel = view(R.id.speed_selector);
        // Dragging one item width (48 px) to the left brings speed "1" (50 ms) to the centre.
        int middle = wheel.getWidth() / 2;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 10, 0));
        // The finger moves 48 px left, which advances the wheel one item.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, middle - 48, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle - 48, 10, 0));
        assertFalse(torch());
        // The torch comes on after the first 50 ms step and goes off again 20 ms later.
        idle(50);
        assertTrue(torch());
        idle(20);
        assertFalse(torch());

        wheel.selectIndex(1);
        idle(1000);
        assertTrue(torch());

        // SOS, sampled in the middle of each 200 ms unit: dots of one unit, dashes and the gap
        // between repeats of three.
        wheel.selectIndex(0);
        // 100 ms puts each of the later samples in the middle of a 200 ms unit. 40 samples cover 8
        // s, more than the 29 units the pattern spans.
        idle(100);
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            pattern.append(torch() ? 1 : 0);
            idle(200);
        }
        assertTrue(pattern.toString(), pattern.toString().contains("00010101011101110111010101000"));

        ((ImageButton) view(R.id.button_on_off)).performClick();
        // The torch button sets the strobe to 0, and a further second shows that no strobe step
        // lights the torch again.
        assertEquals(0, activity.getStrobe());
        idle(1000);
        assertFalse(torch());
    }

    @Test
    public void withoutFlashFirstLaunchExplainsAndLaterLaunchOpensScreenLight() {
        // No flash camera is added here. The first launch turns screen mode on: full window
        // brightness and a white background.
        activity = Robolectric.buildActivity(FlashLightActivity.class).setup().get();
        assertTrue(prefs.getBoolean("screen", false));
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0);
        View window = activity.getWindow().getDecorView();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) window.getBackground()).getColor());
        ((ImageButton) view(R.id.button_on_off)).performClick();
        // -1 clears the brightness override, and the layout's own background comes back.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0);
        assertEquals(R.drawable.background, shadowOf(window.getBackground()).getCreatedFromResId());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing starts until the explanation dialog's positive button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ScreenLightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // On a later launch the screen light starts at once, and no new dialog appears.
        Robolectric.buildActivity(FlashLightActivity.class).setup();
        assertEquals(ScreenLightActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitPreferenceTurnsTorchOffWhileAwayAndRestoresStrobe() {
        ActivityController<FlashLightActivity> controller = launch();
        // With exit off, the torch stays lit through stop.
        controller.pause().stop();
        assertTrue(torch());
        controller.restart().start().resume();

        prefs.edit().putBoolean("exit", true).commit();
        ((WheelView) view(R.id.speed_selector)).selectIndex(10);
        controller.pause().stop();
        // With exit on, the torch is off 5 s after stop. On resume the torch lights again, and the
        // strobe chosen at item 10 turns it off within 900 ms.
        idle(5000);
        assertFalse(torch());
        controller.restart().start().resume();
        assertTrue(torch());
        idle(900);
        assertFalse(torch());
    }

    @Test
    public void secondBackPressWithinTwoSecondsExits() {
        launch();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A second press within two seconds exits with status 0.
        assertExits(activity::onBackPressed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationTapOpensNotificationActivityWhichFinishesAtOnce() throws Exception {
        launch();
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        notification.contentIntent.send();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(NotificationActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void reviewIsRequestedFromTheFifthLaunch() {
        // Each launch adds one to numOfAccess, 4 to 5 and then 6. The review flow logs only on the
        // second launch here, where it fails to load.
        prefs.edit().putInt("numOfAccess", 4).commit();
        launch();
        assertEquals(5, prefs.getInt("numOfAccess", 0));
        assertFalse(ShadowLog.getLogsForTag(FlashLightActivity.LOG_TAG).stream().anyMatch(log -> log.msg.equals("ReviewFlow should start")));

        Robolectric.buildActivity(FlashLightActivity.class).setup();
        idle(1000);
        assertEquals(6, prefs.getInt("numOfAccess", 0));
        assertTrue(ShadowLog.getLogsForTag(FlashLightActivity.LOG_TAG).stream().anyMatch(log -> log.msg.equals("ReviewFlow unable to load")));
    }

    @Test
    public void bannerShowsWhenLoadedAndHidesWhileTimerDialogIsOpen() {
        launch();
        View ad = view(R.id.adView);
        // The stub ad view's posted onAdLoaded has already run during setup, so the banner is
        // visible.
        assertEquals(View.VISIBLE, ad.getVisibility());
        ((ImageButton) view(R.id.timer)).performLongClick();
        assertEquals(View.GONE, ad.getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        // Runs the posted dismiss handling, which shows the banner again.
        idle();
        assertEquals(View.VISIBLE, ad.getVisibility());
    }
}
