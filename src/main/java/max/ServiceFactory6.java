/*
 * Provider that, on every get, submits a new ModuleTask built from the stored component and module
 * to the component's taskRunner and returns whatever execute returns; nothing is cached between
 * calls.
 */
package max;

import javax.inject.Provider;
public final class ServiceFactory6 implements Provider {
    public final ModuleHolder module;
    public final ComponentHolder component;

    public ServiceFactory6(ModuleHolder module, ComponentHolder component) {
        this.module = module;
        this.component = component;
    }

    @Override
    public Object get() {
        ModuleHolder module = this.module;
        ComponentHolder component = this.component;
        int version = ModuleHolder.version;
        return component.taskRunner.execute(new ModuleTask(component, module));
    }
}
