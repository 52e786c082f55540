/*
 * Distinguishes two kinds of symbol: packages and classifiers.
 */
package max;

public enum SymbolKind {
    PACKAGE,
    CLASSIFIER
}
