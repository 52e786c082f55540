/*
 * Declaration of a package view that exposes its fragments and whether it is empty.
 */
package max;

import java.util.List;

public interface PackageViewDescriptor extends DeclarationDescriptor {
    g43 H0();

    wh3 f();

    boolean isEmpty();

    List<PackageFragmentDescriptor> getFragments();

    mm3 r();
}
