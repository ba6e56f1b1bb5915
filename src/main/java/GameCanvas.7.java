import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {

    public byte direction = -1; // 方向

    public static byte pendingAction = -1;
    public static int counter = 0; // UI计数器
    public static Image[] images = new Image[16]; // [5] slot frame, [12] skill icons
    public static Image gameOverImage = null;

    public static int tick = 0;
    public static int counter2 = 0; // current xp
    public static short currentHealth = 0;
    public static short maxHealth = 0;
    public static short level = 1;
    public static IdCountTable buffer = new IdCountTable(10); // 采集物品

    public static int[] effectIds = new int[4]; // 技能ID
    public static int[] cooldowns = new int[4]; // -1是可使用 other是冷却计数
    public static int[] counters = new int[2];
    public static int[] endPos = new int[2]; // index in buffer

    public static byte slotState = 1;
    public static byte maxVisible = 1;

    public static int camX = 0;
    public static int camY = 0;
    public static byte choice = 0;
    public static boolean dialogVisible = false;
    public static int animMode = 0;
    public static byte animFrame = 0;
    public static byte lastKey2 = 0;

    public static byte animating = 0;
    public static int animFrame2 = 0;

    public static String[] itemNames = null;
    public static String[] menuLabels = null;

    public static byte fontSize = 0;

    public static byte choiceResult = -1;
    public static int menuArg = 0;

    private static void paintHud(Graphics g) {
        if (GameWorld.sceneMode != 0)
            return;
        final int PLAYER_BAR_X = 2, PLAYER_BAR_Y = 2;
        final int HUD_CARD_H = 24;
        final int SLOT_GAP = 25;
        if (animMode == 0)
            return;
        int startY = (animMode == 2) ? -(PLAYER_BAR_Y * 3 + 59) : PLAYER_BAR_Y;

        if (animMode == 2 || animMode == 3) {
            int shift = animFrame * 8;
            startY = (animMode == 3) ? (startY - shift) : (startY + shift);
        } else if (animMode == 1) {
            startY = PLAYER_BAR_Y;
        }

        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        g.drawImage(images[7], PLAYER_BAR_X, startY, Graphics.TOP | Graphics.LEFT); // player bar

        int hpPercent = GameWorld.hero.health;
        int hpF = (44 * hpPercent / GameWorld.hero.maxHealth);
        g.setColor(0x00f81818);
        g.fillRect(PLAYER_BAR_X + 48, startY + 46, hpF, 3);
        hpF = (44 * currentHealth / maxHealth);
        g.setColor(0x001818f8);
        g.fillRect(PLAYER_BAR_X + 4 + 39, startY + 46 + 7, hpF, 3);

        int expF = (66 * counter2 / getXpForNextLevel());
        g.setColor(0x00FFFFFF);
        g.fillRect(PLAYER_BAR_X + 12 + 1, startY + 60, expF, 3);

        drawNumberSmall(g, PLAYER_BAR_X + 57 + 8, startY + 40 + 2, level, 0);

        // skill bar
        final int ITEM_BAR_Y = GameApp.scrollY - HUD_CARD_H - 1;
        int skillY = ITEM_BAR_Y;
        if (animMode == 2 || animMode == 3) {
            int skillShift = animFrame * 3;
            skillY = (animMode == 3) ? (ITEM_BAR_Y + skillShift) : (ITEM_BAR_Y + HUD_CARD_H - skillShift);
        }
        int skillStartX = PLAYER_BAR_X + 8;
        int slotWidth = SLOT_GAP; // 25
        int startX = skillStartX;
        drawSkillSlot(g, startX, skillY, 0);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 1);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 2);
        startX += slotWidth;
        drawSkillSlot(g, startX, skillY, 3);
        // item slot
        final int RIGHT_X = GameApp.scrollX - 4 - SLOT_GAP * 2;
        startX = RIGHT_X;
        drawItemSlot(g, startX, skillY, 0);
        startX += SLOT_GAP;
        drawItemSlot(g, startX, skillY, 1);

        if (animFrame != -1) {
            animFrame++;
            if (animFrame >= 8) {
                animFrame = -1;
                animMode = (animMode == 2) ? 1 : 0;
            }
        }

    }

    private static void drawSkillSlot(Graphics g, int x, int y, int slotIndex) {
        int effectId = effectIds[slotIndex];

        g.setClip(x, y, 24, 24);
        if (effectId != -1 && currentHealth < GameData.defaultStats[effectId * 3 + 2]) {
            g.setColor(0x0090403c);
        } else {
            g.setColor(0x00d8c8a0);
        }
        g.fillRect(x, y, 24, 24);
        if (effectId != -1) {
            drawImageClipped(g, images[13], x + 12 - 7, y + 12 - 7, effectId * 14, 0, 14,
                    14);
        }
        g.setClip(x, y, 24, 24);       

        if (effectId != -1 && cooldowns[slotIndex] != -1) {
            cooldowns[slotIndex]++;
            if (cooldowns[slotIndex] > GameData.defaultStats[effectId * 3 + 1]) {
                cooldowns[slotIndex] = -1;
            } else {
                int angle = 360 - (360 * cooldowns[slotIndex] / GameData.defaultStats[effectId * 3 + 1]);
                g.setColor(0x00000000);
                g.fillArc(x - 2, y - 2, 28, 28, 90, angle);
            }
        }
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT);
        
        // digit label drawn in the slot's top-left corner
        int num=1;
        if (slotIndex == 0) {
        	num=1;
        }
        else if (slotIndex == 1) {
        	num=3;
        }    
        else if (slotIndex == 2) {
        	num=7;
        }
        else if (slotIndex == 3) {
        	num=9;
        }
        g.setClip(x, y, 6, 7);
        g.drawImage(images[9], x - 6 * num, y, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawItemSlot(Graphics g, int x, int y, int slotIndex) {
        int itemId = counters[slotIndex];
        int posIdx = endPos[slotIndex];
        int W = 24;

        g.setClip(x, y, W, 24);
        g.setColor(0x00d8c8a0);
        g.fillRect(x, y, W, 24);
        g.setClip(x, y, W, 24);
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT); // draw UI base

        if (itemId != -1) {
            GameWorld.animations[12].paint(g, itemId, x + 12, y + 12, false, false); // draw item icon
            int count = buffer.getCount(posIdx);
            int tx = x + W - 2;
            int ty = y + W - 2;
            g.setClip(tx - 5, ty - 7, 5, 7);
            g.drawImage(images[6], tx - 5 - (count % 10) * 5, ty - 7, Graphics.TOP | Graphics.LEFT);
            g.setClip(tx - 10, ty - 7, 5, 7);
            g.drawImage(images[6], tx - 10 - (count / 10) * 5, ty - 7, Graphics.TOP | Graphics.LEFT);
        }

        if (slotIndex == 0) {
        	g.setClip(x, y, 7, 7);
        	g.drawImage(images[9], x - 60, y, Graphics.TOP | Graphics.LEFT);
        }else if (slotIndex == 1) {
        	g.setClip(x, y, 7, 7);
        	g.drawImage(images[9], x - 67, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void drawNumberSmall(Graphics g, int cx, int cy, int value, int alignment) {
        int top = cy - 7;
        int digits = String.valueOf(value).length();
        int startX = ((cx << 1) - 6 + 6 * (digits - 1)) >> 1;
        for (int i = digits - 1; i >= 0; i--) {
            int digit = value % 10;
            if (digit >= 0) {
                g.setClip(startX, top, 6, 7);
                g.drawImage(images[9], startX - digit * 6, top - (alignment * 7), Graphics.TOP | Graphics.LEFT);
            }
            startX -= 6;
            value /= 10;
        }
    }

    private static void drawProgressBar(Graphics g, int x, int y, int w, int h, int current, int total, int extra) {
       
        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        // Background/Border (dark brownish color)
        g.setColor(0x00604018);
        g.fillRect(x, y, w, h);

        // inner fill
        g.setColor(0x00b09050);
        h -= 2;
        if (total <= 0)
            total = 1;
        int filledH = current * h / total;
        if (filledH > h)
            filledH = h;
        int gap = 0;
        int emptyH = 0;
        if (current < total) {
            gap = ((h - filledH) << 10) / (total - current);
            emptyH = h - filledH - (gap * (total - current) >> 10);
        }
        if (extra + current < total)
            emptyH = 0;
        
        g.fillRect(x + 1, y + 1 + (gap * extra >> 10) + emptyH, w - 2, filledH);
    }

    private static void drawCenteredText(Graphics g, String text, int x, int y, int anchor, boolean inverted) {
        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        int fillCol = 0xb89868;
        int border = 0x583808;
        if (inverted) {
            fillCol = 0xc0a878;
            border = 0xa08048;
        }
        TextRenderer.drawOutlinedString(g, text, x, y, anchor, fillCol, border, 0);
    }

    private static void drawIconButton(Graphics g, int x, int y, int iconType) {
        g.setClip(x, y, 14, 14);
        g.drawImage(images[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (iconType >= 0) {
            GameWorld.animations[12].paint(g, iconType, x + 7, y + 7, false, false);
        }
    }

    private static void drawSkillIcon(Graphics g, int x, int y, int skillIndex, boolean canUse) {
        g.setClip(x, y, 14, 14);
        g.drawImage(images[4], x, y, Graphics.TOP | Graphics.LEFT);
        if (skillIndex >= 0) {
            int iconIdx = GameData.rewardTable[skillIndex * 7];
            g.setClip(x + 1, y + 1, 12, 12);
            g.drawImage(images[12], x + 1 - iconIdx * 12, y + 1, Graphics.TOP | Graphics.LEFT);
            if (canUse) {
                g.setClip(x, y, 6, 7);
                g.drawImage(images[4], x - 20, y - 8, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private static void drawRangeBar(Graphics g, int x, int y, int borderCol, int width, int value, int maxValue) {
        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);

        // border/bracket
        g.setColor(0x00684828);
        g.drawRect(x - 1, y, width + 1, 5);
        GameView.drawTransformedRegion(g, images[4], 14, 8, 3, 6, 0, x - 3, y, Graphics.TOP | Graphics.LEFT);
        GameView.drawTransformedRegion(g, images[4], 17, 8, 3, 6, 0, x + width, y, Graphics.TOP | Graphics.LEFT);

        // fill
        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        g.setColor(borderCol);
        int filledWidth = value * width / maxValue;
        g.fillRect(x, y + 1, filledWidth, 4);
    }

    private static void drawArrowButton(Graphics g, int cx, int cy, boolean flip) {
        // when flip is set, the arrow shifts with the frame counter
        cx += 0; 
        cy -= 4;
        if (flip)
            cx -= (GameView.frameCount & 3);
        g.setClip(cx, cy, 16, 11);
        g.drawImage(images[1], cx, cy, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawNumberLarge(Graphics g, int cx, int cy, int value, int offsetY) {
        int top = cy - 13;
        int digits = String.valueOf(value).length();
        int startX = ((cx << 1) - 14 + 14 * (digits - 1)) >> 1;
        for (int i = digits - 1; i >= 0; i--) {
            int digit = value % 10;
            if (digit >= 0) {
            	g.setClip(startX, top, 13, 13);
                g.drawImage(images[10], (startX - digit * 13), (top - (offsetY * 13)), 20);
            }
            startX -= 14;
            value /= 10;
        }
    }

    private static void drawAlignedText(Graphics g, int x, int y, String text, int alignment, int colorIndex) {
        int chars = text.length();
        int startX;
        if (alignment == -1) {
            startX = x - 8;
        } else if (alignment == 0) {
            startX = ((x << 1) - 8 + 8 * (chars - 1)) >> 1;
        } else {
            startX = x + 8 * (chars - 1);
        }
        for (int i = chars - 1; i >= 0; i--) {
            int charCode = text.charAt(i);
            int index = -1;
            if (charCode == 47) {
                index = 10;
            } else if (charCode == 42) {
                index = 11;
            } else if (charCode == 43) {
                index = 12;
            } else if (charCode == 45) {
                index = 13;
            } else if (charCode == 32) {
                index = -1;
            } else {
                index = charCode;
                index -= 48; 
            }
            if (index >= 0) {
                g.setClip(startX, y, 7, 7);
                g.drawImage(images[2], (startX - index * 7), (y - (colorIndex * 7)), Graphics.TOP | Graphics.LEFT);
            }
            startX -= 8;
        }
    }

    private static void drawUpperText(Graphics g, int x, int y, String text) {
        int length = text.length();
        String upper = text.toUpperCase();
        for (int i = 0; i < length; i++) {
            int charCode = upper.charAt(i);
            int index = charCode;
            index -= 65;
            g.setClip(x, y, 8, 8);
            g.drawImage(images[3], (x - index * 8), y, Graphics.TOP | Graphics.LEFT);
            x += 8;
        }
    }

    private static void drawDivider(Graphics g, int x, int y, int width) {
        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        g.setColor(0x00907048);
        g.drawLine(x, y, x + width, y);
        g.setColor(0x00b89868);
        g.drawLine(x, y + 1, x + width, y + 1);
    }

    private static void drawLine2px(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
        if (x1 == x2)
            g.drawLine(x1 + 1, y1, x2 + 1, y2);
        else if (y1 == y2)
            g.drawLine(x1, y1 + 1, x2, y2 + 1);
        else
            g.drawLine(x1 + 1, y1 - 1, x2 + 1, y2 - 1);
    }

    private static void drawItemCard(Graphics g, int itemType, int x, int y, boolean available) {

        g.setClip(0, 0, GameApp.scrollX, GameApp.scrollY);
        if (available) {
            g.setColor(0x00d8c8a0);
        } else {
            g.setColor(0x0090403c);
        }
        g.fillRect(x, y, 24, 24);
        g.drawImage(images[5], x, y, Graphics.TOP | Graphics.LEFT);
        drawImageClipped(g, images[13], x + 12 - 7, y + 12 - 7, itemType * 14, 0, 14, 14);

        if (GameData.tempBuffer[itemType] >= 0) {
            g.setClip(x + 21 - 5, y + 21 - 7, 5, 7);
            g.drawImage(images[6], x + 21 - 5 - GameData.tempBuffer[itemType] * 5, y + 21 - 7, Graphics.TOP | Graphics.LEFT);
        }
    }

    private static void loadGameOver() {
        try {
            gameOverImage = ImageLoader.loadImage(new StringBuffer().append("gameover").append(GameApp.imageExtension).toString(),
                    GameApp.loaded, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        playSound(2, false);
    }

    private static void clearGameOverImage() {
        gameOverImage = null;
        stopSound(2);
    }

    private static void onSoftKey() {
        if (GameView.isAnyKeyPressed())
            setNextState((byte) 2);
    }

    private static void drawGameOver(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameApp.scrollX, GameApp.scrollY);
        if (GameCanvas.gameOverImage != null) {
            int imgY = GameApp.scrollY - GameCanvas.gameOverImage.getHeight() >> 1;
            g.drawImage(GameCanvas.gameOverImage, GameApp.scrollX - GameCanvas.gameOverImage.getWidth() >> 1, imgY,
                    Graphics.TOP | Graphics.LEFT);
            imgY += GameCanvas.gameOverImage.getHeight();
        }
        TextRenderer.drawOutlinedString(g, GameData.menuLabels[87], GameApp.scrollX >> 1, GameApp.scrollY - TextRenderer.fontHeight >> 1,
                Graphics.TOP | Graphics.HCENTER, 0x00ff0000, 0x00ffffff, 0);
        drawSoftKeys(g, -1, 1, false);
    }

    private static void showStatusMessage() {
        TextRenderer.wrapText(GameData.menuLabels[85], (String[]) null, GameApp.scrollX - 10);
    }

    private static void onSelectKey() {
        if (GameView.isAnyKeyPressed())
            setNextState((byte) 2);
    }

    private static void drawTextScreen(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, GameApp.scrollX, GameApp.scrollY);
        g.setColor(0x00ffffff);
        int startY = GameApp.scrollY - TextRenderer.lines.length * (TextRenderer.fontHeight + TextRenderer.spacing) >> 1;
        for (int i = 0; i < TextRenderer.lines.length; i++) {
            g.drawString(TextRenderer.lines[i], GameApp.scrollX >> 1, startY, Graphics.TOP | Graphics.HCENTER);
            startY += TextRenderer.fontHeight + TextRenderer.spacing;
        }
        drawSoftKeys(g, -1, 1, false);
    }

    private void setMessage(String text, String secondLine) { 
        lastKey2 = 0;        
        if (secondLine != null) {
            lastKey2 = 1; 
        }        
        itemNames = null;
        menuLabels = null;              
        if (text != null) {
            itemNames = TextRenderer.wrapText(text, (String[]) null, 190 - TextRenderer.hanCharWidth);
        }
        if (secondLine != null) {
            menuLabels = TextRenderer.wrapText(secondLine, (String[]) null, 190 - TextRenderer.hanCharWidth);
        }       
        resetMessageState(); 
    }

    private void setSingleMessage(String text) {
        lastKey2 = 0;
        itemNames = null;
        menuLabels = null;
        if (text != null) {
            itemNames = TextRenderer.wrapText(text, null, 190 - TextRenderer.hanCharWidth);
        }
        resetMessageState();
    }

    private void setMessageLines(String[] lines) {
        lastKey2 = 3;
        itemNames = lines;
        menuLabels = null;
        resetMessageState();
    }

    private void showRetryPrompt(byte paramByte) {
        lastKey2 = 2;
        menuArg = paramByte;
        itemNames = null;
        menuLabels = null;
        menuLabels = TextRenderer.wrapText(GameData.menuLabels[15], (String[]) null, 190 - TextRenderer.hanCharWidth);
        resetMessageState();
    }

    private void showOptionMessage(int arg, int menuType) {      
        menuLabels = null;
        itemNames = null;

        if (menuType == 0) {
            lastKey2 = 4;            
            itemNames = TextRenderer.wrapText(GameData.menuLabels[55],	(String[]) null, 190 - TextRenderer.hanCharWidth);
        } else if (menuType == 1) {
            lastKey2 = 5;
            itemNames = TextRenderer.wrapText(GameData.menuLabels[56], (String[]) null, 190 - TextRenderer.hanCharWidth);
        } else if (menuType == 2) {
            lastKey2 = 6;
            itemNames = TextRenderer.wrapText(GameData.menuLabels[57], (String[]) null, 190 - TextRenderer.hanCharWidth);
        }

        menuArg = arg;
        
        resetMessageState();
        fontSize = 1;
    }

    private static void resetMessageState() {
        fontSize = 0;
        animating = 1;
        animFrame2 = 0;
        choiceResult = -1;
    }

    private static void clearMessages() {
        itemNames = null;
        menuLabels = null;
    }

}
