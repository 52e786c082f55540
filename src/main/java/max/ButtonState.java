/*
 * Enumerates button states, each pairing an enabled flag with a click action that maps an
 * OverlayAction to an Integer. Only ENABLED is enabled, and its action throws
 * IllegalStateException when invoked. Each disabled state carries its own action object.
 */
package max;

import kotlin.jvm.functions.Function1;
public enum ButtonState
{
    ENABLED(true, ThrowingClickAction.INSTANCE), 
    DISABLED_NOT_SIGNED_INTO_CHAT(false, NotSignedIntoChatErrorProperty.INSTANCE), 
    DISABLED_NOT_IM_CONTACT(false, NotImContactErrorReference.INSTANCE), 
    DISABLED_NOT_AVAILABLE_IN_1_CALL(false, NotAvailableInOneCallErrorProperty.INSTANCE), 
    DISABLED_NOT_AVAILABLE_IN_2_CALLS(false, NotAvailableInTwoCallsErrorProperty.PROPERTY), 
    DISABLED_NOT_AVAILABLE_NO_NUMBER(false, NoNumberErrorProperty.INSTANCE);
    
    public final boolean enabled;
    public final Function1<OverlayAction, Integer> clickAction;
    
    private ButtonState(final boolean enabled, final Function1<? super OverlayAction, Integer> clickAction) {
        this.enabled = enabled;
        // The cast drops the wildcard so the field can hold any accepted function; it is unchecked
        // at runtime.
        this.clickAction = (Function1<OverlayAction, Integer>) clickAction;
    }
}
