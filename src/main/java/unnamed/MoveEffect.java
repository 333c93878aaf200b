/*
 * Animates a sprite travelling from a start point to an end point in equal steps, then plays an
 * end animation there; the second constructor instead plays an animation in place on a target. The
 * caller invokes playFrame once per frame with the view offset. It draws one frame, advances the
 * position and returns true once the effect is done. In the in-place mode, path frames of kinds 5
 * and 6 set and clear the target's pressed flag, and kind 7 takes the target off the map.
 */
package unnamed;

import cn.jalbevik.mgup.client.GameClientBase;
import cn.jalbevik.mgup.client.Message;
import cn.jalbevik.spacetime.control.GameScreen;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoveEffect {
   private Animation pathSprite;
   private Animation endSprite;
   private boolean animating;
   private GridScreenBase target;
   private short startX;
   private short startY;
   private short endX;
   private short endY;
   private byte remainingSteps;
   private byte stepX;
   private byte stepY;

   /**
    * Moving mode: endAnim is dereferenced here, so it must be non-null, and the effect starts with
    * animating set to true.
    */
   public MoveEffect(short fromX, short fromY, short toX, short toY, Animation pathAnim, Animation endAnim) {
      this.endSprite = null;
      this.remainingSteps = 0;
      this.pathSprite = pathAnim.copy();
      this.endSprite = endAnim.copy();
      this.startX = fromX;
      this.startY = fromY;
      this.endX = toX;
      this.endY = toY;
      // The step count is the integer distance over 20, rounded so that a remainder above 10 adds
      // a step. For (0,0) to (60,80) the distance is 100, giving 5 steps of (12,16). A distance of
      // 50 gives 2 steps of 25, since a remainder of exactly 10 does not round up.
      int distance = UiRenderer.sqrtInt((this.endX - this.startX) * (this.endX - this.startX) + (this.endY - this.startY) * (this.endY - this.startY));
      this.remainingSteps = (byte)(distance / 20);
      if(distance % 20 > 10) {
         ++this.remainingSteps;
      }

      // Below 11 pixels the count is 0, the deltas stay 0 and playFrame goes straight to the end
      // animation. Integer division can leave the last step short of the target, but the end
      // animation is drawn at endX, endY anyway.
      if(this.remainingSteps != 0) {
         this.stepX = (byte)((this.endX - this.startX) / this.remainingSteps);
         this.stepY = (byte)((this.endY - this.startY) / this.remainingSteps);
      }

      this.animating = true;
   }

   /**
    * In-place mode: animating is false, and endSprite stays null when endAnim is null.
    */
   public MoveEffect(short x, short y, Animation pathAnim, Animation endAnim, GridScreenBase target) {
      this.endSprite = null;
      this.remainingSteps = 0;
      this.pathSprite = pathAnim.copy();
      if(endAnim != null) {
         this.endSprite = endAnim.copy();
      }

      this.startX = x;
      this.startY = y;
      this.animating = false;
      this.target = target;
   }

   public final boolean playFrame(short offsetX, short offsetY, Image[] images, Graphics g) {
      if(this.animating) {
         if(this.remainingSteps > 0) {
            if(!this.pathSprite.isFinished()) {
               this.pathSprite.drawFrame(this.startX + offsetX, this.startY + offsetY, images, g);
               // A path animation whose last frame has kind 2 restarts, so it loops for the whole
               // flight; any other path animation holds its last frame until the steps run out.
               if(this.pathSprite.isFinished() && this.pathSprite.getFrame(this.pathSprite.frameCount() - 1).getKind() == 2) {
                  this.pathSprite.reset();
               }
            } else {
               this.pathSprite.drawFrameAt(this.pathSprite.frameCount() - 1, this.startX + offsetX, this.startY + offsetY, images, g);
            }

            this.startX = (short)(this.startX + this.stepX);
            this.startY = (short)(this.startY + this.stepY);
            --this.remainingSteps;
         } else {
            this.endSprite.drawFrame(this.endX + offsetX, this.endY + offsetY, images, g);
         }

         // In moving mode, completion depends only on the end animation, which starts playing only
         // after every step has been used.
         return this.endSprite.isFinished();
      } else {
         // Frame kinds are checked before drawing, so the target's state changes on the tick its
         // marker frame is shown.
         if(!this.pathSprite.isFinished()) {
            if(this.pathSprite.currentFrame().getKind() == 5) {
               this.target.pressed = true;
            }

            if(this.pathSprite.currentFrame().getKind() == 6) {
               this.target.pressed = false;
            }

            if(this.pathSprite.currentFrame().getKind() == 7) {
               GameScreen screen = GameScreen.getInstance();
               // Only the local player's own effect notifies the server, but every target is
               // removed from the map data by its object id.
               if(this.target == screen.player) {
                  Message packet = GameClientBase.newPacket(11029);
                  screen.gameLogic.sendPacket(packet);
               }

               screen.mapData.removeActor(this.target.objectId);
            }

            this.pathSprite.drawFrame(this.startX + offsetX, this.startY + offsetY, images, g);
         } else {
            this.endSprite.drawFrame(this.startX + offsetX, this.startY + offsetY, images, g);
         }

         // Without an end animation, completion follows the path animation.
         return this.endSprite != null?this.endSprite.isFinished():this.pathSprite.isFinished();
      }
   }
}
