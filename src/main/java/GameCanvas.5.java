import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {
    public static byte pendingAction = -1;
    public static int counter = 0;
    public static Image[] images = new Image[16];
    public static int gameTick = 0;
    public static byte gameMode = 0;
    public static byte nextMode = 0;
    public static boolean modeChanged = false;
    public static final int[] bitMasks = {1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768};
    public static int score = 0;
    public static int experience = 0;
    public static short charges = 0;
    public static short ammo = 0;
    public static int money = 0;
    public static short currentHealth = 0;
    public static short maxHealth = 0;
    public static short baseStrength = 0;
    public static short level = 1;
    public static byte[] byteBuffer = new byte[4];
    public static IdCountTable buffer = new IdCountTable(10);
    public static Vector items = new Vector();
    public static int[] cooldowns = new int[4];
    public static byte dragState = 0;
    public static int dragOffset = 0;
    public static byte menuSelection = 0;
    public static byte cursorRow = 0;
    public static byte scrollOffset = 0;
    public static byte focus = 0;
    public static byte rowCount = 1;
    public static byte maxVisible = 1;
    public static int camX = 0;
    public static int camY = 0;
    public static byte choice = 0;
    public static boolean flashScreen = false;

    // dragState selects a menu screen; 0 paints the map view instead.
    private void paintSubScreen(Graphics graphics) {
        if (dragState != 0) {
            graphics.setColor(168, 136, 64);
            switch (dragState) {
                case 1: {
                    int cellW = GameScreen.scrollX / 3;
                    int cellH = GameScreen.scrollY / 3;
                    int boxW = (cellW * dragOffset);
                    int boxH = (cellH * dragOffset);
                    int boxX = ((GameScreen.scrollX - boxW) >> 1);
                    int boxY = ((GameScreen.scrollY - boxH) >> 1);
                    graphics.fillRect(boxX, boxY, boxW, boxH);
                    UiUtil.drawShadowedPanel(graphics, boxX + 4, boxY + 4, boxW - 8, boxH - 8);
                    return;
                }
                case 2: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameScreen.scrollX / 3 - 4;
                    int panelH = GameScreen.scrollY - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    int rowH = panelH / 8;
                    int rowY = rowH - (UiUtil.fontHeight >> 1);
                    for (int row = 0; row < 7; row++) {
                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                        if (row < 4) {
                            drawCenteredText(graphics, GameData.menuLabels[row], 18, rowY, 20, false);
                        } else if (row == 4) {
                            drawCenteredText(graphics, GameData.menuLabels[98], 18, rowY, 20, false);
                        } else if (row == 5) {
                            drawCenteredText(graphics, GameData.menuLabels[row - 1], 18, rowY, 20, false);
                        } else {
                            drawCenteredText(graphics, GameData.menuLabels[88], 18, rowY, 20, false);
                        }
                        if (menuSelection == row) {
                            drawArrowButton(graphics, 5, rowY + (UiUtil.fontHeight >> 1), true);
                        }
                        rowY += rowH;
                    }
                    int infoX = (4 + panelW + 4);
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, 32, 32);
                    MapScene.hero.animData.paint(graphics, 6, infoX + 16, 32, false, false);
                    int infoW = GameScreen.scrollX / 3 * 2 - 12 - 32;
                    infoX = (infoX + 36);
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, infoW, 32);
                    drawUpperText(graphics, infoX + 4, 8, "LV");
                    drawAlignedText(graphics, infoX + 30, 8 + 1, String.valueOf(level), 1, 0);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameView.text, infoX + 4, 4 + 12, 20, false);
                    int statX = GameScreen.scrollX / 3 + 4;
                    int statW = GameScreen.scrollX / 3 * 2 - 8;
                    int statH = GameScreen.scrollY - 40 - 4;
                    UiUtil.drawShadowedPanel(graphics, statX, 40, statW, statH);
                    int lineGap = statH / 4 - (UiUtil.fontHeight + UiUtil.spacing);
                    statX = (statX + 4);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[5], statX, 44, 20, false);
                    drawUpperText(graphics, statX + 50, 44 + (UiUtil.fontHeight >> 1) - 4, "HP");
                    int hpY = 44 + (UiUtil.fontHeight + UiUtil.spacing);
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, hpY, new StringBuffer().append(MapScene.hero.hp).append("/").append(MapScene.hero.maxHp).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, hpY + 9, 16259096, 56, MapScene.hero.hp, MapScene.hero.maxHp);
                    int mpY = hpY + lineGap;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[6], statX, mpY, 20, false);
                    drawUpperText(graphics, statX + 50, mpY + (UiUtil.fontHeight >> 1) - 4, "MP");
                    int mpValueY = mpY + (UiUtil.fontHeight + UiUtil.spacing);
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, mpValueY, new StringBuffer().append(currentHealth).append("/").append(maxHealth).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, mpValueY + 9, 1579256, 56, currentHealth, maxHealth);
                    int expY = mpValueY + lineGap;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[80], statX, expY, 20, false);
                    drawUpperText(graphics, statX + 50, expY + (UiUtil.fontHeight >> 1) - 4, "EXP");
                    int expValueY = expY + (UiUtil.fontHeight + UiUtil.spacing);
                    int nextXp = getXpForNextLevel();
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, expValueY, new StringBuffer().append(experience).append("/").append(nextXp).toString(), 0, 0);
                    drawRangeBar(graphics, statX + (statW >> 1) + 10 - 31, expValueY + 9, 16777215, 56, experience, nextXp);
                    int moneyY = expValueY + lineGap;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[53], statX, moneyY, 20, false);
                    drawUpperText(graphics, statX + 50, moneyY + (UiUtil.fontHeight >> 1) - 4, "MONEY");
                    drawAlignedText(graphics, statX + (statW >> 1) + 10, moneyY + (UiUtil.fontHeight + UiUtil.spacing), String.valueOf(money), -1, 0);
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 3: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameScreen.scrollX - 8;
                    int panelH = GameScreen.scrollY - 8 - (UiUtil.spacing + UiUtil.fontHeight + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    MapScene.hero.animData.paint(graphics, 31, 4 + (panelW >> 1), 61, false, false);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    graphics.setColor(5781512);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 31, 4 + (panelW >> 2) - 10, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 31, 4 + (panelW >> 2) - 10 + 1, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 31 + 24, 4 + (panelW >> 2) - 10 + 30, 31 + 24);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 31 + 24 - 1, 4 + (panelW >> 2) - 10 + 30, 31 + 24 - 1);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 71, 4 + (panelW >> 2) - 10, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 71, 4 + (panelW >> 2) - 10 + 1, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10, 71 - 5, 4 + (panelW >> 2) - 10 + 45, 71 - 5);
                    graphics.drawLine(4 + (panelW >> 2) - 10 + 1, 71 + -4, 4 + (panelW >> 2) - 10 + 45, 71 + -4);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 31, 4 + (panelW >> 2) * 3, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 31, 4 + (panelW >> 2) * 3 + 1, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 31 + 17, 4 + (panelW >> 2) * 3 - 30, 31 + 17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 48 + -1, 4 + (panelW >> 2) * 3 - 30, 48 + -1);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 71, 4 + (panelW >> 2) * 3, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 71, 4 + (panelW >> 2) * 3 + 1, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3, 71 + -17, 4 + (panelW >> 2) * 3 - 30, 71 + -17);
                    graphics.drawLine(4 + (panelW >> 2) * 3 + 1, 71 + -17 - 1, 4 + (panelW >> 2) * 3 - 30, 71 + -17 - 1);
                    drawSkillIcon(graphics, 9, 14, byteBuffer[0], false);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, byteBuffer[0] == -1 ? GameData.menuLabels[11] : GameData.weaponNames[byteBuffer[0]], 9 + 16, 14 - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    drawSkillIcon(graphics, 9 + (panelW >> 1), 14, byteBuffer[1], false);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, byteBuffer[1] == -1 ? GameData.menuLabels[12] : GameData.weaponNames[byteBuffer[1]], 9 + (panelW >> 1) + 16, 14 - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    int rowY = 14 + (UiUtil.spacing + UiUtil.fontHeight);
                    rowY = (rowY + 40);
                    drawSkillIcon(graphics, 9, rowY, byteBuffer[2], false);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, byteBuffer[2] == -1 ? GameData.menuLabels[13] : GameData.weaponNames[byteBuffer[2]], 9 + 16, rowY - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    drawSkillIcon(graphics, 9 + (panelW >> 1), rowY, byteBuffer[3], false);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, byteBuffer[3] == -1 ? GameData.menuLabels[14] : GameData.weaponNames[byteBuffer[3]], 9 + (panelW >> 1) + 16, rowY - (UiUtil.fontHeight - 14 >> 1), 20, false);
                    int statTop = rowY + (UiUtil.spacing + UiUtil.fontHeight);
                    int statAreaH = panelH - statTop;
                    int rowStep = statAreaH / 4;
                    int pt3 = statTop + (rowStep - (rowStep >> 1));
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[7], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "ATK");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(0)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    if (cursorRow == 0) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    pt3 = (pt3 + rowStep);
                    pt3 = (pt3 + 5);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[8], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "DEF");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(1)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    if (cursorRow == 1) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    pt3 = (pt3 + rowStep);
                    pt3 = (pt3 + 5);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[9], 32, pt3, 20, false);
                    drawUpperText(graphics, 32 + (UiUtil.hanCharWidth << 1) + 2, pt3 + (UiUtil.fontHeight >> 1) - 4, "AGL");
                    drawAlignedText(graphics, 12 + (panelW >> 1) + 40, pt3 + (UiUtil.fontHeight >> 1) - 3, String.valueOf(getAttackPower(2)), -1, 0);
                    drawDivider(graphics, 12, pt3 + (UiUtil.spacing + UiUtil.fontHeight), panelW - 23);
                    if (cursorRow == 2) {
                        if (focus != 0) {
                            drawArrowButton(graphics, 12, pt3 + 7, false);
                        } else {
                            drawArrowButton(graphics, 12, pt3 + 7, true);
                        }
                    }
                    int barH = UiUtil.spacing + UiUtil.fontHeight;
                    int barY = GameScreen.scrollY - barH - 4;
                    UiUtil.drawShadowedPanel(graphics, 4, barY, panelW, barH);
                    barY++;
                    drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[63]).append(ammo).toString(), 4 + (panelW >> 1), barY, 17, false);
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 4: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameScreen.scrollX / 3 * 2 - 8;
                    int extra = 0;
                    int panelH = GameScreen.scrollY - 8 - ((UiUtil.spacing + UiUtil.fontHeight) * 3 + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, panelH);
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 4 + (listW >> 1), 6, 17, false);
                    int rowY = 6 + rowH;
                    int equippedCount = 0;
                    for (int slot = 0; slot < 4; slot++) {
                        if (byteBuffer[slot] != -1) {
                            equippedCount++;
                        }
                    }
                    byte totalCount = (byte) (items.size() + equippedCount);
                    for (int row = 0; row < maxVisible; row++) {
                        if (scrollOffset + row < equippedCount) {
                            int equippedIdx = 0;
                            for (int slot = 0; slot < 4; slot++) {
                                if (byteBuffer[slot] != -1) {
                                    if (equippedIdx == scrollOffset + row) {
                                        drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), byteBuffer[slot], true);
                                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                                        drawCenteredText(graphics, GameData.weaponNames[byteBuffer[slot]], 35, rowY, 20, false);
                                        break;
                                    }
                                    equippedIdx++;
                                }
                            }
                        } else if (scrollOffset + row < totalCount) {
                            byte itemId = ((Byte) items.elementAt(scrollOffset + row - equippedCount)).byteValue();
                            drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), itemId, false);
                            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                            drawCenteredText(graphics, GameData.weaponNames[itemId], 35, rowY, 20, false);
                        } else {
                            drawSkillIcon(graphics, 19, rowY, -1, false);
                        }
                        rowY += rowH;
                    }
                    drawProgressBar(graphics, 19 + (listW - 15) - 10, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * maxVisible - UiUtil.spacing, maxVisible, totalCount, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }
                    int infoX = (4 + listW + 4);
                    int infoW = GameScreen.scrollX / 3 - 4;
                    UiUtil.drawShadowedPanel(graphics, infoX, 4, infoW, panelH);
                    byte selected = 0;
                    if (scrollOffset + cursorRow < equippedCount) {
                        int equipSlot = 0;
                        for (int slot = 0; slot < 4; slot++) {
                            if (byteBuffer[slot] != -1) {
                                if (equipSlot == scrollOffset + cursorRow) {
                                    selected = byteBuffer[slot];
                                    break;
                                }
                                equipSlot++;
                            }
                        }
                    } else {
                        selected = ((Byte) items.elementAt(scrollOffset + cursorRow - equippedCount)).byteValue();
                    }
                    int lineH = panelH / 8;
                    infoX = (infoX + 2);
                    drawCenteredText(graphics, GameData.menuLabels[51], infoX - 2 + (infoW >> 1), 6, 17, false);
                    int statY = 12 + lineH;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[7], infoX, statY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, statY + (UiUtil.fontHeight >> 1) - 4, "ATK");
                    int statValY = statY + lineH;
                    int attack = GameData.rewardTable[selected * 7 + 1];
                    int attackFlag = 0;
                    if (attack < 0) {
                        attackFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, statValY + 1, String.valueOf(attack), -1, attackFlag);
                    drawDivider(graphics, infoX, statValY + 10, infoW - 5);
                    int defY = statValY + lineH;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[8], infoX, defY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, defY + (UiUtil.fontHeight >> 1) - 4, "DEF");
                    int defValY = defY + lineH;
                    int defense = GameData.rewardTable[selected * 7 + 2];
                    int defFlag = 0;
                    if (defense < 0) {
                        defFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, defValY + 1, String.valueOf(defense), -1, defFlag);
                    drawDivider(graphics, infoX, defValY + 10, infoW - 5);
                    int aglY = defValY + lineH;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[9], infoX, aglY, 20, false);
                    drawUpperText(graphics, infoX + (UiUtil.hanCharWidth << 1) + 2, aglY + (UiUtil.fontHeight >> 1) - 4, "AGL");
                    int aglValY = aglY + lineH;
                    int agility = GameData.rewardTable[selected * 7 + 3];
                    int agilityFlag = 0;
                    if (agility < 0) {
                        agilityFlag = 2;
                    }
                    drawAlignedText(graphics, infoX + 40, aglValY + 1, String.valueOf(agility), -1, agilityFlag);
                    drawDivider(graphics, infoX, aglValY + 10, infoW - 5);
                    int bottomY = (4 + panelH + 4);
                    int bottomW = GameScreen.scrollX - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, bottomY, bottomW, (UiUtil.spacing + UiUtil.fontHeight) * 3);
                    int colW = bottomW / 4;
                    int lineStep = UiUtil.spacing + UiUtil.fontHeight;
                    int colX = colW;
                    bottomY = (bottomY + 5);
                    drawUpperText(graphics, colX - 26, bottomY, "ATK");
                    int totalAtk = getTotalStat(0);
                    drawAlignedText(graphics, colX + 24, bottomY + 1, String.valueOf(totalAtk), -1, 0);
                    drawUpperText(graphics, colX - 26, bottomY + lineStep, "DEF");
                    int totalDef = getTotalStat(1);
                    drawAlignedText(graphics, colX + 24, bottomY + 1 + lineStep, String.valueOf(totalDef), -1, 0);
                    drawUpperText(graphics, colX - 26, bottomY + lineStep + lineStep, "AGL");
                    int totalAgl = getTotalStat(2);
                    drawAlignedText(graphics, colX + 24, bottomY + 1 + lineStep + lineStep, String.valueOf(totalAgl), -1, 0);
                    int iconX = (colX + colW);
                    graphics.setClip(iconX, bottomY + 15, 14, 16);
                    graphics.drawImage(images[4], iconX - 31, bottomY + 15, 20);
                    int equipIndex = GameData.rewardTable[selected * 7 + 5];
                    int statX = iconX + (colW + 10);
                    // Stats after equipping the selected item, with an up or down arrow when they change.
                    drawUpperText(graphics, statX - 26, bottomY, "ATK");
                    int equippedAtk = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedAtk = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 1];
                    }
                    int newAtk = totalAtk - equippedAtk + attack;
                    int atkDir = 0;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    if (newAtk > totalAtk) {
                        atkDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY, 20);
                    } else if (newAtk < totalAtk) {
                        atkDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1, String.valueOf(newAtk), -1, atkDir);
                    drawUpperText(graphics, statX - 26, bottomY + lineStep, "DEF");
                    int equippedDef = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedDef = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 2];
                    }
                    int newDef = totalDef - equippedDef + defense;
                    int defDir = 0;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    if (newDef > totalDef) {
                        defDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY + lineStep, 20);
                    } else if (newDef < totalDef) {
                        defDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY + lineStep, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1 + lineStep, String.valueOf(newDef), -1, defDir);
                    drawUpperText(graphics, statX - 26, bottomY + lineStep + lineStep, "AGL");
                    int equippedAgl = 0;
                    if (byteBuffer[equipIndex] != -1) {
                        equippedAgl = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 3];
                    }
                    int newAgl = totalAgl - equippedAgl + agility;
                    int aglDir = 0;
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    if (newAgl > totalAgl) {
                        aglDir = 1;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, bottomY + lineStep + lineStep, 20);
                    } else if (newAgl < totalAgl) {
                        aglDir = 2;
                        GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, bottomY + lineStep + lineStep, 20);
                    }
                    drawAlignedText(graphics, statX + 24, bottomY + 1 + lineStep + lineStep, String.valueOf(newAgl), -1, aglDir);
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 5: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameScreen.scrollX - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, GameScreen.scrollY - 8 - ((UiUtil.spacing + UiUtil.fontHeight << 1) + 4));
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 40, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[50], 4 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int count = buffer.count();
                    for (int row = 0; row < rowCount; row++) {
                        if (scrollOffset + row < count) {
                            int id = buffer.getId(scrollOffset + row);
                            int amount = buffer.getCount(scrollOffset + row);
                            if (id != -1) {
                                short bonus1 = GameData.bonusValues[id * 3 + 0];
                                short bonus2 = GameData.bonusValues[id * 3 + 1];
                                drawIconButton(graphics, 24, rowY + (UiUtil.fontHeight - 14 >> 1), id);
                                graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                                if (bonus1 == 0 && bonus2 == 0) {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, true);
                                } else {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, false);
                                }
                                drawAlignedText(graphics, 4 + listW - 70, rowY + 5, "*", 1, 0);
                                drawAlignedText(graphics, 4 + listW - 40, rowY + 5, String.valueOf(amount), -1, 0);
                            }
                        } else {
                            drawIconButton(graphics, 24, rowY, -1);
                        }
                        rowY += rowH;
                    }
                    drawProgressBar(graphics, 4 + listW - 5, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * rowCount - UiUtil.spacing, rowCount, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }
                    int footerH = UiUtil.spacing + UiUtil.fontHeight << 1;
                    int footerY = GameScreen.scrollY - (footerH + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, footerY, GameScreen.scrollX - 8, footerH);
                    if (count > 0) {
                        for (int lineIdx = 0; lineIdx < UiUtil.lines.length; lineIdx++) {
                            drawCenteredText(graphics, UiUtil.lines[lineIdx], 4 + UiUtil.hanCharWidth, footerY + 2, 20, false);
                            footerY += UiUtil.spacing + UiUtil.fontHeight;
                        }
                    }
                    if (focus != 0) {
                        paintMenu(graphics);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 6:
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    if (focus != 0) {
                        int pad1 = 0;
                        int pad2 = 0;
                        int panelW = GameScreen.scrollX - 8;
                        int panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                        int index = cursorRow * 9 + scrollOffset;
                        byte cell = GameData.indexMap[index];
                        boolean prereqsMet = true;
                        for (int prereqIdx = 0; prereqIdx < GameData.groupedIds[index].length; prereqIdx++) {
                            byte prereq = GameData.groupedIds[index][prereqIdx];
                            byte prereqCell = GameData.indexMap[prereq];
                            if (GameData.tempBuffer[prereqCell] == 0) {
                                prereqsMet = false;
                                break;
                            }
                        }
                        drawItemCard(graphics, cell, 4, 4 + (panelH - 24 >> 1), prereqsMet);
                        drawUpperText(graphics, 4 + 26, 4 + (panelH - 8 >> 1) + 2, "lv");
                        drawAlignedText(graphics, 4 + 44, 4 + (panelH - 7 >> 1) + 2, String.valueOf(GameData.tempBuffer[cell]), 20, 0);
                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                        drawCenteredText(graphics, GameData.skillDescriptions[cell << 1], 58, 4 + UiUtil.spacing, 20, false);
                        int nextY = 4 + panelH + 4;
                        panelW = GameScreen.scrollX - 8;
                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[10]).append(charges).toString(), GameScreen.scrollX >> 1, nextY + UiUtil.spacing, 17, false);
                        nextY = (nextY + panelH + 4);
                        panelW = (GameScreen.scrollX >> 1) - 4 - 2;
                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        UiUtil.drawShadowedPanel(graphics, 4 + panelW + 4, nextY, panelW, panelH);
                        drawCenteredText(graphics, GameData.menuLabels[23], GameScreen.scrollX >> 2, nextY + UiUtil.spacing, 17, false);
                        boolean upgradeable = true;
                        if (GameData.defaultStats[cell * 3 + 0] != 1) {
                            upgradeable = true;
                        } else {
                            upgradeable = false;
                        }
                        drawCenteredText(graphics, GameData.menuLabels[24], (GameScreen.scrollX >> 2) * 3, nextY + UiUtil.spacing, 17, upgradeable);
                        if (choice == 0) {
                            drawArrowButton(graphics, (GameScreen.scrollX >> 2) - 30, nextY + UiUtil.spacing + 8, focus == 1);
                        } else {
                            drawArrowButton(graphics, (GameScreen.scrollX >> 2) * 3 - 30, nextY + UiUtil.spacing + 8, focus == 1);
                        }
                        nextY = (nextY + panelH + 4);
                        panelW = GameScreen.scrollX - 8;
                        panelH = GameScreen.scrollY - nextY - 4;
                        UiUtil.drawShadowedPanel(graphics, 4, nextY, panelW, panelH);
                        paintTextArea(graphics, 4, nextY, panelW, panelH);
                        if (focus != 1) {
                            paintMenu(graphics);
                        }
                    } else {
                        int pad1 = 0;
                        int pad2 = 0;
                        int areaW = GameScreen.scrollX;
                        int areaH = GameScreen.scrollY;
                        int extra1 = 0;
                        int extra2 = 0;
                        // Ease the camera halfway toward the selected cell each frame.
                        int targetDy = (areaH - 24 >> 1) - cursorRow * 64;
                        camY = camY + targetDy >> 1;
                        int targetDx = (areaW - 24 >> 1) - scrollOffset * 40;
                        camX = camX + targetDx >> 1;
                        int startX = camX;
                        int startY = camY;
                        for (int gridRow = 0; gridRow < 4; gridRow++) {
                            for (int gridCol = 0; gridCol < 9; gridCol++) {
                                int index = gridRow * 9 + gridCol;
                                byte cell;
                                if ((cell = GameData.indexMap[index]) != -1) {
                                    graphics.setClip(0, 0, areaW, areaH);
                                    if (cell != GameData.skillDescriptions.length / 2 - 1) {
                                        if (GameData.tempBuffer[cell] == 0) {
                                            graphics.setColor(88, 92, 92);
                                        } else {
                                            graphics.setColor(226, 233, 29);
                                        }

                                        int lineX = startX + 12;
                                        drawLine2px(graphics, lineX, startY + 24, lineX, startY + 24 + 16 + 4);
                                    }

                                    boolean prereqsMet = true;
                                    for (int p = 0; p < GameData.groupedIds[index].length; p++) {
                                        byte prereq = GameData.groupedIds[index][p];
                                        byte prereqCell = GameData.indexMap[prereq];
                                        if (GameData.tempBuffer[prereqCell] == 0) {
                                            prereqsMet = false;
                                            break;
                                        }
                                    }

                                    if (!prereqsMet) {
                                        graphics.setColor(88, 92, 92);
                                    } else {
                                        graphics.setColor(226, 233, 29);
                                    }

                                    if (GameData.groupedIds[index].length > 0) {
                                        int lineMinX = Integer.MAX_VALUE;
                                        int lineMaxX = -2147483647;
                                        int lineY = 0;
                                        for (int p = 0; p < GameData.groupedIds[index].length; p++) {
                                            byte prereq;
                                            lineY = (prereq = GameData.groupedIds[index][p]) / 9 * 64 + camY;
                                            int px;
                                            if ((px = prereq % 9 * 40 + camX) > lineMaxX) {
                                                lineMaxX = px;
                                            }

                                            if (px < lineMinX) {
                                                lineMinX = px;
                                            }
                                        }

                                        drawLine2px(graphics, lineMinX + 12, lineY + 24 + 16 + 4, lineMaxX + 12 + 1, lineY + 24 + 16 + 4);
                                        drawLine2px(graphics, startX + 12, startY - 1, startX + 12, startY - 20);
                                    }

                                    drawItemCard(graphics, cell, startX, startY, prereqsMet);
                                }
                                startX += 40;
                            }

                            startY += 64;
                            startX = camX;
                        }

                        drawArrowButton(graphics, camX + scrollOffset * 40 - 12, camY + cursorRow * 64 + 12, true);
                        int panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        UiUtil.drawShadowedPanel(graphics, 4, 4, GameScreen.scrollX - 8, panelH);
                        int idx = cursorRow * 9 + scrollOffset;
                        byte cell = GameData.indexMap[idx];
                        int textY = 4 + UiUtil.spacing;
                        if (cell != -1) {
                            drawCenteredText(graphics, GameData.skillDescriptions[cell << 1], GameScreen.scrollX >> 1, textY, 17, false);
                        }

                        panelH = UiUtil.spacing + UiUtil.fontHeight + UiUtil.spacing;
                        int footerY = GameScreen.scrollY - panelH - 4;
                        UiUtil.drawShadowedPanel(graphics, 4, footerY, GameScreen.scrollX - 8, panelH);
                        int footerTextY = footerY + UiUtil.spacing;
                        drawCenteredText(graphics, new StringBuffer().append(GameData.menuLabels[10]).append(charges).toString(), GameScreen.scrollX >> 1, footerTextY, 17, false);
                    }
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                case 7: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameScreen.scrollX - 8;
                    int panelH = GameScreen.scrollY - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    if (focus != 0 && focus != 3 && focus != 4 && focus != 5) {
                        if (focus == 1) {
                            drawCenteredText(graphics, GameData.menuLabels[19], GameScreen.scrollX >> 1, 4 + UiUtil.spacing, 17, false);
                            drawVolumeBar(graphics, GameScreen.scrollX >> 1, GameScreen.scrollY >> 1);
                            drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                            return;
                        }

                        if (focus == 2) {
                            drawCenteredText(graphics, GameData.menuLabels[20], GameScreen.scrollX >> 1, 4 + UiUtil.spacing, 17, false);
                            paintTextArea(graphics, 4, 4 + (UiUtil.fontHeight + (UiUtil.spacing << 1)), panelW, panelH - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                            drawSoftKeys(graphics, -1, 1, GameData.soundEnabled);
                            return;
                        }
                    } else {
                        int rowH = panelH / 5;
                        int centerX = GameScreen.scrollX >> 1;
                        int rowY = rowH - (UiUtil.fontHeight >> 1);
                        for (int item = 0; item < 4; item++) {
                            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                            drawCenteredText(graphics, GameData.menuLabels[18 + item], centerX, rowY, 17, false);
                            if (cursorRow == item) {
                                drawArrowButton(graphics, centerX - UiUtil.hanCharWidth * 3 - 10, rowY + (UiUtil.fontHeight >> 1), focus == 0);
                            }

                            rowY += rowH;
                        }

                        if (focus == 3 || focus == 4 || focus == 5) {
                            paintMenu(graphics);
                        }

                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    }

                    return;
                }
                case 8:
                    MapScene.paint(graphics);
                    if (focus == 1) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                case 9:
                    // fall through
                case 10: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameScreen.scrollX - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, GameScreen.scrollY - 8 - ((UiUtil.spacing + UiUtil.fontHeight << 1) + 4));
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 40, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[52], 4 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int extra = 0;
                    int count = dragState == 9 ? GameData.slotIndices.length : buffer.count();
                    int visibleRows = rowCount - 1;
                    for (int row = 0; row < visibleRows; row++) {
                        if (scrollOffset + row < count) {
                            int id = dragState == 9 ? (int) GameData.slotIndices[scrollOffset + row] : buffer.getId(scrollOffset + row);
                            short bonus = GameData.bonusValues[id * 3 + 2];
                            if (dragState == 10) {
                                bonus >>= 1;
                            }

                            if (id != -1) {
                                int slotIdx = buffer.indexOf(id);
                                int amount = 0;
                                if (slotIdx >= 0) {
                                    amount = buffer.getCount(slotIdx);
                                }

                                short bonus1 = GameData.bonusValues[id * 3 + 0];
                                short bonus2 = GameData.bonusValues[id * 3 + 1];
                                drawIconButton(graphics, 24, rowY + (UiUtil.fontHeight - 14 >> 1), id);
                                graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                                if (bonus1 == 0 && bonus2 == 0) {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, true);
                                } else {
                                    drawCenteredText(graphics, GameData.itemNames[id << 1], 16 + 24, rowY, 20, false);
                                }

                                drawAlignedText(graphics, 4 + listW - 40, rowY + 4, String.valueOf(bonus), -1, 0);
                                if (cursorRow == row) {
                                    drawAlignedText(graphics, 4 + listW - 70, rowY + 12, "*", 1, 1);
                                    drawAlignedText(graphics, 4 + listW - 40, rowY + 12, String.valueOf(amount), -1, 1);
                                }
                            }
                        } else {
                            drawIconButton(graphics, 24, rowY, -1);
                        }

                        rowY += rowH;
                    }

                    drawProgressBar(graphics, 4 + listW - 15, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * visibleRows - UiUtil.spacing, visibleRows, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }

                    rowY = (rowY + 2);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[53], 24, rowY, 20, false);
                    drawAlignedText(graphics, 24 + UiUtil.hanCharWidth * GameData.menuLabels[53].length(), rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
                    int footerH = UiUtil.spacing + UiUtil.fontHeight << 1;
                    int footerY = GameScreen.scrollY - (footerH + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, footerY, GameScreen.scrollX - 8, footerH);
                    if (count > 0) {
                        for (int lineIdx = 0; lineIdx < UiUtil.lines.length; lineIdx++) {
                            drawCenteredText(graphics, UiUtil.lines[lineIdx], 4 + UiUtil.hanCharWidth, footerY + 2, 20, false);
                            footerY += UiUtil.spacing + UiUtil.fontHeight;
                        }
                    }

                    if (focus != 0) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 11:
                    // fall through
                case 12: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int listW = GameScreen.scrollX - 8;
                    int extra = 0;
                    int panelH = GameScreen.scrollY - 8 - ((UiUtil.spacing + UiUtil.fontHeight) * 3 + 4);
                    UiUtil.drawShadowedPanel(graphics, 4, 4, listW, panelH);
                    int rowH = UiUtil.spacing + UiUtil.fontHeight;
                    drawCenteredText(graphics, GameData.menuLabels[49], 35, 6, 20, false);
                    drawCenteredText(graphics, GameData.menuLabels[52], -1 + listW - 70, 6, 20, false);
                    int rowY = 6 + rowH;
                    int equippedCount = 0;
                    int spare = 0;
                    int count = dragState == 11 ? GameData.itemIds.length : 0 + items.size();
                    int visibleRows = maxVisible - 1;
                    for (int row = 0; row < visibleRows; row++) {
                        if (scrollOffset + row < 0) {
                            int equippedIdx = 0;
                            for (int slot = 0; slot < 4; slot++) {
                                if (byteBuffer[slot] != -1) {
                                    if (equippedIdx == scrollOffset + row) {
                                        drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), byteBuffer[slot], true);
                                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                                        drawCenteredText(graphics, GameData.weaponNames[byteBuffer[slot]], 35, rowY, 20, false);
                                        break;
                                    }
                                    equippedIdx++;
                                }
                            }
                        } else if (scrollOffset + row < count) {
                            byte itemId = dragState == 11 ? GameData.itemIds[scrollOffset + row - 0] : ((Byte) items.elementAt(scrollOffset + row - 0)).byteValue();
                            int itemPrice = GameData.rewardTable[itemId * 7 + 6];
                            if (dragState == 12) {
                                itemPrice = itemPrice > 40000 ? 10 : itemPrice >> 1;
                            }

                            drawSkillIcon(graphics, 19, rowY + (UiUtil.fontHeight - 14 >> 1), itemId, false);
                            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                            drawCenteredText(graphics, GameData.weaponNames[itemId], 35, rowY, 20, false);
                            drawAlignedText(graphics, -1 + listW - 30, rowY + 6, String.valueOf(itemPrice), -1, 0);
                        } else {
                            drawSkillIcon(graphics, 19, rowY, -1, false);
                        }

                        rowY += rowH;
                    }

                    drawProgressBar(graphics, -1 + listW - 15, 6 + rowH, 4, (UiUtil.spacing + UiUtil.fontHeight) * visibleRows - UiUtil.spacing, visibleRows, count, scrollOffset);
                    if (focus == 0) {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, true);
                    } else {
                        drawArrowButton(graphics, 5, 6 + rowH + 7 + rowH * cursorRow, false);
                    }

                    rowY = (rowY + 2);
                    graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    drawCenteredText(graphics, GameData.menuLabels[53], 16 + 3, rowY, 20, false);
                    drawAlignedText(graphics, 16 + 3 + UiUtil.hanCharWidth * GameData.menuLabels[53].length(), rowY + (UiUtil.fontHeight >> 1) - 3, String.valueOf(money), 1, 0);
                    if (count > 0) {
                        byte itemId = dragState == 11 ? GameData.itemIds[scrollOffset + cursorRow - 0] : ((Byte) items.elementAt(scrollOffset + cursorRow - 0)).byteValue();
                        int atkBase = GameData.rewardTable[itemId * 7 + 1];
                        int defBase = GameData.rewardTable[itemId * 7 + 2];
                        int agiBase = GameData.rewardTable[itemId * 7 + 3];
                        int detailY = (4 + panelH + 4);
                        int detailW = GameScreen.scrollX - 8;
                        UiUtil.drawShadowedPanel(graphics, 4, detailY, detailW, (UiUtil.spacing + UiUtil.fontHeight) * 3);
                        int colW = detailW / 4;
                        int lineStep = UiUtil.spacing + UiUtil.fontHeight;
                        int colX = colW;
                        detailY = (detailY + 5);
                        drawUpperText(graphics, colX - 26, detailY, "ATK");
                        int totalAtk = getTotalStat(0);
                        drawAlignedText(graphics, colX + 24, detailY + 1, String.valueOf(totalAtk), -1, 0);
                        drawUpperText(graphics, colX - 26, detailY + lineStep, "DEF");
                        int totalDef = getTotalStat(1);
                        drawAlignedText(graphics, colX + 24, detailY + 1 + lineStep, String.valueOf(totalDef), -1, 0);
                        drawUpperText(graphics, colX - 26, detailY + lineStep + lineStep, "AGL");
                        int totalAgl = getTotalStat(2);
                        drawAlignedText(graphics, colX + 24, detailY + 1 + lineStep + lineStep, String.valueOf(totalAgl), -1, 0);
                        int iconX = (colX + colW);
                        graphics.setClip(iconX, detailY + 15, 14, 16);
                        graphics.drawImage(images[4], iconX - 31, detailY + 15, 20);
                        int equipIndex = GameData.rewardTable[itemId * 7 + 5];
                        int statX = iconX + (colW + 10);
                        drawUpperText(graphics, statX - 26, detailY, "ATK");
                        int equippedAtk = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedAtk = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 1];
                        }
                        int newAtk = totalAtk - equippedAtk + atkBase;
                        int atkDir = 0;
                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                        if (newAtk > totalAtk) {
                            atkDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY, 20);
                        } else if (newAtk < totalAtk) {
                            atkDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1, String.valueOf(newAtk), -1, atkDir);
                        drawUpperText(graphics, statX - 26, detailY + lineStep, "DEF");
                        int equippedDef = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedDef = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 2];
                        }
                        int newDef = totalDef - equippedDef + defBase;
                        int defDir = 0;
                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                        if (newDef > totalDef) {
                            defDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY + lineStep, 20);
                        } else if (newDef < totalDef) {
                            defDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY + lineStep, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1 + lineStep, String.valueOf(newDef), -1, defDir);
                        drawUpperText(graphics, statX - 26, detailY + lineStep + lineStep, "AGL");
                        int equippedAgl = 0;
                        if (byteBuffer[equipIndex] != -1) {
                            equippedAgl = GameData.rewardTable[byteBuffer[equipIndex] * 7 + 3];
                        }
                        int newAgl = totalAgl - equippedAgl + agiBase;
                        int aglDir = 0;
                        graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                        if (newAgl > totalAgl) {
                            aglDir = 1;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 0, statX + 24, detailY + lineStep + lineStep, 20);
                        } else if (newAgl < totalAgl) {
                            aglDir = 2;
                            GameView.drawTransformedRegion(graphics, images[4], 14, 0, 7, 8, 1, statX + 24, detailY + lineStep + lineStep, 20);
                        }
                        drawAlignedText(graphics, statX + 24, detailY + 1 + lineStep + lineStep, String.valueOf(newAgl), -1, aglDir);
                    }

                    if (focus != 0) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 13: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, GameScreen.scrollX - 8, GameScreen.scrollY - 8);
                    drawCenteredText(graphics, GameData.menuLabels[83], GameScreen.scrollX >> 1, (GameScreen.scrollY - UiUtil.fontHeight) >> 1, 17, false);
                    return;
                }
                case 14: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameScreen.scrollX - 8;
                    int panelH = GameScreen.scrollY - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    int extra = 0;
                    if (focus == 0) {
                        int rowH = panelH / 10;
                        int centerX = GameScreen.scrollX >> 1;
                        int rowY = rowH - (UiUtil.fontHeight >> 1);
                        for (int item = 0; item < 9; item++) {
                            // Entries 6 and 7 are not shown.
                            if (item == 6) {
                                item = 8;
                            }

                            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                            drawCenteredText(graphics, GameData.menuLabels[89 + item], centerX, rowY, 17, false);
                            if (cursorRow == item) {
                                drawArrowButton(graphics, centerX - UiUtil.hanCharWidth * 3 - 6, rowY + (UiUtil.fontHeight >> 1), focus == 0);
                            }

                            rowY += rowH;
                        }

                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                        return;
                    } else if (focus == 1) {
                        paintMenu(graphics);
                        drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                        return;
                    }

                    return;
                }
                case 15: {
                    graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
                    int pad1 = 0;
                    int pad2 = 0;
                    int panelW = GameScreen.scrollX - 8;
                    int panelH = GameScreen.scrollY - 8;
                    UiUtil.drawShadowedPanel(graphics, 4, 4, panelW, panelH);
                    drawCenteredText(graphics, GameData.menuLabels[98], GameScreen.scrollX >> 1, 4 + UiUtil.spacing, 17, false);
                    paintTextArea(graphics, 4, 4 + (UiUtil.fontHeight + (UiUtil.spacing << 1)), panelW, panelH - (UiUtil.fontHeight + (UiUtil.spacing << 1)));
                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                }
                case 16:
                    MapScene.paint(graphics);
                    if (focus == 0 || focus == 1) {
                        paintMenu(graphics);
                    }

                    drawSoftKeys(graphics, 0, 1, GameData.soundEnabled);
                    return;
                default:
                    return;
            }
        }

        MapScene.paint(graphics);
        paintOverlay(graphics);
        paintHud(graphics);
        if (MapScene.eventMode == 0 && UiUtil.getTextState() == UiUtil.textDone) {
            drawSoftKeys(graphics, 2, 3, false);
        } else {
            drawSoftKeys(graphics, -1, -1, false);
        }
        // One frame of white after a flash request.
        if (flashScreen) {
            graphics.setClip(0, 0, GameScreen.scrollX, GameScreen.scrollY);
            graphics.setColor(16777215);
            graphics.fillRect(0, 0, GameScreen.scrollX, GameScreen.scrollY);
            flashScreen = false;
        }
    }
}
