/*
 * Turns the screen into a light: a window brightness override set from a seek bar, a background
 * color picked or shuffled at random, and an optional color strobe. Brightness and color are saved
 * in default SharedPreferences and restored in onCreate. A long press on shuffle opens a timer
 * dialog; releasing its seek bar sets colorTimer and starts StrobeThread. StrobeThread calls back
 * through StrobeSupport, painting a random color on each off step until strobOn is cleared. A
 * banner ad is hidden while that dialog is open and reloaded when it closes, and shuffle taps can
 * trigger an interstitial ad.
 */
package cz.galdato.flashlight;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class ScreenLightActivity extends AppCompatActivity implements StrobeSupport {

    public static final String LOG_TAG = "FlashLightActivity";
    /**
     * Milliseconds per step of the timer seek bar; getStrobe multiplies colorTimer by it.
     */
    public static final int MILS = 200;
    /**
     * Timer seek position from 0 to 25, where 0 means the strobe is off; it is held only in
     * memory.
     */
    private int colorTimer;
    private ImageButton flashButton;
    private AdView mAdView;
    private SharedPreferences sharedPreferences;
    /**
     * Counts shuffle taps for interstitialAd and is never reset.
     */
    private long shufBtnClicked;
    /**
     * Tells the strobe loop whether to keep going; StrobeThread reads it through isTorchOn on
     * every tick.
     */
    private boolean strobOn;
    /**
     * Its Handler is created along with the activity, so ticks are posted to the main thread's
     * looper.
     */
    final StrobeThread strobeThread = new StrobeThread(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_light);

        mAdView = findViewById(R.id.adViewSrn);

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the banner once an ad loads, which also brings it back after the timer
                // dialog hides it.
                mAdView.setVisibility(View.VISIBLE);
            }
        });

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Brightness is stored as a percent, 100 by default, and divided by 100 for the window's 0
        // to 1 scale; 40 becomes 0.4f.
        int brightness = sharedPreferences.getInt(getString(R.string.brightness), 100);

        setBrightness(brightness / 100f);

        SeekBar seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(brightness);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setBrightness(progress / 100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved only when the finger is released, so dragging writes no preferences.
                sharedPreferences.edit()
                        .putInt(getString(R.string.brightness), seekBar.getProgress()).apply();
            }
        });

        flashButton = findViewById(R.id.flash);

        flashButton.setOnClickListener(view -> {
            // Clearing strobOn makes the next strobe tick return without reposting.
            strobOn = false;
            finish();
        });

        // Restores the last saved color, white by default, as the root view background.
        int color = sharedPreferences.getInt(getString(R.string.screen_color), Color.WHITE);
        flashButton.getRootView().setBackgroundColor(color);
        final ColorPickerDialog.OnColorSelectedListener listener = selectedColor -> {
            // Any chosen color stops the strobe, so a later tick does not paint over it.
            strobOn = false;
            flashButton.getRootView().setBackgroundColor(selectedColor);
            sharedPreferences.edit().putInt(getString(R.string.screen_color), selectedColor).apply();
        };
        // The picker opens at the restored color; shuffle keeps it in step with the current one.
        final ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, color, listener);

        ImageButton palette = findViewById(R.id.palette);
        palette.setOnClickListener(view -> colorPickerDialog.show());

        final ImageButton shuffle = findViewById(R.id.shuffle);

        shuffle.setOnClickListener(view -> {
            int randomColor = ColorPickerDialog.getRandomColor();
            // Reuses the picker listener, so a shuffled color also stops the strobe and is saved.
            listener.onColorSelected(randomColor);
            colorPickerDialog.setColor(randomColor);
            interstitialAd();
        });

        shuffle.setOnLongClickListener(view -> {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.seek_dialog);
            Window window = dialog.getWindow();
            if (window != null) {
                // The banner is hidden while the timer dialog is open; the dismiss listener
                // reloads it.
                mAdView.setVisibility(View.GONE);
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                // Clearing FLAG_DIM_BEHIND keeps the light behind the dialog at full strength.
                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                window.setAttributes(wlp);
                window.setBackgroundDrawableResource(android.R.color.transparent);
            }
            dialog.show();
            dialog.setOnDismissListener(dialogInterface -> {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            });
            final TextView dialogSeekText = dialog.findViewById(R.id.dialogSeekText);
            // 0 reads off, up to 5 steps show milliseconds (3 gives 600), and higher steps show
            // seconds as progress / 5 (10 gives 2.0).
            dialogSeekText.setText(colorTimer == 0 ? getString(R.string.off) : colorTimer * MILS <= 1000 ? colorTimer * MILS + getString(R.string.milliseconds) : colorTimer / 5f + getString(R.string.seconds));
            SeekBar seek = dialog.findViewById(R.id.dialogSeek);
            // 25 steps of MILS give a longest interval of 5000 ms.
            seek.setMax(25);
            seek.setProgress(colorTimer);
            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    dialogSeekText.setText(progress == 0 ? getString(R.string.off) : progress * MILS <= 1000 ? progress * MILS + getString(R.string.milliseconds) : progress / 5f + getString(R.string.seconds));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    colorTimer = seekBar.getProgress();
                    // Starts the loop only if it is not already running; a running loop picks up
                    // the new colorTimer on its next tick through getStrobe.
                    if (colorTimer > 0 && !strobOn) {
                        strobOn = true;
                        strobeThread.run();
                    } else if (colorTimer == 0) strobOn = false;
                    // Cancelling fires the dismiss listener, which reloads the banner.
                    dialog.cancel();
                }
            });

            return true;
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onDestroy() {
        // Clearing strobOn ends the strobe loop with the screen, as the flash button does.
        strobOn = false;
        super.onDestroy();
    }

    public void interstitialAd() {
// Load and show an interstitial on the 4th shuffle click of every 10
        if (shufBtnClicked++ % 10 == 3) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The interstitial is shown as soon as it loads; a failure is only logged.
            InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Log.i(LOG_TAG, "onAdLoaded");
                            interstitialAd.show(ScreenLightActivity.this);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.i(LOG_TAG, loadAdError.getMessage());
                        }
                    });
        }
    }

    private void setBrightness(float brightness) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void turnFlashOn() {
    }

    /////////////////////////// STROBE /////////////////////////////

    @Override
    public void turnFlashOff() {
        // Each off step paints a random color, and the matching on step changes nothing because
        // turnFlashOn is empty.
        flashButton.getRootView().setBackgroundColor(ColorPickerDialog.getRandomColor());
    }

    @Override
    public boolean isTorchOn() {
        return strobOn;
    }

    @Override
    public int getStrobe() {
        // colorTimer 3 gives 600 ms; 0 gives 0, on which StrobeThread posts no further tick.
        return colorTimer * MILS;
    }
}
