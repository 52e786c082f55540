package max;

/**
 * One column of an index built by IndexBuilder.
 */
public final class IndexColumn {
    public final String name;

    public IndexColumn(String name) {
        this.name = name;
    }
}
