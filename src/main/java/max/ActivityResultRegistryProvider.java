/*
 * Exposes an ActivityResultRegistry from any object that implements it.
 */
package max;

import androidx.activity.result.ActivityResultRegistry;

public interface ActivityResultRegistryProvider {
    ActivityResultRegistry getActivityResultRegistry();
}
