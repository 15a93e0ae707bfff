/*
 * Hooks StrobeThread calls to toggle the light, continue looping and read its interval.
 */
package cz.galdato.flashlight;

interface StrobeSupport {
    void turnFlashOn();

    void turnFlashOff();

    boolean isTorchOn();

    int getStrobe();
}
