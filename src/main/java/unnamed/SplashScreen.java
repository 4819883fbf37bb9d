/*
 * Runs the start-up screen as a state machine in the static phase: 1 shows a timed image or logo
 * sequence, 2 plays an ActionDriver animation, 3 asks whether to turn on music, and 0 draws only
 * the background. The setters and loadLogos pick the phase, update advances timers or the
 * animation and leaves through ConfigFile.switchScreen, handleInput answers the music prompt, and
 * paint draws what the current phase shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen extends BaseScreen {
   /**
    * Static, so the phase is shared by every SplashScreen instance.
    */
   private static byte phase = 0;
   public static Image image;
   private static short imageX;
   private static short imageY;
   private static short timer;
   public static ActionDriver panel;
   private static byte lastIndex;
   private short bgRed;
   private short bgGreen;
   private short bgBlue;
   public byte logoStep;
   public static Image[] logoImages;
   
   public SplashScreen(int width, int height) {
      super(width, height);
   }
   
   /**
    * time is a count of update calls; a null image drops back to phase 0 so only the background is
    * drawn.
    */
   public void setImage(Image img, int x, int y, int time) {
      phase = 1;
      image = img;
      imageX = (short)x;
      imageY = (short)y;
      timer = (short)time;
      if(image == null) {
         phase = 0;
      }
   }
   
   public void setConfirmPhase() {
	   phase = 3;
   }
   
   public void setPanel(ActionDriver p, int x, int y) {
	   panel = p;
	   imageX = (short)x;
	   imageY = (short)y;
	   // Guarded because frameCount needs a panel; update switches screens once getFrame reaches
	   // this last index, e.g. frame 9 of a 10-frame animation.
	   if(p != null) lastIndex = (byte)(panel.frameCount() - 1);
	   phase = 2;
	   if(p == null) {
	      phase = 0;
	   }
   }
   
   public void setBackground(int r, int g, int b) {
      this.bgRed = (short)r;
      this.bgGreen = (short)g;
      this.bgBlue = (short)b;
   }
   
   /**
    * Only the music prompt takes input: left soft key sets volume 0, right soft key sets 50, and
    * both move on to nextScreen.
    */
   public void handleInput() {
	      if(phase == 3) {
	         if(FlagState.consumeFlag(FlagState.LEFT_SOFT)) {
	            MainCanvas.musicVolume = 0;
	            ConfigFile.switchScreen(this.nextScreen, 0, 0, null);
	         } else if(FlagState.consumeFlag(FlagState.RIGHT_SOFT)) {
	            MainCanvas.musicVolume = 50;
	            ConfigFile.switchScreen(this.nextScreen, 0, 0, null);
	         }
	      }
   }
   
   public void release() {
      logoImages = null;
      image = null;
      panel = null;
   }
   
   public void update() {
      if(phase == 1) {
         // loadLogos sets timer to 30, so the first step comes on the 31st update when timer
         // reaches -1; later steps wait 36 updates after the reset to 35.
         --timer;
         if(timer < 0) {
            if(this.logoStep == 0) {
               // With music enabled the first logo step ends in the prompt instead of leaving, and
               // update then idles because phase 3 has no branch here.
               if(GameScreen.musicOn) {
            	   phase = 3;
                  ++this.logoStep;
               } else {
                  ConfigFile.switchScreen(this.nextScreen, 0, 0, null);
               }
            } else if(this.logoStep < 3) {
               ++this.logoStep;
            } else {
               ConfigFile.switchScreen(1002, 0, 0, null);
            }
            
            timer = 35;
         }
      } else {
         if(phase == 2) {
            panel.update();
            if(panel.getFrame() >= lastIndex) {
               ConfigFile.switchScreen(this.nextScreen, 0, 0, null);
            }
            
            return;
         }
         
         return;
      }
   }
   
   public void paintOverlay(Graphics g) {
   }
   
   public void loadLogos() {
	   phase = 1;
      logoImages = new Image[4];
      int idx = 0;
      while(idx < logoImages.length) {
    	  logoImages[idx] = Assets.loadImage("/logo_" + (idx + 1) + ".png");
         ++idx;
      }
      timer = 30;
   }
   
   public void paint(Graphics g) {
	  g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
	  g.setColor(this.bgRed, this.bgGreen, this.bgBlue);
      g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
      int textOffset;
      if(phase == 1) {
         if(logoImages != null) {
            switch(this.logoStep) {
               case 0:
                  textOffset = Assets.getImageHeight(51);
                  // Keeps image 51 at most 40 pixels above centre: at height 320 with a 100-pixel
                  // image, min(160 - 100, 40) = 40, so its bottom sits at y 120.
                  textOffset = Math.min(MainCanvas.screenHeight / 2 - textOffset, 40);
                  Assets.drawImage(51, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - textOffset, 33);
                  g.drawImage(logoImages[0], (MainCanvas.screenWidth - 140) / 2 - 5, MainCanvas.screenHeight / 2 - 20, 0);
                  g.drawImage(logoImages[1], (MainCanvas.screenWidth - 140) / 2 + 40, MainCanvas.screenHeight / 2 - 9, 0);
                  break;
               case 1:
            	  // 16777215 is 0xFFFFFF, so this step paints white over the configured
            	  // background.
            	  g.setColor(16777215);
                  g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                  g.drawImage(logoImages[0], (MainCanvas.screenWidth - 140) / 2 - 5, MainCanvas.screenHeight / 2 - 40, 0);
                  g.drawImage(logoImages[2], (MainCanvas.screenWidth - 140) / 2 + 40, MainCanvas.screenHeight / 2 - 29, 0);
                  break;
               case 2:
            	  g.setColor(16777215);
                  g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                  g.drawImage(logoImages[3], MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 30, 33);
                  break;
               case 3:
            	  g.setColor(0);
                  g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
                  Assets.drawImage(16, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 + 10, 33);
            }
         } else {
            // Without loaded logos, phase 1 shows the single setImage image centred on its point,
            // as anchor 3 is HCENTER|VCENTER.
            g.drawImage(image, imageX, imageY, 3);
            return;
         }
      } else if(phase == 2) {
         panel.draw(imageX, imageY);
         return;
      } else if(phase == 3) {
    	  // The prompt reuses the step 0 layout and so needs loadLogos to have run; the answers
    	  // sit bottom-left and bottom-right to match the soft keys in handleInput.
    	  textOffset = Assets.getImageHeight(51);
          textOffset = Math.min(MainCanvas.screenHeight / 2 - textOffset, 40);
          Assets.drawImage(51, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - textOffset, 33);
          g.drawImage(logoImages[0], (MainCanvas.screenWidth - 140) / 2 - 5, MainCanvas.screenHeight / 2 - 20, 0);
          g.drawImage(logoImages[1], (MainCanvas.screenWidth - 140) / 2 + 40, MainCanvas.screenHeight / 2 - 9, 0);
          g.setColor(16777215);
    	  g.drawString("是否开启音乐", MainCanvas.screenWidth / 2, MainCanvas.screenHeight * 3 / 4, 33);
          g.drawString("否", 5, MainCanvas.screenHeight - 5, 36);
          g.drawString("是", MainCanvas.screenWidth - 5, MainCanvas.screenHeight - 5, 40);
      }
      
   }
}
