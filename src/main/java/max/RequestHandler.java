/*
 * Maps an Input, a marker interface with no members, to an HttpResponse.
 */
package max;

public interface RequestHandler {

    interface Input {
    }

    HttpResponse handle(Input input);
}
