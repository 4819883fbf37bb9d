/*
 * Builds and runs one skill's visual effect. loadSkill reads the skill's row from skill.db, which
 * is loaded once into a static field, and expands the row's frame list. setupEffects then parses
 * key=value parameters, creates count sprites from one loaded sprite sheet, and places them by
 * skill type and the origin's direction. Each update counts down start delays and moves each
 * started sprite by its maxFrames in x and frameRate in y. It also steps sprites through the
 * frames and turns the effect off once every sprite is removed. render moves sprites to
 * map-relative coordinates, and does so only when foreground is false.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class SkillEffect {

	public static String[] skillPaths = { "/skill", "/skill2", "/skill3", "/skill4", "/skill5", "/skill6", "/skill7",
			"/skill8", "/skill9", "/skill10", "/skill11", "/skill12", "/skill13" };
	public static ActionDriver skillIconSprite;

	static {
		skillIconSprite = Assets.loadSprite("/skill_icon.sprite", "/skill_icon.png", false);
	}

	public boolean active;
	public GameScreen2 game;
	public byte skillId;
	public String name;
	public short power;
	public short range;
	public String effectName;
	/**
	 * Loaded on the first getSkillData call and shared by every instance.
	 */
	private static Database skillDb = null;
	public byte type;
	public Sprite[] effects;
	/**
	 * Action ids in play order; frameIndex holds each sprite's position in it and delays each
	 * sprite's ticks left before it starts.
	 */
	public byte[] frames;
	public byte[] frameIndex;
	public byte[] delays;
	public byte count = 1;
	public byte step;
	public byte drift;
	/**
	 * 0 removes each sprite after one pass through frames; otherwise sprites loop until elapsed
	 * exceeds it.
	 */
	public short lifetime;
	public short elapsed;
	public boolean foreground = true;
	public BaseActor origin;
	/**
	 * Per-sprite angles in degrees, used by the ring types 4 and 22.
	 */
	private short[] angles;
	/**
	 * Radius of the second ring in type 22: it starts at radius and grows by 3 per tick once that
	 * ring's delay ends.
	 */
	private short spinRate;
	private short radius;
	private byte target = 0;
	/**
	 * Type 18 splits the sprites into three equal bands by this value.
	 */
	private byte divisor = 3;
	public byte interval;
	public byte gap = 80;
	Hashtable params;

	public SkillEffect(GameScreen2 game, BaseActor origin) {
		this.game = game;
		this.origin = origin;
	}

	public static String[] getSkillData(int id) {
		if (SkillEffect.skillDb == null)
			SkillEffect.skillDb = ShapeDrawer.loadDatabase("/gamedb/skill.db");

		return ShapeDrawer.findRecord(SkillEffect.skillDb, "" + id);
	}

	/**
	 * Row columns are 1 name, 2 power, 3 range, 4 effect name, 5 type, 6 frames, 7 effect
	 * parameters and 8 interval; origin must be set first because the frame list may depend on its
	 * direction.
	 */
	public void loadSkill(int id) {
		System.out.println("skill    " + id);
		this.active = true;
		this.skillId = (byte) id;
		String[] dataStrs = SkillEffect.getSkillData(id);

		this.name = dataStrs[1];
		this.power = (short) Integer.parseInt(dataStrs[2]);
		this.range = (short) Integer.parseInt(dataStrs[3]);
		this.effectName = dataStrs[4];
		this.type = (byte) Integer.parseInt(dataStrs[5]);

		// 读取动作帧
		String[] tmp = ShapeDrawer.split(dataStrs[6], '|');
		// Several '|'-separated lists are chosen by direction modulo their number: "1,2|3,4" with
		// direction 3 picks "3,4".
		String frameStr = tmp[tmp.length == 1 ? 0 : this.origin.direction % tmp.length];
		String[] frameStrs = ShapeDrawer.split(frameStr, ',');
		this.frames = new byte[0];

		for (int i = 0; i < frameStrs.length; ++i) {
			// "val*repeat" adds val repeat times: "5*3,6" gives frames 5,5,5,6.
			int starIndex = frameStrs[i].indexOf("*");
			if (starIndex != -1) {
				int val = Integer.parseInt(frameStrs[i].substring(0, starIndex));
				int repeat = Integer.parseInt(frameStrs[i].substring(starIndex + 1, frameStrs[i].length()));

				for (int j = 0; j < repeat; ++j) {
					byte[] newFrames = new byte[this.frames.length + 1];
					System.arraycopy(this.frames, 0, newFrames, 0, this.frames.length);
					newFrames[newFrames.length - 1] = (byte) val;
					this.frames = newFrames;
				}
			} else {
				byte[] newFrames = new byte[this.frames.length + 1];
				System.arraycopy(this.frames, 0, newFrames, 0, this.frames.length);
				newFrames[newFrames.length - 1] = (byte) Integer.parseInt(frameStrs[i]);
				this.frames = newFrames;
			}
		}

		this.interval = (byte) Integer.parseInt(dataStrs[8]);
		// setupEffects needs frames and interval to be set already, since it starts every sprite
		// on frames[0].
		this.setupEffects(this.type, dataStrs[7]);
	}

	public void setupEffects(int type, String effectParamStr) {
		this.params = new Hashtable();
		String[] args = ShapeDrawer.split(effectParamStr, ',');
		for (int j = 0; j < args.length; ++j) {
			int eqIndex = args[j].indexOf("=");
			if (eqIndex != -1) {
				String key = args[j].substring(0, eqIndex);
				// Entries without '=' are skipped; a value that isn't an integer throws
				// NumberFormatException.
				Integer val = Integer.valueOf(args[j].substring(eqIndex + 1, args[j].length()));
				key = key.trim();
				this.params.put(key, val);
			}
		}

		int spxIndex = this.getParam("spx", 0);
		this.count = (byte) this.getParam("num", 1);
		this.foreground = this.getParam("t", 1) == 1;
		this.step = (byte) this.getParam("s", 0);
		this.target = (byte) this.getParam("tre", 0);
		this.drift = (byte) this.getParam("d", 0);
		this.lifetime = (short) this.getParam("time", 0);
		this.radius = (short) this.getParam("r", 0);
		this.effects = new Sprite[this.count];
		// spx picks an entry of skillPaths, so it must be 0 to 12; each sprite gets its own driver
		// made from this one sheet.
		ActionDriver icon = Assets.loadSprite(SkillEffect.skillPaths[spxIndex] + ".sprite", SkillEffect.skillPaths[spxIndex], false);

		for (int j = 0; j < this.count; ++j) {
			this.effects[j] = new Sprite(this.game);
			this.effects[j].stepCount = 7;
			this.effects[j].driver = Assets.createDriver(icon);
			this.effects[j].setAction(this.frames[0]);
			// Drivers start inactive and maxFrames/frameRate start at zero; update switches a
			// driver on when its delay runs out.
			this.effects[j].driver.active = false;
			this.effects[j].maxFrames = 0;
			this.effects[j].frameRate = 0;
		}

		this.frameIndex = new byte[this.count];
		this.delays = new byte[this.count];
		switch (type) {
		case 8:
		case 18: {
			final int p = this.getParam("i", 5);
			final int steps = 30;
			int x = 0;
			int y = 0;
			if (this.origin.direction == 1) {
				x = this.origin.pixelX;
				y = this.origin.pixelY + 20;
			} else if (this.origin.direction == 0) {
				x = this.origin.pixelX;
				y = this.origin.pixelY - 25;
			} else if (this.origin.direction == 2) {
				x = this.origin.pixelX - 32;
				y = this.origin.pixelY - 5;
			} else if (this.origin.direction == 3) {
				x = this.origin.pixelX + 32;
				y = this.origin.pixelY - 5;
			}
			int num = this.count;
			if (this.type == 18) {
				num /= this.divisor;
			}
			for (int j = 0; j < num; ++j) {
				if (this.origin.direction == 1) {
					this.effects[j].setPixelPosition(x, y + steps * j);
				} else if (this.origin.direction == 0) {
					this.effects[j].setPixelPosition(x, y - steps * j);
				} else if (this.origin.direction == 2) {
					this.effects[j].setPixelPosition(x - steps * j, y);
				} else if (this.origin.direction == 3) {
					this.effects[j].setPixelPosition(x + steps * j, y);
				}
				this.delays[j] += (byte) (p * j);
			}
			break;
		}
		case 2:
		case 7: {
			// A single sprite moves step pixels per tick: directions 0 and 1 along y, 2 and 3
			// along x.
			if (this.origin.direction == 1) {
				this.effects[0].frameRate = this.step;
			} else if (this.origin.direction == 0) {
				this.effects[0].frameRate = (byte) (-this.step);
			} else if (this.origin.direction == 2) {
				this.effects[0].maxFrames = (byte) (-this.step);
			} else if (this.origin.direction == 3) {
				this.effects[0].maxFrames = this.step;
			}
			int extra = 0;
			if (type == 7) {
				extra = 20;
			}
			if (this.origin.direction < 2) {
				this.effects[0].setPixelPosition(this.origin.pixelX, this.origin.pixelY + ((this.origin.direction == 0) ? -40 : 36));
				break;
			}
			// Sideways starts sit 30 pixels out, or 50 for type 7.
			this.effects[0].setPixelPosition(this.origin.pixelX + ((this.origin.direction == 2) ? (-30 - extra) : (30 + extra)), this.origin.pixelY);
			break;
		}
		case 3: { // spread across the screen width, stacked around the vertical center
			// For screen width 240 and count 4, spacing is 60 and x is 20, 80, 140, 200 plus
			// jitter. Vertical offsets are 0, -16, -32 and 0 rows of 16, and the sprites then rise
			// by step per tick.
			final int spacing = MainCanvas.screenWidth / this.count;
			for (int j = 0; j < this.count; ++j) {
				final int jitter = ShapeDrawer.randomRange(-5, 5);
				this.effects[j].setPixelPosition(20 + spacing * j + jitter + GameScreen2.map.getOffsetX(),
						MainCanvas.screenHeight / 2 + GameScreen2.map.getOffsetY() + ((j <= this.count / 2) ? -j : (j + 1 - this.count)) * 16);
				this.effects[j].frameRate = (byte) (-this.step);
			}
			break;
		}
		case 22: {
			// Two rings of count/2 sprites each, with evenly spaced angles; count 8 gives 0, 90,
			// 180, 270 in both rings, and the second ring waits 15 ticks.
			this.spinRate = this.radius;
			this.angles = new short[this.count];
			final int half = this.count / 2;
			for (int j = 0; j < half; ++j) {
				this.angles[j] = (short) (j * (360 / half));
			}
			for (int j = half; j < this.count; ++j) {
				this.angles[j] = (short) ((j - half) * (360 / half));
				this.delays[j] = 15;
			}
			break;
		}
		case 26: {
			// Groups of four go right, down, left and up from the origin, starting 30 pixels out
			// and i pixels farther per group, and each group starts one tick later: j = 4 with the
			// default 26 sits 56 pixels right with delay 1.
			final int n2 = this.getParam("i", 26);
			for (int j = 0; j < this.count; ++j) {
				if (j % 4 < 2) {
					this.effects[j].setPixelPosition(this.origin.pixelX + ((j % 4 == 0) ? (30 + n2 * (j / 4)) : 0), this.origin.pixelY + ((j % 4 == 0) ? 0 : (30 + n2 * (j / 4))));
				} else {
					this.effects[j].setPixelPosition(this.origin.pixelX + ((j % 4 == 2) ? (-30 - n2 * (j / 4)) : 0), this.origin.pixelY + ((j % 4 == 2) ? 0 : (-30 - n2 * (j / 4))));
				}
				this.delays[j] = (byte) (j / 4);
			}
			break;
		}
		case 4: { // 在周围出现
			this.angles = new short[this.count];
			for (int j = 0; j < this.count; ++j) {
				// Integer spacing: count 7 gives steps of 51 degrees, leaving a gap of 54 between
				// the last and first.
				this.angles[j] = (short) (j * (360 / this.count));
			}
			for (int j = 0; j < this.count; ++j) {
				// The angle is passed as thousandths of a turn, and the result is multiplied by
				// radius and divided by 1000.
				final int offsetX2 = ShapeDrawer.sin(1000 * this.angles[j] / 360) * this.radius / 1000;
				final int offsetY2 = ShapeDrawer.cos(1000 * this.angles[j] / 360) * this.radius / 1000;
				this.effects[j].setPixelPosition(this.origin.pixelX + offsetX2, this.origin.pixelY + offsetY2);
			}
			break;
		}
		// Every sprite starts at the same point in front of the origin, which uses its
		// rangeX/rangeY, and moves step per tick; each later sprite waits i more ticks (default
		// 10).
		case 5: {
			byte mx = 0;
			byte my = 0;
			final int p2 = this.getParam("i", 10);
			if (this.origin.direction == 1) {
				my = this.step;
			} else if (this.origin.direction == 0) {
				my = (byte) (-this.step);
			} else if (this.origin.direction == 2) {
				mx = (byte) (-this.step);
			} else if (this.origin.direction == 3) {
				mx = this.step;
			}
			int x = 0;
			int y = 0;
			if (this.origin.direction == 1) {
				x = this.origin.pixelX;
				y = this.origin.pixelY + 10;
			} else if (this.origin.direction == 0) {
				x = this.origin.pixelX;
				y = this.origin.pixelY - this.origin.rangeY * 2;
			} else if (this.origin.direction == 2) {
				x = this.origin.pixelX - this.origin.rangeX;
				y = this.origin.pixelY - 5;
			} else if (this.origin.direction == 3) {
				x = this.origin.pixelX + this.origin.rangeX;
				y = this.origin.pixelY - 5;
			}
			for (int j = 0; j < this.count; ++j) {
				this.effects[j].setPixelPosition(x, y);
				this.effects[j].maxFrames = mx;
				this.effects[j].frameRate = my;
				this.delays[j] += (byte) (p2 * j);
			}
			break;
		}
		}
		// The parameters are dropped here, so getParam returns its default after setup.
		this.params.clear();
		this.params = null;
	}

	public void update() {
		if (!this.active)
			return;
		++this.elapsed;
		switch (this.type) {
		// Ring sprites follow the origin and turn by step degrees per tick until they reach the
		// last frame; the angle is wrapped back into 0..360.
		case 4: {
			for (int i = 0; i < this.count; ++i) {
				if (this.effects[i] != null && this.frameIndex[i] != this.frames.length - 1) {
					final int offsetX = ShapeDrawer.sin(1000 * this.angles[i] / 360) * this.radius / 1000;
					final int offsetY = ShapeDrawer.cos(1000 * this.angles[i] / 360) * this.radius / 1000;
					this.effects[i].setPixelPosition(this.origin.pixelX + offsetX, this.origin.pixelY + offsetY);
					this.angles[i] += this.step;
					if (this.step > 0) {
						if (this.angles[i] >= 360) {
							this.angles[i] -= 360;
						}
					} else if (this.angles[i] <= 0) {
						this.angles[i] += 360;
					}
				}
			}
			break;
		}
		case 18: {
			// For count 9, sprites 3-5 copy the position and delay of 0-2 and sit 26 pixels
			// higher; sprites 6-8 follow 3-5 and sit 80 pixels higher.
			for (int i = this.count / this.divisor; i < this.count * 2 / this.divisor; ++i) {
				if (this.effects[i] != null) {
					this.effects[i].setPixelPosition(this.effects[i - this.count / this.divisor].pixelX, this.effects[i - this.count / this.divisor].pixelY - 26);
					this.delays[i] = this.delays[i - this.count / this.divisor];
				}
			}
			for (int i = this.count * 2 / this.divisor; i < this.count; ++i) {
				if (this.effects[i] != null) {
					this.effects[i].setPixelPosition(this.effects[i - this.count / this.divisor].pixelX, this.effects[i - this.count / this.divisor].pixelY - 80);
					this.delays[i] = this.delays[i - this.count / this.divisor];
				}
			}
			break;
		}
		case 22: {
			// The second ring only widens once its delay has run out.
			if (this.delays[this.count / 2] == 0) {
				this.spinRate += 3;
			}
			for (int i = 0; i < this.count; ++i) {
				if (this.effects[i] != null && this.frameIndex[i] != this.frames.length - 1) {
					short r = this.radius;
					int rSpeed = this.step;
					if (i >= this.count / 2) {
						if (this.delays[i] != 0) {
							// The loop stops at the first second-ring sprite still waiting, so the
							// rest of that ring also stays in place this tick.
							break;
						}
						r = this.spinRate;
						// The second ring turns at 5 - step, so step 8 gives -3, the opposite way.
						rSpeed = -this.step + 5;
					}
					final int offsetX2 = ShapeDrawer.sin(1000 * this.angles[i] / 360) * r / 1000;
					final int offsetY2 = ShapeDrawer.cos(1000 * this.angles[i] / 360) * r / 1000;
					this.effects[i].setPixelPosition(this.origin.pixelX + offsetX2, this.origin.pixelY + offsetY2);
					this.angles[i] += rSpeed;
					if (rSpeed > 0) {
						if (this.angles[i] >= 360) {
							this.angles[i] -= 360;
						}
					} else if (this.angles[i] <= 0) {
						this.angles[i] += 360;
					}
				}
			}
			// The first ring's radius grows every tick, so it spirals outward.
			this.radius += 3;
			break;
		}
		}
		int nullNum = 0;
		for (int i = 0; i < this.count; ++i) {
			if (this.effects[i] == null) {
				++nullNum;
			} else if (this.delays[i] != 0) {
				--this.delays[i];
				this.effects[i].driver.active = false;
			} else {
				this.effects[i].update();
				this.effects[i].driver.active = true;
				this.effects[i].pixelX += this.effects[i].maxFrames;
				this.effects[i].pixelY += this.effects[i].frameRate;
				// When a sprite's action ends, the camera shakes and the sprite moves to its next
				// frame; type 2 shakes only on reaching the last frame.
				if (this.effects[i].driver.isFinished()) {
					if (this.type != 2) {
						GameScreen2.setCameraShake(this.target, 2, 0);
					}
					++this.frameIndex[i];
					if (this.frameIndex[i] < this.frames.length) {
						if (this.type == 2 && this.frameIndex[i] == this.frames.length - 1) {
							GameScreen2.setCameraShake(this.target, 2, 0);
						}
						this.effects[i].setAction(this.frames[this.frameIndex[i]]);
					} else if (this.lifetime == 0 || this.elapsed > this.lifetime) {
						this.removeEffect(i);
					} else {
						this.frameIndex[i] = 0;
						this.effects[i].setAction(this.frames[0]);
					}
				}
			}
		}
		// Removed sprites are null slots, so once all are gone the shake is called with target 0
		// and the effect stops.
		if (nullNum >= this.count) {
			GameScreen2.setCameraShake(0, 2, 0);
			this.active = false;
		}
	}

	/**
	 * Draws nothing with g: it only moves each sprite to its position minus the map offset.
	 */
	public void render(final Graphics g) {
		if (!this.active || this.foreground) {
			return;
		}
		for (int i = 0; i < this.count; ++i) {
			if (this.effects[i] != null) {
				this.effects[i].moveTo(this.effects[i].pixelX - GameScreen2.map.getOffsetX(), this.effects[i].pixelY - GameScreen2.map.getOffsetY());
			}
		}
	}

	/**
	 * Only meaningful during setupEffects, while params is still set; stored values are Integer
	 * and are unboxed here.
	 */
	public int getParam(final String key, final int def) {
		if (this.params != null) {
			final Object val = this.params.get(key);
			if (val != null) {
				return (Integer) val;
			}
		}
		return def;
	}

	/**
	 * The null slot is what update counts toward ending the effect.
	 */
	public void removeEffect(final int index) {
		if (this.effects[index] != null) {
			this.effects[index].driver = null;
			this.effects[index] = null;
		}
	}

}
