/*
 * One shared handler instance that adds nothing beyond AbstractHandler.
 */
package max;

public class DefaultHandler extends AbstractHandler implements ProcessorContract, ProcessorMarker {
    public static final ProcessorContract INSTANCE = new DefaultHandler();
}
