/*
 * Extends LifecycleOwner with access to an OnBackPressedDispatcher.
 */
package max;

import androidx.activity.OnBackPressedDispatcher;

public interface BackPressOwner extends LifecycleOwner {
  OnBackPressedDispatcher getOnBackPressedDispatcher();
}
