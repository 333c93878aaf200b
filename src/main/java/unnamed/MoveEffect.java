package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite effect that either travels from a start point to an end point or plays in place on a
 * target.
 */
public final class MoveEffect {
   private Animation pathSprite;
   private Animation endSprite;
   private boolean animating;
   private GridScreenBase playerRef;
   private short startX;
   private short startY;
   private short endX;
   private short endY;
   private byte remainingSteps;
   private byte stepX;
   private byte stepY;

   public MoveEffect(short var1, short var2, short var3, short var4, Animation var5, Animation var6) {
      this.endSprite = null;
      this.remainingSteps = 0;
      this.pathSprite = var5.copy();
      this.endSprite = var6.copy();
      this.startX = var1;
      this.startY = var2;
      this.endX = var3;
      this.endY = var4;
      // Steps are distance / 20 rounded, with a remainder of exactly 10 rounding down: 50 gives 2
      // steps, 51 gives 3.
      int var7 = UiRenderer.sqrtInt((this.endX - this.startX) * (this.endX - this.startX) + (this.endY - this.startY) * (this.endY - this.startY));
      this.remainingSteps = (byte)(var7 / 20);
      if(var7 % 20 > 10) {
         ++this.remainingSteps;
      }

      if(this.remainingSteps != 0) {
         // Per-step moves are truncated and stored as bytes, so the travelling sprite can stop
         // short of the end. The end sprite is drawn at the end point regardless. Zero steps skip
         // travel entirely.
         this.stepX = (byte)((this.endX - this.startX) / this.remainingSteps);
         this.stepY = (byte)((this.endY - this.startY) / this.remainingSteps);
      }

      this.animating = true;
   }

   /**
    * In-place effect. The end sprite is optional, and the target receives frame events.
    */
   public MoveEffect(short var1, short var2, Animation var3, Animation var4, GridScreenBase var5) {
      this.endSprite = null;
      this.remainingSteps = 0;
      this.pathSprite = var3.copy();
      if(var4 != null) {
         this.endSprite = var4.copy();
      }

      this.startX = var1;
      this.startY = var2;
      this.animating = false;
      this.playerRef = var5;
   }

   /**
    * Returns true once the effect is done.
    */
   public final boolean playFrame(short var1, short var2, Image[] var3, Graphics var4) {
      if(this.animating) {
         if(this.remainingSteps > 0) {
            if(!this.pathSprite.isFinished()) {
               this.pathSprite.drawFrame(this.startX + var1, this.startY + var2, var3, var4);
               // A path sprite whose last frame has kind 2 loops. Otherwise it holds its last
               // frame until the steps run out.
               if(this.pathSprite.isFinished() && this.pathSprite.getFrame(this.pathSprite.frameCount() - 1).getKind() == 2) {
                  this.pathSprite.reset();
               }
            } else {
               this.pathSprite.drawFrameAt(this.pathSprite.frameCount() - 1, this.startX + var1, this.startY + var2, var3, var4);
            }

            this.startX = (short)(this.startX + this.stepX);
            this.startY = (short)(this.startY + this.stepY);
            --this.remainingSteps;
         } else {
            this.endSprite.drawFrame(this.endX + var1, this.endY + var2, var3, var4);
         }

         return this.endSprite.isFinished();
      } else {
         if(!this.pathSprite.isFinished()) {
            // Frame kinds 5 and 6 set and clear the target's pressed flag.
            if(this.pathSprite.currentFrame().getKind() == 5) {
               this.playerRef.pressed = true;
            }

            if(this.pathSprite.currentFrame().getKind() == 6) {
               this.playerRef.pressed = false;
            }

            if(this.pathSprite.currentFrame().getKind() == 7) {
               GameScreen var5 = GameScreen.getInstance();
               // Only the local player's own effect notifies the server, but every target is
               // removed from the map data by its object id.
               if(this.playerRef == var5.player) {
                  Message var6 = GameClientBase.newPacket(11029);
                  var5.gameLogic.sendPacket(var6);
               }

               var5.mapData.removeActor(this.playerRef.cursorIndex);
            }

            this.pathSprite.drawFrame(this.startX + var1, this.startY + var2, var3, var4);
         } else {
            this.endSprite.drawFrame(this.startX + var1, this.startY + var2, var3, var4);
         }

         return this.endSprite != null?this.endSprite.isFinished():this.pathSprite.isFinished();
      }
   }
}
