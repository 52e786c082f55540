/*
 * Creates view models backed by a SavedStateHandle. It registers a handle controller under the
 * model's key, then resolves the model from an injection scope, passing the handle as a parameter.
 * The one-argument create uses the class's canonical name as the key and delegates to the keyed
 * create.
 */
package max

import android.os.Bundle

import androidx.lifecycle.SavedStateHandleController

internal abstract class SavedStateViewModelFactory(owner: SavedStateRegistryOwner, defaultArgs: Bundle?) : ViewModelProvider.KeyedFactory() {
    private val savedStateRegistry: SavedStateRegistry
    private val lifecycle: Lifecycle
    private val defaultArgs: Bundle?

    init {
        savedStateRegistry = owner.savedStateRegistry
        lifecycle = owner.lifecycle
        this.defaultArgs = defaultArgs
    }

    final override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Local and anonymous classes have no canonical name, so there is no stable key for them.
        val canonicalName = modelClass.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        return create(canonicalName, modelClass)
    }

    /**
     * Attaches the handle again when an existing view model is returned from the store.
     */
    override fun onRequery(viewModel: ViewModel) {
        SavedStateHandleController.attachHandleIfNeeded(viewModel, savedStateRegistry, lifecycle)
    }

    final override fun <T : ViewModel> create(key: String, modelClass: Class<T>): T {
        val controller = SavedStateHandleController.create(
            savedStateRegistry,
            lifecycle,
            key,
            defaultArgs
        )
        val handle = controller.handle
        // The only concrete factory resolves the view model from its injection scope.
        val factory = this as ScopeSavedStateViewModelFactory
        val parameters = factory.parameters
        @Suppress("UNCHECKED_CAST")
        val viewModel: T = factory.scope.get(
            parameters.clazz,
            parameters.qualifier,
            SavedStateHandleParameters(factory, handle)
        ) as T
        // Storing the controller on the view model ties the handle's registration to its lifetime;
        // an existing tag is kept.
        viewModel.setTagIfAbsent(
            "androidx.lifecycle.savedstate.vm.tag",
            controller
        )
        return viewModel
    }
}
