/**
 * Holds the shared tile and map geometry as static fields, along with display flags, soft-key
 * codes and the view origin. Each derived value is computed from tileSize: its fixed-point form,
 * half size and inset, and the map's padded size in pixels and whole tiles. The static initializer
 * fills these in from the defaults of an 8-pixel tile and an empty map, giving a 1x1-tile map.
 * setTileSize refreshes only the tile-derived values, so call setMapSize after it to rebuild the
 * map values for the new size.
 */
public
class GameGrid {
    public static boolean showHitBoxes = false;
    public static boolean hasDirectGraphics = false;
    public static int leftSoftKeyCode = -6;
    public static int rightSoftKeyCode = -7;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int tileSize = 8;
    /**
     * Tile size with 8 fractional bits, e.g. 8 << 8 = 2048.
     */
    public static int tileSizeFixed;
    public static int halfTileSize;
    public static String imageExtension;
    public static boolean loaded;
    public static int tileInset;
    public static int mapPixelWidth;
    public static int mapPixelHeight;
    public static int viewX = 0;
    public static int viewY = 0;
    public static int padX;
    public static int padY;
    public static int mapCols;
    public static int mapRows;
    public static int paddedWidth;
    public static int paddedHeight;
    public static boolean redraw = false;
    public static final int[] axisOrder;

    static {
        GameGrid.tileSizeFixed = GameGrid.tileSize << 8;
        GameGrid.halfTileSize = GameGrid.tileSize >> 1;
        GameGrid.imageExtension = ".png";
        GameGrid.loaded = false;
        GameGrid.tileInset = GameGrid.tileSize - 2;
        GameGrid.mapPixelWidth = 0;
        GameGrid.mapPixelHeight = 0;
        // Pixels needed to round the width up to a multiple of tileSize; 0 when it already divides
        // evenly.
        GameGrid.padX = ((GameGrid.mapPixelWidth % GameGrid.tileSize == 0) ? 0 : (GameGrid.tileSize - GameGrid.mapPixelWidth % GameGrid.tileSize));
        GameGrid.padY = ((GameGrid.mapPixelHeight % GameGrid.tileSize == 0) ? 0 : (GameGrid.tileSize - GameGrid.mapPixelHeight % GameGrid.tileSize));
        // One column more than the rounded width, e.g. width 100 with tileSize 8: padX 4, (104 /
        // 8) + 1 = 14 columns, paddedWidth 112.
        GameGrid.mapCols = (GameGrid.mapPixelWidth + GameGrid.padX) / GameGrid.tileSize + 1;
        GameGrid.mapRows = (GameGrid.mapPixelHeight + GameGrid.padY) / GameGrid.tileSize + 1;
        GameGrid.paddedWidth = GameGrid.mapCols * GameGrid.tileSize;
        GameGrid.paddedHeight = GameGrid.mapRows * GameGrid.tileSize;
        axisOrder = new int[]{0, 2, 1, 3};
    }

    public static void setTileSize(final int n) {
        GameGrid.tileSize = n;
        GameGrid.tileSizeFixed = GameGrid.tileSize << 8;
        GameGrid.halfTileSize = GameGrid.tileSize >> 1;
        // Inset is two pixels less than a tile, e.g. 8 gives 6; mapCols, padX and the other map
        // values keep the old tile size here.
        GameGrid.tileInset = GameGrid.tileSize - 2;
    }

    public static void setMapSize(final int mapPixelWidth, final int mapPixelHeight) {
        GameGrid.mapPixelWidth = mapPixelWidth;
        GameGrid.mapPixelHeight = mapPixelHeight;
        GameGrid.padX = ((GameGrid.mapPixelWidth % GameGrid.tileSize == 0) ? 0 : (GameGrid.tileSize - GameGrid.mapPixelWidth % GameGrid.tileSize));
        GameGrid.padY = ((GameGrid.mapPixelHeight % GameGrid.tileSize == 0) ? 0 : (GameGrid.tileSize - GameGrid.mapPixelHeight % GameGrid.tileSize));
        GameGrid.mapCols = (GameGrid.mapPixelWidth + GameGrid.padX) / GameGrid.tileSize + 1;
        GameGrid.mapRows = (GameGrid.mapPixelHeight + GameGrid.padY) / GameGrid.tileSize + 1;
        GameGrid.paddedWidth = GameGrid.mapCols * GameGrid.tileSize;
        GameGrid.paddedHeight = GameGrid.mapRows * GameGrid.tileSize;
    }
}
