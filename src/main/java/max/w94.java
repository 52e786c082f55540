package max;

/** Base of Bootstrap: a named object; the name is the one it was made with. */
public class w94 {
    public final String name;

    public w94(String name) {
        this.name = name;
    }
}
