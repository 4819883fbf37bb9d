/*
 * Runs one combatant as a per-tick state machine: the player when tier is 0, or an enemy loaded
 * from an enemy.db record when tier is 1 to 3. update() first handles actionState (1 blinks after
 * a death and shows the player's revive prompt, 2 keeps an enemy hidden until it respawns). It
 * then dispatches on animFrame to the attack combo, skill cast, stepped move, death slide and
 * respawn rise, and finally derives canAct from cooldown. draw() mirrors these states and layers
 * the follower and companion drivers around the base sprite. addExp through addMaxHp grow level
 * and stats, and setSkill loads or releases per-slot skill assets.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Fighter extends BaseActor {


	/**
	 * 0 is normal play, 1 is the 20-tick blink after the death slide ends, and 2 is hidden,
	 * waiting to respawn; update() and draw() both branch on it.
	 */
	public byte actionState = 0;


	/**
	 * Counts ticks inside actionState 1 and 2 and is reset to 0 whenever the state changes.
	 */
	public short stateTimer;


	/**
	 * Respawns left in state 2; the value 10 is never decremented, so such an enemy keeps
	 * respawning.
	 */
	public byte rage = 0;


	/**
	 * Ticks an enemy stays hidden in state 2 before it may respawn.
	 */
	public static short rageThreshold = 200;

	public boolean spawned = false;
	/**
	 * Counted down once per update; canAct becomes true only once it reaches 0 or below while the
	 * actor is not static.
	 */
	public int cooldown;


	/**
	 * Extra drivers that copy this actor's action in playAction and are updated and drawn with it,
	 * follower behind the base sprite and companion in front.
	 */
	public ActionDriver follower;
	public ActionDriver companion;
	public boolean canAct;

	/**
	 * 0 selects the player's action numbers and revive handling; 1 to 3 come from the enemy record
	 * and set hit box and speeds in loadEnemy.
	 */
	public byte tier = 0;
	public short defaultSpeed = 20;

	public static byte fleeRange = 35;
	public byte holdTime = 20;
	public boolean dead = false;
	public boolean hit;
	public byte frame;
	public byte phase;
	public short walkSpeed = 100;
	public short runSpeed = 100;
	public short chaseSpeed = 70;
	public short fleeSpeed = 70;
	public byte formState = 0;
	public byte subForm = 0;
	/**
	 * patrol holds frame 1 while holdTime / holdDivisor is 0, so with the defaults 20 / 7 = 2 no
	 * hold happens; it needs holdTime below holdDivisor.
	 */
	public byte holdDivisor = 7;
	public String displayName = "特楠科斯";
	public short level = 1;
	public int exp;
	public short maxHp;
	public short maxMp;
	public short hp;
	public short mp;
	public short minHp;
	public short statA;
	public short statB;
	public short statJ;
	public short statD;
	public short hpPoints;
	public short mpPoints;
	public short attackPoints;
	public short skillPoints;
	/**
	 * floatTexts, floatOffsets and floatCrit are parallel: entry i of each describes the same
	 * popup, so all three must grow and shrink together.
	 */
	public Vector floatTexts;
	public int[] floatOffsets;
	public byte floatReset;
	public boolean[] floatCrit;
	public short dropHeal;
	public byte[] dropIds;
	public byte atkStat;
	public byte defStat;
	public short dropItemId;
	public short dropChance;
	public short goldReward;
	public short atkBonus;
	public short defBonus;
	public short dropBonus;
	/**
	 * levelCap 0 means no extra cap; otherwise tryLevelUp also stops at levelCap.
	 */
	public static short MAX_LEVEL = 60;
	public static short levelCap = 0;


	/**
	 * Two skill slots; skillLevels and skillCooldowns are indexed the same way and filled by
	 * setSkill.
	 */
	public byte[] skillIds = new byte[2];


	public byte[] skillLevels = new byte[2];


	public short[] skillCooldowns = new short[2];


	public short extraStat;


	public ActionDriver effectSprite;


	public byte floatY;


	/**
	 * -1 leaves the random drops in dropReward; 0 or more drops exactly that item; any other
	 * negative value drops nothing.
	 */
	public byte dropOverride = -1;


	/**
	 * Opened once and kept for every later loadEnemy call.
	 */
	public static Database enemyDb;


	/**
	 * Set when the revive item is accepted at the prompt; during the first ticks of the revive
	 * that follows, hp alone is restored instead of hp, mp and the skill effect.
	 */
	boolean attackDone = false;


	/**
	 * Pixels moved per driver frame in guard(), indexed by the current frame, so the driver's
	 * frames must stay below 7.
	 */
	public short[] moveSteps = new short[7];

	/**
	 * Set by tryLevelUp; update() then starts the level-up effect, and draw() clears it while that
	 * effect runs.
	 */
	public boolean levelUpPending;

	public Fighter(GameScreen2 data) {
		super(data);
		direction = 1;
	}


	/**
	 * Reads columns 1 to 14 of the record keyed by enemyId: level, name, hp, strength, drop id
	 * list, gold, four stat columns, heal drop, drop chance, exp and tier.
	 */
	public void loadEnemy(int enemyId) {
		maxFrames = 5;
		// stepX keeps the enemy id, which playAction prints when an action is out of range.
		stepX = (short)enemyId;
		frameRate = 4;
		animDelay = 4;

		if (enemyDb == null) {
			enemyDb = ShapeDrawer.loadDatabase("/gamedb/enemy.db");
		}
		String[] enemyRecord = ShapeDrawer.findRecord(enemyDb, "" + enemyId);

		level = (short)Integer.parseInt(enemyRecord[1]);
		displayName = enemyRecord[2];
		maxHp = (short)Integer.parseInt(enemyRecord[3]);
		hp = maxHp;
		strength = (short)Integer.parseInt(enemyRecord[4]);


		String[] dropTokens = ShapeDrawer.split(enemyRecord[5], ',');
		dropIds = new byte[dropTokens.length];
		for (int i = 0; i < dropIds.length; i++) {
			dropIds[i] = (byte)Integer.parseInt(dropTokens[i]);
		}

		goldReward = (short)Integer.parseInt(enemyRecord[6]);


		// each of these columns lists candidates, one is picked at random
		String[] atkTokens = ShapeDrawer.split(enemyRecord[7], ',');
		// ShapeDrawer.random(n) is used as an index into a column of n candidates, so each load
		// may roll different stats for the same enemy id.
		atkStat = (byte)Integer.parseInt(atkTokens[ShapeDrawer.random(atkTokens.length)]);
		String[] atkBonusTokens = ShapeDrawer.split(enemyRecord[8], ',');
		atkBonus = (short)Integer.parseInt(atkBonusTokens[ShapeDrawer.random(atkBonusTokens.length)]);
		String[] defTokens = ShapeDrawer.split(enemyRecord[9], ',');
		defStat = (byte)Integer.parseInt(defTokens[ShapeDrawer.random(defTokens.length)]);
		String[] defBonusTokens = ShapeDrawer.split(enemyRecord[10], ',');
		defBonus = (short)Integer.parseInt(defBonusTokens[ShapeDrawer.random(defBonusTokens.length)]);
		dropHeal = (short)Integer.parseInt(enemyRecord[11]);
		dropChance = (short)Integer.parseInt(enemyRecord[12]);


		// A value above 32767 wraps through the short cast before it is stored in the int field.
		exp = (short)Integer.parseInt(enemyRecord[13]);
		tier = (byte)Integer.parseInt(enemyRecord[14]);

		driver = Assets.loadSprite("/px.sprite", "/px.png", Assets.useCache);
		walkSpeed = 80;
		runSpeed = 80;
		// Tier 0 and unknown tiers keep the hit box and speeds they already had.
		switch(tier){
			case 1:
				boxWidth=20;
				boxHeight=10;
				chaseSpeed = 40;
				fleeSpeed = 40;
				break;
			case 2:
				boxWidth=20;
				boxHeight=10;
				chaseSpeed = 70;
				fleeSpeed = 70;
				break;
			case 3:
				boxWidth=30;
				boxHeight=20;
				// Boss-tier statA is a third of strength; for example, strength 90 gives 30.
				statA = (short)(strength / 3);
				chaseSpeed = 100;
				fleeSpeed = 100;
				break;
		}


	}


	/**
	 * An action the driver does not have is only printed and skipped, which also keeps follower
	 * and companion unchanged.
	 */
	public void playAction(int action) {
		if (driver == null || action >=  driver.actionCount()) {
			System.out.println(stepX+" playeraction  " + action);
			return;
		}
		super.playAction(action);

		// A tier-3 actor mirrors its action to the extra drivers only in formState 1, 3 or 6.
		if (tier != 3 || formState == 1 || formState == 3 || formState == 6) {
			if (follower != null) {
				follower.setAction(action);
			}
			if (companion != null) {
				companion.setAction(action);
			}
		}
	}


	public void update() {
		if (actionState == 1) {
			if (tier == 0) {
				// The whole update is frozen while the note layer is open, so the revive prompt
				// and the blink timer both wait.
				if (MainCanvas.containsLayer(MainCanvas.noteScreen)) {
					return;
				}
				// answer to the revive prompt
				if (MainCanvas.confirmShown) {
					// Left soft key accepts the revive and consumes one item of category 2, id 5;
					// right soft key declines. With neither key, update returns and the timer
					// waits.
					if (FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
						GameScreen.revival = true;
						MainCanvas.hideConfirm(true);
						setIdle(true);
						Item.removeItem(2, 5);
						attackDone = true;
					} else {
						if (!FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
							return;
						}
						MainCanvas.hideConfirm(true);
					}
				}
			}


			stateTimer++;
			// After 21 ticks of blinking the player returns to play with cooldown 10, and only
			// without a revive is hp refilled and the menu shown; an enemy goes to hidden state 2.
			if (stateTimer > 20) {
				if (tier == 0) {
					if (!GameScreen.revival) {
						hp = maxHp;
						MainCanvas.getInstance().showMenu(false);
					}

					GameScreen2.aiEnabled = true;
					cooldown = 10;
					actionState = 0;
				} else {
					actionState = 2;
				}
				stateTimer = 0;
			}

			if (tier != 0 || !GameScreen.revival) {
				return;
			}
			// Restoring during the first ticks keeps hp at full across the revive; the skill
			// effect is created only when GameScreen2.currentSkill is null, so it is added once.
			if (stateTimer <= 2) {
				if (attackDone) {
					hp = maxHp;
				} else {
					hp = maxHp;
					mp = maxMp;

					if (GameScreen2.currentSkill == null) {
						GameScreen2.currentSkill = new SkillEffect(this.gameData,this);
						// An empty second slot falls back to skill id 2.
						gameData.currentSkill.loadSkill(skillIds[1] == 0 ? 2 : skillIds[1]);
						gameData.addSkillEffect(GameScreen2.currentSkill);
					}


				}
			}
			// Keeps canAct false for this tick while the revive runs.
			cooldown = 1;
		} else if (actionState == 2) {
			// respawn after a delay while rage remains
			if (stateTimer > rageThreshold && rage > 0) {
				if (rage != 10) {
					rage--;
				}
				hp = maxHp;
				// Respawn puts the enemy back at its home point, facing direction 1, in the rise
				// animation of animFrame 6.
				pixelX = homeX;
				pixelY = homeY;
				direction = 1;
				animFrame = 6;
				setDeathEffect(Assets.loadSprite("/cxdh.sprite", "/cxdh.png", false));
				actionState = 0;
				stateTimer = 0;
			} else {
				stateTimer++;
			}
			return;
		}
		if (follower != null) {
			follower.update();
		}
		if (companion != null) {
			companion.update();
		}

		// Starts the level-up effect only when not already in skill cast (3) or the level-up frame
		// (7); control and enemy movement are paused until draw() sees the effect finish.
		if (levelUpPending && animFrame != 3 && animFrame != 7) {
			animFrame = 7;
			effectSprite = Assets.loadSprite("/shengji.sprite", "/shengji.png", false);
			floatY = -2;
			if (!isStatic) {
				playAction(driver.actionCount() - 1);
			}
			GameScreen2.controlEnabled = false;
			GameScreen2.enemyRun = false;
		}

		// The base update runs before the switch, so the routines below see the driver's frame for
		// this tick.
		super.update();


		switch (animFrame) {
			case 2:
				patrol();
				break;
			case 3:
				chase();
				break;
			case 4:
				guard();
				break;
			case 5:
				walk();
				break;
			case 6:
				// wait while the player stands on the spawn spot
				if (!gameData.player.isStatic) {
					int myLeft = pixelX - boxWidth / 2;
					int myTop = homeY - boxHeight;
					// The spawn box is centred on pixelX and rests on homeY; while it overlaps the
					// player's box, the respawn animation does not advance.
					if (ShapeDrawer.intersects(myLeft, myTop, boxWidth, boxHeight, gameData.player.pixelX - gameData.player.boxWidth / 2, gameData.player.pixelY - gameData.player.boxHeight, gameData.player.boxWidth, gameData.player.boxHeight)) {
						return;
					}
				}
				cooldown = 1;
				if (hitEffect != null) {
					hitEffect.update();
					if (hitEffect.isFinished()) {
						setIdle(true);
						driver.setClip(null);
						if (follower != null) {
							follower.setClip(null);
						}
						hitEffect = null;
						break;
					}
					// After effect frame 4 the body rises by one sixth of the sprite height per
					// tick, and effectOffset opens the clip by the same amount, until pixelY is
					// back at homeY.
					if (hitEffect.getFrame() > 4 && driver != null) {
						hidden = false;
						effectOffset += driver.getHeight() / 6;
						pixelY -= driver.getHeight() / 6;
						if (pixelY <= homeY) {
							pixelY = homeY;
							effectOffset = (short)driver.getHeight();
						}
					}
				}
				break;
		}

		// Any routine that set cooldown to 1 this tick leaves canAct false now; it becomes true on
		// the next tick unless cooldown is set again.
		if (cooldown <= 0 && !isStatic) {
			canAct = true;
		} else {
			cooldown--;
			canAct = false;
		}
	}


	/**
	 * animFrame 5: plays the direction's action while sliding by {6, 4, 3, 2, 0, 0} pixels per
	 * frame, then enters actionState 1. An enemy hands out its rewards at that point; for the
	 * player the revive prompt is offered.
	 */
	private void walk() {
		if (tier == 3) {
			return;
		}
		int[] walkPixels = {6, 4, 3, 2, 0, 0};

		int walkFrame = driver.getFrame();
		// Frames past the table reuse the last entry, which moves 0.
		if (walkFrame >= walkPixels.length) {
			walkFrame = 5;
		}
		if (direction == 1) {

			// Direction 1 moves toward negative y, 0 toward positive y, 2 toward positive x and 3
			// toward negative x; player actions are 0 to 3 and enemy actions 16 to 19.
			playAction((tier == 0) ? 0 : 16);
			gameData.moveActor(this, 0, -walkPixels[walkFrame], true);
		} else if (direction == 0) {

			playAction((tier == 0) ? 2 : 18);
			gameData.moveActor(this, 0, walkPixels[walkFrame], true);
		} else if (direction == 2) {

			playAction((tier == 0) ? 1 : 17);
			gameData.moveActor(this, walkPixels[walkFrame], 0, true);
		} else if (direction == 3) {

			playAction((tier == 0) ? 3 : 19);
			gameData.moveActor(this, -walkPixels[walkFrame], 0, true);
		}

		if (driver.isFinished()) {
			if (tier != 0) {
				actionState = 1;
				dropReward();
			}else {

				// Clears the revive flags of any earlier death before the prompt can set them
				// again.
				GameScreen.revival = false;
				attackDone = false;
				// The prompt needs AI enabled and at least one item counted in category 2, group
				// 13.
				if (GameScreen2.aiEnabled && Item.countByCategory(2, 13) > 0) {
					MainCanvas.showConfirm("是否使用“重生十字章”复活主角", 0);
				}

				actionState = 1;
			}
		}
	}


	/**
	 * Gives exp first, then, for tiers other than 3, either the fixed override drop or a rolled
	 * item drop plus a rolled heal drop. Each drop flies to a nearby spot, or lands at the enemy's
	 * feet when that spot is not walkable.
	 */
	private void dropReward() {
		int i;

		if (exp != 0) {
			i = exp;
			if (GameScreen2.player.level > level) {
				// Exp drops by 5% per level the player is above the enemy, with at least 1; for
				// example, 40 exp at a gap of 2 levels gives 40 * 90 / 100 = 36.
				i = Math.max((exp * (100 - (GameScreen2.player.level - level) * 5)) / 100, 1);
			}

			if (GameScreen2.player.isStatic) {
				i /= 10;
			}

			GameScreen2.player.addExp(i*Item.expMultiple);
			// At MAX_LEVEL the exp is still added, and addExp caps it, but no message is shown.
			if (GameScreen2.player.level < MAX_LEVEL) {
				GameScreen2.addMessage("获得经验:" + (i*Item.expMultiple));
			}
		}

		if (tier == 3) {
			return;
		}

		if (dropOverride != -1) {
			if (dropOverride >= 0) {
				Item droppedItem = Item.create(3, dropOverride);
				droppedItem.setPixelPosition(pixelX, pixelY);
				droppedItem.moveType = 3;
				droppedItem.targetX = (short)(pixelX + ShapeDrawer.randomRange(6, 12));
				droppedItem.targetY = (short)(pixelY + ShapeDrawer.randomRange(6, 12));
				if (!GameScreen2.isWalkable(droppedItem.targetX, droppedItem.targetY)) {
					droppedItem.targetX = pixelX;
					droppedItem.targetY = pixelY;
				}
				GameScreen2.addItem(droppedItem);
			}
			return;
		}

		Item dropItem = new Item();
		int roll = ShapeDrawer.random(1000);
		i = ShapeDrawer.random(1000);
		int j = 0;

		// the drop is far more likely while a mission needs this item
		int missionCount = GameScreen2.missions.size();
		for (int m = 0; m < missionCount; m++) {
			Hit hit = (Hit)GameScreen2.missions.elementAt(m);
			if (hit.itemCount > 0) {
				for (int w = 0; w < hit.itemCount; w++) {
					if (hit.itemIds[w] == dropItemId) {
						j = dropBonus * 29;
						break;
					}
				}
			}
		}
		if (dropItemId != 0 && i < dropBonus + j) {
			dropItem = Item.create(3, dropItemId);
			dropItem.setPixelPosition(pixelX, pixelY);
			dropItem.moveType = 3;
			dropItem.targetX = (short)(pixelX + ShapeDrawer.randomRange(6, 12));
			dropItem.targetY = (short)(pixelY + ShapeDrawer.randomRange(6, 12));
			if (!GameScreen2.isWalkable(dropItem.targetX, dropItem.targetY)) {
				dropItem.targetX = pixelX;
				dropItem.targetY = pixelY;
			}
			GameScreen2.addItem(dropItem);
		}

		if (GameScreen2.player.isStatic) {
			return;
		}


		ShapeDrawer.random(1000);
		roll = ShapeDrawer.random(1000);
		// The chance is per mille; for example, dropChance 50 with multiplier 1 succeeds when the
		// roll is below 50, so 5% of the time.
		if (roll < dropChance * Item.dropMultiple) {
			dropItem = Item.create(4, dropHeal * Item.moneyMultiple);
			dropItem.setPixelPosition(pixelX, pixelY);
			dropItem.moveType = 2;
			dropItem.targetX = (short)(pixelX + ShapeDrawer.randomRange(-8, 8));
			dropItem.targetY = (short)(pixelY + ShapeDrawer.randomRange(1, 5));
			if (!GameScreen2.isWalkable(dropItem.targetX, dropItem.targetY)) {
				dropItem.targetX = pixelX;
				dropItem.targetY = pixelY;
			}
			GameScreen2.addItem(dropItem);
		}

		roll = ShapeDrawer.random(1000);
	}


	/**
	 * Skips odd blink ticks in state 1 and draws nothing in state 2; otherwise draws the respawn
	 * effect, the body layers, the level-up effect, damage popups and the priority marker, in that
	 * order.
	 */
	public void draw(int screenX, int screenY) {



		if (actionState == 1) {
			if (stateTimer % 2 == 1) {
				return;
			}
		} else if (actionState == 2) {
			return;
		}


		if (hitEffect != null) {

			// The clip row moves down as effectOffset grows, so the body is revealed from the top
			// as it rises out of the ground.
			driver.setClip(new short[] {
					0, 0, 0, (short)(screenY - 3 - driver.getHeight() + effectOffset)
			});
			if (follower != null) {
				follower.setClip(new short[] {
						0, 0, 0, (short)(screenY - 3 - driver.getHeight() + effectOffset)
				});
			}
			hitEffect.draw(screenX, homeY - gameData.map.getOffsetY() + 10, 0);
		}


		int yOffset = 0;
		// The player facing direction 0 outside the level-up frame is drawn one row higher among
		// the layers.
		if (tier == 0 && direction == 0 && animFrame != 7) {
			yOffset = -1;
		}
		if (!hidden) {

			if (follower != null) {
				// With hasTarget set, the follower uses the stored fixedY as its layer row instead
				// of the screen row.
				if (hasTarget) {
					follower.draw(screenX, screenY, fixedY + yOffset);
				} else {
					follower.draw(screenX, screenY, screenY + yOffset);
				}
			}
			super.draw(screenX, screenY);


			if (companion != null) {
				companion.draw(screenX, screenY, screenY + yOffset);
			}
		}


		// The level-up effect advances here in draw rather than in update, and any effect sprite
		// outside frame 7 is dropped at once.
		if (effectSprite != null) {
			if (animFrame == 7) {
				levelUpPending = false;
				effectSprite.update();
				if (effectSprite.isFinished()) {
					setIdle(true);
					effectSprite = null;
					GameScreen2.controlEnabled = true;
					GameScreen2.enemyRun = true;
					return;
				} else {
					yOffset = 0;
					// floatY, the ring size, grows by 4 per frame from effect frame 3 to 6 and
					// then shrinks by 4 per frame.
					if (effectSprite.getFrame() > 6) {
						floatY -= 4;
					} else if (effectSprite.getFrame() >= 3) {
						floatY += 4;
						if (!isStatic) {
							if (follower != null) {
								follower.setAction(follower.actionCount() - 1);
							}
						}
					} else {
						yOffset = -1;
					}
					int levelUpY = screenY;
					if (isStatic) {
						levelUpY += 2;
					}

					// layered glow rings of the level-up effect
					if (floatY >= 2) {
						int labelY = screenY - 4;
						Assets.drawRect((byte)1, screenX, labelY, floatY + 10, MainCanvas.screenHeight, false, 33, 3235839, levelUpY - 1);
						Assets.drawRect((byte)1, screenX, labelY, floatY + 8, MainCanvas.screenHeight, false, 33, 3247871, levelUpY - 1);
						Assets.drawRect((byte)1, screenX, labelY, floatY + 6, MainCanvas.screenHeight, false, 33, 4305919, levelUpY - 1);
						Assets.drawRect((byte)1, screenX, labelY, floatY + 4, MainCanvas.screenHeight, false, 33, 5363967, levelUpY - 1);
						Assets.drawRect((byte)1, screenX, labelY, floatY + 2, MainCanvas.screenHeight, false, 33, 9568255, levelUpY - 1);
						Assets.drawRect((byte)1, screenX, labelY, floatY + 1, MainCanvas.screenHeight, true, 33, 16777215, levelUpY - 1);
					}
					effectSprite.draw(screenX, levelUpY + yOffset);
				}

			} else {
				effectSprite = null;
				return;
			}
		}
		drawFloatTexts(screenX, screenY);

		// priority counts down once per drawn frame, so the marker stays for that many frames.
		if (priority > 0) {
			priority--;
			Assets.drawImage(1, screenX, screenY - driver.getHeight() / 3, 33);
		}
	}


	/**
	 * Each pass moves each popup up 2 pixels; a popup stays while its offset is above floatReset.
	 * Popups "0" and critical ones only count down here without text, and an empty list is dropped
	 * to null.
	 */
	private void drawFloatTexts(int screenX, int screenY) {
		if (floatTexts != null) {
			if (floatTexts.size() != 0) {
				for (int i = 0; i < floatTexts.size(); i++) {
					if (floatOffsets[i] > floatReset) {
						// A zero value is stored as "0" by addFloatText, so zero damage never
						// shows text.
						if (((String)floatTexts.elementAt(i)).equals("0")) {
							floatOffsets[i] -= 2;
						} else if (floatCrit[i]) {
							floatOffsets[i] -= 2;
						} else {
							ShapeDrawer.drawText(3, (String)floatTexts.elementAt(i), screenX, screenY + floatOffsets[i] - 60, 9, 11, 2000);
							floatOffsets[i] -= 2;
						}
					} else {
						floatTexts.removeElementAt(i);
						int[] oldOffsets = floatOffsets;
						floatOffsets = new int[floatOffsets.length - 1];
						System.arraycopy(oldOffsets, 0, floatOffsets, 0, i);
						System.arraycopy(oldOffsets, i + 1, floatOffsets, i, floatOffsets.length);
						boolean[] oldCrits = floatCrit;
						floatCrit = new boolean[floatCrit.length - 1];
						System.arraycopy(oldCrits, 0, floatCrit, 0, i);
						System.arraycopy(oldCrits, i + 1, floatCrit, i, floatCrit.length);
						// Steps back so the entry that moved into slot i is checked in the same
						// pass.
						i--;
					}
				}
			} else {
				floatTexts = null;
			}
		}
	}


	/**
	 * animFrame 4: moves moveSteps[frame] pixels in the facing direction, then sends an actor at 0
	 * hp to the death slide with cooldown 2, or back to idle. Tier 3 skips the move and decides at
	 * once.
	 */
	private void guard() {
		if (tier == 3) {
			if (hp <= 0) {
				animFrame = 5;
			} else {
				resume(0);
			}
			return;
		}
		if (direction == 1) {


			// The player and formState 6 use actions 20 to 23; other actors use 12 to 15.
			playAction((tier == 0 || formState == 6) ? 20 : 12);
			gameData.moveActor(this, 0, -moveSteps[driver.getFrame()], true);
		} else if (direction == 0) {

			playAction((tier == 0 || formState == 6) ? 22 : 14);
			gameData.moveActor(this, 0, moveSteps[driver.getFrame()], true);
		} else if (direction == 2) {

			playAction((tier == 0 || formState == 6) ? 21 : 13);
			gameData.moveActor(this, moveSteps[driver.getFrame()], 0, true);
		} else if (direction == 3) {


			playAction((tier == 0 || formState == 6) ? 23 : 15);
			gameData.moveActor(this, -moveSteps[driver.getFrame()], 0, true);
		}
		if (driver.isFinished()) {
			frame = 0;
			if (hp <= 0) {
				animFrame = 5;
				statK = 0;
				cooldown = 2;
			} else {
				setIdle(true);
			}
		}
	}


	/**
	 * animFrame 2: the attack. An enemy plays one of actions 8 to 11. The player chains phases 0,
	 * 1 and 2, where phase 2 lunges a few pixels and shakes the camera on frame 1.
	 */
	private void patrol() {
		if (tier == 3) {
			return;
		}
		if (direction == 1) {
			// Player combo actions are grouped by direction: 8 to 10 for 1, 14 to 16 for 0, 11 to
			// 13 for 2 and 17 to 19 for 3.
			playAction(tier == 0 ? 8 + phase : 8);
			if (phase == 2) {
				int[] moveOffset = {3, 2, 1, 0, 0, 0};
				gameData.moveActor(this, 0, moveOffset[driver.getFrame()], false);
			}
		} else if (direction == 0) {
			playAction(tier == 0 ? 14 + phase : 10);
			if (phase == 2) {
				int[] moveOffset = { -3, -2, -1, 0, 0, 0};
				gameData.moveActor(this, 0, moveOffset[driver.getFrame()], false);
			}
		} else if (direction == 2) {
			playAction(tier == 0 ? 11 + phase : 9);
			if (phase == 2) {
				int[] moveOffset = { -3, -2, -1, 0, 0, 0};
				gameData.moveActor(this, moveOffset[driver.getFrame()], 0, false);
			}
		} else if (direction == 3) {
			playAction(tier == 0 ? 17 + phase : 11);
			if (phase == 2) {
				int[] moveOffset = {3, 2, 1, 0, 0, 0};
				gameData.moveActor(this, moveOffset[driver.getFrame()], 0, false);
			}
		}
		// Vertical attacks shake with a first argument of 2, horizontal ones with 1.
		if (tier == 0 && phase == 2 && driver.getFrame() == 1) {
			if (direction < 2) {
				GameScreen2.setCameraShake(2, 2, 1);
			} else {
				GameScreen2.setCameraShake(1, 2, 1);
			}
		}
		if ((tier == 1 || tier == 2 || (tier == 3 && formState == 1))) {
			if (holdTime / holdDivisor == 0) {
				driver.holdFrame(1);
				if (follower != null) {
					follower.holdFrame(1);
				}
				if (companion != null) {
					companion.holdFrame(1);
				}
			}
		}
		// For the player, reaching two frames before the end moves to the next phase, wrapping
		// from 2 back to 0; otherwise the attack ends in idle with phase and frame reset.
		if (driver.isFinished() || (phase == 0 && frame >= driver.frameCount() - 2)) {
			if (tier == 0 && frame >= driver.frameCount() - 2) {
				frame = 0;
				phase = (byte)((phase + 1) % 3);
				if (direction == 1) {
					playAction(8 + phase);
				} else if (direction == 0) {
					playAction(14 + phase);
				} else if (direction == 2) {
					playAction(11 + phase);
				} else if (direction == 3) {
					playAction(17 + phase);
				}
			} else {
				setIdle(true);
				phase = 0;
				frame = 0;
			}
		}
	}


	/**
	 * animFrame 3: skill cast for the player or formState 6, counted in frame. At frame 0 the cast
	 * action (28 to 31) finishes into a follow-up action and adds the current skill effect; frame
	 * 1 returns to idle; frame 4 plays a second cast and adds the effect again.
	 */
	private void chase() {
		if (tier == 3 && formState != 6) {
			return;
		}
		if (tier == 0 || formState == 6) {
			if (frame == 0 || frame == 4) {
				if (direction == 1) {
					playAction(28 + frame);
				} else if (direction == 0) {
					playAction(30 + frame);
				} else if (direction == 2) {
					playAction(29 + frame);
				} else if (direction == 3) {
					playAction(31 + frame);
				}
			}
		} else if (direction == 1) {
			playAction(8);
		} else if (direction == 0) {
			playAction(10);
		} else if (direction == 2) {
			playAction(9);
		} else if (direction == 3) {
			playAction(11);
		}
		// Keeps the actor from acting for the whole cast.
		cooldown = 1;
		if (driver.isFinished()) {
			if (frame == 0) {
				if (direction == 1) {
					playAction(8);
				} else if (direction == 0) {
					playAction(14);
				} else if (direction == 2) {
					playAction(11);
				} else if (direction == 3) {
					playAction(17);
				}
				gameData.addSkillEffect(gameData.currentSkill);
			} else if (frame == 1) {
				setIdle(true);
			} else if (frame == 4) {
				gameData.addSkillEffect(gameData.currentSkill);
			}
			// Advances only when the current action finishes, so each stage lasts one full action.
			frame++;
		}
	}


	public void setFollower(ActionDriver driver) {
		follower = driver;
	}


	public void setCompanion(ActionDriver driver) {
		companion = driver;
	}


	/**
	 * In directions 0 and 1 only horizontal overlap of the two hit boxes counts; in 2 and 3 only
	 * vertical overlap of the box centres, each box standing on its pixelY.
	 */
	public boolean collidesWith(Sprite other) {
		if (direction < 2) {
			return Math.abs(other.pixelX - pixelX) <= boxWidth / 2 + other.boxWidth / 2;
		}
		return Math.abs(other.pixelY - other.boxHeight / 2 - (pixelY - boxHeight / 2)) <= boxHeight / 2 + other.boxHeight / 2;
	}


	/**
	 * Measures from the box centre, which is half a box above pixelY, and is true when either axis
	 * is beyond its range.
	 */
	public boolean isOutOfRange(int x, int y, int rangeX, int rangeY) {
		return Math.abs(x - pixelX) > rangeX || Math.abs(y - (pixelY - boxHeight / 2)) > rangeY;
	}


	/**
	 * hp is clamped to 0..maxHp and then raised to minHp, so minHp acts as a floor even below 0
	 * damage.
	 */
	public void changeHp(int delta) {
		hp += delta;
		if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp) {
			hp = maxHp;
		}
		hp = (short)Math.max(minHp, hp);
	}


	public void changeMp(int delta) {
		mp += delta;
		if (mp < 0) {
			mp = 0;
		} else if (mp > maxMp) {
			mp = maxMp;
		}
	}


	/**
	 * Resets progress and reads the actor record with key 1; columns 1 to 10 give max hp, max mp,
	 * strength, statB, skill range, name, attack points, skill points, hp points and mp points.
	 */
	public void loadActor() {
		maxFrames = 3;
		stepX = 1;
		level = 1;
		exp = 0;
		statA = 0;
		statB = 0;
		statD = 0;
		hpPoints = 0;
		mpPoints = 0;
		Database actorDb = ShapeDrawer.loadDatabase("/gamedb/actor.db");
		String[] actorRecord = ShapeDrawer.findRecord(actorDb, "" + stepX);
		// The actor database is closed after one read, unlike the cached enemyDb.
		actorDb.close();
		maxHp = (short)Integer.parseInt(actorRecord[1]);
		hp = maxHp;
		maxMp = (short)Integer.parseInt(actorRecord[2]);
		mp = maxMp;
		strength = (short)Integer.parseInt(actorRecord[3]);
		statB = (short)Integer.parseInt(actorRecord[4]);
		skillRange = (short)Integer.parseInt(actorRecord[5]);
		attackPoints = (short)Integer.parseInt(actorRecord[7]);
		skillPoints = (short)Integer.parseInt(actorRecord[8]);
		hpPoints = (short)Integer.parseInt(actorRecord[9]);
		mpPoints = (short)Integer.parseInt(actorRecord[10]);
		displayName = actorRecord[6];
	}


	public void addExp(int amount) {
		exp += amount;
		// Exp is capped at (MAX_LEVEL + 1)^2 * 5, which is 18605 with MAX_LEVEL 60.
		exp = Math.min(exp, (MAX_LEVEL + 1) * (MAX_LEVEL + 1) * 5);
		tryLevelUp();
	}


	public void tryLevelUp() {
		// a levelCap of 0 means no cap
		if (level >= MAX_LEVEL || (level >= levelCap && levelCap != 0)) {
			return;
		}
		// Level 1 needs (1 + 1)^2 * 5 = 20 exp and must go strictly above it; the cost is
		// subtracted and the recursion handles several level-ups from one large gain.
		int needed = (level + 1) * (level + 1) * 5;
		if (exp > needed) {
			exp -= needed;
			levelUp();
			tryLevelUp();
			levelUpPending = true;
		}
	}


	/**
	 * Each level gives one point to each of max hp, attack, skill points and max mp, plus 4 statD,
	 * then refills hp and mp.
	 */
	public void levelUp() {
		if (level >= MAX_LEVEL) {
			return;
		}
		addMaxHp(1);
		addAttack(1);
		addSkillPoints(1);
		addMaxMp(1);
		statD += 4;
		level++;
		hp = maxHp;
		mp = maxMp;
	}


	public void addMaxMp(int amount) {
		mpPoints += amount;
		short oldMaxMp = maxMp;
		maxMp += amount * 5;
		// Keeps mp at the same fraction of the new maximum; for example, mp 25 of 50 becomes 27 of
		// 55.
		mp = (short)((maxMp * mp * 100) / (oldMaxMp * 100));
	}


	public void addSkillPoints(int amount) {
		// One bonus point is given for every third point added. skillPoints 2 plus 1 gives
		// (2 + 1) / 3 = 1, while skillPoints 3 plus 1 gives 0.
		int bonus = (skillPoints % 3 + amount) / 3;
		skillPoints += amount;
		startY += bonus;
		statJ += bonus;
	}


	public void addAttack(int amount) {
		attackPoints += amount;
		// Growth per point rises every 10 levels; at level 15 each point adds 2 strength and statA
		// also rises by 2.
		strength += amount * (level / 10 + 1);
		statA += (level / 10 + 1);
	}


	public void addMaxHp(int amount) {
		hpPoints += amount;
		short oldMaxHp = maxHp;
		// At level 15 one point adds 4 + 1 = 5 max hp; hp is then scaled like mp in addMaxMp.
		maxHp += 4 * amount + level / 10;
		hp = (short)((maxHp * hp * 100) / (oldMaxHp * 100));
	}


	/**
	 * Same threshold formula as tryLevelUp, though tryLevelUp needs exp strictly above it.
	 */
	public int expNeeded() {
		return (level + 1) * (level + 1) * 5;
	}


	/**
	 * Runs targetLevel minus the starting level levelUp calls; for example, level 3 to 6 gives
	 * three, and the calls stop having effect at MAX_LEVEL.
	 */
	public void levelTo(int targetLevel) {
		for (int currentLevel = level; currentLevel < targetLevel; currentLevel++) {
			if (level < MAX_LEVEL) {
				levelUp();
			}
		}
	}


	/**
	 * Appends one popup at offset 0. Resetting floatReset to -13 lets it draw 7 times, at 0, -2
	 * and so on down to -12, before removal at -14; the reset applies to every popup in the list.
	 */
	public void addFloatText(int value, boolean crit) {
		if (floatTexts == null) {
			floatTexts = new Vector();
			floatOffsets = new int[0];
			floatCrit = new boolean[0];
		}
		if (value > 0) {
			floatTexts.addElement("+" + value);
		} else {
			floatTexts.addElement("" + Math.abs(value));
		}

		int[] newOffsets = new int[floatOffsets.length + 1];
		System.arraycopy(floatOffsets, 0, newOffsets, 0, floatOffsets.length);
		floatOffsets = newOffsets;

		boolean[] oldCrits = floatCrit;
		floatCrit = new boolean[floatCrit.length + 1];
		System.arraycopy(oldCrits, 0, floatCrit, 0, oldCrits.length);
		floatCrit[oldCrits.length] = crit;

		floatReset = -13;
	}


	/**
	 * Starts the rise used on respawn: the body is hidden and pushed one sprite height below its
	 * spot, and clipped at its old top row so update's animFrame 6 branch can reveal it as it
	 * rises.
	 */
	public void setDeathEffect(ActionDriver deathEffect) {
		hitEffect = deathEffect;
		hidden = true;
		if (driver != null) {
			driver.setAction(driver.actionCount() - 1);
			effectOffset = 0;
			pixelY += driver.getHeight();
			driver.setClip(new short[] {0, 0, 0, (short)(pixelY - gameData.map.getOffsetY() - driver.getHeight())});
			if (follower != null) {
				follower.setAction(follower.actionCount() - 1);
				follower.setClip(new short[] {0, 0, 0, (short)(pixelY - gameData.map.getOffsetY() - driver.getHeight())});
			}
		}
	}


	/**
	 * -1 is ignored, so an override set earlier is kept.
	 */
	public void setDropOverride(int itemId) {
		if (itemId != -1) {
			dropOverride = (byte)itemId;
		}
	}


	/**
	 * Clearing or replacing a slot first releases the asset of the old skill's "spx" effect. A new
	 * id then preloads its own effect, takes its level from column 8 and starts with cooldown 5;
	 * id 0 empties the slot.
	 */
	public void setSkill(int index, int skillId) {
		if (skillIds[index] != 0) {
			String[] previousSkillData = SkillEffect.getSkillData(skillIds[index]);

			Hashtable skillProperties = new Hashtable();
			// Column 7 holds comma-separated key=value pairs; tokens without '=' are skipped, and
			// a missing "spx" key means effect index 0.
			String[] propertyTokens = ShapeDrawer.split(previousSkillData[7], ',');
			for (int j = 0; j < propertyTokens.length; j++) {
				int separatorIndex = propertyTokens[j].indexOf("=");
				if (separatorIndex != -1) {
					String key = propertyTokens[j].substring(0, separatorIndex);
					Integer value = Integer.valueOf(propertyTokens[j].substring(separatorIndex + 1, propertyTokens[j].length()));
					skillProperties.put(key.trim(), value);
				}
			}
			int previousEffectId = 0;
			Object previousEffectValue = skillProperties.get("spx");
			if (previousEffectValue != null) {
				previousEffectId = ((Integer)previousEffectValue).intValue();
			}
			Assets.release(Assets.resolve(SkillEffect.skillPaths[previousEffectId]));
		}

		if (skillId != 0) {
			skillIds[index] = (byte)skillId;
			System.out.println("技能ID" + "skillID[" + ("：" + index) + "]" + skillIds[index]);
			String[] skillData = SkillEffect.getSkillData(skillIds[index]);

			Hashtable skillProperties = new Hashtable();
			String[] propertyTokens = ShapeDrawer.split(skillData[7], ',');
			for (int j = 0; j < propertyTokens.length; j++) {
				int separatorIndex = propertyTokens[j].indexOf("=");
				if (separatorIndex != -1) {
					String key = propertyTokens[j].substring(0, separatorIndex);
					Integer value = Integer.valueOf(propertyTokens[j].substring(separatorIndex + 1, propertyTokens[j].length()));
					skillProperties.put(key.trim(), value);
				}
			}
			int effectId = 0;
			Object effectValue = skillProperties.get("spx");
			if (effectValue != null) {
				effectId = ((Integer)effectValue).intValue();
			}
			Assets.preload(Assets.resolve(SkillEffect.skillPaths[effectId]));

			skillLevels[index] = (byte)Integer.parseInt(skillData[8]);
			skillCooldowns[index] = 5;
		} else {
			skillIds[index] = 0;
			skillLevels[index] = 0;
			skillCooldowns[index] = 0;
		}
	}
}
