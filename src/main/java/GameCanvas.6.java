import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;

public final class GameCanvas extends GameView
    implements CommandListener, PlayerListener {

    public static boolean paused2 = false;

    public static byte pendingAction = -1;

    public static int counter = 0;

    public static int tick = 0;

    public static byte cursorY = 0;
    public static byte focusIndex = 0;

    public static boolean hasSave = false;

    public static final int[] bitMasks = new int[] { 0x01, 0x01, 0x02, 0x02, 0x04,
            0x08, 0x04, 0x08, 0x4000, 0x8000 };

    public static int cheatIndex = 0;

    public static int counter2 = 0;

    public static int money = 0;

    public static short maxHealth = 0;

    public static short baseStrength = 0;

    public static int lastEffect = (-1);

    public static byte cursorRow = 0;

    public static byte scrollOffset = 0;

    public static byte focus = 0;

    public byte direction = (-1);

    public static int hoverIndex = (-1);

    public static byte flag = 0;

    public static int messageArg = 0;

    private static void initPlayerTurn() {
        MapScene.hero.active = true;
        MapScene.hero.idleTicks = 0;
        MapScene.hero.animData = MapScene.animations[MapScene.hero.idleTicks];
        MapScene.hero.useScreenCoords = true;

        MapScene.hero.setAction(0);
        MapScene.hero.setAction(0, true);
        MapScene.hero.stateFlags = 14;
    }

    // 눌린 방향키를 방향 값(0, 2, 4, 6)으로 변환, 없으면 -1
    private static byte readKeyDirection() {
        if (GameView.isKeyHeld(1)) {
            return 0;
        } else if (GameView.isKeyHeld(2)) {
            return 4;
        } else if (GameView.isKeyHeld(4)) {
            return 6;
        } else if (GameView.isKeyHeld(8)) {
            return 2;
        }
        return (-1);
    }

    private void handleInput() {
        if (!MapScene.isControlsEnabled()) {
            return;
        }

        byte dir = readKeyDirection();

        if (MapScene.hero.actionId == 0 || MapScene.hero.actionId == 3) {
            if (dir != (byte) (-1)) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(6, false);
                MapScene.hero.setAction(1536);
            } else if (GameView.isKeyPressed(1048576)) {
            } else if (GameView.isKeyPressed(32)) {
            }
        } else if (MapScene.hero.actionId == 6) {
            if (dir == (byte) (-1)) {
                MapScene.hero.setAction(0);
                MapScene.hero.setAction(3, false);
            } else if (direction != dir) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(1536);

                direction = dir;
            }
        } else if (MapScene.hero.actionId == 9) {
            if (dir != (byte) (-1)) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(12, false);
                MapScene.hero.setAction(1536);
            } else if (GameView.isKeyPressed(1048576)) {
                MapScene.hero.setAction(15, false);
            } else if (GameView.isKeyPressed(32)) {
                tickEffect(0);
            } else if (GameView.isKeyPressed(128)) {
                tickEffect(1);
            } else if (GameView.isKeyPressed(2048)) {
                tickEffect(2);
            } else if (GameView.isKeyPressed(8192)) {
                tickEffect(3);
            } else if (GameView.isKeyPressed(16384)) {
                activateQuickSlot(0);
            } else if (GameView.isKeyPressed(32768)) {
                activateQuickSlot(1);
            }
        } else if (MapScene.hero.actionId == 12) {
            if (dir == (byte) (-1)) {
                MapScene.hero.setAction(0);
                MapScene.hero.setAction(9, false);
            } else if (direction != dir) {
                MapScene.hero.setDirection(dir);
                MapScene.hero.setAction(1536);

                direction = dir;
            }
        } else if (MapScene.hero.actionId == 15) {
            if (MapScene.hero.animEnded) {
                if (GameView.isKeyHeld(1048576)) {
                    MapScene.hero.setAction(18, false);
                } else {
                    MapScene.hero.setAction(9, false);
                }
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.setAction(512);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.setAction(0);
                }
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.setAction(256);
            } else if (MapScene.hero.frameIndex == 3) {
                MapScene.hero.setAction(0);
            }
        } else if (MapScene.hero.actionId == 18) {
            if (MapScene.hero.animEnded) {
                if (GameView.isKeyHeld(1048576)) {
                    MapScene.hero.setAction(21, false);
                } else {
                    MapScene.hero.setAction(9, false);
                }
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.setAction(512);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.setAction(0);
                }
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.setAction(256);
            } else if (MapScene.hero.frameIndex == 3) {
                MapScene.hero.setAction(0);
            }
        } else if (MapScene.hero.actionId == 21) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 1) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.hero.setAction(768);
                    attackNearbyUnits(MapScene.hero.actionId);
                } else {
                    MapScene.hero.setAction(0);
                }
            } else {
                MapScene.hero.setAction(0);
            }
        } else if (MapScene.hero.actionId == 24) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 3) {
                if (MapScene.hero.frameTick == 0) {
                    MapScene.setShake(8, true);
                    MapScene.spawnObject(-1, -1, -5, -1,
                            MapScene.hero.getDirection(), 0, 0,
                            MapScene.hero.posX, MapScene.hero.posY);
                }
            }
        } else if (MapScene.hero.actionId == 27) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(0);
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 1) {
                MapScene.hero.setAction(1024);
            } else if (MapScene.hero.frameIndex == 2) {
                MapScene.hero.setAction(256);

                if (MapScene.hero.frameTick == 0) {
                    attackNearbyUnits(MapScene.hero.actionId);
                }
            }
        } else if (MapScene.hero.actionId == 36) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(0);
                MapScene.hero.setAction(9, false);

                MapScene.setHideScene(false);

                for (int i = 1; i < 48; i++) {
                    if (MapScene.objects[i].active) {
                        final BossEnemy monster = (BossEnemy) MapScene.objects[i];

                        if (monster.isRemoved()) {
                            if (lastEffect == 20) {
                                // 화면 안에 있는 적 전체가 대상
                                if (MapScene.objects[i].getScreenX() > 0
                                        && MapScene.objects[i].getScreenX() < GameGrid.scrollX
                                        && MapScene.objects[i].getScreenY() > 0
                                        && MapScene.objects[i].getScreenY() < GameGrid.scrollY) {
                                    resolveAttack(
                                            (BossEnemy) MapScene.objects[i],
                                            36);
                                }
                            } else if (MapScene.hero
                                    .isWithinRadius(MapScene.objects[i], 7)) {
                                resolveAttack((BossEnemy) MapScene.objects[i],
                                        36);
                            }
                        }
                    }
                }
            } else if (MapScene.hero.frameIndex == 0) {
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);
                if (MapScene.hero.frameTick == 1) {
                    MapScene.spawnObject(-1, -1, 14, 0, 0, -32752, 0,
                            MapScene.hero.posX
                                    + (MapScene.hero.flipped ? 15 : 0),
                            MapScene.hero.posY);
                    MapScene.setHideScene(true);
                } else if (MapScene.hero.frameTick >= 9) {
                    if ((MapScene.hero.frameTick & 0x01) == 0x01) {
                        MapScene.setHideScene(false);

                        if (lastEffect == 16) {
                            MapScene.spawnObject(-1, -1, 18, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 17) {
                            MapScene.spawnObject(-1, -1, 17, 1, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 18) {
                            MapScene.spawnObject(-1, -1, 19, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 19) {
                            MapScene.spawnObject(-1, -1, 20, 0, 0, 16,
                                    0,
                                    UiUtil.randomInRange(MapScene.hero
                                            .posX - 40, MapScene.hero
                                            .posX + 40),
                                    UiUtil.randomInRange(MapScene.hero
                                            .posY - 40, MapScene.hero
                                            .posY + 40));
                        } else if (lastEffect == 20) {
                            MapScene.spawnObject(
                                    -1,
                                    -1,
                                    24,
                                    0,
                                    0,
                                    16,
                                    0,
                                    UiUtil.randomInRange(
                                            MapScene.getViewX() + 10,
                                            MapScene.getViewX()
                                                    + (GameGrid.mapPixelWidth - 20)),
                                    UiUtil.randomInRange(MapScene.getViewY()
                                            + 30, MapScene.getViewY()
                                            + (GameGrid.mapPixelHeight - 30)));
                        }
                    }
                }
            }
        } else if (MapScene.hero.actionId == 30) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(0);
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameIndex == 0) {
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);

                if (MapScene.hero.frameTick == 1) {
                } else {
                    MapScene.hero.setAction(0);
                    MapScene.hero.setAction(9, false);
                }
            }
        } else if (MapScene.hero.actionId == 33) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(0);

                MapScene.hero.jumpToLastFrame();

                if (UiUtil.getPhase() == UiUtil.PHASE_NONE) {
                    UiUtil.setPhase(UiUtil.PHASE_WIPE_IN);
                }

                if (UiUtil.getPhase() == UiUtil.PHASE_WIPED) {
                    setNextState((byte) 9);

                    return;
                }
            } else if (MapScene.hero.frameIndex == 0) {
                System.out.println("L9Map.player_obj.m_durNow = "
                        + MapScene.hero.frameTick);

                if (MapScene.hero.frameTick == 1) {
                    MapScene.hero.moveBackward(768);
                } else if (MapScene.hero.frameTick == 2) {
                    MapScene.hero.moveBackward(512);
                } else if (MapScene.hero.frameTick == 3) {
                    MapScene.hero.moveBackward(256);
                } else {
                    MapScene.hero.setAction(0);
                }
            } else {
                if (MapScene.hero.frameIndex == 2
                        && MapScene.hero.frameTick == 9) {
                    SmsPurchasePrompt.showPurchasePrompt(9);
                }
                MapScene.hero.setAction(0);
            }
        } else if (MapScene.hero.actionId == 39) {
            if (MapScene.hero.animEnded) {
                MapScene.hero.setAction(9, false);
            } else if (MapScene.hero.frameTick == 1) {
                final BossEnemy hero = (BossEnemy) MapScene.spawnObject(-1,
                        -1, 26, 0, 0, -32752, 0, MapScene.hero.posX,
                        MapScene.hero.posY - 41);

                if (hero != null) {
                    hero.yOffset = 41;
                }

                ((BossEnemy) MapScene.hero).effectTimer = 0;
            }
        }
    }

    private static void attackNearbyUnits(int mode) {
        for (int i = 1; i < 48; i++) {
            if (MapScene.objects[i].active) {
                final BossEnemy enemy = (BossEnemy) MapScene.objects[i];

                if (enemy.isRemoved()) {
                    if (MapScene.hero.isBlockedAhead(MapScene.objects[i], 27,
                            10, 27, 15)) {
                        System.out.println("can attack");
                        // 맞은 적은 플레이어 쪽을 바라본다
                        MapScene.objects[i]
                                .setDirection((byte) (MapScene.hero
                                        .getDirection() + 4 & 7));
                        resolveAttack((BossEnemy) MapScene.objects[i], mode);
                    }
                }
            }
        }
    }

    public static void resolveAttack(BossEnemy enemy, int mode) {
        int soundId = 1;

        if (mode == 15) {
            soundId = 1;
        } else if (mode == 18) {
            soundId = 2;
        } else if (mode == 21 || mode == 27) {
            soundId = 3;
        }

        MapScene.spawnObject(-1, -1, 9, soundId, 0, -32752, 0,
                enemy.posX, enemy.posY);

        enemy.stateFlags &= 0xFFFFFF7F;
        enemy.setAction(0);

        if (enemy.idleTicks != 31) {
            if (mode == 15) {
                enemy.state = 5;
                enemy.setAction(9, false);
            } else if (mode == 18) {
                enemy.state = 6;
                enemy.setAction(12, false);
            } else {
                enemy.state = 7;
                enemy.setAction(15, false);
            }
        }

        int damage = 0;
        byte monsterId = 0;
        boolean isCritical = false;

        if (enemy.computeVelocity()) {
            monsterId = enemy.subState;

            if (mode == 36) {
                if (lastEffect != 20) {
                    damage = 10 * GameData.tempBuffer[lastEffect];

                    if (GameData.tempBuffer[lastEffect] == 9) {
                        damage += 60;
                    }

                    short col = GameData.itemStats[(monsterId * 8) + 3];

                    // 속성 상성에 따라 데미지를 조정
                    if (col != 0) {
                        if (lastEffect == 16) {
                            if (col == 4) {
                                damage = 1;
                            } else if (col == 1) {
                                damage -= (damage >> 1);
                            } else if (col == 2) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 17) {
                            if (col == 1) {
                                damage = 1;
                            } else if (col == 2) {
                                damage -= (damage >> 1);
                            } else if (col == 3) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 18) {
                            if (col == 2) {
                                damage = 1;
                            } else if (col == 3) {
                                damage -= (damage >> 1);
                            } else if (col == 4) {
                                damage += (damage >> 1);
                            }
                        } else if (lastEffect == 19) {
                            if (col == 3) {
                                damage = 1;
                            } else if (col == 4) {
                                damage -= (damage >> 1);
                            } else if (col == 1) {
                                damage += (damage >> 1);
                            }
                        }
                    }
                } else {
                    damage = 20 * GameData.tempBuffer[lastEffect];
                }
            } else {
                if (mode == 48) {
                    damage = 999;
                } else {

                    isCritical = UiUtil.randomInRange(0, 100) <= (getAttackPower(3));

                    if (mode == 27) {
                        isCritical = true;
                    }

                    damage = computeHitDamage(monsterId, isCritical);
                }
            }

            if (mode == 24) {
                damage += (GameData.tempBuffer[5] * 5);
            } else if (mode == 27) {
                damage += (GameData.tempBuffer[4] * 5);
            }

            if (isCritical) {
                MapScene.setShake(8, false);
            }

            playSound(1, false);
        }

        enemy.addHealth(-damage);
        enemy.flashTimer = 0;

        final BossEnemy hero = (BossEnemy) MapScene.spawnObject(-1, -1,
                (-2), damage, 0, -32752, 0, enemy.posX, enemy.posY);

        if (hero != null) {
            hero.ready = isCritical;
        }

        if (enemy.health == 0) {
            if (mode == 15 || mode == 18) {
                collectLoot(enemy);
            }

            gainExperience(GameData.itemStats[(monsterId * 8) + 4] * 2);
        }
    }

    public static void collectLoot(BossEnemy enemy) {
        byte monsterId = enemy.subState;

        int roll = UiUtil.randomInRange(0, 100);

        if (roll <= 3) {
            final short accInt = GameData.itemStats[(monsterId * 8) + 7];

            if (accInt != (-1)) {
                MapScene.spawnObject(-1, -1, (-7), accInt, 0, 0, 0,
                        enemy.posX, enemy.posY);
            }
        } else if (roll <= 20) {
            final short manaInt = GameData.itemStats[(monsterId * 8) + 6];

            if (manaInt != (-1)) {
                MapScene.spawnObject(-1, -1, (-6), manaInt, 0, 0, 0,
                        enemy.posX, enemy.posY);
            }
        } else if (roll <= 60) {
            final short goldInt = GameData.itemStats[(monsterId * 8) + 5];
            final int goldAmount = UiUtil.randomInRange(goldInt >> 1,
                    goldInt);

            showMessage((byte) 0, goldAmount);

            money += goldAmount;
        }

        MapScene.spawnObject(-1, -1, 16, 0, 0, 0, 0,
                enemy.posX, enemy.posY);

        enemy.stateFlags |= 64;
        enemy.stateFlags &= ~2;

        MapScene.removeObject(enemy);
    }

    public static void monsterAttack(BossEnemy enemy) {
        if (MapScene.hero.actionId == 33) {
            return;
        }

        int evade = getAttackPower(2);
        if (UiUtil.randomInRange(0, 150) <= evade) {
            MapScene.spawnObject(-1, -1, (-8), 0, 0, -32752, 0,
                    MapScene.hero.posX, MapScene.hero.posY);
            return;
        }

        MapScene.hero.setDirection((byte) ((enemy.getDirection() + 4) & 7));
        MapScene.hero.setAction(30, false);

        MapScene.spawnObject(-1, -1, 9, 0, 0, -32752, 0,
                MapScene.hero.posX, MapScene.hero.posY);

        deductUnitCost(enemy.subState);
    }

    private static void deductUnitCost(int monsterId) {
        int damage = 0;

        if (paused2) {
            return;
        }

        damage = computeMonsterDamage(monsterId);

        MapScene.hero.addHealth(-damage);

        ((BossEnemy) MapScene.hero).flashTimer = 0;

        MapScene.spawnObject(-1, -1, (-3), damage, 0, -32752, 0,
                MapScene.hero.posX, MapScene.hero.posY);

        if (MapScene.hero.health == 0) {
            MapScene.hero.setAction(33, true);
        }

        if (MapScene.isHidden()) {
            MapScene.setHideScene(false);
        }
    }

    public static void showMessage(byte type, int item) {
        flag = type;
        messageArg = item;
        hoverIndex = 0;
    }

    // 50 프레임 동안 화면 상단에 알림 메시지를 표시
    private static void drawMessage(final Graphics g) {
        if (hoverIndex != (-1)) {
            hoverIndex++;

            if (hoverIndex > 50) {
                hoverIndex = (-1);
            }

            String message = GameData.menuLabels[74];

            if (flag == 0) {
                message += (messageArg + GameData.menuLabels[75]);
            } else if (flag == 1) {
                message += GameData.itemNames[messageArg << 1];
            } else if (flag == 2) {
                message += GameData.weaponNames[messageArg];
            } else if (flag == 3) {
                message = GameData.menuLabels[48];
            } else if (flag == 4) {
                message = GameData.menuLabels[76];
            } else if (flag == 5) {
                message = GameData.menuLabels[81];
            } else if (flag == 6) {
                message = GameData.menuLabels[82];
            }

            final int dialogWidth = UiUtil.defaultFont.stringWidth(message) + 6;
            final int minPadding = UiUtil.fontHeight + UiUtil.spacing;
            final int dialogX = (GameGrid.scrollX - dialogWidth) >> 1;
            final int dialogY = 24;

            UiUtil.drawShadowedPanel(g, dialogX, dialogY, dialogWidth,
                    minPadding);

            g.setClip(0, 0, GameGrid.scrollX, GameGrid.scrollY);

            UiUtil.drawOutlinedString(g, message, GameGrid.scrollX >> 1, dialogY
                    + (UiUtil.spacing >> 1), 17, 12097640, 5781512, 0);
        }
    }
}
