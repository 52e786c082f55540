/*
 * Lifecycle and saved-state owner that creates both its LifecycleRegistry and its
 * SavedStateRegistryController on the first getLifecycle call.
 */
package max;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryController;
import androidx.savedstate.SavedStateRegistryOwner;

public class LifecycleOwnerImpl implements SavedStateRegistryOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;

    @Override
    public Lifecycle getLifecycle() {
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = SavedStateRegistryController.create(this);
        }
        return lifecycleRegistry;
    }

    /**
     * Reads the controller without creating it, so getLifecycle must run first or this throws
     * NullPointerException.
     */
    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateController.getSavedStateRegistry();
    }

    /**
     * Same precondition: before the first getLifecycle call the registry is null.
     */
    public void dispatchLifecycleEvent(Lifecycle.Event event) {
        LifecycleRegistry registry = this.lifecycleRegistry;
        registry.handleLifecycleEvent(event);
    }
}
