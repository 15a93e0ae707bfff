package device;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the torch device under Robolectric, registered in robolectric.properties:
 * Robolectric's ShadowCameraManager lacks the API 33 strength calls, the only way the app lights
 * the torch on SDK 35. Lighting with a level turns the torch on and keeps the level.
 */
@Implements(CameraManager.class)
public class ShadowTorchCameraManager extends ShadowCameraManager {
    private static final Map<String, Integer> levels = new HashMap<>();

    /** Fits the device with camera "0", which has a flash of strength levels 1 to 5. */
    public static void addFlashCamera(Context context) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics camera = Shadow.extract(characteristics);
        camera.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        camera.set(CameraCharacteristics.FLASH_INFO_STRENGTH_MAXIMUM_LEVEL, 5);
        ShadowCameraManager manager = Shadow.extract(context.getSystemService(CameraManager.class));
        manager.addCamera("0", characteristics);
    }

    @Implementation(minSdk = 33)
    protected void turnOnTorchWithStrengthLevel(String cameraId, int torchStrength) {
        setTorchMode(cameraId, true);
        // Takes any level, unlike Android, which rejects one outside 1 to the maximum.
        levels.put(cameraId, torchStrength);
    }

    @Implementation(minSdk = 33)
    protected int getTorchStrengthLevel(String cameraId) {
        return levels.getOrDefault(cameraId, 1);
    }

    @Resetter
    public static void reset() {
        ShadowCameraManager.reset();
        levels.clear();
    }
}
