package max;

public class LifecycleOwnerImpl implements SavedStateRegistryOwner {
    public LifecycleRegistry lifecycleRegistry = null;
    public SavedStateRegistryController savedStateController = null;

    @Override
    public Lifecycle getLifecycle() {
        // The registry and the saved-state controller are created together on the first
        // getLifecycle call. getSavedStateRegistry and dispatchLifecycleEvent need that call to
        // have happened first.
        if (this.lifecycleRegistry == null) {
            this.lifecycleRegistry = new LifecycleRegistry(this);
            this.savedStateController = new SavedStateRegistryController(this);
        }
        return lifecycleRegistry;
    }

    @Override
    public SavedStateRegistry getSavedStateRegistry() {
        return this.savedStateController.b_3;
    }

    public void dispatchLifecycleEvent(Lifecycle.Event event) {
        LifecycleRegistry registry = this.lifecycleRegistry;
        registry.e("handleLifecycleEvent");
        registry.h(event.a());
    }
}
