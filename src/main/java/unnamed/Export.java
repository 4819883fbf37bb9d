package unnamed;

/**
 * A script label and the index of the function it runs.
 */
public class Export {
    public Script owner;
    public String name;
    public int index;

    public Export(Script owner) {
        this.owner = owner;
    }
}
