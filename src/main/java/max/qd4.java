package max;

import java.util.Iterator;

/**
 * Provides access to the fields of a wrapped {@link th4}.
 */
public class qd4 {

    /** The wrapped form. */
    public th4 a;

    /**
     * Creates a new wrapper from a particular form.
     *
     * @param form the form.
     */
    public qd4(th4 form) {
        this.a = form;
    }

    /**
     * Creates a new wrapper instance after extracting the form from the "jabber:x:data" extension
     * of the XMPP packet. If the packet has no such extension, or it may not be wrapped, then
     * <tt>null</tt> will be returned.
     *
     * @param packet the XMPP packet.
     * @return a wrapper for a form obtained from the XMPP packet.
     */
    public static qd4 d(vb4 packet) {
        // Only the extension with element "x" in namespace "jabber:x:data" is considered.
        wb4 ext = packet.getExtension("x", "jabber:x:data");
        if (ext != null) {
            // The cast is unchecked, so a non-th4 extension under this name throws
            // ClassCastException.
            th4 value = (th4) ext;
            // A form whose d is non-null is not wrapped, and the method returns null.
            if (value.d == null) {
                return new qd4(value);
            }
        }

        return null;
    }

    /**
     * If the wrapped form is of type "submit", returns a new form of the same type holding only the
     * fields that have values. Otherwise returns the wrapped form.
     *
     * @return the form to submit.
     */
    public th4 a() {
        if ("submit".equals(this.a.a)) {
            // Only the type is copied into the new form; fields are added one by one below.
            th4 submitForm = new th4(this.a.a);
            Iterator<rd4> it = c();
            while (it.hasNext()) {
                rd4 field = it.next();
                // A field is kept only if its value iterator has at least one element, so empty
                // fields are dropped.
                if (field.c().hasNext()) {
                    submitForm.b(field);
                }
            }
            return submitForm;
        }
        return this.a;
    }

    /**
     * Returns the first field on the form that has the <tt>variable</tt> attribute with the
     * specified value, or <tt>null</tt> if no such field exists.
     *
     * @param variable the variable name to search for.
     * @return the field on the form with given variable.
     */
    public rd4 b(String variable) {
        // Only the exact empty string reaches this exception. A null variable throws
        // NullPointerException at equals, and whitespace passes.
        if (variable.equals("")) {
            throw new IllegalArgumentException("Variable must not be null or blank.");
        }
        Iterator<rd4> it = c();
        while (it.hasNext()) {
            rd4 field = it.next();
            // Calling equals on variable means a null field.d cannot throw.
            if (variable.equals(field.d)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns an iterator for the fields in the form.
     *
     * @return an iterator for the fields.
     */
    public Iterator<rd4> c() {
        return this.a.c();
    }

    /**
     * Creates a new wrapper, which will contain a newly-created form of the specified type.
     *
     * @param formType the form type.
     */
    public qd4(String formType) {
        this.a = new th4(formType);
    }
}
