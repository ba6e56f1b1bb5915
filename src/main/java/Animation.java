/*
 * Loads a binary animation description and draws its frames from shared image strips. load reads
 * the sections in a fixed order: the image list, each image's source rectangles, the frames as
 * 5-byte parts, and the actions as (frame, duration) pairs. Optional trailing clip, offset and
 * repeat-group data follow, and each frame's bounds are then precomputed. Images are resolved
 * through a static name registry shared by every instance; bindImages, loadImages or setImage fill
 * it, and paint loads missing images on demand. A part can reference an action instead of an
 * image, and such parts animate through one action cursor per instance, advanced each time the
 * part is drawn.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation
{
    /**
     * Position in this array is the image index held in the low six bits of a part's first byte.
     */
    private String[] imageNames = null;
    /**
     * Per image index, the slot in the static registry; bindImages or loadImagesSized must fill it
     * before paint or releaseImages run.
     */
    private short[] imageIndexes = null;
    /**
     * Per image alpha read from the file; 255 leaves the loaded image unchanged.
     */
    private byte[] imageAlphas = null;
    /**
     * Eight bytes per frame: two optional 4-byte blocks at frame*8 and frame*8+4, left zero when
     * the frame's flag bit is clear.
     */
    public byte[] frameExtra;
    /**
     * Four optional values per action at action*4 to action*4+3, each read only when bit 1, 2, 4
     * or 8 of that action's flags is set.
     */
    public short[] actionOffsets;
    // flag bit on a part's first byte that hides the part
    private byte skipMask = (byte)64;
    /**
     * Per image, source rectangles as x, y, width, height, four shorts each; values were read
     * unsigned, so readers mask with 65535.
     */
    private short[][] imageRects;
    /**
     * Per frame, 5-byte parts: image byte, rectangle index, x, y and flip flags. A negative first
     * byte marks a nested action, and applyPalette sets or clears skipMask in that byte at
     * runtime.
     */
    private byte[][] frameParts;
    /**
     * Per frame: left, top, right, bottom. Each box starts at zero, so it always includes the
     * origin.
     */
    private short[][] frameBounds;
    /**
     * Length of each action's frame list, used to wrap playback.
     */
    public byte[] frameCounts;
    /**
     * Per action, pairs of frame id and duration in ticks.
     */
    public byte[][] actionFrames;
    public byte[] actionFlags;
    public byte[] clipRect;
    private byte[] drawOffset;
    /**
     * Per repeat group, how many consecutive parts hold its variants.
     */
    private byte[] repeatCounts;
    /**
     * Per frame and group, the part index where that group's variants start.
     */
    private byte[][] repeatFrames;
    /**
     * Per group, the selected variant, or 255 to show none.
     */
    private byte[] paletteState;
    /**
     * The nested-action cursor: position in the action's frame list, the frame id it maps to, that
     * frame's duration and the ticks counted so far.
     */
    private int currentFrame;
    private int currentFrameId;
    private int currentFrameTime;
    private int frameTimer;
    /**
     * -1 matches no action, so the first setAction always loads a frame.
     */
    private int currentAction = -1;
    private int frameState = 0;
    private byte imageCount;
    /**
     * Registry shared by every instance: a name and its loaded image sit at the same index.
     */
    private static String[] loadedNames = null;
    private static Image[] loadedImages = null;

    public final void load(DataInputStream dataInputStream) throws Exception {
        int count;
        int index;
        int sub;
        this.imageCount = (byte)dataInputStream.readUnsignedByte();
        this.imageNames = new String[this.imageCount];
        this.imageAlphas = new byte[this.imageCount];
        for (index = 0; index < this.imageCount; ++index) {
            this.imageAlphas[index] = dataInputStream.readByte();
            String string = dataInputStream.readUTF();
            this.imageNames[index] = string;
            System.out.println(this.imageNames[index]);
        }
        this.imageRects = new short[this.imageCount][];
        for (index = 0; index < this.imageCount; ++index) {
            // Each image stores count rectangles of four unsigned shorts.
            count = dataInputStream.readUnsignedShort();
            this.imageRects[index] = new short[count * 4];
            for (sub = 0; sub < this.imageRects[index].length; ++sub) {
                this.imageRects[index][sub] = (short)dataInputStream.readUnsignedShort();
            }
        }
        count = dataInputStream.readUnsignedShort();
        this.frameExtra = new byte[count * 8];
        this.frameParts = new byte[count][];
        for (index = 0; index < count; ++index) {
            // sub is reused here as the number of 5-byte parts in this frame.
            sub = dataInputStream.readUnsignedByte();
            int flags = dataInputStream.readUnsignedByte();
            this.frameParts[index] = new byte[sub * 5];
            dataInputStream.readFully(this.frameParts[index], 0, sub * 5);
            if ((flags & 1) != 0) {
                dataInputStream.readFully(this.frameExtra, index * 8, 4);
            }
            if ((flags & 2) != 0) {
                dataInputStream.readFully(this.frameExtra, index * 8 + 4, 4);
            }
        }
        // Bounds need both imageRects and frameParts, so computeBounds may only run after both
        // sections are read.
        this.frameBounds = new short[count][4];
        this.computeBounds();
        int total = dataInputStream.readUnsignedShort();
        this.frameCounts = new byte[total];
        this.actionFrames = new byte[total][];
        this.actionFlags = new byte[total];
        this.actionOffsets = new short[total * 4];
        for (int i = 0; i < total; ++i) {
            int frames = dataInputStream.readUnsignedByte();
            this.frameCounts[i] = (byte)frames;
            this.actionFrames[i] = new byte[frames * 2];
            dataInputStream.readFully(this.actionFrames[i], 0, frames * 2);
            this.actionFlags[i] = (byte)dataInputStream.readUnsignedByte();
            if ((this.actionFlags[i] & 1) != 0) {
                this.actionOffsets[i * 4] = (short)dataInputStream.readUnsignedShort();
            }
            if ((this.actionFlags[i] & 2) != 0) {
                this.actionOffsets[i * 4 + 1] = (short)dataInputStream.readUnsignedShort();
            }
            if ((this.actionFlags[i] & 4) != 0) {
                this.actionOffsets[i * 4 + 2] = (short)dataInputStream.readUnsignedShort();
            }
            if ((this.actionFlags[i] & 8) != 0) {
                this.actionOffsets[i * 4 + 3] = (short)dataInputStream.readUnsignedShort();
            }
        }
        // Allocated before the try so that clip and offset stay zero if the stream ends before
        // them.
        this.clipRect = new byte[4];
        this.drawOffset = new byte[2];
        // The trailing section is optional: a read failure from here on is printed, and any fields
        // not yet read keep their defaults.
        try {
            this.clipRect[0] = dataInputStream.readByte();
            this.clipRect[1] = dataInputStream.readByte();
            this.clipRect[2] = dataInputStream.readByte();
            this.clipRect[3] = dataInputStream.readByte();
            this.drawOffset[0] = dataInputStream.readByte();
            this.drawOffset[1] = dataInputStream.readByte();
            // A zero group count leaves repeatCounts null, which makes applyPalette return at
            // once.
            if ((total = dataInputStream.readByte() & 255) > 0) {
                this.repeatCounts = new byte[total];
                for (int j = 0; j < total; ++j) {
                    this.repeatCounts[j] = dataInputStream.readByte();
                }
                this.repeatFrames = new byte[this.frameParts.length][total];
                for (int k = 0; k < this.repeatFrames.length; ++k) {
                    for (int m = 0; m < total; ++m) {
                        this.repeatFrames[k][m] = dataInputStream.readByte();
                    }
                }
                this.paletteState = new byte[total];
                // All states start at zero, so each group shows its first variant and hides the
                // rest.
                this.applyPalette(this.paletteState, false);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Grows each frame's box over its image parts, skipping nested actions; right and bottom use
     * the unrotated width and height. Example: a part at x -10 with width 30 gives left -10 and
     * right 20.
     */
    private void computeBounds() {
        int imageIndex = 0;
        for (int i = 0; i < this.frameParts.length; ++i) {
            byte[] parts = this.frameParts[i];
            for (int j = 0; j < parts.length; j += 5) {
                if (parts[j] < 0) continue;
                imageIndex = parts[j] & 63;
                int right = (this.imageRects[imageIndex][(parts[j + 1] & 255) * 4 + 2] & 65535) + parts[j + 2];
                int bottom = (this.imageRects[imageIndex][(parts[j + 1] & 255) * 4 + 3] & 65535) + parts[j + 3];
                this.frameBounds[i][0] = (short)Math.min(this.frameBounds[i][0], (short)parts[j + 2]);
                this.frameBounds[i][1] = (short)Math.min(this.frameBounds[i][1], (short)parts[j + 3]);
                this.frameBounds[i][2] = (short)Math.max(this.frameBounds[i][2], right);
                this.frameBounds[i][3] = (short)Math.max(this.frameBounds[i][3], bottom);
            }
        }
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes the cached bounds.
     */
    public final short[] getFrameBounds(int frame) {
        return this.frameBounds[frame];
    }

    /**
     * Draws each visible part of a frame relative to (x, y). Flipping mirrors a part around x or y
     * and toggles its flip bits; nested action parts recurse through drawAction.
     */
    public final void paint(Graphics graphics, int frame, int x, int y, boolean flipX, boolean flipY) {
        int imageIndex = 0;
        byte[] parts = this.frameParts[frame];
        for (int i = 0; i < parts.length; i += 5) {
            // The hidden bit is tested first, so a hidden nested action is neither drawn nor
            // advanced.
            if ((parts[i] & this.skipMask) != 0) continue;
            if (parts[i] < 0) {
                this.drawAction(graphics, parts[i + 1], x + parts[i + 2], y + parts[i + 3]);
                continue;
            }
            // Six bits allow at most 64 images per animation.
            imageIndex = parts[i] & 63;
            int drawX = x;
            int drawY = y;
            int partX = parts[i + 2];
            int partY = parts[i + 3];
            int flags = parts[i + 4];
            int srcX = this.imageRects[imageIndex][(parts[i + 1] & 255) * 4] & 65535;
            int srcY = this.imageRects[imageIndex][(parts[i + 1] & 255) * 4 + 1] & 65535;
            int srcWidth = this.imageRects[imageIndex][(parts[i + 1] & 255) * 4 + 2] & 65535;
            int srcHeight = this.imageRects[imageIndex][(parts[i + 1] & 255) * 4 + 3] & 65535;
            // Mirroring moves the part to the other side of x: a part at partX 5 with width 10
            // covers x+5 to x+15 normally and x-15 to x-5 when flipped. With flag 4 set the part
            // is drawn rotated, so its on-screen width is srcHeight and the other flip bit is
            // toggled.
            if (flipX) {
                if ((flags & 4) != 0) {
                    drawX -= partX + srcHeight;
                    flags ^= 2;
                } else {
                    drawX -= partX + srcWidth;
                    flags ^= 1;
                }
            } else {
                drawX += partX;
            }
            // Same mirroring about y; a rotated part's on-screen height is srcWidth.
            if (flipY) {
                if ((flags & 4) != 0) {
                    drawY -= partY + srcWidth;
                    flags ^= 1;
                } else {
                    drawY -= partY + srcHeight;
                    flags ^= 2;
                }
            } else {
                drawY += partY;
            }
            // maps the part's flip/rotate flags to a region transform
            int transform = 0;
            // Flag values outside 0 to 7 match no case and keep transform 0.
            switch (flags) {
                case 0: {
                    transform = 0;
                    break;
                }
                case 3: {
                    transform = 3;
                    break;
                }
                case 5: {
                    transform = 7;
                    break;
                }
                case 6: {
                    transform = 4;
                    break;
                }
                case 1: {
                    transform = 2;
                    break;
                }
                case 2: {
                    transform = 1;
                    break;
                }
                case 4: {
                    transform = 5;
                    break;
                }
                case 7: {
                    transform = 6;
                    break;
                }
            }
            // The file's draw offset shifts every part by the same amount.
            drawX -= this.drawOffset[0];
            drawY -= this.drawOffset[1];
            // The clip is reset to the full screen before each part, replacing any clip the caller
            // set.
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            // A missing image triggers loadImages for all of this animation's images, not only
            // this one.
            if (Animation.loadedImages[this.imageIndexes[imageIndex]] == null) {
                this.loadImages();
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY give the top-left
            // corner of the drawn region.
            GameView.drawTransformedRegion(graphics, loadedImages[this.imageIndexes[imageIndex]], srcX, srcY, srcWidth, srcHeight, transform, drawX, drawY, 20);
        }
    }

    /**
     * Returns the registry slot for name, appending an empty slot when it is absent. The first
     * call creates a one-slot registry, and each new name grows both arrays by one with a full
     * copy; null names are skipped during the search.
     */
    private static int findImageIndex(String name) {
        int index = -1;
        if (loadedNames == null) {
            loadedNames = new String[1];
            loadedNames[0] = name;
            Animation.loadedImages = new Image[Animation.loadedNames.length];
            return 0;
        }
        int length = loadedNames.length;
        boolean found = false;
        for (int i = 0; i < length; ++i) {
            if (Animation.loadedNames[i] == null || !Animation.loadedNames[i].equals(name)) continue;
            System.out.println("anim find same img: " + name);
            found = true;
            index = i;
            break;
        }
        if (!found) {
            String[] names = new String[length + 1];
            Image[] images = new Image[length + 1];
            System.arraycopy(loadedNames, 0, names, 0, length);
            System.arraycopy(loadedImages, 0, images, 0, length);
            names[length] = name;
            Animation.loadedNames = names;
            Animation.loadedImages = images;
            index = length;
        }
        return index;
    }

    /**
     * Resolves registry slots only and loads nothing, so images arrive later through paint,
     * loadImages or setImage.
     */
    public final void bindImages() {
        if (this.imageNames != null) {
            this.imageIndexes = new short[this.imageCount];
            for (int i = 0; i < this.imageCount; ++i) {
                int index = Animation.findImageIndex(this.imageNames[i]);
                this.imageIndexes[i] = (short)index;
            }
        }
    }

    /**
     * Sizes of zero select the standard image file in loadImagesSized.
     */
    public final void loadImages() {
        this.loadImagesSized(0, 0);
    }

    /**
     * A new action restarts at its first frame with the timer at zero, while repeating the current
     * action keeps its progress; nothing changes while frameState is -1.
     */
    private void setAction(int action) {
        if (this.frameState != -1) {
            if (action != this.currentAction) {
                this.currentAction = action;
                this.currentFrame = 0;
                this.frameTimer = 0;
                this.loadFrame();
            }
            return;
        }
    }

    /**
     * A slot that already holds an image is reused. Otherwise the image is loaded from name plus
     * GameGrid.imageExtension, or, when a width or height is positive, the ".pnp" variant at that
     * size is tried first with the standard file as fallback.
     */
    private void loadImagesSized(int width, int height) {
        if (this.imageNames != null) {
            this.imageIndexes = new short[this.imageCount];
            for (int i = 0; i < this.imageCount; ++i) {
                this.imageIndexes[i] = (short)Animation.findImageIndex(this.imageNames[i]);
                if (this.imageIndexes[i] < 0) continue;
                if (Animation.loadedImages[this.imageIndexes[i]] == null) {
                    if (width <= 0 && height <= 0) {

                        loadedImages[imageIndexes[i]] = ImageResources.loadImage(imageNames[i] + GameGrid.imageExtension, GameGrid.loaded, 0, 0);
                    } else {
                        loadedImages[imageIndexes[i]] = ImageResources.loadImage(imageNames[i] + ".pnp", GameGrid.loaded, width, height);
                        if(loadedImages[imageIndexes[i]] == null)
                        loadedImages[imageIndexes[i]] = ImageResources.loadImage(imageNames[i] + GameGrid.imageExtension, GameGrid.loaded, 0, 0);
                    }
                }
                // Only an alpha below 255 replaces the registry entry with
                // ImageResources.applyAlpha's result.
                if ((this.imageAlphas[i] & 255) == 255) continue;
                System.out.println("m_imageAlpha != 255");
                loadedImages[imageIndexes[i]] = ImageResources.applyAlpha(loadedImages[imageIndexes[i]], this.imageAlphas[i] & 255);
             
            }
        }
    }

    /**
     * Clears this animation's registry slots. Instances sharing a name lose that image too, and
     * paint reloads it on the next draw.
     */
    public final void releaseImages() {
        if (loadedImages == null) {
            return;
        }
        if (this.imageNames != null) {
            for (int i = 0; i < this.imageCount; ++i) {
                loadedImages[imageIndexes[i]] = null;
            }
        }
    }

    /**
     * Registers name if needed and stores the given image; loadImagesSized keeps slots that are
     * not null, so this image is used instead of loading the file.
     */
    public static void setImage(String name, Image image) {
        int index;
        if ((index = Animation.findImageIndex(name)) >= 0) {
            loadedImages[index] = image;
        }
    }

    // shows one variant of each repeat group and hides the others; 255 hides the whole group
    private void applyPalette(byte[] state, boolean invalidate) {
        // Without repeat groups there is nothing to show or hide.
        if (this.repeatCounts == null) {
            return;
        }
        if (this.paletteState == null) {
            this.paletteState = new byte[this.repeatCounts.length];
        }
        int partIndex;
        int offset;
        int frame;
        for (int i = 0; i < this.repeatCounts.length; ++i) {
            // With invalidate set, a group whose state is changing nulls the registry image of its
            // first part in every frame, so paint reloads that image.
            if (invalidate) {
                for (frame = 0; frame < this.frameParts.length; ++frame) {
                    byte[] parts = this.frameParts[frame];
                    for (offset = 0; offset < parts.length; offset += 5) {
                        partIndex = offset / 5;
                        if ((this.repeatFrames[frame][i] & 255) != partIndex || this.paletteState[i] == state[i] || parts[offset] < 0) continue;
                        int imageIndex = parts[offset] & 63;
                        loadedImages[imageIndexes[imageIndex]] = null;
                    }
                }
            }
            // state is read per group, so it needs at least repeatCounts.length entries.
            this.paletteState[i] = state[i];
        }
        // Example: a group of 3 starting at part 2 with state 1 hides part 2, shows part 3 and
        // hides part 4; state 255 hides all three.
        for (frame = 0; frame < this.frameParts.length; ++frame) {
            byte[] parts = this.frameParts[frame];
            for (offset = 0; offset < parts.length; offset += 5) {
                partIndex = offset / 5;
                for (int i = 0; i < this.repeatFrames[frame].length; ++i) {
                    if ((this.repeatFrames[frame][i] & 255) != partIndex) continue;
                    int value = this.paletteState[i] & 255;
                    if (value == 255) {
                        for (int j = 0; j < this.repeatCounts[i]; ++j) {
                            parts[offset] = (byte)(parts[offset] | this.skipMask);
                            offset += 5;
                        }
                        // Steps back one part so that the outer loop's += 5 lands on the first
                        // part after the group.
                        offset -= 5;
                        continue;
                    }
                    for (int j = 0; j < this.paletteState[i]; ++j) {
                        parts[offset] = (byte)(parts[offset] | this.skipMask);
                        offset += 5;
                    }
                    parts[offset] = (byte)(parts[offset] & ~this.skipMask);
                    offset += 5;
                    for (int j = 0; j < this.repeatCounts[i] - 1 - this.paletteState[i]; ++j) {
                        parts[offset] = (byte)(parts[offset] | this.skipMask);
                        offset += 5;
                    }
                    // Same step back, leaving the outer loop at the part after the group.
                    offset -= 5;
                }
            }
        }
    }

    /**
     * Draws the current frame of a nested action, then advances it one tick. The cursor belongs to
     * the instance, so two nested parts with different actions restart each other on every draw.
     */
    private void drawAction(Graphics graphics, int action, int x, int y) {
        this.setAction(action);
        this.paint(graphics, this.currentFrameId, x, y, false, false);
        this.advanceFrame();
    }

    /**
     * Counts one tick per call and moves to the next frame once the count reaches the frame's
     * duration. Example: with duration 3, the first two calls keep the frame and the third
     * advances it.
     */
    private int advanceFrame() {
        // The timer only counts while it is non-negative.
        if (this.frameTimer >= 0) {
            ++this.frameTimer;
        }
        if (this.frameTimer < this.currentFrameTime) {
            return this.currentFrameId;
        }
        ++this.currentFrame;
        // Past the last entry, playback wraps to the first frame of the action.
        if (this.currentFrame >= this.frameCounts[this.currentAction]) {
            this.currentFrame = 0;
        }
        this.frameTimer = 0;
        this.loadFrame();
        return this.currentFrameId;
    }

    /**
     * Reads the id and duration of the current position from the action's pair list at index
     * currentFrame*2.
     */
    private void loadFrame() {
        byte[] frames;
        if ((frames = this.actionFrames[this.currentAction]).length == 0) {
            System.out.println("m_actionData[m_actionIDNow + getAnimDirectionAdjust(m_nDirection)] is 0 ,check the Animation File,one Action is null");
        }
        this.currentFrameId = frames[this.currentFrame << 1];
        // Ids are stored as signed bytes; adding 256 reads them as 0 to 255.
        if (this.currentFrameId < 0) {
            this.currentFrameId += 256;
        }
        // Duration stays signed, so zero or less advances on every tick.
        this.currentFrameTime = frames[(this.currentFrame << 1) + 1];
    }
}
