/*
 * Loads a map file into packed per-cell tile layers and draws it, either straight to the screen or
 * through a wrap-around off-screen buffer. It also runs the scene each frame: camera easing and
 * shake, spawning and despawning objects from per-column spawn groups, a priority-sorted draw list
 * that mixes sprites with the foreground tiles that overlap them, a byte-code cutscene interpreter
 * and a paged dialog box. All state is static. setCanvas and initialize must run before
 * startScene, because initialize supplies the object slots, animations, draw-queue arrays and
 * buffer, and loadMap fills the map arrays that paint and updateScene read. Each frame updateScene
 * advances the transition, dialog, camera, groups and objects, and rebuilds the draw queue. paint
 * then draws the map, the queue, the letterbox bars, the transition, the dialog and the loading
 * screen, in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapScene {

    /**
     * Canvas used for repaints, resource loading and dialog drawing; startScene and loadMap call
     * it, so it must be set first.
     */
    private static GameView gameCanvas = null;
    public static byte mapNumber;
    public static byte mapVariant;
    /**
     * Tile the hero is placed on by placeHero, together with startTileY, startDirection and
     * startFlags.
     */
    public static byte startTileX = 0;
    public static byte startTileY = 0;
    /**
     * Extra pixel offset inside the start tile; placeHero uses it instead of the default alignment
     * when non-zero, then clears it, so it applies to one placement only.
     */
    public static byte pendingOffsetX = 0;
    public static byte pendingOffsetY = 0;
    public static byte startDirection = 0;
    public static byte startFlags = 0;
    /**
     * Scene script started once the map is loaded; negative means none, since both start paths
     * test for >= 0.
     */
    public static byte startScript = -1;
    public static Sprite hero = null;
    /**
     * True while a deferred scene start is pending; updateScene then calls advanceSceneStart each
     * frame, and paint draws the loading screen and skips the map during the wiped phase.
     */
    private static boolean sceneActive = false;
    /**
     * Counts frames spent in the wiped phase, starting from -1, so the map loads on the third
     * wiped frame and play resumes on the fourth.
     */
    private static int sceneStartStep = 0;
    /**
     * One byte per cell for each layer, row-major with mapWidth cells per row; the unsigned value
     * 255 marks an empty cell.
     */
    private static byte[][] tileLayers;
    /**
     * One bit per cell, most significant bit first; a set bit adds 255 to the cell's tile index
     * through getCollisionBit, giving access to tiles above 254.
     */
    private static byte[][] passableBits;
    /**
     * Two bits per cell, four cells per byte; the value indexes GameGrid.axisOrder to choose how
     * the tile image is transformed when drawn.
     */
    private static byte[][] tileAttributes;
    /**
     * Four bits per cell, two cells per byte, one array per layer counted by the file's collision
     * count; read by getNibble and written by writeNibble.
     */
    private static byte[][] tileParams;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapPixelHeight;
    public static int mapPixelWidth;
    private static int layerCount;
    /**
     * markObjectTiles starts at this layer, so tiles on lower layers are never redrawn over
     * sprites.
     */
    private static int firstLayer = 1;
    private static int tilesetCount;
    private static String[] tilesetNames;
    private static Image[] tilesetImages;
    /**
     * Tiles per row in each tileset image, used to turn an index inside a tileset into a source
     * rectangle.
     */
    private static int[] tilesetColumns;
    /**
     * Global index of the first tile of each tileset; global indices run through all tilesets in
     * order.
     */
    private static int[] tilesetStarts;
    private static int totalTiles;
    /**
     * Maps each global tile index to its tileset, so drawing needs no search.
     */
    private static byte[] tileToTileset;
    /**
     * Current camera position in map pixels; clampCamera moves it toward targetViewX and
     * targetViewY.
     */
    private static int viewX;
    private static int viewY;
    private static int targetViewX;
    private static int targetViewY;
    /**
     * Map cell at the camera's top-left corner, computed in paintMap and read by drawTiles.
     */
    private static int cellX;
    private static int cellY;
    /**
     * When set, the next clampCamera jumps straight to the target instead of easing, clears the
     * flag and marks the buffer for a full redraw.
     */
    private static boolean viewSnapped = false;
    /**
     * Sprite the camera follows; when null the camera aims at the fixed point focusX, focusY.
     */
    private static Sprite focusObject = null;
    private static int focusX;
    private static int focusY;
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    /**
     * Cell the buffer was last drawn for; -1 together with bufferDirty forces a full redraw on the
     * next paint.
     */
    private static int lastCellX;
    private static int lastCellY;
    /**
     * Position in the wrap-around buffer that holds the camera's top-left cell; it moves one tile
     * per cell scrolled and wraps at the padded size.
     */
    private static int bufferOffsetX;
    private static int bufferOffsetY;
    private static boolean bufferDirty;
    /**
     * Number of spawn groups; objectGroupData holds a pair for each group (map column, entry
     * count).
     */
    private static int objectGroupCount;
    private static byte[] objectGroupData;
    /**
     * Per group, triples of (row, spawn-table index, state); state 0 can spawn, 1 is spawned, -1
     * never respawns, and values above 1 count down to 0 in tickObjectGroups.
     */
    private static byte[][] objectGroupStates;
    /**
     * Per terrain map, one byte for each global tile; a non-zero value is the height in tiles that
     * markObjectTiles uses to draw that tile over sprites.
     */
    private static byte[][] collisionLayers;
    /**
     * When non-null, loadMapData takes tileset sizes from remappedColumns and remappedHeights and
     * rewrites every layer's tile indices through this table.
     */
    private static short[] tileIndexRemap;
    private static int[] remappedColumns;
    private static int[] remappedHeights;
    /**
     * Shake displacement for the current frame, applied to the X or the Y scroll offset depending
     * on shakeVertical.
     */
    private static byte scrollVelocityX;
    private static byte shakeFrames;
    private static boolean shakeVertical;
    /**
     * When on and no shake is running, updateCameraShake jitters the scroll offsets by 3 pixels on
     * each axis every frame.
     */
    private static boolean autoScrolling = false;
    private static byte autoScrollDirX = 0;
    private static byte autoScrollDirY = 0;
    private static boolean hideScene = false;
    /**
     * Read only by initDrawQueue, so a new value takes effect the next time initialize runs.
     */
    public static int drawQueueCapacity = 64;
    /**
     * The draw queue is a singly linked list held in parallel arrays; entries are stored in
     * insertion order and drawQueueNext links them in drawing order, starting at drawQueueHead.
     */
    private static short[] drawQueuePriority;
    private static int[] drawQueueObject;
    private static byte[] drawQueueTile;
    private static byte[] drawQueueFlags;
    private static byte[] drawQueueNext;
    private static byte drawQueueSize;
    private static byte drawQueueHead;
    /**
     * The object slots; every loop here covers slots 0 to 47, slot 0 is the hero, and spawning
     * uses only slots 1 to 47.
     */
    public static Sprite[] objects;
    /**
     * Animation data indexed by object type; an entry stays null when its file was missing.
     */
    public static Animation[] animations;
    /**
     * Pairs of (from, to) object types applied when spawning; null means no remapping.
     */
    private static byte[] tileRemap = null;
    /**
     * 0 means no scene script; 1 runs a script with the letterbox bars shown; 2 runs one without
     * them.
     */
    public static byte sceneMode = 0;
    /**
     * Letterbox bar height step, 0 to 5, advanced by one on each paint.
     */
    private static byte fadeLevel = 0;
    private static byte[][] sceneScripts;
    private static boolean scriptRunning = false;
    /**
     * Index of the running script in sceneScripts, with scriptOffset as the read position in its
     * bytes.
     */
    private static int scriptIndex = -1;
    private static int scriptOffset = 0;
    /**
     * Counter set by opcode 8 and counted down by opcode 9 for loops inside a script.
     */
    private static int loopCounter = 0;
    /**
     * Sprite that the script's movement, action and direction opcodes act on; set by opcode 10.
     */
    private static Sprite scriptTarget = null;
    private static boolean controlsEnabled = true;
    private static String[] dialogTexts;
    private static byte dialogSpeaker = 0;
    private static byte dialogSide = 0;
    private static String[] dialogLines;
    private static byte dialogLineIndex = 0;
    /**
     * Opcode 1 waits until this is true; startDialog clears it and the dialog's closing state sets
     * it.
     */
    private static boolean dialogDone = false;
    private static byte dialogState = 0;
    private static int dialogTimer = 0;
    /**
     * Pixels of text revealed per dialog timer tick.
     */
    private static short dialogCharWidth = (short) (UiUtil.hanCharWidth + 2);
    /**
     * Records of 8 bytes: behaviour script page, movement script page, object type, action,
     * direction, state flags, packed half-tile offsets (X in the high nibble, Y in the low) and
     * sub-state.
     */
    private static byte[] objectSpawnTable = new byte[0];
    /**
     * Records in the same 8-byte layout, read by opcode 15 and supplied through setSceneEntryData.
     */
    private static byte[] sceneEntryData = null;
    /**
     * Reset each frame from GameGrid.viewX and GameGrid.viewY, then changed by shake or
     * auto-scroll; added to the view for every world-to-screen conversion.
     */
    public static int scrollOffsetX;
    public static int scrollOffsetY;
    /**
     * Passed to the resource loaders only when GameGrid.loaded is true; usePng chooses the tileset
     * file extension.
     */
    public static boolean useImageFlag = false;
    public static boolean useDataFlag = false;
    public static boolean usePng = true;

    public static void setCanvas(GameView canvas) {
        gameCanvas = canvas;
    }

    /**
     * Order matters: the object slots must exist before anything touches them, and animations must
     * be loaded before their images are bound. The wrap-around buffer is mapCols by mapRows tiles
     * and is made only when GameGrid.redraw is set. Its -1 cell and dirty flag force a full redraw
     * on the first paint.
     */
    public static void initialize(String[] animFiles, Sprite[] sprites) {
        setObjects(sprites);
        ScriptInterpreter.restart();
        loadAnimations(animFiles);
        initAnimations();
        initDrawQueue();
        if (GameGrid.redraw) {
            bufferImage = Image.createImage(((GameGrid.mapCols * GameGrid.tileSize)), (GameGrid.mapRows * GameGrid.tileSize));
            bufferGraphics = bufferImage.getGraphics();
            lastCellX = -1;
            lastCellY = -1;
            bufferOffsetX = 0;
            bufferOffsetY = 0;
            bufferDirty = true;
        }
    }

    /**
     * With load true the map loads at once, inside this call. Otherwise the call only starts the
     * wipe-in and sets sceneActive, and advanceSceneStart finishes the job once the transition
     * reaches the wiped phase. A stage-specific variant from GameView overrides mapVar unless that
     * lookup returns -1.
     */
    public static void startScene(byte mapNum, byte mapVar, byte tileX, byte tileY, byte direction, byte flags, boolean load, byte scriptId) {
        mapNumber = mapNum;
        mapVariant = mapVar;
        startTileX = tileX;
        startTileY = tileY;
        startDirection = direction;
        startFlags = flags;
        startScript = scriptId;
        byte mappedVariant = GameView.mapVariantForStage(mapNumber);
        if (mappedVariant != -1) {
            mapVariant = mappedVariant;
        }
        // -1 so the first wiped frame counts as step 0, giving two painted frames of loading
        // screen before the blocking load.
        sceneStartStep = -1;
        sceneActive = true;
        UiUtil.setPhase(UiUtil.PHASE_WIPE_IN);
        // Controls stay off until the map is in place, and again while a start script runs.
        setControlsEnabled(false);
        if (load) {
            UiUtil.setPhase(UiUtil.PHASE_WIPED);
            dialogDone = true;
            dialogState = 0;
            // The forced repaint happens while sceneActive is still true and the phase is wiped,
            // so the loading screen is on screen during the blocking loadMap.
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            loadMap(mapNumber, mapVariant);
            UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
            sceneActive = false;
            setControlsEnabled(true);
            if (startScript >= 0) {
                startSceneScript(startScript, true);
            }
            // Same sequence as the end of updateScene, so the first frame drawn after loading
            // already has objects spawned and a filled draw queue.
            tickObjectGroups();
            resetDrawQueue();
            updateObjectGroups(false);
            updateObjects();
            collectObjectTiles();
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
        }
    }

    /**
     * Does anything only while the transition is in the wiped phase. Steps 0 and 1 just let frames
     * paint; step 2 loads the map; step 3 starts the wipe-out, ends the pending start, runs the
     * start script and builds the first frame.
     */
    private static void advanceSceneStart() {
        if (UiUtil.getPhase() == UiUtil.PHASE_WIPED) {
            ++sceneStartStep;
            if (sceneStartStep == 2) {
                loadMap(mapNumber, mapVariant);
            } else if (sceneStartStep == 3) {
                UiUtil.setPhase(UiUtil.PHASE_WIPE_OUT);
                sceneActive = false;
                setControlsEnabled(true);
                if (startScript >= 0) {
                    startSceneScript(startScript, true);
                }
                tickObjectGroups();
                resetDrawQueue();
                updateObjectGroups(false);
                updateObjects();
                collectObjectTiles();
                gameCanvas.repaint();
                gameCanvas.serviceRepaints();
            }
        }
    }

    private static void drawGameCanvas(Graphics graphics) {
        gameCanvas.drawLoading(graphics);
    }

    /**
     * Positions are kept in fixed point with 8 fraction bits (value << 8) and in whole pixels.
     * With no pending offset, X sits on the tile's left edge and Y is placed so the hitbox top
     * lines up with the tile's top. Example: tileSize 16, startTileY 5, hitTop -24 gives posY 104,
     * so 104 - 24 = 80 is the tile top.
     */
    private static void placeHero() {
        hero.moveForward(0);
        hero.setDirection(startDirection);
        if (pendingOffsetX == 0) {
            hero.fixedX = ((startTileX * GameGrid.tileSize) << 8);
            hero.posX = (objects[0].fixedX >> 8);
        } else {
            hero.posX = ((startTileX * GameGrid.tileSize) + pendingOffsetX);
            hero.fixedX = (((hero.posX) << 8));
        }
        if (pendingOffsetY == 0) {
            hero.fixedY = ((((startTileY * GameGrid.tileSize) - objects[0].hitTop)) << 8);
            hero.posY = (objects[0].fixedY >> 8);
        } else {
            hero.posY = ((startTileY * GameGrid.tileSize) + pendingOffsetY);
            hero.fixedY = (((hero.posY) << 8));
        }
        pendingOffsetX = 0;
        pendingOffsetY = 0;
        // startFlags becomes the hero's terrainMap, which selects the collisionLayers row that
        // markObjectTiles uses for the hero.
        hero.terrainMap = (byte) (startFlags);
        // hero and objects[0] are the same sprite, set in setObjects, which is why the lines above
        // mix the two names.
        hero.useScreenCoords = true;
        hero.onSpawn();
    }

    /**
     * Order matters: map data first, then object slots are cleared, the hero is placed, and the
     * camera snaps to the hero. The spawn groups are then initialized for the whole map before the
     * visible window is spawned with the wide range. Resources are loaded around the work and
     * released at the end.
     */
    public static void loadMap(byte mapNum, byte variant) {
        gameCanvas.loadResources();
        mapNumber = mapNum;
        mapVariant = variant;
        System.out.println(("load map ") + (mapNumber) + (" ") + (mapVariant));
        ScriptInterpreter.reset();
        loadMapData((("map") + (mapNum)) + (".map"), (int) variant);
        resetObjects();
        placeHero();
        viewSnapped = true;
        centerOnObject(objects[0]);
        drawQueueSize = 0;
        drawQueueHead = 0;
        initObjectGroups();
        updateObjectGroups(true);
        gameCanvas.unloadResources();
    }

    /**
     * The scroll offsets are reset before updateCameraShake adds to them, so shake and auto-scroll
     * displace each frame separately and never pile up. The draw queue is emptied and rebuilt
     * after objects update, so paint always sees this frame's positions.
     */
    public static void updateScene() {
        if (UiUtil.getPhase() != UiUtil.PHASE_NONE) {
            UiUtil.updatePhase();
        }
        if (sceneActive) {
            advanceSceneStart();
        }
        if (dialogState != 0) {
            updateDialog();
        }
        scrollOffsetX = GameGrid.viewX;
        scrollOffsetY = GameGrid.viewY;
        centerCamera();
        updateCameraShake();
        tickObjectGroups();
        resetDrawQueue();
        updateObjectGroups(false);
        updateObjects();
        collectObjectTiles();
    }

    /**
     * tilesetCount goes to 0 while tilesetNames is kept; the next loadMapData then always reloads
     * the tileset images.
     */
    public static void unloadMap() {
        tileLayers = null;
        passableBits = null;
        tileAttributes = null;
        tileParams = null;
        for (int i = 0; i < tilesetImages.length; ++i) {
            tilesetImages[i] = null;
        }
        tilesetCount = 0;
        tilesetImages = null;
        tilesetColumns = null;
        tilesetStarts = null;
        tileToTileset = null;
        objectGroupData = null;
        objectGroupStates = null;
        collisionLayers = null;
        scriptIndex = -1;
        scriptRunning = false;
        sceneMode = 0;
        System.gc();
    }

    /**
     * Reads in order: tileset names, map size, tile layers, optional bank bits, attributes,
     * parameter and collision layers, then the chosen scene's texts, scripts, script pages, spawn
     * table and spawn groups. Any exception is printed and caught, leaving whatever was read so
     * far in place.
     */
    private static void loadMapData(String mapName, int sceneIndex) {
        try {
            tileLayers = null;
            passableBits = null;
            tileAttributes = null;
            tileParams = null;
            collisionLayers = null;
            dialogTexts = null;
            sceneScripts = null;
            System.gc();
            // When GameGrid.loaded is false its own value, false, is passed; otherwise useDataFlag
            // is passed.
            byte[] mapBytes = ImageResources.readEntry(mapName, GameGrid.loaded ? useDataFlag : GameGrid.loaded);
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(mapBytes));
            boolean sameAsOldMap = true;
            byte newTilesetCount = stream.readByte();
            // The previous tileset images are kept only when the new map has the same number of
            // tilesets with the same names in the same order.
            if (tilesetCount == 0 || tilesetCount != newTilesetCount) {
                sameAsOldMap = false;
                tilesetCount = newTilesetCount;
                tilesetNames = new String[tilesetCount];
                for (int t = 0; t < tilesetCount; ++t) {
                    tilesetNames[t] = stream.readUTF();
                    // A byte after each name is read and ignored.
                    stream.readByte();
                }
            } else {
                tilesetCount = newTilesetCount;
                for (int t = 0; t < tilesetCount; ++t) {
                    String name = stream.readUTF();
                    // Every name is still read after a mismatch, so the stream stays aligned for
                    // what follows.
                    if (!tilesetNames[t].equals(name) && sameAsOldMap) {
                        sameAsOldMap = false;
                    }
                    tilesetNames[t] = name;
                    stream.readByte();
                }
            }
            System.out.println(("sameAsOldMap = ") + (sameAsOldMap));
            if (!sameAsOldMap) {
                tilesetImages = new Image[tilesetCount];
                tilesetColumns = new int[tilesetCount];
                tilesetStarts = new int[tilesetCount];
                totalTiles = 0;
                for (int t = 0; t < tilesetCount; ++t) {
                    String ext = usePng ? ".png" : ".pnp";
                    String fileName = tilesetNames[t] + ext;
                    tilesetImages[t] = ImageResources.loadImage(fileName, GameGrid.loaded ? useImageFlag : GameGrid.loaded, 0, 0);
                    // Columns come from the image width; the tile count is rows times columns.
                    // Example: a 128x64 image with 16-pixel tiles has 8 columns and 32 tiles, so
                    // the next tileset starts at global index 32.
                    tilesetColumns[t] = (tilesetImages[t].getWidth() / GameGrid.tileSize);
                    tilesetStarts[t] = totalTiles;
                    if (tileIndexRemap != null) {
                        tilesetColumns[t] = remappedColumns[t];
                        tilesetStarts[t] = totalTiles;
                        totalTiles += remappedHeights[t];
                    } else {
                        totalTiles += tilesetImages[t].getHeight() / GameGrid.tileSize * tilesetColumns[t];
                    }
                }
                tileToTileset = new byte[totalTiles];
                int tilesetIdx = 0;
                // Walks the global indices once, moving to the next tileset when its start is
                // reached. Example: starts {0, 32} map tiles 0-31 to tileset 0 and 32 onward to 1.
                for (int tile = 0; tile < totalTiles; ++tile) {
                    if (tilesetIdx < tilesetCount - 1 && tile == tilesetStarts[tilesetIdx + 1]) {
                        ++tilesetIdx;
                    }
                    tileToTileset[tile] = (byte) tilesetIdx;
                }
            }
            System.out.println("read map data");
            // Width and height are single signed bytes; the pixel sizes feed clampCamera's limits.
            mapWidth = stream.readByte();
            mapHeight = stream.readByte();
            mapPixelWidth = (mapWidth * GameGrid.tileSize);
            mapPixelHeight = (mapHeight * GameGrid.tileSize);
            layerCount = stream.readByte();
            tileLayers = new byte[layerCount][];
            for (int layer = 0; layer < tileLayers.length; ++layer) {
                tileLayers[layer] = new byte[mapWidth * mapHeight];
                for (int c = 0; c < tileLayers[layer].length; ++c) {
                    tileLayers[layer][c] = stream.readByte();
                }
            }
            byte layerFlag;
            // With flag 1 each layer's bank bits are read (one bit per cell plus a spare byte);
            // otherwise they are all zero, so no cell uses the upper tile bank.
            if ((layerFlag = stream.readByte()) == 1) {
                passableBits = new byte[layerCount][];
                for (int layer = 0; layer < passableBits.length; ++layer) {
                    passableBits[layer] = new byte[(mapWidth * mapHeight / 8) + 1];
                    for (int c = 0; c < passableBits[layer].length; ++c) {
                        passableBits[layer][c] = stream.readByte();
                    }
                }
            } else {
                passableBits = new byte[layerCount][];
                for (int layer = 0; layer < passableBits.length; ++layer) {
                    passableBits[layer] = new byte[(mapWidth * mapHeight / 8) + 1];
                    for (int c = 0; c < passableBits[layer].length; ++c) {
                        passableBits[layer][c] = 0;
                    }
                }
            }
            // Attribute arrays always come from the file, w*h/4+1 bytes per layer.
            tileAttributes = new byte[layerCount][(mapWidth * mapHeight / 4) + 1];
            for (int layer = 0; layer < tileAttributes.length; ++layer) {
                for (int c = 0; c < tileAttributes[layer].length; ++c) {
                    tileAttributes[layer][c] = stream.readByte();
                }
            }
            System.out.println("read c");
            byte collisionCount;
            // The same count sets both tileParams and collisionLayers; zero makes both empty,
            // which getNibble and markObjectTiles test for.
            if ((collisionCount = stream.readByte()) == 0) {
                System.out.println("no Collision Layer");
            }
            tileParams = new byte[collisionCount][(mapWidth * mapHeight / 2) + 1];
            for (int layer = 0; layer < tileParams.length; ++layer) {
                for (int c = 0; c < tileParams[layer].length; ++c) {
                    tileParams[layer][c] = stream.readByte();
                }
            }
            // One byte per global tile, so this must follow the tileset setup that fixed
            // totalTiles.
            collisionLayers = new byte[collisionCount][totalTiles];
            for (int layer = 0; layer < collisionLayers.length; ++layer) {
                for (int c = 0; c < collisionLayers[layer].length; ++c) {
                    collisionLayers[layer][c] = stream.readByte();
                }
            }
            System.out.println("read o");
            byte objectFlag;
            // The byte is the number of scene blocks; a sceneIndex that is not below it makes the
            // method return here, so the buffer reset and tile remap further down are skipped.
            if ((objectFlag = stream.readByte()) != 0) {
                if (sceneIndex >= objectFlag) {
                    return;
                }
                // Skip the data blocks of the scenes before the requested one
                short skipLength = stream.readShort();
                // Each block is preceded by its length as a short. Example: sceneIndex 2 reads and
                // skips blocks 0 and 1, then reads block 2's length, which is not used.
                for (int s = 0; sceneIndex > s; ++s) {
                    stream.skipBytes((skipLength));
                    skipLength = stream.readShort();
                }
                dialogTexts = null;
                byte textCount;
                dialogTexts = new String[textCount = stream.readByte()];
                for (int s = 0; s < textCount; ++s) {
                    dialogTexts[s] = stream.readUTF();
                }
                sceneScripts = null;
                byte scriptCount;
                sceneScripts = new byte[scriptCount = stream.readByte()][];
                for (int s = 0; s < scriptCount; ++s) {
                    // Lengths are unsigned bytes, so each script holds at most 255 bytes.
                    int scriptLength = stream.readByte() & 255;
                    sceneScripts[s] = new byte[scriptLength];
                    stream.read(sceneScripts[s]);
                }
                // packedLength starts at 1 for the count byte and adds one length byte plus the
                // data for each page. Example: pages of 3 and 5 bytes give 1 + 4 + 6 = 11.
                byte pageCount = stream.readByte();
                int packedLength = 1;
                byte[][] pages = new byte[pageCount][];
                for (int p = 0; p < pageCount; ++p) {
                    int pageLength = stream.readByte() & 255;
                    ++packedLength;
                    packedLength += (pageLength);
                    pages[p] = new byte[pageLength];
                    stream.read(pages[p]);
                }
                // Repack as: count, then length-prefixed pages
                byte[] packed = new byte[packedLength];
                int pos = 0;
                packed[0] = pageCount;
                ++pos;
                for (int p = 0; p < pageCount; ++p) {
                    packed[pos] = (byte) pages[p].length;
                    ++pos;
                    System.arraycopy(pages[p], 0, packed, pos, pages[p].length);
                    pos += pages[p].length;
                }
                ScriptInterpreter.loadScript(packed);
                byte spawnCount;
                // The spawn count read here gives the table 8 bytes per record.
                objectSpawnTable = new byte[(spawnCount = stream.readByte()) * 8];
                stream.read(objectSpawnTable);
                objectGroupCount = stream.readByte();
                objectGroupData = new byte[objectGroupCount << 1];
                objectGroupStates = new byte[objectGroupCount][];
                // Each pass reads a pair (column, entry count); i is advanced once inside the body
                // and once by the loop.
                for (int i = 0; i < (objectGroupCount << 1); ++i) {
                    objectGroupData[i] = stream.readByte();
                    objectGroupData[++i] = stream.readByte();
                }
                for (int grp = 0; grp < objectGroupCount; ++grp) {
                    // Each entry takes 3 bytes: row and spawn index from the file, and a state
                    // that starts at 0 so the entry can spawn.
                    objectGroupStates[grp] = new byte[objectGroupData[(grp << 1) + 1] * 3];
                    int st = 0;
                    while (st < (objectGroupData[(grp << 1) + 1]) * 3) {
                        objectGroupStates[grp][st++] = stream.readByte();
                        objectGroupStates[grp][st++] = stream.readByte();
                        objectGroupStates[grp][st++] = 0;
                    }
                }
            } else {
                System.out.println("no object layer");
                objectGroupData = new byte[0];
                objectGroupStates = new byte[0][];
            }
            // A new map invalidates the buffer contents, so the next paint redraws it fully.
            if (GameGrid.redraw) {
                lastCellX = -1;
                lastCellY = -1;
                bufferOffsetX = 0;
                bufferOffsetY = 0;
                bufferDirty = true;
            }
            // Each cell's index, with its bank bit added, is replaced through tileIndexRemap;
            // results of 255 or more are stored less 255, e.g. 300 becomes 45, and adding the bank
            // bit's 255 back at draw time gives 300 again.
            if (tileIndexRemap != null) {
                System.out.println("init S40 data");
                for (int layer = 0; layer < tileLayers.length; ++layer) {
                    for (int c = 0; c < tileLayers[layer].length; ++c) {
                        int raw;
                        if ((raw = (tileLayers[layer][c] & 255)) != 255) {
                            int remapIdx = raw + getCollisionBit(layer, c);
                            short mapped;
                            tileLayers[layer][c] = (byte) ((mapped = tileIndexRemap[remapIdx]) < 255 ? (byte) mapped : (byte) (mapped - 255));
                        }
                    }
                }
            }
            System.out.println("bgCreate finish");
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Runs every frame from updateScene, so a followed sprite keeps the camera target moving with
     * it.
     */
    private static void centerCamera() {
        if (focusObject != null) {
            centerOnObject(focusObject);
        } else {
            clampCamera(focusX, focusY);
        }
    }

    /**
     * A non-null target is followed; otherwise the camera aims at (x, y) in map pixels. snap
     * chooses jumping over easing for the next camera update.
     */
    public static void setFocus(Sprite target, int x, int y, boolean snap) {
        if (target != null) {
            focusObject = target;
        } else {
            focusObject = null;
            focusX = x;
            focusY = y;
        }
        viewSnapped = snap;
    }

    private static void centerOnObject(Sprite target) {
        // The target point is 16 pixels above the sprite's origin.
        clampCamera(target.posX, target.posY - 16);
    }

    /**
     * The target centres (cx, cy) in the viewport and is clamped to the map. When the map is
     * smaller than the viewport the limit goes negative and is halved, which centres the map.
     * Example: map 160 wide, viewport 240 gives maxX (160-240-1)/2 = -40, so the view starts 40
     * pixels left of the map.
     */
    private static void clampCamera(int cx, int cy) {
        targetViewX = (cx - (GameGrid.mapPixelWidth >> 1));
        targetViewY = (cy - (GameGrid.mapPixelHeight >> 1));
        if (targetViewX < 0) {
            targetViewX = 0;
        }
        if (targetViewY < 0) {
            targetViewY = 0;
        }
        int maxX;
        if ((maxX = (mapPixelWidth - GameGrid.mapPixelWidth - 1)) < 0) {
            maxX /= 2;
        }
        if (targetViewX > maxX) {
            targetViewX = maxX;
        }
        int maxY;
        if ((maxY = (mapPixelHeight - GameGrid.mapPixelHeight - 1)) < 0) {
            maxY /= 2;
        }
        if (targetViewY > maxY) {
            targetViewY = maxY;
        }
        if (viewSnapped) {
            viewX = targetViewX;
            viewY = targetViewY;
            viewSnapped = false;
            bufferDirty = true;
        } else {
            // Ease toward the target, limited to a maximum step per frame
            int stepX;
            if ((stepX = (targetViewX - viewX >> 1)) > GameGrid.tileInset) {
                stepX = GameGrid.tileInset;
            } else if (stepX < -GameGrid.tileInset) {
                stepX = -GameGrid.tileInset;
            }
            viewX += stepX;
            if (stepX == 0) {
                viewX = targetViewX;
            }
            int stepY;
            if ((stepY = (targetViewY - viewY >> 1)) > GameGrid.tileInset) {
                stepY = GameGrid.tileInset;
            } else if (stepY < -GameGrid.tileInset) {
                stepY = -GameGrid.tileInset;
            }
            viewY += stepY;
            if (stepY == 0) {
                viewY = targetViewY;
            }
        }
    }

    /**
     * Includes the shake and auto-scroll offset; sprites and queued tiles subtract it to get
     * screen positions.
     */
    public static int getViewX() {
        return viewX + scrollOffsetX;
    }

    public static int getViewY() {
        return viewY + scrollOffsetY;
    }

    /**
     * Opcode 4 waits on this until the eased camera reaches its target.
     */
    private static boolean isCameraMoving() {
        return viewX != targetViewX || viewY != targetViewY;
    }

    /**
     * Frames are stored in a byte, so values above 127 wrap.
     */
    public static void setShake(int frames, boolean vertical) {
        shakeFrames = (byte) frames;
        shakeVertical = vertical;
    }

    public static void setAutoScroll(boolean enabled) {
        autoScrolling = enabled;
    }

    public static void setHideScene(boolean hidden) {
        hideScene = hidden;
    }

    public static boolean isHidden() {
        return hideScene;
    }

    /**
     * Shake alternates direction and shrinks as frames run out. Example from 10: the counter
     * becomes 9, giving (9-1)>>1 = 4, then 8 gives -(7)>>1 = -4, then 3, -3 and so on. Auto-scroll
     * picks ±3 on each axis at random and flips Y when the pair matches last frame's, so the same
     * diagonal never repeats twice in a row.
     */
    private static void updateCameraShake() {
        int dirX = 0;
        int dirY = 0;
        if (shakeFrames > 0) {
            --shakeFrames;
            scrollVelocityX = (byte) (((shakeFrames & 1) == 1 ? (shakeFrames - 1) : (-(shakeFrames - 1))) >> 1);
            if (!shakeVertical) {
                scrollOffsetX -= scrollVelocityX;
            } else {
                scrollOffsetY -= scrollVelocityX;
            }
        } else if (autoScrolling) {
            dirX = (UiUtil.randomInRange(0, 100) & 1) == 0 ? 3 : -3;
            dirY = (UiUtil.randomInRange(0, 100) & 1) == 0 ? 3 : -3;
            if (autoScrollDirX == dirX && autoScrollDirY == dirY) {
                dirY = -dirY;
            }
            autoScrollDirX = (byte) dirX;
            autoScrollDirY = (byte) dirY;
            scrollOffsetX += dirX;
            scrollOffsetY += dirY;
        }
    }

    /**
     * The map is skipped only while a deferred start shows the wiped screen. Bars grow one step
     * per paint up to 5 while sceneMode is 1 and shrink back afterwards. Each step is
     * mapPixelHeight/40 pixels; for example, 320 pixels gives 8 per step and 40 at full.
     */
    public static void paint(Graphics graphics) {
        if (!sceneActive || UiUtil.getPhase() != UiUtil.PHASE_WIPED) {
            paintMap(graphics, viewX, viewY);
        }
        // Letterbox bars slide in while a cutscene runs and back out afterwards
        boolean drawBars = true;
        if (sceneMode == 1) {
            ++fadeLevel;
            if (fadeLevel > 5) {
                fadeLevel = 5;
            }
        } else if (fadeLevel != 0) {
            --fadeLevel;
            if (fadeLevel < 0) {
                fadeLevel = 0;
            }
        } else {
            drawBars = false;
        }
        if (drawBars) {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.setColor(-16777216);
            int bar = (GameGrid.mapPixelHeight / 40) * fadeLevel;
            graphics.fillRect(GameGrid.viewX, GameGrid.viewY, GameGrid.mapPixelWidth, bar);
            graphics.fillRect(GameGrid.viewX, GameGrid.mapPixelHeight - bar, GameGrid.mapPixelWidth, bar);
        }
        if (UiUtil.getPhase() != UiUtil.PHASE_NONE) {
            UiUtil.drawTransition(graphics);
        }
        if (dialogState != 0) {
            drawDialog(graphics);
        }
        if (sceneActive) {
            drawGameCanvas(graphics);
        }
    }

    /**
     * The screen is not cleared while shake or auto-scroll is active. Tiles come from the
     * wrap-around buffer when GameGrid.redraw is set, otherwise they are drawn directly. The draw
     * queue, sprite overlays and optional hit boxes follow on top.
     */
    private static void paintMap(Graphics graphics, int camX, int camY) {
        if (shakeFrames <= 0 && !autoScrolling) {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        }
        int dirX = -1;
        int dirY = -1;
        // Splits the camera into a cell and a pixel remainder. Example: camX 37 with 16-pixel
        // tiles gives cellX 2 and offX -5.
        cellX = camX / GameGrid.tileSize;
        cellY = camY / GameGrid.tileSize;
        int offX = -(camX % GameGrid.tileSize);
        int offY = -(camY % GameGrid.tileSize);
        int screenX = offX - scrollOffsetX;
        int screenY = offY - scrollOffsetY;
        if (GameGrid.redraw) {
            if (bufferDirty) {
                bufferDirty = false;
                lastCellX = cellX;
                lastCellY = cellY;
                bufferOffsetY = 0;
                bufferOffsetX = 0;
                bufferGraphics.setClip(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                bufferGraphics.setColor(0);
                bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
                drawTiles(bufferGraphics, 0, 0);
                graphics.drawImage(bufferImage, screenX, screenY, 4 | 16);
            } else if (cellX != lastCellX || cellY != lastCellY) {
                // The buffer wraps around; only the newly exposed row/column is redrawn
                if (lastCellX < cellX) {
                    dirX = 1;
                    if ((bufferOffsetX += GameGrid.tileSize) >= GameGrid.paddedWidth) {
                        bufferOffsetX -= GameGrid.paddedWidth;
                    }
                } else if (lastCellX > cellX) {
                    dirX = 0;
                    if ((bufferOffsetX -= GameGrid.tileSize) < 0) {
                        bufferOffsetX += GameGrid.paddedWidth;
                    }
                }
                if (lastCellY < cellY) {
                    dirY = 1;
                    if ((bufferOffsetY += GameGrid.tileSize) >= GameGrid.paddedHeight) {
                        bufferOffsetY -= GameGrid.paddedHeight;
                    }
                } else if (lastCellY > cellY) {
                    dirY = 0;
                    if ((bufferOffsetY -= GameGrid.tileSize) < 0) {
                        bufferOffsetY += GameGrid.paddedHeight;
                    }
                }
                lastCellX = cellX;
                lastCellY = cellY;
                if (dirY > -1) {
                    // The row is cellY for an upward move or cellY + mapRows - 1 for a downward
                    // one, drawn at the matching wrapped buffer row.
                    drawHorizontalStrip(cellX, cellY + (GameGrid.mapRows - 1) * dirY, bufferOffsetX, bufferOffsetY + (GameGrid.paddedHeight - GameGrid.tileSize) * dirY);
                }
                if (dirX > -1) {
                    drawVerticalStrip(cellX + (GameGrid.mapCols - 1) * dirX, cellY, bufferOffsetX + (GameGrid.paddedWidth - GameGrid.tileSize) * dirX, bufferOffsetY);
                }
            }
            // The buffer is drawn as four clipped pieces so the wrapped origin lands at the screen
            // origin. Example: paddedWidth 256 and bufferOffsetX 48 show buffer columns 48-255
            // first and then 0-47 to their right.
            int clipW = GameGrid.paddedWidth - bufferOffsetX;
            int clipH = GameGrid.paddedHeight - bufferOffsetY;
            graphics.setClip(screenX, screenY, clipW, clipH);
            graphics.drawImage(bufferImage, screenX - bufferOffsetX, screenY - bufferOffsetY, 4 | 16);
            graphics.setClip(clipW + screenX, screenY, bufferOffsetX, clipH);
            graphics.drawImage(bufferImage, clipW + screenX, screenY - bufferOffsetY, 4 | 16);
            graphics.setClip(screenX, clipH + screenY, clipW, bufferOffsetY);
            graphics.drawImage(bufferImage, screenX - bufferOffsetX, clipH + screenY, 4 | 16);
            graphics.setClip(clipW + screenX, clipH + screenY, bufferOffsetX, bufferOffsetY);
            graphics.drawImage(bufferImage, clipW + screenX, clipH + screenY, 4 | 16);
        } else {
            drawTiles(graphics, screenX, screenY);
        }
        // Blanks the map only; the draw queue and overlays below are still drawn on top.
        if (hideScene) {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        }
        drawQueue(graphics);
        // Overlays come after the whole queue, so they sit above every sprite and queued tile.
        for (int s = 0; s < 48; ++s) {
            if (objects[s].active) {
                objects[s].renderOverlay(graphics);
            }
        }
        // Debug drawing of hit boxes for visible objects with state flag 4; the small 3x3 square
        // marks the sprite origin.
        if (GameGrid.showHitBoxes) {
            graphics.setColor(-65536);
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            for (int s = 0; s < 48; ++s) {
                if (objects[s].active && objects[s].visible && ((objects[s].stateFlags & 4) != 0)) {
                    int sx = objects[s].posX - getViewX();
                    int sy = objects[s].posY - getViewY();
                    graphics.drawRect((sx + objects[s].hitLeft), (sy + objects[s].hitTop), -objects[s].hitLeft + objects[s].hitRight, -objects[s].hitTop + objects[s].hitBottom);
                    graphics.drawRect((sx - 1), (sy - 1), 3, 3);
                }
            }
        }
    }

    /**
     * Draws every layer of one cell into the buffer at (bufX, bufY), clipped to that cell; an
     * empty base layer is filled with the buffer's current colour. Cell indices outside the map
     * draw nothing.
     */
    private static void drawTileToBuffer(int cellIndex, int bufX, int bufY) {
        if (cellIndex >= 0 && cellIndex < tileLayers[0].length) {
            bufferGraphics.setClip(bufX, bufY, GameGrid.tileSize, GameGrid.tileSize);
            for (int layer = 0; layer < tileLayers.length; ++layer) {
                int raw;
                if ((raw = (tileLayers[layer][cellIndex] & 255)) != 255) {
                    int tileIdx = raw + getCollisionBit(layer, cellIndex);
                    byte tsIdx = tileToTileset[tileIdx];
                    int idxInTs = tileIdx - tilesetStarts[tsIdx];
                    int srcY = (idxInTs / tilesetColumns[tsIdx]) * GameGrid.tileSize;
                    int srcX = (idxInTs % tilesetColumns[tsIdx]) * GameGrid.tileSize;
                    int type = getTileType(layer, cellIndex);
                    GameView.drawTransformedRegion(bufferGraphics, tilesetImages[tsIdx], srcX, srcY, GameGrid.tileSize, GameGrid.tileSize, GameGrid.axisOrder[type], bufX, bufY, 4 | 16);
                } else if (layer == 0) {
                    bufferGraphics.fillRect(bufX, bufY, GameGrid.tileSize, GameGrid.tileSize);
                }
            }
        }
    }

    /**
     * Draws one column of mapRows cells going down, wrapping the buffer Y at paddedHeight; the
     * starting X is wrapped once because callers may pass up to one padded width past the end.
     */
    private static void drawVerticalStrip(int startCellX, int startCellY, int bufX, int bufY) {
        if (bufX >= GameGrid.paddedWidth) {
            bufX -= GameGrid.paddedWidth;
        }
        int cellIndex = startCellX + startCellY * mapWidth;
        for (int row = 0; row < GameGrid.mapRows; ++row) {
            drawTileToBuffer(cellIndex, bufX, bufY);
            if ((bufY += GameGrid.tileSize) >= GameGrid.paddedHeight) {
                bufY -= GameGrid.paddedHeight;
            }
            cellIndex += mapWidth;
        }
    }

    /**
     * The horizontal counterpart: one row of mapCols cells, wrapping the buffer X at paddedWidth.
     */
    private static void drawHorizontalStrip(int startCellX, int startCellY, int bufX, int bufY) {
        if (bufY >= GameGrid.paddedHeight) {
            bufY -= GameGrid.paddedHeight;
        }
        int cellIndex = startCellX + startCellY * mapWidth; int col = 0;
        while (col < GameGrid.mapCols) {
            drawTileToBuffer(cellIndex, bufX, bufY);
            if ((bufX += GameGrid.tileSize) >= GameGrid.paddedWidth) {
                bufX -= GameGrid.paddedWidth;
            }
            ++col;
            ++cellIndex;
        }
    }

    /**
     * Draws the camera's window of cells starting at (cellX, cellY). The buffer target gets one
     * extra row and column so a partial-tile scroll shows no gap. Each cell is clipped to its own
     * square, and rows or columns outside the map are skipped while the offsets still advance.
     */
    private static void drawTiles(Graphics graphics, int offX, int offY) {
        int maxX;
        int maxY;
        int clipW;
        int clipH;
        int originX = offX;
        graphics.setColor(-16777216);
        int rowIdx = cellX + cellY * mapWidth;
        if (graphics == bufferGraphics) {
            maxX = GameGrid.mapCols + 1 + cellX;
            maxY = GameGrid.mapRows + 1 + cellY;
            clipW = bufferImage.getWidth();
            clipH = bufferImage.getHeight();
        } else {
            maxX = GameGrid.mapCols + cellX;
            maxY = GameGrid.mapRows + cellY;
            clipW = GameGrid.mapPixelWidth;
            clipH = GameGrid.mapPixelHeight;
        }
        int rightEdge = maxX;
        int bottomEdge = maxY;
        int row = cellY;
        while (row < bottomEdge) {
            int rowStart = rowIdx;
            if (row >= 0) {
                // Returns once the row start is past the last cell, since no later row can be
                // inside the map.
                if (rowIdx >= tileLayers[0].length) {
                    return;
                }
                int col = cellX;
                while (col < rightEdge) {
                    drawCell:
                    if (col >= 0) {
                        // The unlabeled break leaves the column loop, ending this row once the
                        // map's right edge is passed.
                        if (col >= mapWidth || rowIdx >= tileLayers[0].length) {
                            break;
                        }
                        // Map row 0 is clipped from the top of the target down, and the last two
                        // rows are clipped to the target height.
                        if (row == 0) {
                            graphics.setClip(offX, 0, GameGrid.tileSize, offY + GameGrid.tileSize);
                        } else if (row >= bottomEdge - 2) {
                            if (offY >= clipH) {
                                break;
                            }
                            graphics.setClip(offX, offY, GameGrid.tileSize, clipH - offY);
                        } else {
                            graphics.setClip(offX, offY, GameGrid.tileSize, GameGrid.tileSize);
                        }
                        if (offX > clipW - GameGrid.tileSize) {
                            if (offX >= clipW) {
                                // A cell starting past the right edge is skipped with the labeled
                                // break, but the column, index and offset still advance.
                                break drawCell;
                            }
                            graphics.clipRect(offX, offY, clipW - offX, GameGrid.tileSize);
                        }
                        for (int layer = 0; layer < tileLayers.length; ++layer) {
                            int raw;
                            if ((raw = (tileLayers[layer][rowIdx] & 255)) != 255) {
                                int tileIdx = raw + getCollisionBit(layer, rowIdx);
                                byte tsIdx = tileToTileset[tileIdx];
                                int idxInTs = tileIdx - tilesetStarts[tsIdx];
                                int srcY = (idxInTs / tilesetColumns[tsIdx]) * GameGrid.tileSize;
                                int srcX = (idxInTs % tilesetColumns[tsIdx]) * GameGrid.tileSize;
                                int type = getTileType(layer, rowIdx);
                                GameView.drawTransformedRegion(graphics, tilesetImages[tsIdx], srcX, srcY, GameGrid.tileSize, GameGrid.tileSize, GameGrid.axisOrder[type], offX, offY, 4 | 16);
                            } else if (layer == 0) {
                                graphics.fillRect(offX, offY, GameGrid.tileSize, GameGrid.tileSize);
                            }
                        }
                    }
                    ++col;
                    ++rowIdx;
                    offX += GameGrid.tileSize;
                }
                offX = originX;
                rowIdx = rowStart;
            }
            ++row;
            rowIdx += mapWidth;
            offY += GameGrid.tileSize;
        }
    }

    // Returns 255 when the cell's bank bit is set, shifting the tile index into the upper bank
    private static int getCollisionBit(int layer, int index) {
        byte packed;
        byte bit;
        // Bits are stored most significant first. Example: index 10 reads byte 1 shifted right by
        // 5, returning 255 when that bit is set and 0 otherwise.
        return ((bit = (byte) ((packed = passableBits[layer][index >> 3]) >> (7 - (index & 7)))) & 1) * 255;
    }

    private static int getTileType(int layer, int index) {
        byte packed;
        byte type;
        // Example: index 5 reads byte 1 shifted right by 4 and keeps two bits, giving a value from
        // 0 to 3.
        return (type = (byte) ((packed = tileAttributes[layer][index >> 2]) >> (6 - ((index & 3) << 1)))) & 3;
    }

    /**
     * Coordinates outside the map read as 1.
     */
    public static int getNibbleAt(int layer, int x, int y) {
        if (x < 0 || x >= mapWidth) {
            return 1;
        }
        if (y < 0 || y >= mapHeight) {
            return 1;
        }
        return getNibble(layer, y * mapWidth + x);
    }

    private static int getNibble(int layer, int index) {
        // Returns -1 when the map has no parameter layers.
        if ((tileParams).length == 0) {
            return -1;
        }
        byte packed;
        byte nibble;
        // Even indices use the high nibble and odd indices the low one. Example: index 7 is the
        // low nibble of byte 3.
        return (nibble = (byte) ((packed = tileParams[layer][index >> 1]) >> (4 - ((index & 1) << 2)))) & 15;
    }

    /**
     * Writes value into a countX by countY block of cells starting at (x, y), one column at a
     * time.
     */
    public static void fillNibbles(int layer, int x, int y, int countX, int countY, byte value) {
        int startY = y;
        for (int i = 0; i < countX; ++i) {
            for (int j = 0; j < countY; ++j) {
                setNibbleAt(layer, x, y, value);
                ++y;
            }
            y = startY;
            ++x;
        }
    }

    private static void setNibbleAt(int layer, int x, int y, byte value) {
        writeNibble(layer, y * mapWidth + x, value);
    }

    /**
     * Uses the same nibble layout as getNibble and keeps the other cell in the byte; value is
     * masked to 4 bits.
     */
    private static void writeNibble(int layer, int index, byte value) {
        byte existing = tileParams[layer][index >> 1];
        if ((index & 1) == 1) {
            tileParams[layer][index >> 1] = (byte) ((byte) (existing & 240) | (byte) (value & 15));
        } else {
            tileParams[layer][index >> 1] = (byte) ((byte) (value << 4 & 240) | (byte) (existing & 15));
        }
    }

    private static void initDrawQueue() {
        drawQueueSize = 0;
        drawQueueHead = 0;
        drawQueuePriority = new short[drawQueueCapacity];
        drawQueueFlags = new byte[drawQueueCapacity];
        drawQueueNext = new byte[drawQueueCapacity];
        drawQueueObject = new int[drawQueueCapacity];
        drawQueueTile = new byte[drawQueueCapacity];
    }

    /**
     * Only the counters are reset; the arrays are reused each frame.
     */
    private static void resetDrawQueue() {
        drawQueueSize = 0;
        drawQueueHead = 0;
    }

    // Inserts an entry into the linked draw list, sorted by priority or at a fixed position
    public static int enqueueDraw(int obj, byte tile, short priority, int position, byte flags) {
        // Returns -1 when the entry is rejected, otherwise the position in the list where it was
        // linked. Flag 1 marks a sprite entry, which is culled off-screen; flag 2 marks a tile
        // entry, which is dropped if the same cell and layer are already queued.
        if (drawQueueSize >= drawQueueCapacity) {
            System.out.println(("m_nDrawQueueLength == MAX_DRAW_QUEUE_ITEMS = ") + (drawQueueSize));
            return -1;
        }
        if ((flags & 1) != 0) {
            short[] rect;
            // Frame rect is left, top, right, bottom relative to the sprite origin; a flipped
            // sprite mirrors it horizontally. Example: -4..10 becomes -10..4.
            int left = (rect = objects[obj].getFrameRects())[0];
            short top = rect[1];
            int right = rect[2];
            short bottom = rect[3];
            if (objects[obj].flipped) {
                left = -rect[2];
                right = -rect[0];
            }
            int sx = objects[obj].posX - getViewX();
            int sy = objects[obj].posY - getViewY();
            if ((sx + right) < scrollOffsetX || (sx + left) > GameGrid.mapPixelWidth) {
                return -1;
            }
            if ((sy + bottom) < scrollOffsetY || (sy + top) > GameGrid.mapPixelHeight) {
                return -1;
            }
        } else if ((flags & 2) != 0) {
            byte cur = drawQueueHead;
            for (int q = 0; q < drawQueueSize; ++q) {
                if ((drawQueueFlags[cur] & 2) != 0) {
                    int queuedObj = drawQueueObject[cur];
                    byte queuedTile = drawQueueTile[cur];
                    if (queuedObj == obj && queuedTile == tile) {
                        return -1;
                    }
                }
                cur = drawQueueNext[cur];
            }
        }
        // The new entry is always stored at index drawQueueSize; only the links decide where it is
        // drawn.
        drawQueueObject[drawQueueSize] = obj;
        drawQueueTile[drawQueueSize] = tile;
        drawQueuePriority[drawQueueSize] = priority;
        drawQueueFlags[drawQueueSize] = flags;
        byte cur = drawQueueHead;
        byte prev = -1;
        int q = 0;
        // Sorted insertion goes after every entry with an equal or lower priority, so equal
        // priorities draw in insertion order. Example: inserting 20 into 10, 20, 20, 30 links it
        // before 30 and returns 3.
        if (position == -1) {
            while (q < drawQueueSize && priority >= drawQueuePriority[cur]) {
                prev = cur;
                cur = drawQueueNext[cur];
                ++q;
            }
            drawQueueNext[drawQueueSize] = cur;
            if (prev != -1) {
                drawQueueNext[prev] = drawQueueSize;
            } else {
                drawQueueHead = drawQueueSize;
            }
            ++drawQueueSize;
            return q;
        }
        // A fixed position walks that many links and inserts there, ignoring priority.
        while (q < position) {
            prev = cur;
            cur = drawQueueNext[cur];
            ++q;
        }
        if (prev == -1) {
            drawQueueNext[drawQueueSize] = drawQueueHead;
            drawQueueHead = drawQueueSize;
        } else {
            drawQueueNext[drawQueueSize] = cur;
            drawQueueNext[prev] = drawQueueSize;
        }
        ++drawQueueSize;
        return q;
    }

    /**
     * The priority is the cell row's screen Y plus tileOffset tiles. Example: row 6, 16-pixel
     * tiles, view Y 40 and offset 2 give 96 - 40 + 32 = 88.
     */
    private static void queueTileDraw(int tileCell, int layer, int cellRow, int tileOffset) {
        int rowPx;
        enqueueDraw(tileCell, (byte) layer, (short) (((rowPx = cellRow * GameGrid.tileSize) - getViewY()) + tileOffset * GameGrid.tileSize), -1, (byte) 2);
    }

    /**
     * Scans entries in storage order, not list order, for sprites without flag 16. Tile entries
     * added during the scan lack flag 1, so they are passed over.
     */
    private static void collectObjectTiles() {
        if (isHidden()) {
            return;
        }
        for (int i = 0; i < drawQueueSize; ++i) {
            if ((drawQueueFlags[i] & 1) == 0 || (drawQueueFlags[i] & 16) != 0) {
                continue;
            }
            markObjectTiles(i);
        }
    }

    // Queues the foreground tiles that overlap an object so they are drawn over it
    private static void markObjectTiles(int queueIndex) {
        // Nothing to do when the map has no collision layers.
        if ((collisionLayers).length == 0) {
            return;
        }
        int obj = drawQueueObject[queueIndex];
        short[] rect;
        int left = (rect = objects[obj].getFrameRects())[0];
        short top = rect[1];
        int right = rect[2];
        short bottom = rect[3];
        if (objects[obj].flipped) {
            left = -rect[2];
            right = -rect[0];
        }
        // Cells covered by the frame rect, with the start clamped at 0; the width and height count
        // from the clamped start.
        int cellX0 = (objects[obj].posX + left) / GameGrid.tileSize;
        int cellY0 = (objects[obj].posY + top) / GameGrid.tileSize;
        if (cellX0 < 0) {
            cellX0 = 0;
        }
        if (cellY0 < 0) {
            cellY0 = 0;
        }
        int cellW = (objects[obj].posX + right) / GameGrid.tileSize - cellX0 + 1;
        int cellH = (objects[obj].posY + bottom) / GameGrid.tileSize - cellY0 + 1;
        int idx = cellX0 + cellY0 * mapWidth;
        int row = 0;
        while (row < cellH) {
            int col = 0;
            while (col < cellW) {
                // Cells past the map's right or bottom edge are skipped.
                if (cellX0 < mapWidth && cellY0 < mapHeight) {
                    byte maxBlock = 0;
                    for (int layer = firstLayer; layer < tileLayers.length; ++layer) {
                        int raw;
                        if ((raw = (tileLayers[layer][idx] & 255)) != 255) {
                            int tileIdx = raw + getCollisionBit(layer, idx);
                            // A tile is queued only if its height h puts its base, in screen
                            // space, below the sprite's priority; maxBlock raises h to the highest
                            // seen so far in the cell. Example: layer 1 with h 2 and then layer 2
                            // with h 1 queues layer 2 with 2 as well, so it sorts after layer 1.
                            if (collisionLayers[objects[obj].terrainMap][tileIdx] != 0) {
                                byte h = collisionLayers[objects[obj].terrainMap][tileIdx];
                                if ((cellY0 + h) * GameGrid.tileSize - getViewY() > drawQueuePriority[queueIndex]) {
                                    if (h <= maxBlock) {
                                        h = maxBlock;
                                    } else {
                                        maxBlock = h;
                                    }
                                    queueTileDraw(idx, layer, cellY0, h);
                                }
                            }
                        }
                    }
                }
                ++col;
                ++idx;
                ++cellX0;
            }
            ++row;
            // Moves the index to the first column of the next row of the rectangle.
            idx += (mapWidth - cellW);
            cellX0 -= cellW;
            ++cellY0;
        }
    }

    /**
     * Follows the links from the head; sprites draw themselves, and tiles are drawn at their cell
     * position minus the view with the same lookup as the buffer.
     */
    private static void drawQueue(Graphics graphics) {
        byte cur = drawQueueHead;
        for (int q = 0; q < drawQueueSize; ++q) {
            if ((drawQueueFlags[cur] & 1) != 0) {
                int obj = drawQueueObject[cur];
                objects[obj].render(graphics);
            } else if ((drawQueueFlags[cur] & 2) != 0) {
                int tileCell = drawQueueObject[cur];
                byte layer = drawQueueTile[cur];
                int raw = tileLayers[layer][tileCell] & 255;
                int sx = tileCell % mapWidth * GameGrid.tileSize - getViewX();
                int sy = tileCell / mapWidth * GameGrid.tileSize - getViewY();
                if (raw != 255) {
                    int tileIdx = raw + getCollisionBit(layer, tileCell);
                    byte tsIdx = tileToTileset[tileIdx];
                    int idxInTs = tileIdx - tilesetStarts[tsIdx];
                    int srcY = (idxInTs / tilesetColumns[tsIdx]) * GameGrid.tileSize;
                    int srcX = (idxInTs % tilesetColumns[tsIdx]) * GameGrid.tileSize;
                    int type = getTileType(layer, tileCell);
                    GameView.drawTransformedRegion(graphics, tilesetImages[tsIdx], srcX, srcY, GameGrid.tileSize, GameGrid.tileSize, GameGrid.axisOrder[type], sx, sy, 4 | 16);
                }
            }
            cur = drawQueueNext[cur];
        }
    }

    /**
     * The column window is the view plus one tile to the left and above (unless at 0) and two rows
     * below. The early returns expect groups in ascending column order. The wide pass spawns every
     * row in range for every column in the window. The narrow pass, run each frame, spawns full
     * columns only at the left and right edges and only the top and bottom rows of the columns
     * between.
     */
    private static void updateObjectGroups(boolean wideRange) {
        int left = getViewX() / GameGrid.tileSize;
        int top = getViewY() / GameGrid.tileSize;
        int right = left + GameGrid.mapCols + 1;
        int bottom = top + GameGrid.mapRows + 2;
        if (left != 0) {
            --left;
        }
        if (top != 0) {
            --top;
        }
        if (bottom > mapHeight) {
            bottom = mapHeight;
        }
        if (wideRange) {
            for (int i = 0; i < objectGroupData.length; i += 2) {
                int grp = i >> 1;
                if ((short) objectGroupData[i] >= left && (short) objectGroupData[i] <= right) {
                    markObjectGroup(grp, top, bottom, objectGroupData[i]);
                } else if ((short) objectGroupData[i] > right) {
                    return;
                }
            }
        } else {
            for (int i = 0; i < objectGroupData.length; i += 2) {
                int grp = i >> 1;
                if ((short) objectGroupData[i] == left || (short) objectGroupData[i] == right) {
                    markObjectGroup(grp, top, bottom, objectGroupData[i]);
                }
                if ((short) objectGroupData[i] > left && (short) objectGroupData[i] < right) {
                    markObjectGroupEq(grp, top, bottom, objectGroupData[i]);
                }
                if ((short) objectGroupData[i] > right) {
                    return;
                }
            }
        }
    }

    /**
     * Spawns every group entry across the whole map, then removes all active objects except the
     * hero, so each entry's state and spawn index are written back through removeObject. Entries
     * that found no free slot keep state 0.
     */
    private static void initObjectGroups() {
        int mapW = mapWidth;
        int mapH = mapHeight;
        if (mapHeight > mapH) {
            mapH = mapHeight;
        }
        for (int i = 0; i < objectGroupData.length; i += 2) {
            int grp = i >> 1;
            if ((short) objectGroupData[i] >= 0 && (short) objectGroupData[i] <= mapW) {
                markObjectGroup(grp, (0), mapH, objectGroupData[i]);
            } else if ((short) objectGroupData[i] > mapW) {
                return;
            }
        }
        for (int i = 1; i < 48; ++i) {
            if (objects[i].active) {
                removeObject(objects[i]);
            }
        }
    }

    /**
     * Entries within a group are expected in ascending row order. Spawns the ones with minY <= row
     * < maxY whose state is 0 and marks them 1. Example: rows 2, 5 and 9 with minY 4 and maxY 9
     * spawn only row 5.
     */
    private static void markObjectGroup(int group, int minY, int maxY, int colX) {
        int i;
        // Skip entries above the visible range
        for (i = 0; i < (objectGroupStates[group]).length && objectGroupStates[group][i] < minY; i += 3) {
        }
        for (; i < (objectGroupStates[group]).length && objectGroupStates[group][i] < maxY; i += 3) {
            if (objectGroupStates[group][(i) + 2] == 0 && spawnObjectFromTable(objectGroupStates[group][(i) + 1], colX, objectGroupStates[group][i], group, i, true) != null) {
                objectGroupStates[group][(i) + 2] = 1;
            }
        }
    }

    /**
     * Spawns only entries whose row equals minY or maxY, stopping after maxY; used for the newly
     * exposed top and bottom rows.
     */
    private static void markObjectGroupEq(int group, int minY, int maxY, int colX) {
        for (int i = 0; i < (objectGroupStates[group]).length && objectGroupStates[group][i] <= maxY; i += 3) {
            if ((objectGroupStates[group][i] == minY || objectGroupStates[group][i] == maxY) && objectGroupStates[group][(i) + 2] == 0 && spawnObjectFromTable(objectGroupStates[group][(i) + 1], colX, objectGroupStates[group][i], group, i, true) != null) {
                objectGroupStates[group][(i) + 2] = 1;
            }
        }
    }

    /**
     * Fills the first free slot from 1 to 47 from an 8-byte spawn record. For group spawns, X and
     * Y are cells plus the record's half-tile offsets; example: cell (3, 4), 16-pixel tiles,
     * 8-pixel halves and offset byte 0x21 give (64, 72). Group and entry index go into lastCellX
     * and lastCellY so removeObject can write state back.
     */
    private static Sprite spawnObjectFromTable(int spawnIdx, int cellX, int cellY, int group, int index, boolean fromGroup) {
        int typeIndex = (spawnIdx & 255);
        for (int slot = 1; slot < 48; ++slot) {
            if (!objects[slot].active) {
                int recordOffset = typeIndex * 8;
                objects[slot].tileLayer = (short) slot;
                objects[slot].active = true;
                int spawnType = objectSpawnTable[recordOffset + 2] & 255;
                if (tileRemap != null && spawnType != 255) {
                    for (int r = 0; r < tileRemap.length; r += 2) {
                        if (tileRemap[r] == spawnType) {
                            spawnType = tileRemap[r + 1];
                            break;
                        }
                    }
                }
                objects[slot].objectType = spawnType;
                // Type 255 means the object has no animation data.
                if (objects[slot].objectType != 255) {
                    objects[slot].animData = animations[objects[slot].objectType];
                    objects[slot].useScreenCoords = true;
                } else if (objects[slot].objectType < -1) {
                    objects[slot].useScreenCoords = true;
                }
                objects[slot].actionId = (objectSpawnTable[recordOffset + 3] & 255);
                // An object with animation uses three action entries per action id.
                objects[slot].setAction(objects[slot].actionId * (objects[slot].hasAnimation() ? 3 : 1), true);
                objects[slot].stateFlags = objectSpawnTable[recordOffset + 5];
                objects[slot].setDirection(objectSpawnTable[recordOffset + 4]);
                objects[slot].state = 0;
                objects[slot].subState = objectSpawnTable[recordOffset + 7];
                if (fromGroup) {
                    objects[slot].fixedX = ((cellX * GameGrid.tileSize + ((objectSpawnTable[recordOffset + 6] >> 4) * GameGrid.halfTileSize)) << 8);
                    objects[slot].fixedY = ((cellY * GameGrid.tileSize + ((objectSpawnTable[recordOffset + 6] & 15) * GameGrid.halfTileSize)) << 8);
                    objects[slot].lastCellX = (byte) group;
                    objects[slot].lastCellY = (byte) index;
                    objects[slot].tileFlag = (byte) typeIndex;
                } else {
                    objects[slot].fixedX = (cellX << 8);
                    objects[slot].fixedY = (cellY << 8);
                    objects[slot].lastCellX = -1;
                    objects[slot].lastCellY = -1;
                    objects[slot].tileFlag = -1;
                }
                objects[slot].posX = objects[slot].fixedX >> 8;
                objects[slot].posY = objects[slot].fixedY >> 8;
                int behaviorScriptPage;
                // 255 in either script byte means that script is not started.
                if ((behaviorScriptPage = objectSpawnTable[recordOffset + 0] & 255) != 255) {
                    objects[slot].behaviorScript.start((byte) behaviorScriptPage);
                }
                int movementScriptPage;
                if ((movementScriptPage = objectSpawnTable[recordOffset + 1] & 255) != 255) {
                    objects[slot].movementScript.start((byte) movementScriptPage);
                }
                objects[slot].onSpawn();
                return objects[slot];
            }
        }
        // With no free slot the entry's state stays 0, so it is tried again on a later update.
        System.out.println(("can't insert a object into the list:") + (typeIndex));
        return null;
    }

    /**
     * Same setup as spawnObjectFromTable but with explicit values and pixel position; -1 means no
     * script or no type, and types below -1 use screen coordinates without animation data.
     */
    public static Sprite spawnObject(int behaviorScriptPage, int movementScriptPage, int spawnType, int actionId, int direction, int stateFlags, int subState, int pixelX, int pixelY) {
        for (int slot = 1; slot < 48; ++slot) {
            if (!objects[slot].active) {
                objects[slot].tileLayer = (short) slot;
                objects[slot].active = true;
                int typeId = spawnType;
                if (tileRemap != null && typeId != -1) {
                    for (int r = 0; r < tileRemap.length; r += 2) {
                        if (tileRemap[r] == typeId) {
                            typeId = tileRemap[r + 1];
                            break;
                        }
                    }
                }
                objects[slot].objectType = typeId;
                if (objects[slot].objectType >= 0) {
                    objects[slot].animData = animations[objects[slot].objectType];
                    objects[slot].useScreenCoords = true;
                } else if (objects[slot].objectType < -1) {
                    objects[slot].useScreenCoords = true;
                }
                objects[slot].actionId = actionId;
                objects[slot].setAction(actionId * (objects[slot].hasAnimation() ? 3 : 1), true);
                objects[slot].stateFlags = (short) stateFlags;
                objects[slot].setDirection((byte) direction);
                objects[slot].state = 0;
                objects[slot].subState = (byte) subState;
                objects[slot].fixedX = (pixelX << 8);
                objects[slot].fixedY = (pixelY << 8);
                objects[slot].lastCellX = -1;
                objects[slot].lastCellY = -1;
                objects[slot].tileFlag = -1;
                objects[slot].posX = objects[slot].fixedX >> 8;
                objects[slot].posY = objects[slot].fixedY >> 8;
                if (behaviorScriptPage != -1) {
                    objects[slot].behaviorScript.start((byte) behaviorScriptPage);
                }
                if (movementScriptPage != -1) {
                    objects[slot].movementScript.start((byte) movementScriptPage);
                }
                objects[slot].onSpawn();
                return objects[slot];
            }
        }
        return null;
    }

    /**
     * Objects with state flag 2 are never removed. A group-spawned object with flag 64 but not
     * flag 1 sets its entry to -1 and never respawns. Otherwise the entry gets state 60 when flag
     * 64 is set (a countdown) or 0, and its spawn index is restored from tileFlag.
     */
    public static void removeObject(Sprite sprite) {
        if ((sprite.stateFlags & 2) == 0) {
            if (sprite.lastCellX != -1) {
                if ((sprite.stateFlags & 64) != 0 && (sprite.stateFlags & 1) == 0) {
                    objectGroupStates[(short) (sprite.lastCellX & 255)][((short) (sprite.lastCellY & 255)) + 2] = -1;
                    sprite.reset();
                    return;
                }
                objectGroupStates[(short) (sprite.lastCellX & 255)][((short) (sprite.lastCellY & 255)) + 2] = ((sprite.stateFlags & 64) != 0) ? (byte) 60 : 0;
                objectGroupStates[(short) (sprite.lastCellX & 255)][((short) (sprite.lastCellY & 255)) + 1] = sprite.tileFlag;
            }
            sprite.reset();
        }
    }

    /**
     * Runs only when GameView.fps is 1. A state above 1 counts down and turns to 0 on reaching 1,
     * so a removed object with state 60 can respawn after 59 ticks.
     */
    private static void tickObjectGroups() {
        if (GameView.fps != 1) {
            return;
        }
        for (int g = 0; g < objectGroupStates.length; ++g) {
            for (int i = 0; i < (objectGroupStates[g]).length; i += 3) {
                if (objectGroupStates[g][(i) + 2] > 1) {
                    --objectGroupStates[g][(i) + 2];
                    if (objectGroupStates[g][(i) + 2] == 1) {
                        objectGroupStates[g][(i) + 2] = 0;
                    }
                }
            }
        }
    }

    /**
     * A missing file leaves its slot null; an exception stops loading the files after it.
     */
    private static void loadAnimations(String[] animFiles) {
        try {
            animations = new Animation[animFiles.length];
            for (int i = 0; i < animFiles.length; ++i) {
                byte[] bytes;
                if ((bytes = ImageResources.readEntry(animFiles[i], GameGrid.loaded)) != null) {
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(bytes));
                    Animation anim = new Animation();
                    anim.load(stream);
                    animations[i] = anim;
                } else {
                    System.out.println(("miss ani file ") + (animFiles[i]));
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private static void initAnimations() {
        for (int i = 0; i < animations.length; ++i) {
            if (animations[i] != null) {
                animations[i].bindImages();
            }
        }
    }

    /**
     * loop selects mode 1, with bars, and otherwise mode 2. Any open dialog is dropped, the hero
     * gets moveForward(0) and controls stay off until opcode 20.
     */
    public static void startSceneScript(int scriptIdx, boolean loop) {
        scriptIndex = scriptIdx;
        scriptRunning = true;
        scriptOffset = 0;
        loopCounter = 0;
        scriptTarget = null;
        sceneMode = (byte) (loop ? 1 : 2);
        fadeLevel = 0;
        hero.moveForward(0);
        setControlsEnabled(false);
        dialogDone = true;
        dialogState = 0;
    }

    /**
     * Slot 0, the hero, is left alone.
     */
    private static void resetObjects() {
        for (int i = 1; i < 48; ++i) {
            objects[i].reset();
        }
    }

    private static void setObjects(Sprite[] sprites) {
        objects = sprites;
        hero = objects[0];
        resetObjects();
    }

    /**
     * The hero updates first, then the other slots. The scene script runs after all of them, so it
     * sees this frame's positions, and the on-screen checks come last.
     */
    private static void updateObjects() {
        if (objects[0].active) {
            objects[0].update();
        }
        for (int i = 1; i < 48; ++i) {
            if (objects[i].active) {
                objects[i].update();
            }
        }
        if (sceneMode == 2 || sceneMode == 1) {
            runSceneScript();
        }
        for (int i = 0; i < 48; ++i) {
            if (objects[i].active) {
                objects[i].checkOnScreen();
            }
        }
    }

    /**
     * Frame advance is separate from updateObjects and touches only objects with animation data.
     */
    public static void animateObjects() {
        for (int i = 0; i < 48; ++i) {
            if (objects[i].active && objects[i].animData != null) {
                objects[i].advanceFrame();
            }
        }
    }

    // Runs script opcodes until one of them yields; a yielding opcode that must wait rewinds the offset
    private static void runSceneScript() {
        if (sceneScripts == null || (sceneScripts).length <= scriptIndex) {
            System.out.println("error : have not this SceneScript");
        }
        scriptRunning = true;
        // continue jumps to the loop test and runs the next opcode, since scriptRunning stays
        // true; a break out of the switch stores a false keepRunning and ends the frame. Waiting
        // opcodes rewind scriptOffset to re-run themselves next frame. Opcodes 20 and 26 clear
        // scriptRunning before continue, so the loop ends there too.
        do {
            if (scriptOffset > sceneScripts[scriptIndex].length) {
                System.out.println("runSceneScript m_nCurrentScriptOffset is bigger than support ArrayIndexOutOfBoundsException");
                break;
            }
            boolean keepRunning;
            byte op;
            // Opcode 19 yields for this frame and resumes after itself on the next.
            if ((op = sceneScripts[scriptIndex][scriptOffset++]) == 19) {
                keepRunning = false;
            } else {
                switch (op) {
                    case 22: {
                        // Switches to another script at once, inside this same frame; a looping
                        // one shows its bars at full height immediately.
                        startSceneScript(sceneScripts[scriptIndex][scriptOffset++], sceneScripts[scriptIndex][scriptOffset++] == 1);
                        if (sceneMode == 1) {
                            fadeLevel = 5;
                        }
                        continue;
                    }
                    case 26: {
                        byte mapNum = sceneScripts[scriptIndex][scriptOffset++];
                        byte mapVar = sceneScripts[scriptIndex][scriptOffset++];
                        byte tileX = sceneScripts[scriptIndex][scriptOffset++];
                        byte tileY = sceneScripts[scriptIndex][scriptOffset++];
                        byte direction = sceneScripts[scriptIndex][scriptOffset++];
                        byte flags = sceneScripts[scriptIndex][scriptOffset++];
                        byte scriptId = sceneScripts[scriptIndex][scriptOffset++];
                        // The script is ended before startScene loads the new map synchronously.
                        scriptIndex = -1;
                        scriptRunning = false;
                        sceneMode = 0;
                        startScene(mapNum, mapVar, tileX, tileY, direction, flags, true, scriptId);
                        continue;
                    }
                    case 0: {
                        startDialog(sceneScripts[scriptIndex][scriptOffset++], sceneScripts[scriptIndex][scriptOffset++], sceneScripts[scriptIndex][scriptOffset++]);
                        continue;
                    }
                    case 1: {
                        if (!dialogDone) {
                            --scriptOffset;
                            keepRunning = false;
                            break;
                        }
                        continue;
                    }
                    case 27: {
                        // Skips one operand byte; if the canvas cannot draw yet, rewinds over the
                        // opcode and operand to retry next frame.
                        scriptOffset++;
                        int waitCount = 0;
                        boolean canDraw;
                        if (!(canDraw = gameCanvas.canDraw())) {
                            scriptOffset -= 2;
                            keepRunning = false;
                            break;
                        }
                        continue;
                    }
                    case 2: {
                        // Aims the camera at a cell centre with easing, then yields.
                        setFocus(null, sceneScripts[scriptIndex][scriptOffset++] * GameGrid.tileSize + GameGrid.halfTileSize, sceneScripts[scriptIndex][scriptOffset++] * GameGrid.tileSize + GameGrid.halfTileSize, false);
                        keepRunning = false;
                        break;
                    }
                    case 3: {
                        byte type;
                        Sprite target;
                        if ((target = findObjectByType(type = sceneScripts[scriptIndex][scriptOffset++])) != null) {
                            setFocus(target, 0, 0, false);
                        }
                        keepRunning = false;
                        break;
                    }
                    case 4: {
                        if (isCameraMoving()) {
                            --scriptOffset;
                            keepRunning = false;
                            break;
                        }
                        continue;
                    }
                    case 5: {
                        int focusPx = sceneScripts[scriptIndex][scriptOffset++] * GameGrid.tileSize + GameGrid.halfTileSize;
                        int focusPy = sceneScripts[scriptIndex][scriptOffset++] * GameGrid.tileSize + GameGrid.halfTileSize;
                        viewSnapped = true;
                        setFocus(null, focusPx, focusPy, true);
                        continue;
                    }
                    case 6: {
                        byte type;
                        Sprite target;
                        if ((target = findObjectByType(type = sceneScripts[scriptIndex][scriptOffset++])) != null) {
                            viewSnapped = true;
                            setFocus(target, 0, 0, true);
                        }
                        continue;
                    }
                    case 7: {
                        setShake(10, true);
                        continue;
                    }
                    case 20: {
                        scriptIndex = -1;
                        scriptRunning = false;
                        sceneMode = 0;
                        setControlsEnabled(true);
                        continue;
                    }
                    case 8: {
                        loopCounter = sceneScripts[scriptIndex][scriptOffset++];
                        continue;
                    }
                    // Decrements the counter and, while it is still positive, jumps by the signed
                    // operand from the operand's own position. Example: counter 3 and the operand
                    // at offset 21 holding -6 jump to 15 twice and then continue at 22.
                    case 9: {
                        --loopCounter;
                        byte jump = sceneScripts[scriptIndex][scriptOffset];
                        if (loopCounter > 0) {
                            scriptOffset += jump;
                            continue;
                        }
                        ++scriptOffset;
                        continue;
                    }
                    case 24: {
                        ++GameView.storyStage;
                        System.out.println(("CurrentScene = ") + (GameView.storyStage));
                        continue;
                    }
                    case 10: {
                        byte type;
                        Sprite target;
                        if ((target = findObjectByType(type = sceneScripts[scriptIndex][scriptOffset++])) != null) {
                            scriptTarget = target;
                        }
                        continue;
                    }
                    case 25: {
                        byte spawnIdx = sceneScripts[scriptIndex][scriptOffset++];
                        byte cellXv = sceneScripts[scriptIndex][scriptOffset++];
                        byte cellYv = sceneScripts[scriptIndex][scriptOffset++];
                        spawnObjectFromTable(spawnIdx, cellXv * GameGrid.tileSize, cellYv * GameGrid.tileSize, -1, -1, false);
                        continue;
                    }
                    case 15: {
                        byte entry;
                        int recordOffset = (entry = sceneScripts[scriptIndex][scriptOffset++]) * 8;
                        byte behaviorScriptPage = sceneEntryData[recordOffset + 0];
                        byte movementScriptPage = sceneEntryData[recordOffset + 1];
                        byte spawnType = sceneEntryData[recordOffset + 2];
                        byte actionId = sceneEntryData[recordOffset + 3];
                        byte direction = sceneEntryData[recordOffset + 4];
                        byte stateFlags = sceneEntryData[recordOffset + 5];
                        byte subState = sceneEntryData[recordOffset + 7];
                        Sprite spawned;
                        // Spawns the entry at scriptTarget's position, marks it with flag 0x10 so
                        // collectObjectTiles skips it, and stores it as scriptTarget.owner.
                        if (scriptTarget != null && (spawned = spawnObject(behaviorScriptPage, movementScriptPage, spawnType, actionId, direction, stateFlags, subState, scriptTarget.posX, scriptTarget.posY)) != null) {
                            spawned.stateFlags |= 0x10;
                            scriptTarget.owner = spawned;
                        }
                        continue;
                    }
                    case 16: {
                        // Waits until the owner's animation has ended, then removes it and yields.
                        if (scriptTarget != null && scriptTarget.owner != null) {
                            if (!scriptTarget.owner.animEnded) {
                                --scriptOffset;
                                keepRunning = false;
                                break;
                            }
                            removeObject(scriptTarget.owner);
                            scriptTarget.owner = null;
                            keepRunning = false;
                            break;
                        }
                        continue;
                    }
                    case 11: {
                        byte cellXv = sceneScripts[scriptIndex][scriptOffset++];
                        byte cellYv = sceneScripts[scriptIndex][scriptOffset++];
                        if (scriptTarget != null) {
                            // Sets a pixel target at the cell's left edge and half a tile down,
                            // clearing flag 0x100 and setting 0x80; opcode 12 then waits for
                            // 0x100.
                            scriptTarget.targetX = cellXv * GameGrid.tileSize;
                            scriptTarget.targetY = cellYv * GameGrid.tileSize + (GameGrid.tileSize >> 1);
                            scriptTarget.stateFlags &= ~0x100;
                            scriptTarget.stateFlags |= 0x80;
                        }
                        continue;
                    }
                    case 12: {
                        if (scriptTarget != null) {
                            if ((scriptTarget.stateFlags & 256) == 0) {
                                --scriptOffset;
                                keepRunning = false;
                                break;
                            }
                            scriptTarget.stateFlags &= ~0x80;
                        }
                        continue;
                    }
                    case 13: {
                        byte actionByte = sceneScripts[scriptIndex][scriptOffset++];
                        if (scriptTarget != null) {
                            scriptTarget.setAction((actionByte & 255) * (scriptTarget.hasAnimation() ? 3 : 1), true);
                        }
                        continue;
                    }
                    case 14: {
                        if (scriptTarget != null && !scriptTarget.animEnded) {
                            --scriptOffset;
                            keepRunning = false;
                            break;
                        }
                        continue;
                    }
                    case 17: {
                        byte dir = sceneScripts[scriptIndex][scriptOffset++];
                        if (scriptTarget != null) {
                            scriptTarget.setDirection(dir);
                        }
                        continue;
                    }
                    case 18: {
                        byte flag = sceneScripts[scriptIndex][scriptOffset++];
                        if (scriptTarget != null) {
                            scriptTarget.useScreenCoords = (flag == 1);
                        }
                        continue;
                    }
                    case 21: {
                        byte phase;
                        UiUtil.setPhase(phase = sceneScripts[scriptIndex][scriptOffset++]);
                        continue;
                    }
                    case 23: {
                        byte maxSpeed = sceneScripts[scriptIndex][scriptOffset++];
                        if (scriptTarget != null) {
                            scriptTarget.maxSpeed = (byte) (maxSpeed);
                        }
                        continue;
                    }
                    // An unknown opcode rewinds onto itself and yields, so it is met again every
                    // frame.
                    default: {
                        System.out.println(("Scene Script: it's gone wrong! "));
                        --scriptOffset;
                        keepRunning = false;
                        break;
                    }
                }
            }
            scriptRunning = keepRunning;
        } while (scriptRunning);
    }

    /**
     * Returns the first active slot, hero included, with a matching type, or null.
     */
    public static Sprite findObjectByType(byte type) {
        for (int i = 0; i < 48; ++i) {
            if (objects[i].active && objects[i].objectType == type) {
                return objects[i];
            }
        }
        return null;
    }

    public static boolean isControlsEnabled() {
        return controlsEnabled;
    }

    private static void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
    }

    /**
     * Wraps the text to the screen width less two character widths, then starts the opening state.
     */
    private static void startDialog(byte speaker, byte textIndex, byte side) {
        dialogSpeaker = speaker;
        dialogSide = side;
        dialogLines = UiUtil.wrapText(dialogTexts[textIndex], null, GameGrid.screenWidth - (UiUtil.hanCharWidth << 1));
        dialogLineIndex = 0;
        dialogTimer = 0;
        dialogState = 1;
        dialogDone = false;
    }

    // Dialog states: 1 opening, 2 revealing text, 3 waiting for a key, 4 closing
    private static void updateDialog() {
        // Opening and closing last until the timer passes 3. Revealing ends when timer times
        // dialogCharWidth reaches the screen width, or twice that when two lines show; a key press
        // jumps there. Example: screen 240, step 14 and two lines finish at tick 35, since 35*14 =
        // 490 >= 480. In state 3 a key moves on two lines, closing after the last.
        ++dialogTimer;
        if (dialogState == 1) {
            if (dialogTimer > 3) {
                dialogState = 2;
                dialogTimer = 0;
            }
            return;
        }
        if (dialogState == 2) {
            int maxWidth = GameGrid.screenWidth;
            if (dialogLineIndex + 1 < dialogLines.length) {
                maxWidth *= 2;
            }
            if (GameView.isAnyKeyPressed()) {
                dialogTimer = maxWidth;
            }
            if (dialogTimer * dialogCharWidth >= maxWidth) {
                dialogState = 3;
                dialogTimer = 0;
            }
            return;
        }
        if (dialogState == 3) {
            if (GameView.isAnyKeyPressed()) {
                dialogLineIndex += 2;
                dialogState = (byte) (dialogLineIndex < dialogLines.length ? 2 : 4);
                dialogTimer = 0;
            }
            return;
        }
        if (dialogState == 4) {
            if (dialogTimer > 3) {
                dialogDone = true;
                dialogState = 0;
            }
        }
    }

    /**
     * The band at the bottom is two text lines plus 10 pixels high. Opening grows the panel in
     * thirds from the left or right edge, depending on dialogSide, and closing shrinks it the same
     * way. While revealing, the text is clipped to the revealed width, with the second line
     * starting after the first has used a full screen width.
     */
    private static void drawDialog(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
        int bandH = ((UiUtil.spacing + UiUtil.fontHeight) * 2) + 10;
        int bandY = GameGrid.screenHeight - bandH;
        int charWidth = UiUtil.hanCharWidth;
        int textY = GameGrid.screenHeight - bandH + (7);
        if (dialogState == 1) {
            int panelW = (GameGrid.screenWidth / 3) * dialogTimer;
            int panelH = (bandH / 3) * dialogTimer;
            gameCanvas.drawPanel(graphics, (dialogSide == 0 ? 0 : GameGrid.screenWidth - panelW), bandY, panelW, panelH);
            return;
        }
        if (dialogState == 4) {
            int panelW = (GameGrid.screenWidth / 3) * (3 - dialogTimer);
            int panelH = (bandH / 3) * (3 - dialogTimer);
            gameCanvas.drawPanel(graphics, (dialogSide == 0 ? 0 : GameGrid.screenWidth - panelW), bandY, panelW, panelH);
            return;
        }
        if (dialogState != 2 && dialogState != 3) {
            return;
        }
        gameCanvas.drawPanel(graphics, 0, bandY, GameGrid.screenWidth, bandH);
        if (dialogSpeaker != -1) {
            gameCanvas.drawPlaceholder(graphics, dialogSide, bandY, dialogSpeaker);
        }
        graphics.setColor(0);
        if (dialogState == 2) {
            graphics.setClip(0, textY, dialogTimer * dialogCharWidth, (UiUtil.spacing + UiUtil.fontHeight));
            gameCanvas.drawOutlinedText(graphics, dialogLines[dialogLineIndex], charWidth, textY, 4 | 16);
            if (dialogTimer * dialogCharWidth > GameGrid.screenWidth && dialogLineIndex + 1 < dialogLines.length) {
                graphics.setClip(0, textY + (UiUtil.spacing + UiUtil.fontHeight), dialogTimer * dialogCharWidth - GameGrid.screenWidth, (UiUtil.spacing + UiUtil.fontHeight));
                gameCanvas.drawOutlinedText(graphics, dialogLines[dialogLineIndex + 1], charWidth, textY + (UiUtil.spacing + UiUtil.fontHeight), 4 | 16);
            }
        } else {
            graphics.setClip(0, 0, GameGrid.screenWidth, GameGrid.screenHeight);
            gameCanvas.drawOutlinedText(graphics, dialogLines[dialogLineIndex], charWidth, textY, 4 | 16);
            if (dialogLineIndex + 1 < dialogLines.length) {
                gameCanvas.drawOutlinedText(graphics, dialogLines[dialogLineIndex + 1], charWidth, textY + (UiUtil.spacing + UiUtil.fontHeight), 4 | 16);
            }
            gameCanvas.drawBlinkCursor(graphics);
        }
    }

    /**
     * Supplies the 8-byte records read by scene-script opcode 15.
     */
    public static void setSceneEntryData(byte[] data) {
        sceneEntryData = data;
    }
}
