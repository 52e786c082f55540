/*
 * Abstract holder for one public, mutable s14 reference, null until assigned.
 */
package max;

public abstract class ConfigHolder2 {

    public s14 service;

}
