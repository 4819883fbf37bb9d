/*
 * Runs the front-end menu as a small state machine. handleInput reads key flags and does one of
 * three things: moves a cursor, changes page through switchState, or forwards a command to a
 * lazily loaded script. render draws a scrolling tiled background and then the page for the
 * current state. The script answers through onCommand, which sets menu words, texts, URLs and
 * states and replies with the cursor or state. Most page changes go through switchState, which
 * starts a slide that render advances each frame while handleInput waits for it; reset and onEnter
 * put the menu back on state 2 with cursor 0.
 */
package unnamed;

import basic.BeginMidlet;

import javax.microedition.lcdui.Graphics;

public class MainMenu extends BaseScreen implements CommandListener {
   /**
    * Current page: 1 title, 2 main list, 3 save slots, 4 text page, 5 a yes/no page leading to 7,
    * 6 URL question, 7 opens exitUrl or exits the game, 8 music switch; 0 is set by returnToStart
    * and has no page or input of its own.
    */
   private byte state;
   /**
    * Frame counter for the title page: render runs it from 1 to 50 and then back to 10, and
    * handleInput accepts FIRE only once it passes 6.
    */
   byte timer;
   /**
    * Number of rows the cursor wraps over in state 2; set by setMenuNum or initMenuWord, so after
    * setMenuNum it can differ from menuItems.length.
    */
   short menuCount;
   /**
    * Selected row in state 2, reported to the script by getSelect.
    */
   private byte cursor;
   /**
    * Selected save slot in state 3, kept within 0 to 2 by the wrap in handleInput.
    */
   private byte subCursor;
   /**
    * Loaded on the first sendCommand and dropped by reset, onEnter and returnToStart, so the next
    * command loads the script again.
    */
   private Context scriptHandler;
   public static String scriptName;
   private String text;
   /**
    * Background scroll offsets in pixels, both put back to 0 each time scrollY reaches one tile
    * height.
    */
   private short scrollX;
   private short scrollY;
   /**
    * Row parity that draws unshifted; flipped at each scroll wrap so the half-tile shift of
    * alternate rows carries on without a jump.
    */
   private byte phase;
   /**
    * Horizontal shift of the main list: 0 when the list is shown and -screenWidth when a page
    * covers the screen; pages are drawn at slideOffset + screenWidth while sliding.
    */
   private short slideOffset;
   public boolean sliding;
   private boolean slideBack;
   /**
    * Page being slid away from, still drawn until the slide ends and then set to 0.
    */
   private byte prevState;
   /**
    * Pixels moved by the next slide frame, starting at 10 and growing by 10 each frame.
    */
   private byte slideSpeed;
   private String url;
   private String exitUrl;
   public static short lastSelect;
   private String[] menuItems;
   public static String helpText;
   /**
    * Set by reset so that the next render clears the map state once.
    */
   public boolean needsInit;

   public MainMenu(int width, int height) {
      super(width, height);
      this.timer = 0;
      this.menuItems = new String[0];
      this.needsInit = false;
   }

   /**
    * Returns to the main list without clearing the map at once; the clear happens on the next
    * render through needsInit.
    */
   public void reset() {
      this.cursor = 0;
      this.state = 2;
      this.scriptHandler = null;
      this.slideOffset = 0;
      this.timer = 0;
      this.needsInit = true;
   }

   public void handleInput() {
      // while a page slides in, only the title screen takes input
      if (!this.sliding || this.state == 1) {
         switch(this.state) {
         case 1:
            // FIRE is ignored during the first frames of the title, so the title can't be skipped
            // the moment it appears.
            if (this.timer > 6 && FlagState.consumeFlag(FlagState.FIRE)) {
               this.state = 2;
               Assets.releaseImage(35);
               // Clears every other pending key flag, so no press carried over acts on the main
               // list.
               FlagState.flags = 0;
               this.sliding = false;
            }
            break;
         case 2:
            if (FlagState.consumeFlag(FlagState.DOWN)) {
               // The cursor wraps: with menuCount 4, DOWN on row 3 goes to 0 and UP on row 0 goes
               // to 3.
               if (this.cursor < this.menuCount - 1) {
                  ++this.cursor;
               } else {
                  this.cursor = 0;
               }
            } else if (FlagState.consumeFlag(FlagState.UP)) {
               if (this.cursor > 0) {
                  --this.cursor;
               } else {
                  this.cursor = (byte)(this.menuCount - 1);
               }
            } else if (FlagState.consumeFlag(FlagState.FIRE | FlagState.LEFT_SOFT)) {
               // The script decides what the chosen row does; it reads the row back through
               // getSelect.
               this.sendCommand("main");
            }
            break;
         case 3:
            // Publishes the highlighted slot on every frame, so loading or a new game picks it up.
            GameScreen2.saveSlot = this.subCursor;
            if (GameScreen.dialogOpen) {
               GameScreen.cycleDialogOption();
               if (FlagState.consumeFlag(FlagState.FIRE | FlagState.LEFT_SOFT)) {
                  // Only when GameScreen.actionId is 0: choice 0 loads the slot and leaves the
                  // menu, choice 1 starts a new game, and any other choice just closes the dialog.
                  if (GameScreen.actionId == 0) {
                     if (GameScreen.dialogSel == 0) {
                        MainCanvas.mapScreen.loadGame(this.subCursor);
                        this.returnToStart();
                     }

                     if (GameScreen.dialogSel == 1) {
                        this.sendCommand("newGame");
                     }
                  }

                  // The dialog closes after any confirmed choice, and the return skips slot
                  // navigation for this frame.
                  GameScreen.showDialog(null, 0);
                  return;
               }

               if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
                  GameScreen.showDialog(null, 0);
               }

               return;
            }

            if (FlagState.consumeFlag(FlagState.DOWN)) {
               if (this.subCursor < 2) {
                  ++this.subCursor;
               } else {
                  this.subCursor = 0;
               }
            } else if (FlagState.consumeFlag(FlagState.UP)) {
               if (this.subCursor > 0) {
                  --this.subCursor;
               } else {
                  this.subCursor = 2;
               }
            } else if (FlagState.consumeFlag(FlagState.FIRE | FlagState.LEFT_SOFT)) {
               // An empty slot name starts a new game directly; a filled slot opens a three-option
               // dialog whose first two choices are handled above.
               if (GameScreen2.saveSlotNames[this.subCursor].equals("")) {
                  this.sendCommand("newGame");
               } else {
                  GameScreen.showDialog(new String[]{"\u8bfb\u53d6", "\u65b0\u6e38\u620f", "\u53d6\u6d88"}, 0);
               }

               this.sliding = false;
            } else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               this.switchState(2, true);
            }
            break;
         case 4:
            if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               this.switchState(2, true);
            }
            break;
         case 5:
            if (FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
               this.switchState(2, true);
            } else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               this.switchState(7, false);
            }
            break;
         case 6:
            if (FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
               System.out.println("URL:" + this.url);
               // Opens the URL last given by the script's setMore command.
               BeginMidlet.openUrl(this.url, true);
            } else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               this.switchState(2, true);
            }
            break;
         case 7:
            if (FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
               BeginMidlet.openUrl(this.exitUrl, true);
            } else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               BeginMidlet.exitGame();
            }
            break;
         case 8:
            if (FlagState.consumeFlag(FlagState.UP)) {
               // UP and DOWN both toggle music between volume 0 and 50, since the page has only
               // the two rows.
               if (MainCanvas.musicVolume > 0) {
                  MainCanvas.setVolume(0);
               } else {
                  MainCanvas.setVolume(50);
               }
            } else if (FlagState.consumeFlag(FlagState.DOWN)) {
               if (MainCanvas.musicVolume > 0) {
                  MainCanvas.setVolume(0);
               } else {
                  MainCanvas.setVolume(50);
               }
            } else if (FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
               this.switchState(2, true);
            }
         }

      }
   }

   /**
    * Loads the script on first use with this menu as its listener, so the commands the script
    * issues come back through onCommand.
    */
   public void sendCommand(String command) {
      if (this.scriptHandler == null) {
         this.scriptHandler = Assets.loadScript(scriptName, this);
      }

      this.scriptHandler.call(command);
   }

   /**
    * Leaves for nextScreen and frees images 6 (the background tile) and 51; state 0 takes no input
    * until reset or onEnter sets state 2 again.
    */
   public void returnToStart() {
      this.scriptHandler = null;
      ConfigFile.switchScreen(nextScreen, 0, 0, "");
      this.state = 0;
      Assets.releaseImage(6);
      Assets.releaseImage(51);
   }

   public void onExit() {
   }

   /**
    * Resets the world and the shape drawer, then starts on the main list with no slide in
    * progress.
    */
   public void onEnter(Graphics g) {
      GameScreen2.resetWorld();
      ShapeDrawer.reset();
      this.loadStep = 1;
      this.cursor = 0;
      this.scriptHandler = null;
      this.slideOffset = 0;
      this.timer = 0;
      this.sliding = false;
      this.state = 2;
   }

   public void render(Graphics g) {
      if (this.needsInit) {
         MainCanvas.mapScreen.clearMapState();
         this.needsInit = false;
      }

      if (this.state == 1) {
         // First title frame: ends any slide and starts the counter at 1.
         if (this.timer == 0) {
            this.sliding = false;
            this.timer = 1;
         }

         Assets.drawImage(35, MainCanvas.screenWidth / 2, 0, 17);
         // After reaching 50 the timer drops to 10, so the blink cycle repeats without returning
         // to the hidden first frames.
         if (this.timer < 50) {
            ++this.timer;
         } else {
            this.timer = (byte)(this.timer - 40);
         }

         // blinking prompt with a dark outline
         if (this.timer > 2 && this.timer % 10 > 1) {
            // Four copies shifted one pixel each way form the outline, with the last copy drawn
            // over them; the prompt is hidden when timer % 10 is 0 or 1, e.g. at 20 and 21.
            int bottomMargin = 10;
            Assets.drawString("\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f", MainCanvas.screenWidth / 2 - 1, MainCanvas.screenHeight - bottomMargin, 33, 0, 2000);
            Assets.drawString("\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f", MainCanvas.screenWidth / 2, MainCanvas.screenHeight - bottomMargin - 1, 33, 0, 2000);
            Assets.drawString("\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f", MainCanvas.screenWidth / 2 + 1, MainCanvas.screenHeight - bottomMargin, 33, 0, 2000);
            Assets.drawString("\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f", MainCanvas.screenWidth / 2, MainCanvas.screenHeight - bottomMargin + 1, 33, 0, 2000);
            Assets.drawString("\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6e38\u620f", MainCanvas.screenWidth / 2, MainCanvas.screenHeight - bottomMargin, 33, 16777215, 2000);
         }
      } else {
         int tileWidth = Assets.getImageWidth(6);
         int tileHeight = Assets.getImageHeight(6);
         // Two extra columns and rows cover the gaps left by scrolling and by the half-tile row
         // shift; drawing starts at row -1 so the top edge stays covered as scrollY grows.
         int cols = MainCanvas.screenWidth / tileWidth + 2;
         int rows = MainCanvas.screenHeight / tileHeight + 2;

         // scrolling tiled background, every other row shifted by half a tile
         for(int col = 0; col < cols; ++col) {
            for(int row = 0; row < rows; ++row) {
               int rowShift;
               if (row % 2 == this.phase) {
                  rowShift = 0;
               } else {
                  rowShift = -tileWidth / 2;
               }

               Assets.drawImage(6, this.scrollX + tileWidth * col + rowShift, this.scrollY + tileHeight * (row - 1), 20);
            }
         }

         // Each frame moves one fifteenth of a tile, so a 30 px tile shifts 2 px left and 2 px
         // down and wraps after 15 frames; a tile under 15 px gives a step of 0 and the background
         // stands still.
         this.scrollX -= tileWidth / 15;
         this.scrollY += tileHeight / 15;
         // After a full tile the grid is back where it started except for row parity, which is why
         // phase flips.
         if (this.scrollY >= tileHeight) {
            this.phase = (byte)(this.phase ^ 1);
            this.scrollX = 0;
            this.scrollY = 0;
         }

         if (this.sliding) {
            // Forward slides move the list left until it is fully off screen, and back slides
            // return it to 0. On a 240 px screen the offsets run -10, -30, -60, -100, -150, -210,
            // -280 and clamp to -240 on the seventh frame.
            this.slideOffset += this.slideBack ? this.slideSpeed : -this.slideSpeed;
            this.slideSpeed += 10;
            if (this.slideBack) {
               if (this.slideOffset >= 0) {
                  this.slideOffset = 0;
                  this.sliding = false;
                  // Ending the slide drops the previous page so it is no longer drawn.
                  this.prevState = 0;
               }
            } else if (this.slideOffset < -MainCanvas.screenWidth) {
               this.slideOffset = (short)(-MainCanvas.screenWidth);
               this.sliding = false;
               this.prevState = 0;
            }
         }

         // The list is also drawn while sliding so it moves out or back in beside the page.
         if (this.state == 2 || this.sliding) {
            // Centres the rows vertically: 4 rows with font height 12 on a 320 px screen give (320
            // - 4 * 15) / 2 = 130.
            int menuTop = (MainCanvas.screenHeight - this.menuItems.length * (MainCanvas.fontHeight + 3)) / 2;

            for(int item = 0; item < this.menuItems.length; ++item) {
               int color = 16445014;
               // The cursor row takes the highlight color, and row 1 has a second color of its own
               // when it is not selected.
               if (this.cursor == item) {
                  color = 16711680;
               } else if (item == 1) {
                  color = 65280;
               }

               this.drawText(this.menuItems[item], MainCanvas.screenWidth / 2 + this.slideOffset, menuTop + item * (MainCanvas.fontHeight + 3), 17, color, 2000, 0);
            }
         }

         // Each page is drawn while current or while being left, shifted by slideOffset +
         // screenWidth during a slide, so it enters from the right and leaves to the right on a
         // back slide.
         if (this.state == 3 || this.prevState == 3) {
            int panelWidth = 176;
            int panelHeight = 208;
            // A 176 x 208 panel, centred horizontally and placed at y 56.
            int baseX = (MainCanvas.screenWidth - panelWidth) / 2;
            int panelY = 56;
            int panelX = baseX;
            if (this.sliding) {
               panelX = baseX + this.slideOffset + MainCanvas.screenWidth;
            }

            ShapeDrawer.drawPanel(panelX, panelY, panelWidth, panelHeight, new int[]{3809057, 16777160, 3809057, 16777160, 3809057}, 16765638);

            for(int slot = 0; slot < 3; ++slot) {
               int slotX = panelX + 11;
               // Slots sit 61 px apart, starting 14 px below the panel top; the selected slot is
               // drawn 2 px further left and 5 px wider.
               int slotY = panelY + 14 + slot * 61;
               if (this.subCursor == slot) {
                  ShapeDrawer.drawPanel(slotX - 2, slotY, 159, 59, new int[]{5191464, 10466494, 5191464}, 14128230);
               } else {
                  ShapeDrawer.drawPanel(slotX, slotY, 154, 59, new int[]{10703421, 16765638}, 10703421);
               }

               // An empty name shows a fixed label instead, the same case that handleInput treats
               // as a new game.
               if (GameScreen2.saveSlotNames[slot].equals("")) {
                  Assets.drawString("\u65b0\u6e38\u620f", slotX + 73, slotY + 20, 17, 16777215, 2000);
               } else {
                  ShapeDrawer.drawWrappedText(GameScreen2.saveSlotNames[slot], slotX + 20, slotY + 8, 150, 20, 16777215);
               }
            }

            GameScreen.drawDialog(g);
            // panelX - baseX is 0 at rest and the slide shift during a slide, so the two corner
            // images move with the panel.
            Assets.drawImage(63, 2 + panelX - baseX, MainCanvas.screenHeight - 2, 36);
            Assets.drawImage(64, MainCanvas.screenWidth - 2 + panelX - baseX, MainCanvas.screenHeight - 2, 40);
         }

         if (this.state == 4 || this.prevState == 4) {
            int textX = 20;
            if (this.sliding) {
               textX = 20 + this.slideOffset + MainCanvas.screenWidth;
            }

            // The text box keeps 20 px side margins and 30 px top and bottom margins.
            ShapeDrawer.drawWrappedText(this.text, textX, 30, MainCanvas.screenWidth - 40, MainCanvas.screenHeight - 60, 20, 16777215);
            this.drawText("\u8fd4\u56de", MainCanvas.screenWidth - 5 + textX - 20, MainCanvas.screenHeight - 5, 40, 16777215, 2000, 0);
         }

         if (this.state == 6 || this.prevState == 6) {
            int offsetX = 0;
            if (this.sliding) {
               offsetX = this.slideOffset + MainCanvas.screenWidth;
            }

            ShapeDrawer.drawWrappedText("\u662f\u5426\u8fde\u63a5\u7f51\u5740/n\u9000\u51fa\u6e38\u620f", MainCanvas.screenWidth / 2 + offsetX, MainCanvas.screenHeight / 2, MainCanvas.screenWidth, MainCanvas.screenHeight, 17, 16777215);
            this.drawText("\u786e\u5b9a", 5 + offsetX, MainCanvas.screenHeight - 5, 36, 16777215, 2000, 0);
            this.drawText("\u8fd4\u56de", MainCanvas.screenWidth - 5 + offsetX, MainCanvas.screenHeight - 5, 40, 16777215, 2000, 0);
         }

         if (this.state == 8 || this.prevState == 8) {
            int panelWidth = 176;
            int panelHeight = 208;
            int baseX = (MainCanvas.screenWidth - panelWidth) / 2;
            int panelY = 56;
            int panelX = baseX;
            if (this.sliding) {
               panelX = baseX + this.slideOffset + MainCanvas.screenWidth;
            }

            ShapeDrawer.drawPanel(panelX, panelY, panelWidth, panelHeight, new int[]{7346184, 16312424, 4194304}, 15781780);
            Assets.drawString("\u97f3\u4e50", 88 - MainCanvas.charWidth * 2 - 5 + panelX, panelY + 90 + 1, 17, 7874576, 2000);
            // The first row sits at panelY + 80 and the second at panelY + 100; each label gets a
            // 1 px offset shadow.
            int switchX = 93 + panelX;
            // highlight box behind the current on/off choice
            if (MainCanvas.musicVolume > 0) {
               Assets.drawRect((byte)1, switchX - 2, panelY + 80 - 2, MainCanvas.charWidth + 4, MainCanvas.fontHeight + 4, true, 20, 10902350, 2000);
            } else {
               Assets.drawRect((byte)1, switchX - 2, panelY + 100 - 2, MainCanvas.charWidth + 4, MainCanvas.fontHeight + 4, true, 20, 10902350, 2000);
            }

            Assets.drawString("\u5f00", switchX + 1, panelY + 80 + 1, 20, 7483434, 2000);
            Assets.drawString("\u5f00", switchX, panelY + 80, 20, 16777215, 2000);
            Assets.drawString("\u5173", switchX + 1, panelY + 100 + 1, 20, 7483434, 2000);
            Assets.drawString("\u5173", switchX, panelY + 100, 20, 16777215, 2000);
            this.drawText("\u8fd4\u56de", MainCanvas.screenWidth - 5 + panelX - baseX, MainCanvas.screenHeight - 5, 40, 16777215, 2000, 0);
         }

         if (this.state == 5 || this.prevState == 5) {
            int offsetX = 0;
            if (this.sliding) {
               offsetX = this.slideOffset + MainCanvas.screenWidth;
            }

            this.drawText("\u786e\u5b9a\u9000\u51fa", MainCanvas.screenWidth / 2 + offsetX, MainCanvas.screenHeight / 2, 33, 16777215, 2000, 0);
            this.drawText("\u5426", 5 + offsetX, MainCanvas.screenHeight - 5, 36, 16777215, 2000, 0);
            this.drawText("\u662f", MainCanvas.screenWidth - 5 + offsetX, MainCanvas.screenHeight - 5, 40, 16777215, 2000, 0);
         }

         // Unlike the other pages this one is not drawn as prevState; the full-screen rectangle
         // first covers the scrolling background.
         if (this.state == 7) {
            int offsetX = 0;
            if (this.sliding) {
               offsetX = this.slideOffset + MainCanvas.screenWidth;
            }

            Assets.drawRect((byte)1, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, true, 0, 0, 2000);
            Assets.drawImage(4, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 40, 33);
            ShapeDrawer.drawWrappedText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f/n\u5c3d\u5728\u6e38\u620f\u9891\u9053/nwap.gamesite.example", MainCanvas.screenWidth / 2 + offsetX, MainCanvas.screenHeight / 2 - MainCanvas.fontHeight * 2, MainCanvas.screenWidth, 17, 16777215);
            this.drawText("\u786e\u8ba4", 5 + offsetX, MainCanvas.screenHeight - 5, 36, 16777215, 2000, 0);
            this.drawText("\u9000\u51fa", MainCanvas.screenWidth - 5 + offsetX, MainCanvas.screenHeight - 5, 40, 16777215, 2000, 0);
         }

      }
   }

   /**
    * Each command reads its arguments from the context in the order given below and answers
    * through returnInt or returnBool.
    */
   public void onCommand(Context context, String command) {
      System.out.println("mainmenu   " + command);
      boolean confirm;
      if (command.equals("setMore")) {
         // The flag is read before the URL. When the flag is set the player is asked on page 6;
         // otherwise the URL opens at once.
         confirm = context.readBool();
         this.url = context.readString();
         if (confirm) {
            this.switchState(6, false);
         } else {
            BeginMidlet.openUrl(this.url, true);
         }
      } else if (command.equals("getSelect")) {
         context.returnInt(this.cursor);
      } else if (command.equals("clearMenu")) {
         this.returnToStart();
      } else if (command.equals("setState")) {
         // State changes chosen by the script always slide forward.
         this.switchState((byte)context.readInt(), false);
      } else if (command.equals("getState")) {
         context.returnInt(this.state);
      } else if (command.equals("setMenuNum")) {
         // Only the wrap count changes; menuItems keeps its old entries.
         this.menuCount = (short)context.readInt();
      } else if (command.equals("setText")) {
         this.switchState(4, false);
         this.text = context.readString();
      } else if (command.equals("isChuMo")) {
         // The script gets fixed answers here and for mobileType, which always returns 0.
         context.returnBool(false);
      } else if (command.equals("initMenuWord")) {
         int count = context.readInt();
         this.menuCount = (short)count;
         this.menuItems = new String[count];

         // entries come off the script stack in reverse order
         for(int index = count - 1; index >= 0; --index) {
            this.menuItems[index] = context.readString();
         }
      } else if (command.equals("isHaveMusic")) {
         context.returnBool(GameScreen.musicOn);
      } else if (command.equals("mobileType")) {
         context.returnInt(0);
      } else if (command.equals("setExitUrl")) {
         this.exitUrl = context.readString();
      } else if (command.equals("setHelp")) {
         helpText = context.readString();
      }

   }

   /**
    * The old state stays in prevState so render can draw both pages; back picks the slide
    * direction, and render advances the slide from speed 10.
    */
   private void switchState(int newState, boolean back) {
      this.prevState = this.state;
      this.state = (byte)newState;
      this.slideBack = back;
      this.sliding = true;
      this.slideSpeed = 10;
   }

   // text with a one-pixel shadow to the right
   private void drawText(String str, int x, int y, int anchor, int color, int layer, int shadowColor) {
      // The shadow is drawn first so the main text lands on top of it.
      Assets.drawString(str, x + 1, y, anchor, shadowColor, layer);
      Assets.drawString(str, x, y, anchor, color, layer);
   }
}
