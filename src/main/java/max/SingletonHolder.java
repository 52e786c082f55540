/*
 * Enum whose only constant is INSTANCE.
 */
package max;

public enum SingletonHolder {
    INSTANCE
}
