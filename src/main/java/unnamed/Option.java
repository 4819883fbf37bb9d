/*
 * Sprite subclass holding a kind byte and text; the constructor stores the option id in stepX, cut
 * to short, and sets stepCount to 2.
 */
package unnamed;

public class Option extends Sprite {
	
	public static byte KIND_ZERO = 0;
	public static byte KIND_ONE = 1;
	public static byte KIND_TWO = 2;
	public static byte KIND_THREE = 3;
	public static byte KIND_FOUR = 4;
	public static byte KIND_FIVE = 5;
	public byte kind;
	public String text = "";
	
	public Option(GameScreen2 g, int optionId) {
		super(g);
		stepX = (short)optionId;
		stepCount = 2;
	}

}
