/*
 * Runs a repeating light pattern by reposting itself on a Handler and asking its StrobeSupport on
 * each tick whether to continue and how long to wait. A positive interval alternates off and on
 * steps, a negative one steps through an 18-tick pattern, and zero or a false isTorchOn ends the
 * loop.
 */
package cz.galdato.flashlight;

import android.os.Handler;

import java.util.Arrays;
import java.util.List;

class StrobeThread implements Runnable {

    private final Handler handler = new Handler();
    private StrobeSupport strobeSupport;
    private boolean on = true;
    private List<Integer> longer = Arrays.asList(7, 9, 11, 0);
    private int sos;

    StrobeThread(StrobeSupport strobeSupport) {
        this.strobeSupport = strobeSupport;
    }

    @Override
    public void run() {
        // A direct call drops a tick still pending from an earlier loop, so only one loop runs.
        handler.removeCallbacks(this);
        if (!strobeSupport.isTorchOn()) return;
        if (strobeSupport.getStrobe() > 0) {
            if (on) {
                strobeSupport.turnFlashOff();
            } else {
                strobeSupport.turnFlashOn();
            }

            on = !on;
            // The wait is getStrobe after turnFlashOff and 20 ms after turnFlashOn; at 600 ms a
            // full cycle takes 620 ms.
            handler.postDelayed(this, on ? 20 : strobeSupport.getStrobe());
        } else if (strobeSupport.getStrobe() < 0) {
            if (on) {
                strobeSupport.turnFlashOff();
            } else {
                strobeSupport.turnFlashOn();
            }

            sos++;
            if (sos >= 18) sos = 0;
            on = !on;
            // sos runs from 0 to 17; ticks that land on 7, 9, 11 or 0 wait 600 ms and the rest
            // wait 200 ms.
            int time = longer.contains(sos) ? 600 : 200;
            handler.postDelayed(this, time);
        }
    }

    void resetSos() {
        // Setting -1 while on makes the next tick's increment land on 0, which is a 600 ms step.
        sos = on ? -1 : 0;
    }
}
