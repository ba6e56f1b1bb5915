import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends GameView implements CommandListener, PlayerListener {

    private void showTextInput(String title, String initialValue, int maxLength, int constraints) {
        inputResult = null;
        inputBox = new TextBox(title, initialValue, maxLength, constraints);
        inputBox.addCommand(new Command(GameData.buttonLabels[0], 4, 1));
        inputBox.addCommand(new Command(GameData.buttonLabels[1], 2, 1));
        inputBox.setCommandListener(this);
        Display.getDisplay(GameView.midlet).setCurrent(inputBox);
    }

    // Called when a command is invoked on a Displayable
    // Handles OK/Cancel on the text input box
    public final void commandAction(Command command, Displayable displayable) {
        // Ignore commands while the GameCanvas itself is shown
        if (Display.getDisplay(GameView.midlet).getCurrent() == this) {
            return;
        }

        // OK command
        if (command.getLabel().compareTo(GameData.buttonLabels[0]) == 0) {
            // Empty input → empty result
            if (inputBox.getString() == null || inputBox.getString().length() == 0) {
                inputResult = "";
            } else if ((inputBox.getConstraints() & 2) != 0 ||
                       (inputBox.getConstraints() & 3) != 0) {
                // Numeric input validation
                try {
                    String str = inputBox.getString();
                    if (str.length() > 6) {
                        // Long numeric string: both parts must be valid integers
                        Integer.valueOf(str.substring(5));
                        Integer.valueOf(str.substring(0, 5));
                    } else {
                        // Normal numeric string: ensure it is a valid integer
                        Integer.valueOf(str);
                    }
                    inputResult = inputBox.getString();
                } catch (Exception ex) {
                    inputResult = "";
                }
            } else {
                // Plain text input
                inputResult = inputBox.getString();
            }

            // Return to game canvas
            Display.getDisplay(GameView.midlet).setCurrent(this);
        }

        // Cancel command
        if (command.getLabel().compareTo(GameData.buttonLabels[1]) == 0) {
            inputResult = "";
            Display.getDisplay(GameView.midlet).setCurrent(this);
        }
    }

    public static byte pendingAction;
    public static int counter;
    public static int tick;
    public static GameCanvas instance;
    public static int cheatIndex;
    public static int counter2;
    public static short charges;
    public static short ammo;
    public static int money;

    public static short currentHealth;
    public static short maxHealth;


    public static short baseStrength;
    public static short baseVitality;
    public static short baseAgility;
    public static short attackValue;
    public static short level;

    public static byte[] byteBuffer;
    public static byte difficulty;
    public static IdCountTable buffer;
    public static Vector items;
    public static int[] effectIds;
    public static int[] cooldowns;
    public static int[] counters;
    public static int[] endPos;
    public static boolean dialogVisible;
    public static int messageArg;

    public static int animMode;
    public static byte animFrame;
    public static byte lastKey2;
    public static byte animating;
    static {
        pendingAction = -1;
        counter = 0;
        tick = 0;
        instance = null;
        cheatIndex = 0;
        counter2 = 0;
        charges = 0;
        ammo = 0;
        money = 0;
        currentHealth = 0;
        maxHealth = 0;
        baseStrength = 0;
        baseVitality = 0;
        baseAgility = 0;
        attackValue = 0;
        level = 1;
        byteBuffer = new byte[4];
        difficulty = 1;
        buffer = new IdCountTable(10);
        items = new Vector();
        effectIds = new int[4];
        cooldowns = new int[4];
        counters = new int[2];
        endPos = new int[2];
        dialogVisible = false;
        messageArg = 0;
        animMode = 0;
        animFrame = 0;
        lastKey2 = 0;
        animating = 0;
    }
    public static boolean sfxEnabled = true;
    public static boolean looping = false;
    public static VolumeControl volumeControl = null;
    public static int volume = 50;
    public static String[] soundFiles;
    public static int currentSound = -1;
    public static int pausedSound = -1;
    public static Player[] players;

    private static void drawVolumeBar(Graphics g, int x, int y) {
        g.setClip(0, 0, GameGrid.scrollX, GameGrid.scrollY);
        g.setColor(61440);

        int barX = x - 36;
        int barY = y;
        int barHeight = 3;
        int threshold = 0;

        if (sfxEnabled) {
            // Ten bars, each taller than the last; filled up to the current volume
            for (int bar = 0; bar < 10; bar++) {
                if (threshold < volume) {
                    g.setColor(61440);
                    g.fillRect(barX, barY, 5, barHeight);
                }

                g.setColor(0);
                g.drawRect(barX, barY, 5, barHeight);
                barX += 7;
                barY -= 2;
                barHeight += 2;
                threshold += 10;
            }
        } else {
            String label;
            if (volume == 0) {
                label = "\u58f0\u97f3 \u5173";
            } else {
                label = "\u58f0\u97f3 \u5f00";
            }

            UiUtil.drawOutlinedString(g, label, x, y - 6 - (UiUtil.fontHeight >> 1), 17, 0, 16777215, 1);
        }

        drawArrow(g, x - 35 - 20, y - 5, 6, 0, 11571280);
        drawArrow(g, x + 35 + 20, y - 5, 2, 0, 11571280);
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        try {
            if (event.equals("endOfMedia") && looping) {
                playSound(currentSound, looping);
            }
        } catch (Exception e) {
        }

    }

    private static void loadSounds(String[] files) {
        soundFiles = files;
        players = new Player[soundFiles.length];

        for(int index = 0; index < players.length; ++index) {
            createPlayer(index, soundFiles[index]);
        }

    }

    private static void releasePlayers() {
        stopAllSounds();

        for(int index = 0; index < players.length; ++index) {
            if (players[index] != null) {
                try {
                    players[index].close();
                } catch (Exception e) {
                }
            }

            players[index] = null;
        }

        currentSound = -1;
        pausedSound = -1;
        volumeControl = null;
        System.gc();
    }

    private static void createPlayer(int index, String fileName) {
        try {
            String type = fileName.substring(fileName.indexOf(".") + 1);
            System.out.println("sound type = " + type);
            players[index] = Manager.createPlayer(new ByteArrayInputStream(ResourceReader.readEntry(fileName, GameGrid.loaded)), type.equals("mid") ? "audio/midi" : "audio/x-wav");
            if (players[index].getState() == 300) {
                players[index].deallocate();
            }

            players[index].addPlayerListener(instance);
        } catch (Exception e) {
        }

    }

    private static void playSound(int index, boolean loop) {
        if (volume == 0) {
            if (loop) {
                pausedSound = currentSound = index;
            }

        } else if (index >= 0) {
            looping = loop;

            try {
                if (players[index] == null) {
                    createPlayer(index, soundFiles[index]);
                }

                switch(players[index].getState()) {
                    case 100:
                        players[index].realize();
                    case 200:
                        players[index].prefetch();
                    case 300:
                        if (currentSound != index && volume > 0) {
                            volumeControl = null;
                            volumeControl = (VolumeControl)((Controllable)players[index]).getControl("VolumeControl");
                            volumeControl.setLevel(volume);
                        }

                        players[index].start();
                        currentSound = index;
                        break;
                    case 400:
                }
            } catch (Exception e) {
            }

        }
    }

    private static void setVolume(int level) {
        if (level < 0) {
            level = 0;
        }

        if (level > 100) {
            level = 100;
        }

        volume = level;
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }

        if (volume == 0) {
            // Remember the sound that was playing so it can resume when unmuted
            if (pausedSound == -1 && currentSound != -1) {
                int state = players[currentSound].getState();
                pausedSound = state == 400 ? currentSound : -1;
            }

            for(int index = 0; index < players.length; ++index) {
                if (players[index] != null) {
                    try {
                        players[index].stop();
                    } catch (Exception e) {
                    }
                }
            }
        } else if (pausedSound != -1) {
            System.out.println("sndPauseIdx" + pausedSound);
            playSound(pausedSound, true);
            pausedSound = -1;
        }

    }

    private static void stopSound(int index) {
        if (volume != 0) {
            if (players[index] != null) {
                try {
                    players[index].stop();
                } catch (Exception e) {
                }
            }

        }
    }

    private static void stopAllSounds() {
        if (players != null) {
            for(int index = 0; index < players.length; stopSound(index++)) {
            }

        }
    }

    public static void latchKeys() {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeByte(volume);
            dos.writeByte(difficulty);
            dos.writeByte(inputOpen ? 1 : 0);
            dos.writeByte(SmsPurchasePrompt.successCount);
            dos.writeByte(exitRequested ? 1 : 0);
            data = baos.toByteArray();
            dos.close();
            baos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        saveRecord(data, "LEVEL9OPTION");
    }

    private static void loadOptions() {
        byte[] data = null;
        data = loadRecord("LEVEL9OPTION");
        if (data != null) {
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            try {
                bais = new ByteArrayInputStream(data);
                dis = new DataInputStream(bais);
                volume = dis.readByte();
                difficulty = dis.readByte();
                inputOpen = dis.readByte() == 1;
                SmsPurchasePrompt.successCount = dis.readByte();
                exitRequested = dis.readByte() == 1;
                dis.close();
                bais.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            } finally {
                try {
                    dis.close();
                    bais.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private static void saveGameState() {
        byte[] data = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            // --- General info ---
            dos.writeShort(level);
            dos.writeShort(baseStrength);
            dos.writeShort(baseVitality);
            dos.writeShort(baseAgility);
            dos.writeShort(attackValue);
            dos.writeInt(money);

            dos.writeShort(MapScene.hero.health);
            dos.writeShort(currentHealth);
            dos.writeInt(counter2);
            dos.writeShort(charges);
            dos.writeShort(ammo);

            // --- Item collection table ---
            byte[] tableBytes = buffer.toBytes();
            dos.writeInt(tableBytes.length);
            dos.write(tableBytes);

            // --- byteBuffer (4 bytes) ---
            dos.writeByte(byteBuffer[0]);
            dos.writeByte(byteBuffer[1]);
            dos.writeByte(byteBuffer[2]);
            dos.writeByte(byteBuffer[3]);

            // --- Item slots (20) ---
            dos.writeShort(items.size()); // current item count
            for (int i = 0; i < 20; i++) {
                if (i < items.size()) {
                    byte itemId = ((Byte) items.elementAt(i)).byteValue();
                    dos.writeByte(itemId);
                } else {
                    dos.writeByte(-1); // empty slot
                }
            }

            // --- GameData.tempBuffer ---
            for (int i = 0; i < GameData.tempBuffer.length; i++) {
                dos.writeByte(GameData.tempBuffer[i]);
            }

            // --- Various state info ---
            dos.writeInt(GameView.tableIndex);
            dos.writeByte(MapScene.mapNumber);

            dos.writeByte(MapScene.mapVariant);
            dos.writeByte(MapScene.startFlags);
            dos.writeByte(MapScene.hero.posX / GameGrid.tileSize);
            dos.writeByte(MapScene.hero.posY / GameGrid.tileSize);
            dos.writeByte(MapScene.hero.getDirection());

            dos.writeUTF(GameView.text);

            // --- Effects & cooldowns ---
            for (int i = 0; i < effectIds.length; i++) {
                dos.writeByte(effectIds[i]);
                dos.writeShort(cooldowns[i]);
            }

            // --- Counters ---
            for (int i = 0; i < counters.length; i++) {
                dos.writeByte(counters[i]);
            }

            data = baos.toByteArray();

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
                baos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        GameView.saveRecord(data, "LEVEL9");
    }

    private static boolean loadGameState() {
        byte[] data = null;
        data = loadRecord("LEVEL9");
         if (data != null) {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);


            // --- General info ---
            level = dis.readShort();
            baseStrength = dis.readShort();
            baseVitality = dis.readShort();
            baseAgility = dis.readShort();
            attackValue = dis.readShort();
            money = dis.readInt();

            MapScene.hero.health = dis.readShort();
            currentHealth = dis.readShort();
            counter2 = dis.readInt();

            MapScene.hero.maxHealth = (short) getMaxHealth();
            if(MapScene.hero.health > MapScene.hero.maxHealth) {
                MapScene.hero.health = MapScene.hero.maxHealth;
            }
            maxHealth = (short) getMaxStamina();
            if(currentHealth > maxHealth) {
                currentHealth = maxHealth;
            }

            charges = dis.readShort();
            ammo = dis.readShort();

            // --- Item collection table ---
            int tableLen = dis.readInt();
            byte[] tableBytes = new byte[tableLen];
            dis.read(tableBytes);
            buffer.fromBytes(tableBytes);

            // --- byteBuffer (4 bytes) ---
            byteBuffer[0] = dis.readByte();
            byteBuffer[1] = dis.readByte();
            byteBuffer[2] = dis.readByte();
            byteBuffer[3] = dis.readByte();

            // --- Item slots (20) ---
            items.removeAllElements();
            int count = dis.readShort();
            for (int i = 0; i < 20; i++) {
                byte itemId = dis.readByte();
                if (i < count) {
                    items.addElement(new Byte(itemId));
                }
            }

            // --- GameData.tempBuffer ---
            for (int i = 0; i < GameData.tempBuffer.length; i++) {
                GameData.tempBuffer[i] = dis.readByte();
            }

            // --- Miscellaneous info ---
            GameView.tableIndex = dis.readInt();
            MapScene.mapNumber = dis.readByte();
            MapScene.mapVariant = dis.readByte();

            MapScene.startFlags = dis.readByte();
            MapScene.startTileX = dis.readByte();
            MapScene.startTileY = dis.readByte();
            MapScene.startDirection = dis.readByte();

            GameView.text = dis.readUTF();

            for (int i = 0; i < effectIds.length; i++) {
                effectIds[i] = dis.readByte();
                cooldowns[i] = dis.readShort();
            }

            // --- Counters ---
            for (int i = 0; i < counters.length; i++) {
                counters[i] = dis.readByte();
            }
            refreshQuickItems();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        }
        return false;
    }

    TextBox inputBox;
    public static boolean inputOpen;
    public static boolean exitRequested;
    String inputResult;

    public static String keyToMask(int index) {
        String result = SmsPurchasePrompt.resultTexts[index];
        switch (index) {
            case 0:
                GameCanvas.charges = (short) (GameCanvas.charges + 5);
                break;
            case 1:
                GameCanvas.difficulty = 3;
                break;
            case 2:
                GameCanvas.ammo = (short) (GameCanvas.ammo + 10);
                break;
            case 3:
                GameCanvas.money += 30000;
                break;
            case 4:
                queueSound((byte)13, true);
                queueSound((byte)25, true);
                break;
            case 5:
                queueSound((byte)35, true);
                queueSound((byte)44, true);
                break;
            case 6:
                queueSound((byte)35, true);
                break;
            case 8:
                exitRequested = true;
                MapScene.startScene((byte)0, (byte)0, (byte)32, (byte)32, (byte)4, (byte)0, true, (byte)-1);
                setScreenState((byte)0);
                break;
            case 9:
                MapScene.hero.maxHealth = (short) getMaxHealth();
                maxHealth = (short) getMaxStamina();
                MapScene.hero.health = MapScene.hero.maxHealth;
                currentHealth = maxHealth;
                MapScene.hero.setAction(9, true);
                MapScene.spawnObject(-1, -1, 24, 0, 0, (short)-32752, (byte)0, MapScene.hero.posX, MapScene.hero.posY);
                dialogVisible = true;
                for (int objectIndex = 1; objectIndex < 48; ++objectIndex) {
                    if (MapScene.objects[objectIndex].active && ((BossEnemy) MapScene.objects[objectIndex]).stepSpeed() && MapScene.hero.isWithinRadius(MapScene.objects[objectIndex], 20)) {
                        resolveAttack((BossEnemy) MapScene.objects[objectIndex], 48);
                    }
                }
                UiUtil.setPhase(UiUtil.PHASE_NONE);
                break;
            case 10:
                inputOpen = true;
                break;
            default:
                break;
        }
        saveGameState();
        latchKeys();
        return result;
    }

    public static boolean clearPointer() {
        int count = 0;

        for(int index = 1; index < 48; ++index) {
            if (((BossEnemy) MapScene.objects[index]).computeVelocity()) {
                ++count;
            }
        }

        if (count == 0) {
            return true;
        } else {
            return false;
        }
    }
}
