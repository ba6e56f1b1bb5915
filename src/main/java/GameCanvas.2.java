import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {

    public static boolean cheatEnabled = false;
    public static byte pendingState = -1;
    public static int screenTimer = 0;
    public static Image[] images = new Image[16];
    public static Image[] backgroundImages = new Image[10];
    public static int tick = 0;
    public static byte cursorX = 0;
    public static byte cursorY = 0;
    public static byte focusIndex = 0;
    public static boolean paused2 = false;
    public static final int[] bitMasks = new int[]{
            1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768
    };
    public static int cheatIndex = 0;
    public static short currentHealth = 0;
    public static short maxHealth = 0;
    public static short baseStrength = 0;
    public static short baseVitality = 0;
    public static short baseAgility = 0;
    public static short attackValue = 0;
    public static short level = 1;
    public static byte[] byteBuffer = new byte[4];
    public static byte difficulty = 1;
    public static IdCountTable buffer = new IdCountTable(10);
    public static int hoverIndex = -1;
    public static byte dialogType = 0;
    public static byte animating = 0;
    public static byte choiceResult = -1;
    String inputResult;

        private void updateState2() {
        switch (this.cursorX) {
            case 0:
                if (GameCanvas.isKeyPressed(4)) {
                    if (--GameCanvas.cursorY < 0) {
                        GameCanvas.cursorY = 6;
                    }
                } else if (GameCanvas.isKeyPressed(8) && ++GameCanvas.cursorY > 6) {
                    GameCanvas.cursorY = 0;
                }
                if (GameCanvas.isLeftSoftPressed()) {
                    if (GameCanvas.cursorY == 0) {
                        text = "亚拉刚";
                        this.setMessage(text, GameData.menuLabels[66]);
                        this.cursorX = 4;
                    } else if (GameCanvas.cursorY == 1) {
                        boolean bl = GameCanvas.loadGameState();
                        if (bl) {
                            GameCanvas.paused2 = true;
                            GameCanvas.setNextState((byte) 7);
                        } else {
                            this.setSingleMessage(GameData.menuLabels[77]);
                            this.cursorX = 5;
                        }
                    } else if (GameCanvas.cursorY == 2) {
                        this.cursorX = 2;
                    } else if (GameCanvas.cursorY == 3) {
                        this.setText(GameData.menuLabels[41], GameGrid.scrollX - 8);
                        this.cursorX = 1;
                    } else if (GameCanvas.cursorY == 4) {
                        this.setText("开发商:示例工作室|客服电话:|000-00000000|客服Email:|support@studio.example", GameGrid.scrollX - 8);
                        this.cursorX = 3;
                    } else if (GameCanvas.cursorY == 5) {
                        try {
                            this.stop2();
                            midlet.platformRequest(SmsPurchasePrompt.gameUrl);
                        }
                        catch (Exception exception) {
                        }
                    } else if (GameCanvas.cursorY == 6) {
                        this.stop2();
                    }
                }
                // entering the key sequence in bitMasks enables the cheat
                if (GameCanvas.isKeyPressed(bitMasks[cheatIndex])) {
                    if (++cheatIndex == bitMasks.length) {
                        System.out.println("cheat");
                        GameCanvas.cheatEnabled = true;
                        if (GameCanvas.cheatEnabled) {
                            text = "阿福";
                        }
                        cheatIndex = 0;
                    }
                } else if (GameCanvas.isAnyKeyPressed()) {
                    cheatIndex = 0;
                }
                return;
            case 1:
                GameCanvas.beginFrame();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 2:
                GameCanvas.updateSoundSettings();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 3:
                GameCanvas.beginFrame();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
            case 4:
                if (focusIndex == 0) {
                    updateState();
                    if (animating != 0) return;
                    if (choiceResult == 0) {
                        GameCanvas.paused2 = false;
                        GameCanvas.setNextState((byte) 7);
                    } else if (choiceResult == 1) {
                        this.showTextInput(GameData.menuLabels[65], text, 3, 0);
                        focusIndex = 1;
                    } else {
                        this.cursorX = 0;
                    }
                } else {
                    if (focusIndex != 1 || this.inputResult == null) return;
                    if (this.inputResult.trim().length() > 0) {
                        text = this.inputResult;
                    }
                    this.setMessage(text, GameData.menuLabels[66]);
                    focusIndex = 0;
                }
                return;
            case 5:
                updateState();
                if (animating != 0) return;
                this.cursorX = 0;
                return;
            case 6:
                updateState();
                if (animating != 0) return;
                if (choiceResult != -1) {
                    SmsPurchasePrompt.showPurchasePrompt(11);
                }
                this.cursorX = 0;
                return;
            case 9:
                GameCanvas.beginFrame();
                if (!GameCanvas.isRightSoftPressed()) return;
                this.cursorX = 0;
                return;
        }
    }

    private void drawScreen(Graphics graphics) {
        switch (this.cursorX) {
            case 0: 
            case 5: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                if (GameCanvas.backgroundImages[0] != null) {
                    graphics.drawImage(GameCanvas.backgroundImages[0], GameGrid.scrollX - GameCanvas.backgroundImages[0].getWidth() >> 1, GameGrid.scrollY - GameCanvas.backgroundImages[0].getHeight() >> 1, 20);
                }
                UiUtil.drawParticles(graphics);
                graphics.setColor(0xFFFFFF);
                int n3 = GameGrid.scrollX >> 1;
                int n4 = GameGrid.scrollY - UiUtil.fontHeight - 5;
                if (GameCanvas.cursorY < 5) {
                    UiUtil.drawOutlinedString(graphics, GameData.menuLabels[67 + GameCanvas.cursorY], n3, n4, 17, 0, 0xFFFFFF, 1);
                } else if (GameCanvas.cursorY == 5) {
                    UiUtil.drawOutlinedString(graphics, "QQ\u6e38\u620f\u4e2d\u5fc3", n3, n4, 17, 0, 0xFFFFFF, 1);
                } else if (GameCanvas.cursorY == 6) {
                    UiUtil.drawOutlinedString(graphics, GameData.menuLabels[72], n3, n4, 17, 0, 0xFFFFFF, 1);
                }
                UiUtil.drawArrow(graphics, n3 - 55 - (counter & 3), n4 + (UiUtil.fontHeight >> 1) - 1, 6, 0, 0xFFFFFF);
                UiUtil.drawArrow(graphics, n3 + 55 + (counter & 3), n4 + (UiUtil.fontHeight >> 1) - 1, 2, 0, 0xFFFFFF);
                drawSoftKeys(graphics, 0, -1, GameData.soundEnabled);
                if (this.cursorX != 5) return;
                GameCanvas.paintMenu(graphics);
                return;
            }
            case 1: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                int n = 4;
                int n5 = 4 + UiUtil.spacing;
                int n6 = GameGrid.scrollX - 8;
                int n7 = 4;
                int n8 = 4 + UiUtil.fontHeight + (UiUtil.spacing << 1);
                int n9 = GameGrid.scrollY - 8;
                int n10 = n9 - (UiUtil.fontHeight + (UiUtil.spacing << 1));
                UiUtil.drawShadowedPanel(graphics, n, n7, n6, n9);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[20], n + (n6 >> 1), n5, 17, false);
                GameCanvas.paintTextArea(graphics, n, n8, n6, n10);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 2: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                int n = 4;
                int n11 = 4 + UiUtil.spacing;
                int n12 = GameGrid.scrollX - 8;
                int n13 = GameGrid.scrollY - 8;
                UiUtil.drawShadowedPanel(graphics, n, n = 4, n12, n13);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[19], n + (n12 >> 1), n11, 17, false);
                GameCanvas.drawVolumeBar(graphics, GameGrid.scrollX >> 1, GameGrid.scrollY >> 1);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 3: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                int n = 4;
                int n14 = 4 + UiUtil.spacing;
                int n15 = GameGrid.scrollX - 8;
                int n16 = 4;
                int n17 = 4 + UiUtil.fontHeight + (UiUtil.spacing << 1);
                int n18 = GameGrid.scrollY - 8;
                int n19 = n18 - (UiUtil.fontHeight + (UiUtil.spacing << 1));
                UiUtil.drawShadowedPanel(graphics, n, n16, n15, n18);
                GameCanvas.drawCenteredText(graphics, GameData.menuLabels[71], n + (n15 >> 1), n14, 17, false);
                GameCanvas.paintTextArea(graphics, n, n17, n15, n19);
                GameCanvas.drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                return;
            }
            case 4: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 6: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("\u514d\u8d39\u6295\u7968", GameGrid.scrollX >> 1, 5, 17);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 7: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                GameCanvas.paintMenu(graphics);
                GameCanvas.drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                return;
            }
            case 9: {
                graphics.setColor(168, 136, 64);
                graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
                int n = 4;
                int n20 = n + (UiUtil.fontHeight + (UiUtil.spacing << 1));
                int n21 = GameGrid.scrollX - 8;
                int n22 = GameGrid.scrollY - 8;
                UiUtil.drawShadowedPanel(graphics, n, n = 4, n21, n22);
                graphics.setColor(0xFFFFFF);
                GameCanvas.paintTextArea(graphics, n, n20, n21, n22 - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                GameCanvas.drawSoftKeys(graphics, -1, 1, false);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Loading
    // -----------------------------------------------------------------------

    private static void resetLoadStep() {
        GameCanvas.tick = 8;
    }

    /**
     * Advance the loading sequence by one step; each stage loads part of the
     * resources and the last one switches to state 8.
     */
    private static void loadNextStep() {
        ++GameCanvas.tick;
        switch (GameCanvas.tick) {
            case 10:
                if (GameCanvas.paused2) GameCanvas.repaintStatus();
                else GameCanvas.resetGame();
                GameCanvas.tick += 9;
                break;
            case 20:
                for (int i = 0; i < GameData.animFileNames.length; ++i) {
                    if (MapScene.animations[i] != null) MapScene.animations[i].reset();
                }
                GameCanvas.loadSwordImage();
                GameCanvas.tick += 9;
                break;
            case 30:
                try {
                    GameCanvas.images[1] = ImageResources.loadImage("hand".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[2] = ImageResources.loadImage("num".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[3] = ImageResources.loadImage("english".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[4] = ImageResources.loadImage("ingamemenu_0".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[5] = ImageResources.loadImage("skillmenu".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[6] = ImageResources.loadImage("skillnum".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[7] = ImageResources.loadImage("statusbar".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[8] = ImageResources.loadImage("press".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[9] = ImageResources.loadImage("status_num".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[10] = ImageResources.loadImage("hitnum".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[11] = ImageResources.loadImage("hitnumeffect".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[12] = ImageResources.loadImage("equip".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[13] = ImageResources.loadImage("skill".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                    GameCanvas.images[15] = ImageResources.loadImage("dropshadow".concat(String.valueOf(GameGrid.imageExtension)), GameGrid.loaded, 0, 0);
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
                GameCanvas.tick += 9;
                break;
            case 40:
                GameCanvas.tick += 9;
                break;
            case 50:
                GameCanvas.setNextState((byte) 8);
        }
    }

    /**
     * Render the loading screen and progress bar.
     */
    private static void drawLoadingProgress(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameGrid.scrollX, GameGrid.scrollY);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameData.menuLabels[79], GameGrid.scrollX >> 1, (GameGrid.scrollY >> 1) - (UiUtil.spacing + UiUtil.fontHeight), 17);
        int n = GameGrid.scrollX - 20;
        int n2 = n / 50;
        int n3 = GameCanvas.tick * n2;
        int n4 = (GameGrid.scrollX - n >> 1) + (n % 50 >> 1);
        int n5 = GameGrid.scrollY >> 1;
        UiUtil.drawGradientBar(graphics, n4, n5, n2 * 50, 10, 8421504);
        UiUtil.drawGradientBar(graphics, n4, n5, n3, 10, 128);
        GameCanvas.drawSoftKeys(graphics, -1, -1, GameData.soundEnabled);
    }

    // -----------------------------------------------------------------------
    // Stage Table
    // -----------------------------------------------------------------------

    private static void initStageTable() {
        GameView.mappingTables = new byte[][]{
                {0, 1, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 0, 8, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 1, 6, 0, 7, 0, 8, 0, 9, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 2, 6, 0, 7, 0, 8, 0, 9, 2},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 3},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 2, 26, 1, 20, 1},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 3, 6, 0, 7, 0, 8, 0, 9, 4, 10, 2, 26, 1, 20, 2},
                {0, 4, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 1, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3},
                {0, 2, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3, 126, 1},
                {0, 3, 1, 0, 2, 1, 3, 0, 4, 1, 5, 4, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 7, 0, 8, 0, 9, 5, 10, 0, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 7, 0, 8, 0, 9, 6, 10, 1, 26, 1, 20, 3, 34, 3, 126, 1},
                {0, 0, 1, 0, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 4, 34, 3, 126, 1, 127, 1},
                {0, 0, 1, 2, 2, 1, 3, 0, 4, 1, 5, 0, 6, 2, 7, 0, 8, 0, 9, 4, 10, 0, 26, 1, 20, 4, 34, 3, 126, 1, 127, 1},
        };
    }

    /**
     * Return the quest objective text for the given story stage.
     * @param n Stage index (0-based)
     * @return The Chinese objective string, or "打败修罗" as fallback
     */
    private static String getStoryText(int n) {
        switch (n) {
            case 0:
            case 1:
            case 2:
                return "去村北的山上寻找山洞入口";
            case 3:
                return "回村找村长索要进入山洞的暗号";
            case 4:
            case 5:
                return "去山洞入口寻找守卫";
            case 6:
                return "进入洞穴并寻找黑衣人";
            case 7:
                return "打败黑衣人召唤的怪鸟";
            case 8:
            case 9:
                return "前往南边的火龙巢穴泡龙血浴";
            case 10:
                return "回去村长家里报告加过龙血浴";
            case 11:
                return "再次去村北洞穴深处寻找真相";
            case 12:
                return "前往村子南边的野外，找到神奇的门，进去收集4个水之魔石、4个火之魔石、4个土之魔石、4个电之魔石";
            case 13:
                return "可以前往北洞穴深处寻找真相";
            case 14:
                return "进入更深层的洞穴寻找封印圣剑";
            default:
                return "打败修罗";
        }
    }

}
