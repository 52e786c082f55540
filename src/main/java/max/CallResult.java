package max;

/**
 * What a ResultHandler receives in onResult. The handlers read nothing from it yet, so it carries
 * no members.
 */
public class CallResult {
}
