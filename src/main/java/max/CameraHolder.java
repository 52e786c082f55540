/*
 * Pairs a Camera with its camera id, both held in final fields.
 */
package max;

import android.hardware.Camera;

public class CameraHolder {
  public final Camera camera;
  public final int cameraId;

  public CameraHolder(Camera camera, int cameraId) {
    this.camera = camera;
    this.cameraId = cameraId;
  }
}
