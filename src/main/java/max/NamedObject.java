package max;

/** Base of Bootstrap: a named object; the name is the one it was made with. */
public class NamedObject {
    public final String name;

    public NamedObject(String name) {
        this.name = name;
    }
}
