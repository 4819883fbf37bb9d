/*
 * Plain holder of public display and stat fields; the constructor only records the given Context
 * in a private final field.
 */
package unnamed;

public class Actor {

	public int width;
	public int height;
	public int frame;
	public String label;
	public int offsetX;
	public int offsetY;
	public int speed;
	public int health;

	public int damage;
	public int level;
	public int experience;
	public String icon;
	public String sound;
	public String description;
	public int cost;
	public String tooltip;
	public int rarity;
	private final Context owner;

	public Actor(Context context) {
		owner = context;
	}

}
