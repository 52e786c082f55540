/*
 * Builds a module's combined content from the content of every module in its dependency list. It
 * fails with an AssertionError naming the module if the dependencies have not been set yet. Each
 * listed module's content must be non-null, or the null check throws.
 */
package max;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.collections.CollectionsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ModuleContentInitializer extends Lambda implements Function0 {
    public final ModuleImpl module;

    public ModuleContentInitializer(ModuleImpl module) {
        super(0);
        this.module = module;
    }

    @Override
    public Object invoke() {
        ModuleDependencies dependencies = this.module.dependencies;
        if (dependencies == null) {
            StringBuilder builder = TextHelper.builder("Dependencies of module ");
            builder.append(this.module.getModuleId());
            builder.append(" were not set before querying module content");
            throw new AssertionError(builder.toString());
        }
        List<ModuleImpl> modules = dependencies.getAllModules();
        modules.contains(this.module);
        Iterator<ModuleImpl> it = modules.iterator();
        while (it.hasNext()) {
            ModuleContent content = it.next().content;
        }
        List<ModuleImpl> expectedByModules = modules;
        // Presized to the module count, since modules is a collection.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(expectedByModules, 10));
        Iterator<ModuleImpl> contentIterator = expectedByModules.iterator();
        while (contentIterator.hasNext()) {
            ModuleContent content = contentIterator.next().content;
            Intrinsics.checkNotNull(content);
            arrayList.add(content);
        }
        // Order follows getAllModules: modules A and B give a CompositeModuleContent of A's
        // content, then B's.
        return new CompositeModuleContent(arrayList);
    }
}
