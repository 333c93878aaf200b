/*
 * Holds the images the client draws, all in static fields shared by every screen. init reads a
 * fixed set of skin images once from /image/ui/. The id-indexed images table is filled from PNG
 * bodies the server sends through loadImage(int, byte[]), and loadImage(short, String) fills any
 * id that is still empty from a jar file. The images array must be allocated before either
 * id-based overload runs. A failed jar read is logged and leaves null instead of throwing.
 */
package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Image;

/**
 * 图片缓存: the skin images every screen draws, and the table of numbered images (images) with
 * their draw offsets (imageOffsets) that body, equipment and effect frames refer to by id.
 */
public final class ImageCache {
    /** Numbered images, filled by the server (GameScreen.loadResources) or from /image/equipImage. */
    public static Image[] images;
    /** Per image id: {dx, dy, srcX, srcY, w, h}. */
    public static short[][] imageOffsets;

    /**
     * InputBox.paint tiles this image behind its box and reads its width and height, so it must be
     * set before an open box is painted; init does not assign it.
     */
    public static Image messageBlankImage;
    public static Image arrowImage;

    /**
     * init assigns each skin field from here on once, from the /image/ui/ file named after it; a
     * file that fails to load leaves its field null.
     */
    public static Image titleBar;
    public static Image softKeyImage;
    public static Image buttonImage;
    public static Image background;
    public static Image bgImage;
    public static Image panelTile;
    public static Image panelBg;
    public static Image topBar;
    public static Image popupBg;
    public static Image dialogBg;
    public static Image listBackground;
    public static Image labelBackground;
    public static Image keypadBackground;
    public static Image tileImage;
    public static Image tabImage;
    public static Image separator;
    public static Image divider;
    public static Image cornerImage;
    public static Image miniCornerImage;
    public static Image frameImage;
    public static Image slotFrame;
    public static Image slotBorder;
    public static Image slot;
    public static Image slotImage;
    public static Image blankBox;
    public static Image blankIcon;
    public static Image emptyImage;
    public static Image attachIcon;
    public static Image centerIconImage;
    public static Image checkImage;
    public static Image uncheckedImage;
    public static Image selectImage;
    public static Image switchImage;
    public static Image coinIcon;
    public static Image lockIcon;
    public static Image markIcon;
    public static Image markerIcons;
    public static Image statusIcons;
    public static Image iconImage;
    public static Image iconSheet;
    public static Image optionSheet;
    public static Image pointImage;
    public static Image spinnerImage;
    public static Image glyphFont;
    public static Image digits;
    public static Image digitsImage;
    public static Image digitImage;
    public static Image digitIcons;
    public static Image smallDigits;
    public static Image numberDigits;
    public static Image numberImage;
    public static Image numberImages;
    public static Image numbers;
    public static Image pageDigits;
    public static Image pageImage;
    /** Skill icon sheets, one per class (index 3 is shared). */
    public static Image[] classIcons;
    /**
     * Sixteen images, emoticon0.png to emoticon15.png, indexed by that number.
     */
    public static Image[] emoticons;

    /**
     * Private so that no instances are made; all state is static.
     */
    private ImageCache() {
    }

    /**
     * Loads the skin. Every screen draws these without checking for null.
     */
    public static void init() {
        // The loads are independent because loadImage catches the read error, so one missing file
        // nulls only its own field and the remaining loads still run.
        titleBar = loadImage("/image/ui/titleBar.png");
        softKeyImage = loadImage("/image/ui/softKey.png");
        buttonImage = loadImage("/image/ui/button.png");
        background = loadImage("/image/ui/background.png");
        bgImage = loadImage("/image/ui/bg.png");
        panelTile = loadImage("/image/ui/panelTile.png");
        panelBg = loadImage("/image/ui/panelBg.png");
        topBar = loadImage("/image/ui/topBar.png");
        popupBg = loadImage("/image/ui/popupBg.png");
        dialogBg = loadImage("/image/ui/dialogBg.png");
        listBackground = loadImage("/image/ui/listBackground.png");
        labelBackground = loadImage("/image/ui/labelBackground.png");
        keypadBackground = loadImage("/image/ui/keypadBackground.png");
        tileImage = loadImage("/image/ui/tile.png");
        tabImage = loadImage("/image/ui/tab.png");
        separator = loadImage("/image/ui/separator.png");
        divider = loadImage("/image/ui/divider.png");
        cornerImage = loadImage("/image/ui/corner.png");
        miniCornerImage = loadImage("/image/ui/miniCorner.png");
        frameImage = loadImage("/image/ui/frame.png");
        slotFrame = loadImage("/image/ui/slotFrame.png");
        slotBorder = loadImage("/image/ui/slotBorder.png");
        slot = loadImage("/image/ui/slot.png");
        slotImage = loadImage("/image/ui/slotImage.png");
        blankBox = loadImage("/image/ui/blankBox.png");
        blankIcon = loadImage("/image/ui/blankIcon.png");
        emptyImage = loadImage("/image/ui/empty.png");
        attachIcon = loadImage("/image/ui/attachIcon.png");
        centerIconImage = loadImage("/image/ui/centerIcon.png");
        checkImage = loadImage("/image/ui/check.png");
        uncheckedImage = loadImage("/image/ui/unchecked.png");
        selectImage = loadImage("/image/ui/select.png");
        switchImage = loadImage("/image/ui/switch.png");
        coinIcon = loadImage("/image/ui/coin.png");
        lockIcon = loadImage("/image/ui/lock.png");
        markIcon = loadImage("/image/ui/mark.png");
        markerIcons = loadImage("/image/ui/markerIcons.png");
        statusIcons = loadImage("/image/ui/statusIcons.png");
        iconImage = loadImage("/image/ui/icon.png");
        iconSheet = loadImage("/image/ui/iconSheet.png");
        optionSheet = loadImage("/image/ui/optionSheet.png");
        pointImage = loadImage("/image/ui/point.png");
        spinnerImage = loadImage("/image/ui/spinner.png");
        glyphFont = loadImage("/image/ui/glyphFont.png");
        digits = loadImage("/image/ui/digits.png");
        digitsImage = loadImage("/image/ui/digitsImage.png");
        digitImage = loadImage("/image/ui/digitImage.png");
        digitIcons = loadImage("/image/ui/digitIcons.png");
        smallDigits = loadImage("/image/ui/smallDigits.png");
        numberDigits = loadImage("/image/ui/numberDigits.png");
        numberImage = loadImage("/image/ui/numberImage.png");
        numberImages = loadImage("/image/ui/numberImages.png");
        numbers = loadImage("/image/ui/numbers.png");
        pageDigits = loadImage("/image/ui/pageDigits.png");
        pageImage = loadImage("/image/ui/pageImage.png");
        // Four sheets, classIcons0.png to classIcons3.png; the index becomes the file suffix, so i
        // = 2 reads /image/ui/classIcons2.png.
        classIcons = new Image[4];
        for (int i = 0; i < classIcons.length; i++) {
            classIcons[i] = loadImage(new StringBuffer("/image/ui/classIcons").append(i).append(".png").toString());
        }
        emoticons = new Image[16];
        for (int i = 0; i < emoticons.length; i++) {
            // The array length sets how many files are read, so resizing the array is all it takes
            // to load more or fewer emoticons.
            emoticons[i] = loadImage(new StringBuffer("/image/ui/emoticon").append(i).append(".png").toString());
        }
    }

    /**
     * Reads a PNG from the jar. A missing or broken file gives null.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            // Logs the failing path to the console and returns null, so callers must handle null
            // rather than catch an exception.
            System.out.println(new StringBuffer("图片读取错误:").append(path).toString());
            return null;
        }
    }

    /**
     * Stores an image the server sent. The server keeps its images without the PNG signature and
     * end chunk, which PngWrapper puts back. No data keeps the slot empty.
     */
    public static void loadImage(int id, byte[] data) {
        // Null data returns before images is touched, so whatever the slot already held stays.
        if (data == null) {
            return;
        }
        byte[] png = PngWrapper.wrapPng(data);
        // Replaces any image already stored at id, including one read from the jar by the short
        // overload. images must already be allocated with id below its length, and bytes that
        // don't decode make createImage throw IllegalArgumentException rather than return null.
        images[id] = Image.createImage(png, 0, png.length);
    }

    /**
     * Loads image id from the jar unless the server has already sent it.
     */
    public static void loadImage(short id, String path) {
        // Only an empty slot is filled, so server images win: id 5 already sent by the server
        // skips the jar entirely. A failed jar read leaves null, so a later call with the same id
        // tries the path again.
        if (images[id] == null) {
            images[id] = loadImage(path);
        }
    }
}
