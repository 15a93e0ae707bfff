/*
 * Runs the main flashlight screen. A toggle button drives one logical torch state, shown through
 * the legacy Camera API, the camera2 torch or a white full-brightness screen, depending on the
 * screen preference and whether a flash camera was found. turnOnFlashLight and turnOffFlashLight
 * update the camera handle, notification and button image, while turnFlashOn and turnFlashOff only
 * switch the light and are also exposed to StrobeThread through StrobeSupport. A wheel picks
 * steady light, a strobe value or SOS, and a countdown timer exits the app when it ends. Lifecycle
 * callbacks and preference changes pause, resume or move the light, and the screen also shows a
 * banner ad and can request a store review.
 */
package cz.galdato.flashlight;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import cz.galdato.flashlight.services.NotificationService;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class FlashLightActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener, StrobeSupport {

    public static final String ERROR = "error";
    public static final String LOG_TAG = "FlashLightActivity";
    private static final String SP_NUM_OF_ACCESS = "numOfAccess";
    /**
     * Receives this activity as its StrobeSupport, which exposes turnFlashOn, turnFlashOff,
     * isTorchOn and getStrobe to it; its run() is called directly from the wheel listener and from
     * onStart.
     */
    final StrobeThread strobeThread = new StrobeThread(this);
    /**
     * Entry from the wheel's values table: -1 selects SOS, 0 a steady light, and the other entries
     * (50 to 900) are read back through getStrobe.
     */
    int strobe;
    /**
     * Logical on/off state of the light; onStop can clear it while setting paused so that onStart
     * restores it.
     */
    boolean torchOn;
    private SharedPreferences sharedPreferences;
    /**
     * Set only when onStop switched the light off because of the exit preference; while true,
     * turnFlashOn does nothing.
     */
    private boolean paused;
    private boolean strobOn;
    private boolean sound;
    private boolean vibration;
    /**
     * True when the screen is used as the light instead of the camera flash; the light paths
     * branch on it.
     */
    private boolean screen;
    /**
     * Legacy camera handle, opened only below Android 13 and outside screen mode; when non-null,
     * the flash is driven through its parameters instead of camera2.
     */
    private Camera camera;
    private CameraManager mCameraManager;
    /**
     * First camera reporting a flash, or null when none exists, in which case the screen is used.
     */
    private String mCameraId;
    private NotificationService notificationService;
    /**
     * Last seek bar position: 0 means 5 seconds and any other step n means n half-minutes.
     */
    private int progressTimer;
    /**
     * Null when no countdown is running; the timer button uses this to choose between starting and
     * cancelling.
     */
    private CountDownTimer timer = null;
    private MediaPlayer mp;
    private ImageButton mTorchOnOffButton;
    private WheelView wv;
    private long mBackPressed;
    private AdView mAdView;

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms of the previous one exits; for example, presses 1500 ms
        // apart exit, while presses 2500 ms apart only show the toast again.
        if (mBackPressed + 2000 > System.currentTimeMillis()) {
            finish();
            System.exit(0);
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.exit_toast), Toast.LENGTH_SHORT).show();
        }
        // Stored on every press, so each press opens a new 2-second window.
        mBackPressed = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate()");
        setContentView(R.layout.activity_flash_light);

        MobileAds.initialize(this, initializationStatus -> {

        });

        // Marks ad requests as child-directed and limits ad content to the G rating before any ad
        // is loaded.
        RequestConfiguration configuration =
                MobileAds.getRequestConfiguration()
                        .toBuilder()
                        .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                        .build();
        MobileAds.setRequestConfiguration(configuration);

        mAdView = findViewById(R.id.adView);
        // The banner is made visible once an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered before the camera lookup, so that preference writes made there, and later
        // edits in settings, reach onSharedPreferenceChanged.
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        sound = sharedPreferences.getBoolean(getString(R.string.pref_sound_key), false);
        vibration = sharedPreferences.getBoolean(getString(R.string.pref_vibration_key), true);
        screen = sharedPreferences.getBoolean(getString(R.string.pref_screen_key), false);
        // Must run after sharedPreferences is set, because it reads and writes preferences; it
        // also initializes mCameraManager, which the torch paths use.
        mCameraId = getFlashLightCameraId();
        mp = MediaPlayer.create(getBaseContext(), R.raw.stapler);
        notificationService = new NotificationService(this);

        ImageButton settings = findViewById(R.id.preferences);
        settings.setOnClickListener(v -> startActivity(new Intent(v.getContext(), SettingsActivity.class)));

        mTorchOnOffButton = findViewById(R.id.button_on_off);
        mTorchOnOffButton.setOnClickListener(v -> {
            try {
                // The click sound plays before the toggle, and the haptic feedback comes after it.
                if (sound) {
                    mp.start();
                }
                if (torchOn) {
                    turnOffFlashLight();
                } else {
                    turnOnFlashLight();
                }
                if (vibration) {
                    v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, ERROR, e);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Dragging over the button sets the torch strength by finger position
            mTorchOnOffButton.setOnTouchListener((v, event) -> {
                // Only adjusts a steady camera2 torch: not while strobing, paused, in screen mode,
                // or when the legacy camera handle is open.
                if (MotionEvent.ACTION_MOVE == event.getAction() && torchOn && !strobOn && !paused && !screen && mCameraId != null && camera == null) {
                    try {
                        int buttonHeight = mTorchOnOffButton.getHeight();
                        Integer maxLevel = mCameraManager.getCameraCharacteristics(mCameraId).get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                        if (maxLevel != null) {
                            // The button height is split into maxLevel bands by finger Y. For
                            // example, with height 600 and maxLevel 5, stepLen is 120, so y = 250
                            // gives 250 / 120 = 2, plus 1, which is level 3. The clamp keeps drags
                            // above or below the button within the range 1 to maxLevel.
                            int stepLen = buttonHeight / maxLevel;
                            int torchIntensityLevelToSet = (int) (event.getY() / stepLen) + 1;
                            if (torchIntensityLevelToSet < 1) {
                                torchIntensityLevelToSet = 1;
                            } else if (torchIntensityLevelToSet > maxLevel) {
                                torchIntensityLevelToSet = maxLevel;
                            }
                            mCameraManager.turnOnTorchWithStrengthLevel(mCameraId, torchIntensityLevelToSet);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, ERROR, e);
                    }
                }
                // Returning false leaves the event unconsumed, so the click listener still toggles
                // the torch.
                return false;
            });
        }

        final ImageButton timerBtn = findViewById(R.id.timer);
        final TextView countDown = findViewById(R.id.count_down);
        timerBtn.setOnClickListener(v -> {
            if (timer == null) {
                // The stored preference is doubled into half-minute steps: the default of 1
                // becomes progress 2, which startTimer turns into 60000 ms.
                int defValue = sharedPreferences.getInt(getString(R.string.pref_timer_key), 1) * 2;
                startTimer(defValue, countDown, timerBtn);
            } else {
                // After cancelling, the notification falls back to the plain torch-on notice, or
                // is removed if the camera torch is off or screen mode is active.
                timer.cancel();
                countDown.setText(null);
                timerBtn.setImageResource(R.drawable.ic_timer);
                timer = null;
                if (torchOn && !screen) {
                    notificationService.notifyFlashOn(true, null);
                } else {
                    notificationService.removeNotification();
                }
            }
        });
        // A long press opens a bottom seek dialog with no dimming; releasing the seek bar replaces
        // any running timer with one using the chosen step.
        timerBtn.setOnLongClickListener(v -> {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.seek_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                // The banner is hidden while the dialog is open and reloaded when the dialog is
                // dismissed, and onAdLoaded shows it again.
                mAdView.setVisibility(View.GONE);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            dialog.setOnDismissListener(dialog1 -> {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            });

            final TextView dialogSeekText = dialog.findViewById(R.id.dialogSeekText);
            // Label rule: 0 shows "5" plus the seconds text; otherwise progress / 2 minutes. For
            // example, 3 gives "1.5" with the singular minute text (3 is not greater than 3), and
            // 4 gives "2.0" with the plural text.
            dialogSeekText.setText(progressTimer == 0 ? "5" + getString(R.string.seconds) : progressTimer / 2f + (progressTimer > 3 ? getString(R.string.minutes) : getString(R.string.minute)));
            SeekBar seekBar = dialog.findViewById(R.id.dialogSeek);
            seekBar.setProgress(progressTimer);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                    dialogSeekText.setText(progressValue == 0 ? "5" + getString(R.string.seconds) : progressValue / 2f + (progressValue > 3 ? getString(R.string.minutes) : getString(R.string.minute)));
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Acts only when the thumb is released, so dragging updates just the label; the
                // running timer is cancelled before startTimer overwrites the timer field.
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (timer != null) {
                        timer.cancel();
                    }

                    progressTimer = seekBar.getProgress();
                    startTimer(progressTimer, countDown, timerBtn);
                    // Cancelling the dialog also dismisses it, which triggers the ad reload set
                    // above.
                    dialog.cancel();
                }
            });
            return true;
        });

        ImageButton screenLight = findViewById(R.id.screenLight);
        screenLight.setOnClickListener(v -> startActivity(new Intent(v.getContext(), ScreenLightActivity.class)));
        wv = findViewById(R.id.speed_selector);
        prepareStrobe();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Launch counter, starting at 1 and incremented on each onCreate; the review flow is
        // requested on the fifth launch and on every launch after it.
        final int numOfAccess = sharedPreferences.getInt(SP_NUM_OF_ACCESS, 1);
        editor.putInt(SP_NUM_OF_ACCESS, numOfAccess + 1);
        editor.apply();
        Log.e(LOG_TAG, "ReviewFlow numOfAccess " + numOfAccess);

        if (numOfAccess >= 5) {
            Log.e(LOG_TAG, "ReviewFlow should start");
            final ReviewManager manager = ReviewManagerFactory.create(this);
            manager.requestReviewFlow().addOnCompleteListener(task -> {
                Log.e(LOG_TAG, "ReviewFlow request loaded");
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(FlashLightActivity.this, reviewInfo);
                    flow.addOnCompleteListener(task1 -> {
                        Log.e(LOG_TAG, "ReviewFlow completad");
                    });
                } else {
                    Log.e(LOG_TAG, "ReviewFlow unable to load");
                    // There was some problem, continue regardless of the result.
                }
            });
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The startup preference defaults to true, so the light turns on at launch unless the user
        // disables it.
        if (sharedPreferences.getBoolean(getString(R.string.pref_startup_key), true)) {
            turnOnFlashLight();
        }
    }

    /**
     * Overwrites the timer field without cancelling the previous timer, so callers cancel any
     * running timer first. For example, progress 3 gives 90000 ms.
     */
    private void startTimer(int actualProgress, final TextView countDown, final ImageButton timerBtn) {
        // Progress 0 means 5 seconds, every other step is half a minute
        timer = new CountDownTimer(actualProgress == 0 ? 5000 : actualProgress * 30000L, 1000) {

            @Override
            public void onFinish() {
                // When the countdown ends, the notification is removed and the whole process
                // exits, not just this screen.
                notificationService.removeNotification();
                finish();
                System.exit(0);
            }

            @Override
            public void onTick(long remainingMillis) {
                // Formats as m:ss; for example, 75 s gives "1:15" and 5 s gives "0:05" through the
                // ":0" separator.
                long remaining = remainingMillis / 1000;
                long mn = remaining / 60;
                long sec = remaining % 60;
                String secSeparator = sec >= 10 ? ":" : ":0";
                String countdownTimer = mn + secSeparator + sec;
                countDown.setText(countdownTimer);
                // Each tick refreshes the notification with the countdown; it reports the light as
                // on only when the camera torch is on.
                notificationService.notifyFlashOn(torchOn && !screen, countdownTimer);
            }
        };
        timer.start();
        timerBtn.setImageResource(R.drawable.ic_timer_off);
    }

    private void prepareStrobe() {
        // The two lists are parallel: wheel position i shows strobeModes[i] and sets strobe to
        // values[i].
        final List<String> strobeModes = Arrays.asList("SOS", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9");
        final List<Integer> values = Arrays.asList(-1, 0, 50, 70, 100, 150, 220, 300, 400, 600, 900);

        wv.setItems(strobeModes);
        wv.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {

            @Override
            public void onWheelItemChanged(WheelView wheelView, int position) {
                if (vibration) {
                    wheelView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                }
            }

            @Override
            public void onWheelItemSelected(WheelView wheelView, int position) {
                strobe = values.get(position);
                // While strobing, picking 0 ends strobe mode with a steady light, and any other
                // pick only changes the value read through getStrobe. When not strobing, 0 turns
                // the light on steadily, and any other value switches the torch on if needed and
                // starts the strobe.
                if (strobOn || strobe == 0) {
                    if (strobe == 0) {
                        turnFlashOn();
                        strobOn = false;
                    }
                } else {
                    if (!torchOn) {
                        if (sound) {
                            mp.start();
                        }
                        turnOnFlashLight();
                    }
                    strobOn = true;
                    strobeThread.run();
                }

                // Picking SOS while strobing restarts the SOS sequence from its start.
                if (strobOn && strobe < 0) {
                    strobeThread.resetSos();
                }
            }
        });
    }

    private void turnOnFlashLight() {
        // The legacy camera is opened only below Android 13 and outside screen mode. If opening
        // fails, the handle is released and cleared, so turnFlashOn uses camera2 on Android 6 and
        // later, or does nothing on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && camera == null && !screen) {
            try {
                camera = Camera.open();
                camera.startPreview();
            } catch (Exception e) {
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        }

        turnFlashOn();
        torchOn = true;
        // The notification is posted only for the camera light, not for screen mode.
        if (!screen) {
            notificationService.notifyFlashOn(true, null);
        }
        mTorchOnOffButton.setImageResource(R.drawable.on);
    }

    private void turnOffFlashLight() {
        // Strobe is cleared and the wheel reset to index 1 ("0", steady light) before the light is
        // switched off.
        strobOn = false;
        wv.selectIndex(1);
        turnFlashOff();
        torchOn = false;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // With a flash camera present, the notification is removed when no timer is running;
        // otherwise it keeps showing the timer with the torch reported as off.
        if (mCameraId != null) {
            if (timer == null) {
                notificationService.removeNotification();
            } else {
                notificationService.notifyFlashOn(false, null);
            }
        }

        mTorchOnOffButton.setImageResource(R.drawable.off);
    }

    private String getFlashLightCameraId() {
        String cameraId = null;
        try {
            mCameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
            if (mCameraManager != null) {
                // Picks the first camera whose characteristics report a flash; lookup errors are
                // logged, leaving null.
                for (String id : mCameraManager.getCameraIdList()) {
                    Boolean available = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    if (available != null && available) {
                        cameraId = id;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, ERROR, e);
        }

        // With no flash on first run, screen mode and the no-camera flag are stored, which also
        // updates screen through onSharedPreferenceChanged. A dialog then explains the situation,
        // and its OK button stops the dialog from showing again and opens ScreenLightActivity.
        if (cameraId == null && sharedPreferences.getBoolean(getString(R.string.show_no_camera), true)) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.pref_screen_key), true);
            editor.putBoolean(getString(R.string.no_camera), true).apply();

            AlertDialog noFlashDialog = new AlertDialog.Builder(FlashLightActivity.this).create();
            noFlashDialog.setTitle(getString(R.string.text_error));
            noFlashDialog.setMessage(getString(R.string.text_no_flash));
            noFlashDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.ok), (dialog, which) -> {
                editor.putBoolean(getString(R.string.show_no_camera), false).apply();
                startActivity(new Intent(getApplicationContext(), ScreenLightActivity.class));

            });
            noFlashDialog.show();
        } else if (cameraId == null || screen) {
            startActivity(new Intent(getApplicationContext(), ScreenLightActivity.class));
        }
        return cameraId;
    }

    @Override
    public void turnFlashOn() {
        // Does nothing while paused, so the strobe thread cannot relight the flash after onStop
        // has switched it off.
        if (!paused) {
            try {
                if (!screen && mCameraId != null) {
                    // Path choice: an open legacy handle sets torch mode through its parameters;
                    // below Android 6 without a handle, nothing happens; otherwise camera2 is
                    // used.
                    if (camera != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (camera != null) {
                            Camera.Parameters parameter = camera.getParameters();
                            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameter);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            // On Android 13 and later, the torch turns on at maximum strength, so
                            // any level set by dragging is reset on each turn-on.
                            Integer torchStrength = mCameraManager.getCameraCharacteristics(mCameraId).get(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL);
                            if (torchStrength != null) {
                                mCameraManager.turnOnTorchWithStrengthLevel(mCameraId, torchStrength);
                            }
                        } else {
                            mCameraManager.setTorchMode(mCameraId, true);
                        }
                    }
                } else {
                    // Screen light: a white background and full window brightness.
                    mTorchOnOffButton.getRootView().setBackgroundResource(android.R.color.white);
                    setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, ERROR, e);
            }
        }
    }

    @Override
    public boolean isTorchOn() {
        return torchOn;
    }

    @Override
    public int getStrobe() {
        return strobe;
    }

    @Override
    public void turnFlashOff() {
        // Unlike turnFlashOn, this is not blocked by paused, so onStop and the strobe can always
        // darken the light.
        try {
            if (!screen && mCameraId != null) {
                if (camera != null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (camera != null) {
                        Camera.Parameters parameter = camera.getParameters();
                        parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameter);
                    }
                } else {
                    // Turning torch mode off also ends a torch started with a strength level.
                    mCameraManager.setTorchMode(mCameraId, false);
                }
            } else {
                mTorchOnOffButton.getRootView().setBackgroundResource(R.drawable.background);
                // Gives back control of brightness to the system setting.
                setBrightness(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, ERROR, e);
        }
    }

    /**
     * Changes brightness only for this activity's window, not the system setting.
     */
    private void setBrightness(float brightness) {
        // Set screen brightness
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.screenBrightness = brightness;
        getWindow().setAttributes(layout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The hide-bar preference defaults to true; when it is off, the fullscreen flag is
        // cleared.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_hide_bar_key), true)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Restores a light that onStop switched off: strobeThread resumes if strobe was active,
        // otherwise a steady light comes back.
        if (paused) {
            paused = false;
            torchOn = true;
            if (strobOn) {
                strobeThread.run();
            } else {
                turnFlashOn();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // With the exit preference on, a lit torch is switched off but remembered through paused;
        // strobOn is kept so that onStart can restart the strobe.
        if (torchOn && sharedPreferences.getBoolean(getString(R.string.pref_exit_key), false)) {
            turnFlashOff();
            torchOn = false;
            paused = true;
        } else {
            paused = false;
        }
    }

    @Override
    protected void onDestroy() {
        // turnOffFlashLight releases the legacy camera and resets state; the notification is
        // removed afterwards in any case.
        turnOffFlashLight();
        if (timer != null) {
            timer.cancel();
        }
        if (mp != null) {
            mp.release();
        }
        notificationService.removeNotification();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Sound and vibration are reread on every change, whatever the key.
        sound = sharedPreferences.getBoolean(getString(R.string.pref_sound_key), false);
        vibration = sharedPreferences.getBoolean(getString(R.string.pref_vibration_key), true);
        if (Objects.equals(key, getString(R.string.pref_screen_key))) {
            // When the screen key changes while lit, the light is switched off under the old mode,
            // the mode is flipped, and the light is switched on under the new mode, so it moves
            // between flash and screen.
            if (torchOn) {
                turnFlashOff();
                screen = sharedPreferences.getBoolean(key, false);
                turnFlashOn();
            } else {
                screen = sharedPreferences.getBoolean(key, false);
            }
        }
        // The fullscreen flag is synced to the hide-bar preference on every preference change.
        if (!sharedPreferences.getBoolean(getString(R.string.pref_hide_bar_key), true)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
