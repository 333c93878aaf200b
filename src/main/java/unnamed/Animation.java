/*
 * Plays a frame-by-frame sprite animation in which each frame, a Unit, lists UnitItem regions cut
 * from a source image and drawn at offsets from a given point. drawFrame and drawFrameWith draw
 * the current frame and advance the shared playback state, frameIndex and frameTimer, by one tick
 * per call. drawFrameAt and drawFrameAtWith draw any frame without touching that state. reset,
 * finish and isFinished control and query playback.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
    /**
     * 帧集合。
     */
    protected Unit[] frames = null;
    /**
     * 当前的帧编号。
     */
    private byte frameIndex = 0;
    /**
     * 当前帧剩余的显示次数。
     */
    private byte frameTimer = -1;

    /**
     * The copy shares this frames array but starts its own playback at frame 0 with an unloaded
     * timer.
     */
    public final Animation copy() {
        Animation result = new Animation();
        result.frames = this.frames;
        return result;
    }

    /**
     * Draws the current frame from images[frame.imageId] and counts it down. Returns true only on
     * the call that moves to the next frame, and false once finished.
     */
    public final boolean drawFrame(int x, int y, Image[] images, Graphics g) {
        boolean advanced = false;
        if (this.isFinished()) {
            return false;
        } else {
            Unit frame = this.currentFrame();
            Image image = images[frame.imageId];

            for (int i = 0; i < frame.items.length; i++) {
                UnitItem item = frame.items[i];
                drawRegion(
                    x + item.x,
                    y + item.y,
                    image,
                    item.srcX,
                    item.srcY,
                    item.width,
                    item.height,
                    g
                );
            }

            // -1 means unloaded, so a frame's type is read as its tick count only on its first
            // draw. With type 2 the timer reads 2, 1, 0 over three calls and the third call
            // advances, so a frame is drawn type + 1 times and type 0 advances on its first draw.
            if (this.frameTimer == -1) {
                this.frameTimer = frame.type;
            }

            if (this.frameTimer == 0) {
                this.frameIndex = (byte)(this.frameIndex + 1);
                advanced = true;
            }

            // Decrementing after the check turns 0 into -1, so the next frame loads its own count
            // on the following call.
            --this.frameTimer;
            return advanced;
        }
    }

    /**
     * Same timing as drawFrame, but every frame is drawn from the one image and frame.imageId is
     * ignored.
     */
    public final boolean drawFrameWith(int x, int y, Image image, Graphics g) {
        boolean advanced = false;
        if (this.isFinished()) {
            return false;
        } else {
            Unit frame = this.currentFrame();

            for (int i = 0; i < frame.items.length; i++) {
                UnitItem item = frame.items[i];
                drawRegion(
                    x + item.x,
                    y+item.y ,
                    image,
                    item.srcX,
                    item.srcY,
                    item.width,
                    item.height,
                    g
                );
            }

            if (this.frameTimer == -1) {
                this.frameTimer = frame.type;
            }

            if (this.frameTimer == 0) {
                this.frameIndex = (byte)(this.frameIndex + 1);
                advanced = true;
            }

            --this.frameTimer;
            return advanced;
        }
    }

    /**
     * index must be a valid frame; playback state is left as it is.
     */
    public final void drawFrameAt(int index, int x, int y, Image[] images, Graphics g) {
        Unit frame = this.frames[index];
        Image image = images[frame.imageId];

        for (int i = 0; i < frame.items.length; ++i) {
            UnitItem item = frame.items[i];
            drawRegion(x + item.x,
                    y + item.y,
                    image,
                    item.srcX,
                    item.srcY,
                    item.width,
                    item.height,
                    g);
        }
    }

    public final void drawFrameAtWith(int index, int x, int y, Image image, Graphics g) {
        Unit frame = this.frames[index];

        for (int i = 0; i < frame.items.length; i++) {
            UnitItem item = frame.items[i];
            drawRegion(x + item.x,y + item.y,image,item.srcX,item.srcY,item.width,item.height,g);
        }
    }

    public final void reset() {
        // frameTimer is unloaded too, so frame 0 is shown for its full count.
        this.frameIndex = 0;
        this.frameTimer = -1;
    }

    public final void finish() {
        // Past the last frame, both ticking methods return false without drawing.
        this.frameIndex = (byte)this.frames.length;
    }

    public final boolean isFinished() {
        return this.frameIndex >= this.frames.length;
    }

    /**
     * Valid only while isFinished is false; otherwise the index is out of bounds.
     */
    public final Unit currentFrame() {
        return this.frames[this.frameIndex];
    }

    public final Unit getFrame(int index) {
        return this.frames[index];
    }

    public final int frameCount() {
        return this.frames.length;
    }

    /**
     * 绘制图片的指定部分。<br>
     * g为null时，不进行绘制。
     * @param x 目标的横坐标
     * @param y 目标的纵坐标
     * @param rawImg 原始图片
     * @param rawx 要绘制的图片区域的横坐标
     * @param rawy 要绘制的图片区域的纵坐标
     * @param w 要绘制的图片区域的宽度
     * @param h 要绘制的图片区域的高度
     * @param g 绘图对象
     */
    private static void drawRegion(int x, int y, Image rawImg, int rawx, int rawy, int w, int h, Graphics g) {
        if (g != null) {
            // The clip limits drawing to the w by h box at (x, y), and the whole image is offset
            // so that source point (rawx, rawy) lands on (x, y). For example, a region at (16, 8)
            // drawn at (100, 50) puts the image at (84, 42).
            g.setClip(x, y, w, h);
            g.drawImage(rawImg, x - rawx, y - rawy, 20);
            // Widens the clip again so later drawing with g is not confined to this region.
            g.setClip(0, 0, 1000, 1000);
        }
    }
}
