import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

// Static game state and the logic for stats, items, effects, quick slots, screen state and layout.
public final class GameCanvas extends GameView implements CommandListener, PlayerListener {
    public static byte pendingAction = -1;
    public static int counter;
    public static int tick;
    public static byte subState = 0;

    public static byte subPhase = 0;
    public static final int[] bitMasks = new int[]{0x00000001, 0x00000001, 0x00000002, 0x00000002, 0x00000004, 0x00000008, 0x00000004, 0x00000008, 0x00004000, 0x00008000};
    public static int counter2 = 0;
    public static short charges = 0;
    public static short ammo = 0;
    public static int money = 0;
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
    public static Vector items = new Vector();
    public static int[] effectIds = new int[4];
    public static int[] cooldowns = new int[4];
    public static int lastEffect = -1;
    public static int[] counters = new int[2];
    public static int[] endPos = new int[2];
    public static byte dragState = 0;


    public static int dragOffset = 0;
    public static byte cursorRow = 0;

    public static byte scrollOffset = 0;
    public static byte focus = 0;
    public static byte choice = 0;
    public static int camX = 0;
    public static int camY = 0;
    public static boolean dialogVisible = false;

    public static byte maxVisible = 1;
    public static byte maxVisibleWide = 1;


    public static boolean queueSound(byte value, boolean force) {
        short limit = 20;
        boolean inserted = false;

        if (!force && items.size() >= limit)
            return false;

        // keep the queue sorted in ascending order
        for (int i = 0; i < items.size(); i++) {
            Byte existing = (Byte) items.elementAt(i);

            if (value <= existing.byteValue()) {
                inserted = true;

                items.insertElementAt(new Byte(value), i);
                break;
            }
        }

        if (!inserted)
            items.addElement(new Byte(value));

        return true;
    }



    private static void repaintStatus() {
        MapScene.startScene(MapScene.mapNumber, MapScene.mapVariant, MapScene.startTileX, MapScene.startTileY, MapScene.startDirection, MapScene.startFlags, true, (byte) -1);
    }

    private static void resetGame() {
        level = 1;
        baseStrength = 5;
        baseVitality = 4;
        baseAgility = 2;
        attackValue = 9;
        money = 0;
        MapScene.hero.maxHealth = (short) getMaxHealth();
        MapScene.hero.health = MapScene.hero.maxHealth;
        maxHealth = (short) getMaxStamina();
        currentHealth = maxHealth;

        counter2 = 0;
        charges = 0;
        ammo = 0;
        buffer.clear();
        buffer.add(0);
        buffer.add(0);
        buffer.add(1);
        buffer.add(3);
        byteBuffer[0] = 0;
        byteBuffer[1] = 14;
        byteBuffer[2] = 26;
        byteBuffer[3] = 36;
        items.removeAllElements();
        for (int i = 0; i < GameData.tempBuffer.length; i++)
            GameData.tempBuffer[i] = 0;
        GameData.tempBuffer[4] = 1;
        GameData.tempBuffer[5] = 1;
        clearEffects();
        effectIds[0] = 4;
        effectIds[1] = 5;
        setQuickSlot(0, 0);
        setQuickSlot(1, 3);


        refreshQuickItems();

        GameView.gameTicks = 0;
        MapScene.mapNumber = 1;
        MapScene.mapVariant = 1;
        MapScene.startTileX = 7;
        MapScene.startTileY = 17;
        MapScene.startDirection = 0;
        MapScene.startFlags = 0;
        MapScene.loadMap(MapScene.mapNumber, MapScene.mapVariant);
        MapScene.startSceneScript(0, true);
        UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
    }

    private static void loadSwordImage() {
        if (byteBuffer[0] < 0)
            return;

        Image image = ImageResources.loadImage("sword_0.pnp", false, byteBuffer[0], 0);

        if (image != null)
            Animation.setImage("sword_0", image);
    }



    private static int getTotalStat(int stat) {
        boolean isStrength = false;
        boolean isVitality = false;
        boolean isAgility = false;
        boolean isAttack = false;

        int total = 0;

        if (stat == 0) {
            isStrength = true;
            total = baseStrength;
        } else if (stat == 1) {
            isVitality = true;
            total = baseVitality;
        } else if (stat == 2) {
            isAgility = true;
            total = baseAgility;
        } else if (stat == 3) {
            isAttack = true;
            total = attackValue;
        }

        int slot = 0;

        while (slot < byteBuffer.length) {
            if (byteBuffer[slot] != -1) {
                if (isStrength)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 1];
                else if (isVitality)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 2];
                else if (isAgility)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 3];
                else if (isAttack)
                    total += GameData.rewardTable[byteBuffer[slot] * 7 + 4];
                else
                    total += GameData.rewardTable[byteBuffer[slot] * 7];
            }

            ++slot;
        }

        return total;
    }

    private static int getAttackPower(int stat) {
        int power = getTotalStat(stat);
        BossEnemy hero = (BossEnemy) MapScene.hero;

        if (stat == 0)
            power += GameData.tempBuffer[3] * 2;

        if (hero.effectTimer == -1)
            return power;

        byte skillLevel = GameData.tempBuffer[hero.frame];

        if (skillLevel <= 0)
            return power;

        if (stat == 0) {
            if (hero.frame == 12)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 1) {
            if (hero.frame == 13)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 2) {
            if (hero.frame == 14)
                power += (power * 5 * skillLevel) / 100 != 0 ? (power * 5 * skillLevel) / 100 : 1;
        } else if (stat == 3) {
            if (hero.frame == 15)
                power += 5 * skillLevel;
        }

        return power;
    }

    private static int getMaxHealth() {
        return 100 + ((int) level) * 20 + GameData.tempBuffer[6] * 20;
    }

    private static int getMaxStamina() {
        return 20 + ((int) level) * 10 + GameData.tempBuffer[7] * 10;
    }

    private static int getXpForNextLevel() {
        return 100 + ((int) level) * 50 * (((int) level) - 1);
    }

    private static int computeHitDamage(int enemy, boolean ignoreDefense) {
        int damage = 0;
        int value = 0;

        damage = GameData.itemStats[enemy * 8 + 2];
        value = getAttackPower(0);

        if (ignoreDefense)
            damage = 0;

        damage = value - damage;

        boolean addVariance = UiUtil.randomInRange(0, 2) == 0;

        int spread = 2;
        value = damage >> 3;

        if (value > 1)
            spread = value;

        value = UiUtil.randomInRange(0, spread);
        damage = (damage <= 0) ? UiUtil.randomInRange(0, 2) : (addVariance ? damage + value : damage - value);

        return damage;
    }

    private static int computeMonsterDamage(int enemy) {
        int attack = 0;
        int damage = 0;
        int resistType = 0;

        attack = GameData.itemStats[enemy * 8 + 1];
        resistType = GameData.itemStats[enemy * 8 + 3];
        damage = attack - getAttackPower(1);

        boolean addVariance = UiUtil.randomInRange(0, 2) == 0;

        int spread = 2;
        int roll = damage >> 3;

        if (roll > 1)
            spread = roll;

        roll = UiUtil.randomInRange(0, spread);
        damage = (damage <= 0) ? UiUtil.randomInRange(0, 2) : (addVariance ? damage + roll : damage - roll);

        if (resistType != 0) {
            if (resistType == 1)
                spread = (damage * (GameData.tempBuffer[8] * 2)) / 100;
            else if (resistType == 2)
                spread = (damage * (GameData.tempBuffer[9] * 2)) / 100;
            else if (resistType == 3)
                spread = (damage * (GameData.tempBuffer[10] * 2)) / 100;
            else if (resistType == 4)
                spread = (damage * (GameData.tempBuffer[11] * 2)) / 100;

            spread = spread != 0 ? spread : 0;
            damage -= spread;
        }

        return damage;
    }

    private static void gainExperience(int amount) {
        counter2 += amount * difficulty;

        int needed = getXpForNextLevel();

        if (counter2 >= needed) {
            ++level;
            counter2 = 0;
            MapScene.spawnObject(-1, -1, -4, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            ++charges;
            ++ammo;
            MapScene.hero.maxHealth = (short) getMaxHealth();
            maxHealth = (short) getMaxStamina();
            MapScene.hero.health = MapScene.hero.maxHealth;
            currentHealth = maxHealth;

            MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            dialogVisible = true;
        }
    }

    private static void clearEffects() {
        int slot = 0;

        while (slot < effectIds.length) {
            effectIds[slot] = -1;
            cooldowns[slot] = -1;

            ++slot;
        }
    }

    private static void setEffect(int slot, int effectId) {
        int i = 0;

        while (i < effectIds.length) {
            if (effectIds[i] == effectId) {
                effectIds[i] = -1;
                cooldowns[i] = -1;
            }

            ++i;
        }

        effectIds[slot] = effectId;
        cooldowns[slot] = 0;
    }

    private static void tickEffect(int slot) {
        int effectId = effectIds[slot];

        if (effectId == -1)
            return;

        byte cost = GameData.defaultStats[effectId * 3 + 2];

        if (cooldowns[slot] > 0)
            setEffect(5, 0);
        else if (currentHealth < cost)
            setEffect(6, 0);

        if (cooldowns[slot] == -1 && currentHealth >= cost) {
            int skillLevel = GameData.tempBuffer[effectId];

            if (effectId == 0) {
                MapScene.hero.addHealth(skillLevel * 10);
                MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            } else if (effectId == 4) {
                if (MapScene.hero.actionId == 9 || MapScene.hero.actionId == 12)
                    MapScene.hero.setAction(27, false);
            } else if (effectId == 5)
                MapScene.hero.setAction(24, false);
            else if (effectId == 12 || effectId == 13 || effectId == 14 || effectId == 15) {
                if (MapScene.hero.actionId == 9)
                    MapScene.hero.setAction(39, false);

                BossEnemy hero = (BossEnemy) MapScene.hero;
                hero.frame = effectId;
            } else if (effectId >= 16 && effectId <= 20) {
                lastEffect = effectId;
                MapScene.hero.setAction(36, false);
            } else if (effectId == 21) {
                currentHealth += skillLevel * 5;

                if (currentHealth > maxHealth)
                    currentHealth = maxHealth;

                MapScene.spawnObject(-1, -1, 25, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            }

            cooldowns[slot] = 0;
            currentHealth -= cost;
        }
    }

    private static void clearQuickSlots() {
        int slot = 0;

        while (slot < counters.length) {
            counters[slot] = -1;

            ++slot;
        }
    }

    private static void setQuickSlot(int slot, int itemId) {
        int i = 0;

        while (i < counters.length) {
            if (counters[i] == itemId)
                counters[i] = -1;

            ++i;
        }

        counters[slot] = itemId;
        refreshQuickItems();
    }

    private static void refreshQuickItems() {
        endPos[0] = buffer.indexOf(counters[0]);
        endPos[1] = buffer.indexOf(counters[1]);

        if (endPos[0] == -1)
            counters[0] = -1;

        if (endPos[1] == -1)
            counters[1] = -1;
    }

    private static void activateQuickSlot(int slot) {
        int itemId = counters[slot];

        if (itemId != -1) {
            consumeSlot(endPos[slot]);

            if (GameData.bonusValues[itemId * 3 + 0] != 0)
                MapScene.spawnObject(-1, -1, 24, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
            else if (GameData.bonusValues[itemId * 3 + 1] != 0)
                MapScene.spawnObject(-1, -1, 25, 0, 0, -32752, 0, MapScene.hero.posX, MapScene.hero.posY);
        }

        refreshQuickItems();
    }

    private static void consumeSlot(int slot) {
        int itemId = buffer.getId(slot);

        // 127 marks an empty slot
        if (itemId != 127) {
            boolean used = applyItemEffect(itemId);

            if (used)
                buffer.remove(slot);
        }

        refreshQuickItems();
    }

    private static boolean applyItemEffect(int itemId) {
        short healthBonus = GameData.bonusValues[itemId * 3 + 0];
        short staminaBonus = GameData.bonusValues[itemId * 3 + 1];

        if (healthBonus != 0)
            MapScene.hero.addHealth(healthBonus);
        else {
            if (staminaBonus == 0)
                return false;

            currentHealth += staminaBonus;

            if (currentHealth > maxHealth)
                currentHealth = maxHealth;
        }

        return true;
    }

    public static void setScreenState(byte state) {
        dragState = state;
        dragOffset = 0;
        cursorRow = 0;
        scrollOffset = 0;
        focus = 0;
        camX = 0;
        camY = 0;
        choice = 0;
    }

    private static void computeLayout() {
        dragState = 0;
        UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
        // number of text rows that fit below the reserved header lines
        maxVisibleWide = (byte) ((ScreenInfo.height - 8 - ((UiUtil.lineSpacing + UiUtil.lineHeight) * 3 + 4) - (UiUtil.lineSpacing + UiUtil.lineHeight + 2)) / (UiUtil.lineHeight + UiUtil.lineSpacing));
        maxVisible = (byte) ((ScreenInfo.height - 8 - (((UiUtil.lineSpacing + UiUtil.lineHeight) << 1) + 4) - (UiUtil.lineSpacing + UiUtil.lineHeight + 2)) / (UiUtil.lineHeight + UiUtil.lineSpacing));
    }

    private static void releaseResources() {
        int i = 0;

        while (i < MapScene.animations.length) {
            if (MapScene.animations[i] != null)
                MapScene.animations[i].releaseImages();

            ++i;
        }

        MapScene.unloadMap();
    }
}
