/*
 * Declares one factory method that builds an object from a given request.
 */
package max;

public interface RequestCreator {
    bd3 create(od3 request);
}
