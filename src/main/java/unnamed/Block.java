package unnamed;

/**
 * The block of one export of a script; it holds nothing yet.
 */
public class Block {
}
