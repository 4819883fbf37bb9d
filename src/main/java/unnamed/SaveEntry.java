/*
 * Plain holder for a name, a count and rows of bytes.
 */
package unnamed;

public class SaveEntry {

	String name;
	int count;
	byte[][] data;

}
