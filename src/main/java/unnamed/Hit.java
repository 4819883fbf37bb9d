package unnamed;

/**
 * A mission: the mission items it asks for.
 */
public class Hit {
    public int itemCount;
    public short[] itemIds = new short[4];
}
