import java.util.Vector;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {
    public static boolean paused2 = false;
    public static byte pendingAction = -1;
    public static byte nextScreenState = 0;
    public static int counter = 0;
    public static boolean switching = true;
    public static Image[] images = new Image[16];
    public static Image[] backgroundImages = new Image[10];
    public static Image gameOverImage = null;
    public static int tick = 0;
    public static GameCanvas instance = null;
    // Key bit masks
    public static final int[] keyMasks = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
    public static int menuIndex = 0;
    public static int menuTop = 0;
    public static short posX = 0;
    public static short posY = 0;
    public static int stepCount = 0;
    public static short targetX = 0;
    public static short targetY = 0;
    public static short viewLeft = 0;
    public static short viewTop = 0;
    public static short viewRight = 0;
    public static short viewBottom = 0;
    public static short speed = 1;
    public static byte[] slotFlags = new byte[4];
    public static byte pageCount = 1;
    public static DataList dataList = new DataList(10);
    public static Vector entities = new Vector();
    public static int[] baseStats = new int[4];
    public static int[] bonusStats = new int[4];
    public static int selectedItem = -1;
    public static int[] cursorPositions = new int[2];
    public static int[] targetPositions = new int[2];
    public static byte dragState = 0;
    public static int battleTimer = 0;
    public static byte menuSelection = 0;
    public static byte subMenuIndex = 0;
    public static byte listIndex = 0;
    public static byte pageIndex = 0;
    public static byte level = 1;
    public static byte chapter = 1;
    public static int money = 0;
    public static int experience = 0;
    public static byte dialogIndex = 0;
    public static boolean dialogShown = false;
    public byte choice = -1;
    public static int hoverIndex = -1;
    public static byte effectType = 0;
    public static int effectCounter = 0;
    public static int animMode = 0;
    public static byte animFrame = 0;
    public static byte messageType = 0;
    public static byte messageLine = 0;
    public static int messageTimer = 0;
    public static String[] messageLines = null;
    public static String[] optionLabels = null;
    public static byte optionCount = 0;
    public static byte optionSelected = -1;
    public static int textScroll = 0;
    public static String[] textLines = null;
    public static short textLength = 0;
    public static boolean showHint = false;
    public static boolean hintShown = false;
    public static boolean soundOn = true;
    public static boolean looping = false;
    public static VolumeControl volumeControl = null;
    public static int volume = 50;
    public static String[] soundFiles;
    public static int currentSound = -1;
    public static int queuedSound = -1;
    public static Player[] players;
    String inputText;
    TextBox textBox;
    public static boolean inputActive = false;
    public static boolean inputDone = false;

    public GameCanvas(XMessage xm) {
        super(xm);
        instance = this;
        setFullScreenMode(true);
        initGame();
    }

    private void initGame() {
        GameConfig.scrollX = 240;
        GameConfig.scrollY = 320;
        GameConfig.minOffsetX = -6;
        GameConfig.minOffsetY = -7;
        leftSoftFirst = true;
        MapScene.setCanvas(this);
        GameConfig.setTileSize(8);
        GameConfig.viewY = 0;
        GameConfig.setMapSize(GameConfig.scrollX, GameConfig.scrollY - GameConfig.viewY);
        GameConfig.redraw = true;
        setFrameRate(12);
        GameConfig.imageExtension = ".png";
        GameConfig.loaded = true;
        MapScene.useDataFlag = false;
        MapScene.useImageFlag = true;
        GameConfig.deviceFlag = false;

        MapScene.setSceneEntryData(new byte[]{
                -1, -1, 1, 0, 0, 0, 0, 0,
                -1, -1, 1, 1, 0, 0, 0, 0,
                -1, -1, 1, 2, 0, 0, 0, 0,
                -1, -1, 1, 3, 0, 0, 0, 0,
                -1, -1, 1, 4, 0, 0, 0, 0,
                -1, -1, 1, 5, 0, 0, 0, 0,
                -1, -1, 1, 6, 0, 0, 0, 0,
                -1, -1, 1, 7, 0, 0, 0, 0});

        // Detect the Nokia UI API
        try {
            Class cls = Class.forName("com.nokia.mid.ui.DirectGraphics");
            if (cls != null) {
                GameConfig.fullScreen = true;
            }
        } catch (Exception e) {
        }
    }

    public final void hideNotify() {
        super.hideNotify();
        stopAllSounds();
        if (pendingAction == 8 && dragState == 0) {
            setScreenState((byte) 13);
            menuSelection = 0;
        }
        repaint();
        serviceRepaints();
    }

    public final void showNotify() {
        super.showNotify();
        if (pendingAction == 2 && looping) {
            playSound(0, true);
        }
    }

    public final void onExit() {
        releasePlayers();
    }

    public final void updateFrame() {
        if (paused) {
            return;
        }
        if (SmsPurchasePrompt.state != -1) {
            SmsPurchasePrompt.update();
            return;
        }
        if (nextScreenState != pendingAction) {
            switching = true;
            exitState();
            System.gc();
            pendingAction = nextScreenState;
            enterState();
            clearInput();
            switching = false;
        }
        counter++;
        switch (pendingAction) {
            case 0:
                updateSplash();
                return;
            case 1:
                updateIntro();
                return;
            case 2:
                updateState2();
                return;
            case 7:
                loadNextStep();
                return;
            case 8:
                updateMenu();
                return;
            case 9:
                onSoftKey();
                return;
            case 10:
                onSelectKey();
                return;
            default:
                return;
        }
    }

    public final void render(Graphics g) {
        if (switching) {
            return;
        }
        if (SmsPurchasePrompt.state != -1) {
            SmsPurchasePrompt.paint(g);
            return;
        }
        switch (pendingAction) {
            case 0:
                paintSplash(g);
                return;
            case 1:
                paintIntro(g);
                return;
            case 2:
                drawScreen(g);
                return;
            case 7:
                drawLoadingProgress(g);
                return;
            case 8:
                paintSubScreen(g);
                return;
            case 9:
                drawGameOver(g);
                return;
            case 10:
                drawTextScreen(g);
            default:
                return;
        }
    }

    public final void loadResources() {
        ((BossEnemy) MapScene.hero).flashTimer = -1;
        hoverIndex = -1;
        animMode = 0;
        repaint();
        serviceRepaints();
    }

    public final void unloadResources() {
        Sprite sprite;
        if (MapScene.mapNumber >= 7) {
            sprite = MapScene.hero;
            sprite.setAction(9, false);
            if (MapScene.mapNumber == 9) {
                if (MapScene.mapVariant == 1 || MapScene.mapVariant == 2
                        || MapScene.mapVariant == 3) {
                    sprite = MapScene.hero;
                    sprite.setAction(0, false);
                }
            } else if (MapScene.mapNumber != 10) {
                if (MapScene.mapNumber == 20 && (MapScene.mapVariant == 3
                        || MapScene.mapVariant == 4)) {
                    sprite = MapScene.hero;
                    sprite.setAction(0, false);
                }
            } else {
                sprite = MapScene.hero;
                sprite.setAction(0, false);
            }
        } else {
            sprite = MapScene.hero;
            sprite.setAction(0, false);
        }
        if (MapScene.mapNumber >= 7) {
            if (animMode != 1) {
                animFrame = 0;
                animMode = 2;
            }
        } else {
            if (animMode != 0) {
                animFrame = 0;
                animMode = 3;
            }
            ((BossEnemy) MapScene.hero).effectTimer = -1;
        }
        MapScene.updateScene();
        repaint();
        serviceRepaints();
    }

    public final void drawPanel(Graphics g, int x, int y, int w, int h) {
        super.drawPanel(g, x, y, w, h);
    }

    public final void drawOutlinedText(Graphics g, String s, int x, int y, int anchor) {
        super.drawOutlinedText(g, s, x, y, anchor);
    }

    public final void drawBlinkCursor(Graphics g) {
        drawImageClipped(g, images[8], GameConfig.scrollX - 15, GameConfig.scrollY - 16,
                (frameCount % 3) * 15, 0, 15, 16);
    }

    public final void drawPlaceholder(Graphics g, byte columnIndex, int x, byte charId) {
        g.setClip(0, 0, GameConfig.scrollX, GameConfig.scrollY);
        int drawY = x - UiUtil.fontHeight + 6;
        String name = GameData.characterNames[charId];
        if (charId == 0) {
            name = text;
        }
        if (columnIndex == 0) {
            UiUtil.drawOutlinedString(g, name, 5, drawY, Graphics.TOP | Graphics.LEFT,
                    0x505050, 0xFFFFFF, 1);
        } else {
            UiUtil.drawOutlinedString(g, name,
                    GameConfig.scrollX - 5 - UiUtil.defaultFont.stringWidth(name), drawY,
                    Graphics.TOP | Graphics.LEFT, 0x505050, 0xFFFFFF, 1);
        }
    }

    public final void drawLoading(Graphics g) {
        g.setClip(0, 0, GameConfig.scrollX, GameConfig.scrollY);
        g.setColor(0xFFFFFF);
        if (UiUtil.getPhase() == UiUtil.PHASE_WIPED) {
            g.drawString("\u8f7d\u5165\u4e2d...", GameConfig.scrollX >> 1,
                    (GameConfig.scrollY >> 1) - (UiUtil.spacing + UiUtil.fontHeight),
                    Graphics.HCENTER | Graphics.TOP);
        }
    }

    public final boolean canDraw() {
        return true;
    }

    public static void drawImageClipped(Graphics g, Image img, int x, int y,
                                        int srcX, int srcY, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - srcX, y - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawSoftKeys(Graphics g, int leftIndex, int rightIndex, boolean useText) {
        if (!useText) {
            if (leftIndex == 2) {
                drawImageClipped(g, images[14], 0, GameConfig.scrollY - 11, 0, 17, 10, 11);
            }
            if (rightIndex == 3) {
                int offset = 0;
                if ((frameCount & 7) == 0 || (frameCount & 7) == 2) {
                    offset = 1;
                }
                drawImageClipped(g, images[14], GameConfig.scrollX - 6,
                        GameConfig.scrollY - 10 - offset, 0, 28, 6, 10);
                return;
            }
            if (leftSoftFirst) {
                if (leftIndex == 0) {
                    drawImageClipped(g, images[14], 0, GameConfig.scrollY - 10, 0, 0, 10, 8);
                }
                if (rightIndex == 1) {
                    drawImageClipped(g, images[14], GameConfig.scrollX - 9,
                            GameConfig.scrollY - 10, 0, 8, 9, 9);
                    return;
                }
                return;
            }
            if (leftIndex == 0) {
                drawImageClipped(g, images[14], GameConfig.scrollX - 10,
                        GameConfig.scrollY - 10, 0, 0, 10, 8);
            }
            if (rightIndex == 1) {
                drawImageClipped(g, images[14], 0, GameConfig.scrollY - 10, 0, 8, 9, 9);
                return;
            }
            return;
        }

        g.setColor(0xFFFFFF);
        if (leftSoftFirst) {
            if (leftIndex != -1) {
                g.drawString(GameData.buttonLabels[leftIndex], 2,
                        GameConfig.scrollY - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            }
            if (rightIndex == -1) {
                return;
            }
            g.drawString(GameData.buttonLabels[rightIndex],
                    GameConfig.scrollX - g.getFont().stringWidth(GameData.buttonLabels[rightIndex]) - 2,
                    GameConfig.scrollY - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (rightIndex != -1) {
            g.drawString(GameData.buttonLabels[rightIndex], 2,
                    GameConfig.scrollY - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
        }
        if (leftIndex == -1) {
            return;
        }
        g.drawString(GameData.buttonLabels[leftIndex],
                GameConfig.scrollX - g.getFont().stringWidth(GameData.buttonLabels[leftIndex]) - 2,
                GameConfig.scrollY - UiUtil.fontHeight - 2, Graphics.TOP | Graphics.LEFT);
    }

    public static final void setNextState(byte state) {
        nextScreenState = state;
    }

    private void enterState() {
        counter = 0;
        switch (pendingAction) {
            case 0:
                loadSplash();
                return;
            case 1:
                clearMenuImages();
                return;
            case 2:
                loadMenu();
                return;
            case 7:
                resetLoadStep();
                return;
            case 8:
                computeLayout();
                return;
            case 9:
                initScreen();
                return;
            case 10:
                showStatusMessage();
                return;
            default:
                return;
        }
    }

    private void exitState() {
        switch (pendingAction) {
            case 0:
                unloadSplash();
                return;
            case 1:
                return;
            case 2:
                unloadMenu();
                return;
            case 7:
                return;
            case 8:
                releaseResources();
                return;
            case 9:
                clearGameOverImage();
            default:
        }
    }

    public static byte loadStatus = 0;

    private static void loadSplash() {
        loadStatus = 0;
        text = "\u4e9a\u62c9\u521a";
        initStageTable();
        tick = frameRate * 2;
        boolean loaded = true;
        try {
            images[0] = Image.createImage("/cmcc.png");
            tick = frameRate * 5;
        } catch (Exception e) {
            loaded = false;
        }
        if (!loaded) {
            try {
                images[0] = Image.createImage("/sp.png");
                tick = frameRate * 3;
            } catch (Exception e) {
                try {
                    images[0] = Image.createImage("/cp.png");
                    tick = frameRate * 1;
                } catch (Exception e2) {
                    loadStatus = 1;
                }
            }
        }
        loadOptions();
    }

    private static void unloadSplash() {
        images[0] = null;
    }

    private static void updateSplash() {
        if (loadStatus == 0) {
            if (tick <= 0) {
                loadStatus = 1;
                return;
            }
            tick--;
            if (tick == frameRate * 3) {
                try {
                    images[0] = null;
                    images[0] = Image.createImage("/sp.png");
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (tick == frameRate * 1) {
                try {
                    images[0] = null;
                    images[0] = Image.createImage("/cp.png");
                    return;
                } catch (Exception e2) {
                    loadStatus = 1;
                    return;
                }
            }
            return;
        }
        if (loadStatus != 1) {
            return;
        }
        if (isLeftSoftPressed()) {
            if (volume == 0) {
                volume = 50;
            }
            setNextState((byte) 1);
            return;
        }
        if (isRightSoftPressed()) {
            volume = 0;
            setNextState((byte) 1);
        }
    }

    private static void paintSplash(Graphics g) {
        g.setClip(0, 0, GameConfig.scrollX, GameConfig.scrollY);
        if (loadStatus == 0) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
            if (tick > frameRate * 1) {
                g.setColor(255, 144, 0);
                g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
            }
            if (images[0] != null) {
                g.drawImage(images[0], (GameConfig.scrollX - images[0].getWidth()) >> 1,
                        (GameConfig.scrollY - images[0].getHeight()) >> 1,
                        Graphics.TOP | Graphics.LEFT);
                return;
            }
            return;
        }
        if (loadStatus == 1) {
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
            g.setColor(0xFFFFFF);
            g.drawString(GameData.menuLabels[78], GameConfig.scrollX >> 1,
                    (GameConfig.scrollY - UiUtil.fontHeight) >> 1,
                    Graphics.HCENTER | Graphics.TOP);
            drawSoftKeys(g, 4, 5, true);
        }
    }

    private static void clearMenuImages() {
        tick = 8;
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
    }

    private static void updateIntro() {
        tick++;
        switch (tick) {
            case 10:
                ImageResources.loadIndex();
                tick += 9;
                return;
            case 20:
                BossEnemy[] group = new BossEnemy[48];
                for (int i = 0; i < group.length; i++) {
                    group[i] = new BossEnemy();
                }
                MapScene.initialize(GameData.animFileNames, group);
                initPlayerTurn();
                clearEffects();
                clearQuickSlots();
                MapScene.setFocus(MapScene.hero, -1, -1, true);
                tick += 9;
                return;
            case 30:
                tick += 9;
                return;
            case 40:
                loadSounds(GameData.soundFileNames);
                tick += 9;
                return;
            case 50:
                setNextState((byte) 2);
                return;
            default:
                return;
        }
    }

    private static void paintIntro(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.scrollX, GameConfig.scrollY);
        g.setColor(0xFFFFFF);
        g.drawString(GameData.menuLabels[79], GameConfig.scrollX >> 1,
                (GameConfig.scrollY >> 1) - (UiUtil.spacing + UiUtil.fontHeight),
                Graphics.HCENTER | Graphics.TOP);
        int barWidth = (GameConfig.scrollX - 20) / 50;
        int progress = tick * barWidth;
        int offset = ((GameConfig.scrollX - 20) % 50) >> 1;
        UiUtil.drawGradientBar(g, ((GameConfig.scrollX - (GameConfig.scrollX - 20)) >> 1) + offset,
                GameConfig.scrollY >> 1, barWidth * 50, 10, 0x808080);
        UiUtil.drawGradientBar(g, ((GameConfig.scrollX - (GameConfig.scrollX - 20)) >> 1) + offset,
                GameConfig.scrollY >> 1, progress, 10, 0x80);
        drawSoftKeys(g, -1, -1, GameData.soundEnabled);
    }

    public static byte cursorX = 0;
    public static byte cursorY = 0;
    public static byte focusIndex = 0;
    public static boolean hasSave = false;

    private static void loadMenu() {
        cursorX = 0;
        cursorY = 0;
        focusIndex = 0;
        hasSave = false;
        try {
            backgroundImages[0] = ImageResources.loadImage(
                    "menu_bg" + GameConfig.imageExtension, GameConfig.loaded, 0, 0);
            images[1] = ImageResources.loadImage("hand" + GameConfig.imageExtension,
                    GameConfig.loaded, 0, 0);
            images[14] = ImageResources.loadImage("softkey" + GameConfig.imageExtension,
                    GameConfig.loaded, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        UiUtil.initParticles(60);
        playSound(0, true);
    }

    private static void unloadMenu() {
        stopSound(0);
        for (int i = 0; i < backgroundImages.length; i++) {
            backgroundImages[i] = null;
        }
        System.gc();
    }
}
