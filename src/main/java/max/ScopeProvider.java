/*
 * A Named type that also supplies its ProvidedScope through getScope.
 */
package max;

public interface ScopeProvider extends Named {
    ProvidedScope getScope();
}
