import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {
    public static byte pendingAction = -1;

    public static Image[] images = new Image[16];

    public static int tick = 0;

    public static byte cursorY = 0;

    public static short charges = 0;
    public static short ammo = 0;

    public static int money;
    public static short currentHealth;
    public static short maxHealth;

    public static short baseStrength;
    public static short baseVitality;
    public static short baseAgility;

    public static byte[] byteBuffer = new byte[4];

    public static byte difficulty = 1;

    public static IdCountTable buffer = new IdCountTable(10);
    public static Vector items = new Vector();

    public static int[] effectIds = new int[4];
    public static int[] endPos = new int[2];

    public static byte dragState;
    public static int dragOffset;

    public static byte menuSelection;
    public static byte cursorRow;
    public static byte scrollOffset;
    public static byte focus;
    public static byte pageSize = 1;
    public static byte maxVisible = 1;
    public static byte choice;

    public static int hoverIndex = -1;

    public static byte flag;

    public static int animMode;
    public static byte animFrame;
    public static byte lastKey2;
    public static byte animating;

    public static byte choiceResult = -1;
    public static boolean exitRequested = false;

    // Handles input for the open menu screen, or runs the map scene when no menu is open.
    private void updateMenu() {
        int i;
        if (dragState != 0) {
            dragOffset++;
            switch (dragState) {
                case 1:
                    if (dragOffset > 3) {
                        setScreenState((byte) 2);
                    }
                    break;
                case 2:
                    if (isKeyPressed(2)) {
                        menuSelection++;
                        if (menuSelection >= 7) {
                            menuSelection = (byte) 6;
                        }
                        break;
                    } else if (isKeyPressed(1)) {
                        menuSelection--;
                        if (menuSelection < 0) {
                            menuSelection = 0;
                            break;
                        }
                        break;
                    } else if (isLeftSoftPressed()) {
                        if (menuSelection == 0) {
                            setScreenState((byte) 3);
                        } else if (menuSelection == 1) {
                            setScreenState((byte) 4);
                        } else if (menuSelection == 2) {
                            setScreenState((byte) 5);
                            if (buffer.count() == 0) {
                                setSingleMessage(GameData.menuLabels[59]);
                                focus = 6;
                            } else {
                                UiUtil.wrapText(GameData.itemNames[(buffer.getId(0) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                            }
                        } else if (menuSelection == 3) {
                            setScreenState((byte) 6);
                        } else if (menuSelection == 4) {
                            setText(buildInfoText(GameView.infoTextId), GameGrid.scrollX - 10);
                            setScreenState((byte) 15);
                        } else if (menuSelection == 5) {
                            setScreenState((byte) 7);
                        } else if (menuSelection == 6) {
                            setScreenState((byte) 14);
                        }
                        menuSelection = 0;
                        break;
                    } else if (isRightSoftPressed()) {
                        setScreenState((byte) 0);
                        break;
                    }
                    break;
                case 3:
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (cursorRow > 2) {
                                cursorRow = (byte) 2;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            String text2 = null;
                            if (ammo > 0) {
                                if (cursorRow == 0) {
                                    text2 = GameData.menuLabels[7];
                                } else if (cursorRow == 1) {
                                    text2 = GameData.menuLabels[8];
                                } else if (cursorRow == 2) {
                                    text2 = GameData.menuLabels[9];
                                }
                                setMessage(text2, GameData.menuLabels[39]);
                                focus = (byte) 1;
                                break;
                            }
                            setSingleMessage(GameData.menuLabels[64]);
                            focus = (byte) 2;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == 0 && ammo > 0) {
                                ammo--;
                                if (cursorRow == 0) {
                                    baseStrength++;
                                } else if (cursorRow == 1) {
                                    baseVitality++;
                                } else if (cursorRow == 2) {
                                    baseAgility++;
                                }
                            }
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            break;
                        }
                    }
                    break;
                case 4:
                    // Equipped slots come first in the list, then the carried items.
                    int count2 = 0;
                    for (i = 0; i < 4; i++) {
                        if (byteBuffer[i] != -1) {
                            count2++;
                        }
                    }
                    byte totalCount = (byte) (items.size() + count2);
                    byte visibleCount2 = maxVisible;
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (totalCount <= visibleCount2) {
                                if (cursorRow >= totalCount) {
                                    cursorRow = (byte) (totalCount - 1);
                                }
                            } else if (cursorRow >= visibleCount2) {
                                cursorRow = (byte) (visibleCount2 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= totalCount - 1) {
                                    scrollOffset = (byte) ((totalCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (totalCount <= visibleCount2) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        if (isLeftSoftPressed()) {
                            if (scrollOffset + cursorRow >= count2) {
                                setMessageLines(new String[]{GameData.menuLabels[32], GameData.menuLabels[34]});
                                focus = (byte) 1;
                                dragOffset = 0;
                                break;
                            }
                            setSingleMessage(GameData.menuLabels[33]);
                            focus = (byte) 2;
                            dragOffset = 0;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 3) {
                            if (choiceResult == 1) {
                                byte weapon = ((Byte) items.elementAt((scrollOffset + cursorRow) - count2)).byteValue();
                                setMessage(GameData.weaponNames[weapon], GameData.menuLabels[35]);
                                focus = (byte) 3;
                                dragOffset = 0;
                                break;
                            }
                        } else if (animating == 0) {
                            if (choiceResult != -1) {
                                byte weapon = ((Byte) items.elementAt((scrollOffset + cursorRow) - count2)).byteValue();
                                if (choiceResult == 0) {
                                    int slot = GameData.rewardTable[weapon * 7 + 5];
                                    items.removeElementAt((scrollOffset + cursorRow) - count2);
                                    if (byteBuffer[slot] != -1) {
                                        queueSound(byteBuffer[slot], true);
                                    }
                                    byteBuffer[slot] = weapon;
                                    loadSwordImage();
                                    focus = (byte) 0;
                                    dragOffset = 0;
                                }
                                break;
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == 0) {
                                items.removeElementAt((scrollOffset + cursorRow) - count2);
                                totalCount = (byte) (items.size() + count2);
                                if (scrollOffset > 0) {
                                    scrollOffset = (byte) (scrollOffset - 1);
                                } else if (cursorRow >= totalCount) {
                                    cursorRow = (byte) (cursorRow - 1);
                                    if (cursorRow < 0) {
                                        cursorRow = (byte) 0;
                                    }
                                }
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    }
                    break;
                case 5:
                    byte count3 = (byte) buffer.count();
                    byte visibleCount3 = pageSize;
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (count3 <= visibleCount3) {
                                if (cursorRow >= count3) {
                                    cursorRow = (byte) (count3 - 1);
                                }
                            } else if (cursorRow >= visibleCount3) {
                                cursorRow = (byte) (visibleCount3 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= count3 - 1) {
                                    scrollOffset = (byte) ((count3 - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (count3 <= visibleCount3) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        if (isLeftSoftPressed()) {
                            int itemId = buffer.getId(scrollOffset + cursorRow);
                            short atk = GameData.bonusValues[(itemId * 3) + 0];
                            short res = GameData.bonusValues[(itemId * 3) + 1];
                            if (atk == 0 && res == 0) {
                                setMessageLines(new String[]{GameData.menuLabels[34]});
                                focus = (byte) 5;
                                dragOffset = 0;
                                break;
                            }
                            setMessageLines(new String[]{GameData.menuLabels[31], GameData.menuLabels[24], GameData.menuLabels[34]});
                            focus = (byte) 1;
                            dragOffset = 0;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 3) {
                            if (choiceResult == 0) {
                                focus = (byte) 2;
                                dragOffset = 0;
                                showRetryPrompt((byte) (scrollOffset + cursorRow));
                                break;
                            } else if (choiceResult == 1) {
                                focus = (byte) 3;
                                dragOffset = 0;
                                setMessageLines(new String[]{GameData.menuLabels[29], GameData.menuLabels[30]});
                                break;
                            } else if (choiceResult == 2) {
                                i = buffer.getId(scrollOffset + cursorRow);
                                focus = (byte) 4;
                                dragOffset = 0;
                                setMessage(GameData.itemNames[i << 1], GameData.menuLabels[35]);
                                break;
                            }
                        } else if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                if (choiceResult == 0) {
                                    consumeSlot(scrollOffset + cursorRow);
                                    if (buffer.count() != count3) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= buffer.count()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (buffer.count() == 0) {
                                        setScreenState((byte) 2);
                                    }
                                    refreshQuickItems();
                                } else if (choiceResult == 1) {
                                    System.out.println("no");
                                }
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == -1) {
                                focus = (byte) 0;
                                dragOffset = 0;
                                break;
                            }
                            i = buffer.getId(scrollOffset + cursorRow);
                            if (choiceResult == 0) {
                                setQuickSlot(0, i);
                            } else if (choiceResult == 1) {
                                setQuickSlot(1, i);
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 4) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == -1) {
                                focus = (byte) 0;
                                dragOffset = 0;
                                break;
                            }
                            if (choiceResult == 0) {
                                System.out.println("yes");
                                buffer.remove(scrollOffset + cursorRow);
                                if (buffer.count() != count3) {
                                    if (scrollOffset > 0) {
                                        scrollOffset = (byte) (scrollOffset - 1);
                                    } else if (cursorRow >= buffer.count()) {
                                        cursorRow = (byte) (cursorRow - 1);
                                        if (cursorRow < 0) {
                                            cursorRow = (byte) 0;
                                        }
                                    }
                                }
                                if (buffer.count() == 0) {
                                    setScreenState((byte) 2);
                                }
                                refreshQuickItems();
                            } else if (choiceResult == 1) {
                                System.out.println("no");
                            }
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 5) {
                        updateState();
                        if (animating == 3) {
                            if (choiceResult == 0) {
                                focus = (byte) 4;
                                dragOffset = 0;
                                int wid = buffer.getId(scrollOffset + cursorRow);
                                setMessage(GameData.itemNames[wid << 1], GameData.menuLabels[35]);
                                break;
                            }
                        } else if (animating == 0) {
                            focus = (byte) 0;
                            dragOffset = 0;
                            break;
                        }
                    } else if (focus == 6) {
                        updateState();
                        if (animating == 0) {
                            setScreenState((byte) 2);
                            break;
                        }
                    }
                    break;
                case 6:
                    // Skill grid: 4 rows of 9 cells, empty cells hold -1.
                    if (focus == 0) {
                        if (isKeyPressed(1)) {
                            cursorRow = (byte) (cursorRow - 1);
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        } else if (isKeyPressed(2)) {
                            cursorRow = (byte) (cursorRow + 1);
                            if (cursorRow >= 4) {
                                cursorRow = (byte) 3;
                            }
                            if (GameData.indexMap[(cursorRow * 9) + scrollOffset] == -1) {
                                if (cursorRow == 2) {
                                    if (scrollOffset <= 1) {
                                        scrollOffset = (byte) 1;
                                    } else if (scrollOffset <= 4) {
                                        scrollOffset = (byte) 3;
                                    } else {
                                        scrollOffset = (byte) 6;
                                    }
                                } else if (cursorRow == 3) {
                                    scrollOffset = (byte) 3;
                                }
                            }
                        } else if (isKeyPressed(4)) {
                            i = 1;
                            for (int j = scrollOffset - 1; j >= 0; j--) {
                                if (GameData.indexMap[(cursorRow * 9) + j] != -1) {
                                    scrollOffset = (byte) (scrollOffset - i);
                                    break;
                                }
                                i++;
                            }
                            if (scrollOffset < 0) {
                                scrollOffset = (byte) 0;
                            }
                        } else if (isKeyPressed(8)) {
                            i = 1;
                            for (int m = scrollOffset + 1; m < 9; m++) {
                                if (GameData.indexMap[(cursorRow * 9) + m] != -1) {
                                    scrollOffset = (byte) (scrollOffset + i);
                                    break;
                                }
                                i++;
                            }
                            if (scrollOffset >= 9) {
                                scrollOffset = (byte) 8;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            focus = (byte) 1;
                            choice = (byte) 0;
                            byte skillId = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                            setText(GameData.skillDescriptions[(skillId << 1) + 1], GameGrid.scrollX - 8);
                        }
                        if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        beginFrame();
                        if (isKeyPressed(8)) {
                            choice = (byte) 1;
                        } else if (isKeyPressed(4)) {
                            choice = (byte) 0;
                        }
                        if (isLeftSoftPressed()) {
                            byte skillId2 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                            boolean ok = true;
                            for (i = 0; i < GameData.groupedIds[(cursorRow * 9) + scrollOffset].length; i++) {
                                if (GameData.tempBuffer[GameData.indexMap[GameData.groupedIds[(cursorRow * 9) + scrollOffset][i]]] == 0) {
                                    ok = false;
                                    break;
                                }
                            }
                            if (choice == 0) {
                                if (!ok) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[38]);
                                } else if (charges == 0) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[36]);
                                } else if (GameData.tempBuffer[skillId2] >= 9) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[37]);
                                } else {
                                    focus = (byte) 3;
                                    setMessage(GameData.skillDescriptions[skillId2 << 1], GameData.menuLabels[39]);
                                }
                            } else if (choice == 1 && GameData.defaultStats[(skillId2 * 3) + 0] == 1) {
                                if (GameData.tempBuffer[skillId2] < 1) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[40]);
                                } else if (!ok) {
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[38]);
                                } else {
                                    setMessageLines(new String[]{GameData.menuLabels[25], GameData.menuLabels[26], GameData.menuLabels[27], GameData.menuLabels[28]});
                                    focus = (byte) 2;
                                }
                            }
                        }
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                byte skillId3 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                                setEffect(choiceResult, skillId3);
                            }
                            focus = (byte) 1;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult == 0) {
                                byte skillId5 = GameData.indexMap[(cursorRow * 9) + scrollOffset];
                                if (charges > 0 && GameData.tempBuffer[skillId5] < 9) {
                                    byte[] bArr = GameData.tempBuffer;
                                    bArr[skillId5] = (byte) (bArr[skillId5] + 1);
                                    charges = (short) (charges - 1);
                                    if (skillId5 == 6) {
                                        MapScene.hero.maxHealth = (short) getMaxHealth();
                                    } else if (skillId5 == 7) {
                                        maxHealth = (short) getMaxStamina();
                                    }
                                }
                            }
                            focus = (byte) 1;
                            break;
                        }
                    } else if (focus == 4) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 1;
                            break;
                        }
                    }
                    break;
                case 7:
                    if (focus == 0) {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (cursorRow > 3) {
                                cursorRow = (byte) 3;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            if (cursorRow == 0) {
                                if (MapScene.mapNumber == 127) {
                                    setSingleMessage(GameData.menuLabels[84]);
                                    focus = (byte) 5;
                                } else {
                                    dragOffset = 0;
                                    focus = (byte) 4;
                                    setSingleMessage(GameData.menuLabels[86]);
                                }
                            } else if (cursorRow == 1) {
                                focus = (byte) 1;
                            } else if (cursorRow == 2) {
                                focus = (byte) 2;
                                setText(GameData.menuLabels[41], GameGrid.scrollX - 8);
                            } else if (cursorRow == 3) {
                                focus = (byte) 3;
                                setMessage((String) null, GameData.menuLabels[22]);
                            }
                            cursorRow = (byte) 0;
                        }
                        if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    } else if (focus == 1) {
                        adjustSlider();
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 2) {
                        beginFrame();
                        if (isRightSoftPressed()) {
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 3) {
                        updateState();
                        if (animating == 0) {
                            if (!(choiceResult == -1 || choiceResult != 0)) {
                                setNextState((byte) 2);
                            }
                            focus = (byte) 0;
                            break;
                        }
                    } else if (focus == 4) {
                        updateState();
                        if (dragOffset >= 5) {
                            saveGameState();
                            focus = (byte) 5;
                            setSingleMessage(GameData.menuLabels[42]);
                            break;
                        }
                    } else if (focus == 5) {
                        updateState();
                        if (animating == 0) {
                            focus = (byte) 0;
                            break;
                        }
                    }
                    break;
                case 8:
                    if (focus == 0) {
                        setMessageLines(new String[]{GameData.menuLabels[43], GameData.menuLabels[44], GameData.menuLabels[45], GameData.menuLabels[46], GameData.menuLabels[47]});
                        focus = (byte) 1;
                        break;
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            if (choiceResult != -1) {
                                byte skillId = choiceResult;
                                if (skillId == 0) {
                                    setScreenState((byte) 9);
                                    UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                                    break;
                                } else if (skillId == 1) {
                                    setScreenState((byte) 10);
                                    if (buffer.count() != 0) {
                                        UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                                        break;
                                    } else {
                                        setSingleMessage(GameData.menuLabels[59]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                } else if (skillId == 2) {
                                    setScreenState((byte) 11);
                                    break;
                                } else if (skillId == 3) {
                                    setScreenState((byte) 12);
                                    if (items.size() != 0) {
                                        break;
                                    } else {
                                        setSingleMessage(GameData.menuLabels[62]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                } else if (skillId == 4) {
                                    dragOffset = 0;
                                    focus = (byte) 0;
                                    setSingleMessage(GameData.menuLabels[86]);
                                    setScreenState((byte) 16);
                                    break;
                                } else {
                                    break;
                                }
                            } else {
                                setScreenState((byte) 0);
                                break;
                            }
                        }
                    }
                    break;
                case 9:
                    byte slotCount = (byte) GameData.slotIndices.length;
                    int visible = pageSize - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                if (choiceResult != -1) {
                                    byte slot2 = GameData.slotIndices[scrollOffset + cursorRow];
                                    short price = GameData.bonusValues[(slot2 * 3) + 2];
                                    money -= price * choiceResult;
                                    if (money < 0) {
                                        money = 0;
                                    }
                                    for (int z = 0; z < choiceResult; z++) {
                                        buffer.add(slot2);
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (slotCount <= visible) {
                                if (cursorRow >= slotCount) {
                                    cursorRow = (byte) (slotCount - 1);
                                }
                            } else if (cursorRow >= visible) {
                                cursorRow = (byte) (visible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= slotCount - 1) {
                                    scrollOffset = (byte) ((slotCount - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (slotCount <= visible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(GameData.slotIndices[scrollOffset + cursorRow] << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        if (isLeftSoftPressed()) {
                            byte slot3 = GameData.slotIndices[scrollOffset + cursorRow];
                            short price = GameData.bonusValues[(slot3 * 3) + 2];
                            int owned = buffer.indexOf(slot3);
                            int limit = 0;
                            if (owned >= 0) {
                                limit = buffer.getCount(owned);
                            }
                            if (money < price) {
                                setSingleMessage(GameData.menuLabels[54]);
                                focus = (byte) 2;
                                break;
                            } else if (limit >= 99) {
                                setSingleMessage(GameData.menuLabels[48]);
                                focus = (byte) 2;
                                break;
                            } else {
                                setRetryPlaceholder(slot3, 0);
                                focus = (byte) 1;
                                break;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 10:
                    byte inventoryCount = (byte) buffer.count();
                    int sellVisible = pageSize - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                if (choiceResult != -1) {
                                    int id3 = buffer.getId(scrollOffset + cursorRow);
                                    short price = GameData.bonusValues[(id3 * 3) + 2];
                                    money += (price >> 1) * choiceResult;
                                    for (int z2 = 0; z2 < choiceResult; z2++) {
                                        buffer.remove(scrollOffset + cursorRow);
                                    }
                                    if (buffer.count() != inventoryCount) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= buffer.count()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (buffer.count() == 0) {
                                        setSingleMessage(GameData.menuLabels[59]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 3) {
                            updateState();
                            if (animating == 0) {
                                setScreenState((byte) 8);
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (inventoryCount <= sellVisible) {
                                if (cursorRow >= inventoryCount) {
                                    cursorRow = (byte) (inventoryCount - 1);
                                }
                            } else if (cursorRow >= sellVisible) {
                                cursorRow = (byte) (sellVisible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= inventoryCount - 1) {
                                    scrollOffset = (byte) ((inventoryCount - 1) - cursorRow);
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (inventoryCount <= sellVisible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                            UiUtil.wrapText(GameData.itemNames[(buffer.getId(scrollOffset + cursorRow) << 1) + 1], null, (GameGrid.scrollX - 8) - ((UiUtil.hanCharWidth << 1) << 0));
                        }
                        if (isLeftSoftPressed()) {
                            setRetryPlaceholder(buffer.getId(scrollOffset + cursorRow), 1);
                            focus = (byte) 1;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 11:
                    byte upgradeCount = (byte) GameData.itemIds.length;
                    int weaponVisible = maxVisible - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                if (choiceResult == 0) {
                                    byte weapon = GameData.itemIds[scrollOffset + cursorRow];
                                    int price = GameData.rewardTable[(weapon * 7) + 6];
                                    System.out.println("yes price = " + price);
                                    money -= price;
                                    if (money < 0) {
                                        money = 0;
                                    }
                                    System.out.println("yes");
                                    queueSound(weapon, true);
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (upgradeCount <= weaponVisible) {
                                if (cursorRow >= upgradeCount) {
                                    cursorRow = (byte) (upgradeCount - 1);
                                }
                            } else if (cursorRow >= weaponVisible) {
                                cursorRow = (byte) (weaponVisible - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= upgradeCount - 1) {
                                    scrollOffset = (byte) ((upgradeCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (upgradeCount <= weaponVisible) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        if (isLeftSoftPressed()) {
                            byte weapon = GameData.itemIds[scrollOffset + cursorRow];
                            int price = GameData.rewardTable[(weapon * 7) + 6];
                            if (money < price) {
                                setSingleMessage(GameData.menuLabels[54]);
                                focus = (byte) 2;
                                break;
                            } else if (items.size() >= 20) {
                                setSingleMessage(GameData.menuLabels[76]);
                                focus = (byte) 2;
                                break;
                            } else {
                                setMessage(GameData.weaponNames[weapon], GameData.menuLabels[60]);
                                focus = (byte) 1;
                                break;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 12:
                    byte itemCount = (byte) items.size();
                    int visible2 = maxVisible - 1;
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                if (choiceResult == 0) {
                                    byte weapon2 = ((Byte) items.elementAt(scrollOffset + cursorRow)).byteValue();
                                    int basePrice = GameData.rewardTable[(weapon2 * 7) + 6];
                                    int reward = basePrice > 40000 ? 10 : basePrice >> 1;
                                    money += reward;
                                    System.out.println("yes");
                                    items.removeElementAt(scrollOffset + cursorRow);
                                    if (items.size() != itemCount) {
                                        if (scrollOffset > 0) {
                                            scrollOffset = (byte) (scrollOffset - 1);
                                        } else if (cursorRow >= items.size()) {
                                            cursorRow = (byte) (cursorRow - 1);
                                            if (cursorRow < 0) {
                                                cursorRow = (byte) 0;
                                            }
                                        }
                                    }
                                    if (items.size() == 0) {
                                        setSingleMessage(GameData.menuLabels[62]);
                                        focus = (byte) 3;
                                        break;
                                    }
                                }
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 2) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        } else if (focus == 3) {
                            updateState();
                            if (animating == 0) {
                                setScreenState((byte) 8);
                                break;
                            }
                        }
                        break;
                    } else {
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (itemCount <= visible2) {
                                if (cursorRow >= itemCount) {
                                    cursorRow = (byte) (itemCount - 1);
                                }
                            } else if (cursorRow >= visible2) {
                                cursorRow = (byte) (visible2 - 1);
                                scrollOffset = (byte) (scrollOffset + 1);
                                if (scrollOffset + cursorRow >= itemCount - 1) {
                                    scrollOffset = (byte) ((itemCount - 1) - cursorRow);
                                }
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (itemCount <= visible2) {
                                if (cursorRow < 0) {
                                    cursorRow = (byte) 0;
                                }
                            } else if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                                scrollOffset = (byte) (scrollOffset - 1);
                                if (scrollOffset < 0) {
                                    scrollOffset = (byte) 0;
                                }
                            }
                        }
                        if (isLeftSoftPressed()) {
                            byte weapon2 = ((Byte) items.elementAt(scrollOffset + cursorRow)).byteValue();
                            setMessage(GameData.weaponNames[weapon2], GameData.menuLabels[61]);
                            focus = (byte) 1;
                            break;
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
                case 13:
                    if (isAnyKeyPressed()) {
                        setScreenState((byte) 0);
                        break;
                    }
                    break;
                case 14:
                    if (focus != 0) {
                        if (focus == 1) {
                            updateState();
                            if (animating == 0) {
                                focus = (byte) 0;
                                break;
                            }
                        }
                    } else {
                        // Entries 6 and 7 are skipped when moving through the list.
                        if (isKeyPressed(2)) {
                            cursorRow++;
                            if (cursorRow > 8) {
                                cursorRow = (byte) 8;
                            }
                            if (cursorRow == 6) {
                                cursorRow = (byte) 8;
                            }
                        } else if (isKeyPressed(1)) {
                            cursorRow--;
                            if (cursorRow < 0) {
                                cursorRow = (byte) 0;
                            }
                            if (cursorRow == 7) {
                                cursorRow = 5;
                            }
                        }
                        if (isLeftSoftPressed()) {
                            final String message;
                            if (cursorRow == 1) {
                                if (difficulty > 2) {
                                    message = "\u5df2\u5f00\u901a\u672c\u529f\u80fd";
                                    setSingleMessage(message);
                                    focus = (byte) 1;
                                    break;
                                } else {
                                    SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                    return;
                                }
                            }
                            if (cursorRow == 8) {
                                if (!exitRequested) {
                                    SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                    return;
                                } else {
                                    int i2 = 0;
                                    int i3 = 0;
                                    int i4 = 0;
                                    int i5 = 0;
                                    int i6 = 0;
                                    MapScene.startScene((byte) 0, (byte) 0, (byte) 32, (byte) 32, (byte) 4, (byte) 0, true, (byte) -1);
                                    setScreenState((byte) 0);
                                    return;
                                }
                            } else {
                                SmsPurchasePrompt.showPurchasePrompt(cursorRow);
                                return;
                            }
                        } else if (isRightSoftPressed()) {
                            setScreenState((byte) 2);
                            break;
                        }
                    }
                    break;
                case 15:
                    beginFrame();
                    if (isLeftSoftPressed() || isRightSoftPressed()) {
                        setScreenState((byte) 2);
                    }
                    break;
                case 16:
                    if (focus == 0) {
                        updateState();
                        if (dragOffset >= 5) {
                            saveGameState();
                            focus = (byte) 1;
                            setSingleMessage(GameData.menuLabels[42]);
                            break;
                        }
                    } else if (focus == 1) {
                        updateState();
                        if (animating == 0) {
                            setScreenState((byte) 8);
                            break;
                        }
                    }
                    break;
            }
            return;
        }
        try {
            MapScene.animateObjects();
            handleInput();
            MapScene.updateScene();
            if (UiUtil.getPhase() == UiUtil.PHASE_WIPE_IN && animMode == 1) {
                animFrame = (byte) 0;
                animMode = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!MapScene.isControlsEnabled()) {
            return;
        }
        // Periodic regeneration, boosted by the matching skill levels.
        if (GameView.frameCount % 100 == 0) {
            MapScene.hero.addHealth(GameData.tempBuffer[1] > 0 ? GameData.tempBuffer[1] << 2 : 1);
            currentHealth = (short) (currentHealth + (GameData.tempBuffer[2] > 0 ? GameData.tempBuffer[2] << 1 : 1));
            if (currentHealth > maxHealth) {
                currentHealth = maxHealth;
            }
        }
        if (isKeyPressed(65536)) {
            setScreenState((byte) 1);
            menuSelection = (byte) 0;
        } else if (isKeyPressed(131072)) {
            setScreenState((byte) 14);
        }
    }
}
