// 用途：GameData 是游戏的数据仓库，不负责游戏逻辑，只提供字符串、数值以及资源文件名等静态数据。
public final class GameData extends GameGrid {

    static {
        // 未被使用的索引表
        byte[] spareIndices = {0, 1, 9, 12, 14, 16, 17, 18, 19, 20, 24, 25, 26};
    }

    // 资源文件名称
    public static final String[] animFileNames = {
            "hero.ani", "exp.ani", "npc_0.ani", "burner.ani", "lamp.ani",
            "pot.ani", "chimney.ani", "windmill.ani", "door.ani", "splash0.ani",
            "box.ani", "grass.ani", "item.ani", "npc_1.ani", "splash1.ani",
            "enemy_0.ani", "dieboom.ani", "downfire.ani", "ice.ani", "downstone.ani",
            "lightning.ani", "npc_2.ani", "npc_3.ani", "npc_4.ani", "splash2.ani",
            "splash3.ani", "splash4.ani", "enemy_1.ani", "enemy_2.ani", "enemy_3.ani",
            "enemy_4.ani",
            "mnpc_0.ani", "enemy_arrow.ani", "boom.ani", "door_1.ani"
    };

    /**
     * UI text table read by position: each comma-separated expression is one element, and literals
     * joined with + are folded at compile time into a single constant, so a long help or about
     * text spanning many source lines still takes exactly one slot. Inserting, deleting or
     * reordering an entry shifts the index of every later entry for any code that reads this array
     * by number, and a + typed where a comma belongs silently merges two labels into one. The '|'
     * characters inside several strings are kept as literal text; nothing in this class splits
     * them.
     */
    public static final String[] menuLabels = {
            "\u72b6\u6001", "\u88c5\u5907", "\u9053\u5177", "\u6280\u80fd", "\u7cfb\u7edf",
            "\u8840\u91cf", "\u9b54\u91cf", "\u653b\u51fb", "\u9632\u5fa1", "\u654f\u6377",
            "\u672a\u5206\u914d\u6280\u80fd\u70b9:", "\u65e0\u6b66\u5668", "\u65e0\u9632\u5177", "\u65e0\u978b\u5b50", "\u65e0\u9970\u54c1",
            "\u786e\u5b9a\u4f7f\u7528\u5417?", "\u662f", "\u5426",
            "\u5373\u65f6\u5b58\u50a8", "\u58f0\u97f3\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355", "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5417?",
            "\u5347\u7ea7", "\u5feb\u6377\u952e", "\u6570\u5b57\u952e1", "\u6570\u5b57\u952e3", "\u6570\u5b57\u952e7", "\u6570\u5b57\u952e9", "\u6570\u5b57\u952e*", "\u6570\u5b57\u952e#",
            "\u4f7f\u7528", "\u88c5\u5907", "\u5df2\u88c5\u5907", "\u4e22\u5f03", "\u786e\u5b9a\u4e22\u5f03\u5417?",
            "\u672a\u5206\u914d\u6280\u80fd\u70b9\u4e0d\u591f", "\u8be5\u6280\u80fd\u7ea7\u522b\u5df2\u6ee1",
            "\u8bf7\u6309\u6280\u80fd\u6811\u987a\u5e8f\u5347\u7ea7\uff0c\u6280\u80fd\u4e3a\u7ea2\u8272"
                    + "\u80cc\u666f\u65f6\u8868\u793a\u8fd8\u65e0\u6cd5\u5347\u7ea7\u548c\u4f7f\u7528\uff0c"
                    + "\u9700\u8981\u5148\u5347\u7ea7\u4ed6\u7684\u4e0a\u4e00\u5c42\u6280\u80fd", "\u786e\u5b9a\u5347\u7ea7\u5417?",
            "\u81f3\u5c11\u89811\u7ea7\u7684\u6280\u80fd\u624d\u80fd\u8bbe\u7f6e\u6210"
                    + "\u5feb\u6377\u952e\u5e76\u4f7f\u7528\uff0c\u8bf7\u5148\u5347\u7ea7\u6280\u80fd",
            "\u6e38\u620f\u63cf\u8ff0:|\u5f88\u4e45\u4ee5\u524d\uff0c\u6076\u9b54\u6492\u65e6\u4f7f"
                    + "\u7528\u5deb\u672f\u8ba9\u6574\u4e2a\u4e16\u754c\u5145\u6ee1\u4e86\u90aa\u6076\u7684\u7075"
                    + "\u9b42\u4e0e\u9b54\u9b3c\uff0c\u5c31\u5728\u5927\u5bb6\u5feb\u8981\u7edd\u671b\u7684\u65f6"
                    + "\u523b\uff0c\u6709\u4e00\u4f4d\u52c7\u58eb\u5229\u7528\u81ea\u5df1\u7684\u8840\u7edf\u4e2d"
                    + "\u7ee7\u627f\u7684\u8d85\u80fd\u529b\u5c06\u6076\u9b54\u5c01\u5370\u4e86\u8d77\u6765\uff0c"
                    + "\u4e16\u754c\u6062\u590d\u4e86\u5e73\u9759\u4e0e\u5b89\u5b81\u3002\u4f46\u662f20\u5e74"
                    + "\u540e\uff0c\u90aa\u6076\u7684\u9b54\u7269\u53c8\u4e00\u6b21\u51fa\u73b0\u5728\u8fd9\u4e2a"
                    + "\u4e16\u754c\u4e0a\uff0c\u6574\u4e2a\u4e16\u754c\u662f\u5426\u4f1a\u518d\u6b21\u9677\u5165"
                    + "\u5371\u673a\u4e4b\u4e2d\u5462\u2026|\u6e38\u620f\u4f7f\u7528\u89c4\u5219:|\u6e38"
                    + "\u620f\u4e2d\u53ef\u8c03\u51fa\u6e38\u620f\u83dc\u5355\uff0c\u9009\u62e9\u72b6\u6001\u9009"
                    + "\u9879\u53ef\u4ee5\u7528\u6765\u63d0\u5347\u4f60\u7684\u5c5e\u6027"
                    + "(\u6bcf\u5347\u4e00\u7ea7\u80fd\u83b7\u5f97\u4e00\u70b9\u5c5e\u6027\u70b9\uff0c\u653b\u51fb"
                    + "\u53ef\u63d0\u9ad8\u653b\u51fb\u529b\uff0c\u9632\u5fa1\u53ef\u63d0\u9ad8\u9632\u5fa1\u529b"
                    + "\uff0c\u654f\u6377\u53ef\u63d0\u9ad8\u56de\u907f\u7387)\uff0c\u9009\u62e9\u6b66\u5668\u9009"
                    + "\u9879\u53ef\u4ee5\u628a\u6b66\u5668\u88c5\u5907\u5230\u8eab\u4e0a\uff0c\u9009\u62e9\u9053"
                    + "\u5177\u9009\u9879\u53ef\u4ee5\u4f7f\u7528\u5df2\u83b7\u5f97\u7684\u9053\u5177\u6216\u8005"
                    + "\u5c06\u9053\u5177\u8bbe\u7f6e\u5230\u5feb\u6377\u952e\u4e0a\uff0c\u9009\u62e9\u6280\u80fd"
                    + "\u9009\u9879\u53ef\u4ee5\u5347\u7ea7\u559c\u6b22\u7684\u6280\u80fd\u6216\u8005\u5c06"
                    + "\u6280\u80fd\u8bbe\u7f6e\u5230\u5feb\u6377\u952e\u4e0a(\u6bcf\u5347\u4e00\u7ea7\u80fd"
                    + "\u83b7\u5f97\u4e00\u70b9\u6280\u80fd\u70b9)\uff0c\u9009\u62e9\u7cfb\u7edf\u9009\u9879\u5219"
                    + "\u53ef\u4ee5\u4fdd\u5b58\u6e38\u620f\u6216\u8bbe\u7f6e\u6e38\u620f\u6216\u67e5\u770b\u5e2e"
                    + "\u52a9\u6216\u9000\u51fa\u6e38\u620f\u3002|\u64cd\u4f5c\u65b9\u6cd5:|\u65b9\u5411"
                    + "\u952e\u63a7\u5236\u4eba\u7269\u79fb\u52a8\uff08\u6570\u5b57\u952e2\u6570\u5b57\u952e4\u6570"
                    + "\u5b57\u952e6\u6570\u5b57\u952e8\u540c\u6837\u53ef\u4ee5\u63a7\u5236\u4eba\u7269"
                    + "\u79fb\u52a8\uff09\u3002\u5728\u6218\u6597\u72b6\u6001\u65f6\uff0c\u4e2d\u95f4\u786e"
                    + "\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5\u8fdb\u884c\u653b\u51fb\uff0c\u6570\u5b57"
                    + "\u952e1\u6570\u5b57\u952e3\u6570\u5b57\u952e7\u6570\u5b57\u952e9\u53ef\u4ee5\u7528\u6765\u8bbe"
                    + "\u7f6e\u6210\u6280\u80fd\u5feb\u6377\u952e\uff0c*\u952e#\u952e\u53ef\u4ee5\u7528\u6765"
                    + "\u8bbe\u7f6e\u6210\u9053\u5177\u5feb\u6377\u952e\u3002\u975e\u6218\u6597\u72b6"
                    + "\u6001\u65f6\uff0c\u4e2d\u95f4\u786e\u8ba4\u952e\u6216\u6570\u5b57\u952e5\u53ef\u4ee5"
                    + "\u4e0e\u4eba\u7269\u5bf9\u8bdd\u3002|\u5ba2\u670d\u7535\u8bdd:|021-55501234|\u5ba2"
                    + "\u670dEmail:|info@starfall.example",
            "\u5b58\u50a8\u5b8c\u6210",
            "\u8d2d\u4e70\u9053\u5177", "\u5356\u51fa\u9053\u5177", "\u8d2d\u4e70\u6b66\u5668", "\u5356\u51fa\u6b66\u5668",
            "\u5b58\u50a8\u8fdb\u5ea6", "\u6b64\u9053\u5177\u5df2\u6ee1",
            "\u540d\u79f0", "\u6570\u91cf", "\u6548\u679c", "\u4ef7\u683c",
            "\u91d1\u94b1:", "\u91d1\u94b1\u4e0d\u591f",
            "\u8d2d\u4e70\u6570\u91cf:", "\u5356\u51fa\u6570\u91cf:", "\u4e22\u5f03\u6570\u91cf:", "\u603b\u4ef7:", "\u5f53\u524d\u65e0\u9053\u5177", "\u786e\u5b9a\u8d2d\u4e70\u5417?", "\u786e\u5b9a\u5356\u51fa\u5417?", "\u6ca1\u6709\u5269\u4f59\u88c5\u5907",
            "\u672a\u5206\u914d\u5c5e\u6027\u70b9:", "\u672a\u5206\u914d\u5c5e\u6027\u70b9\u4e0d\u591f",
            "\u8bf7\u8f93\u5165\u60a8\u60f3\u7528\u7684\u540d\u5b57(3\u4e2a\u5b57\u5185)", "\u662f\u5426\u4f7f\u7528\u6b64\u540d\u5b57\u5f00\u59cb\u6e38\u620f\uff1f", "\u65b0\u7684\u5f00\u59cb",
            "\u7ee7\u7eed\u6e38\u620f", "\u6e38\u620f\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e\u6e38\u620f", "\u9000\u51fa\u6e38\u620f",
            "PUBLISHER.EXAMPLE \u6e38\u620f\u53d1\u884c" + "|\u7cbe\u5f69\u6e38\u620f \u4e50\u8da3\u4e0d\u65ad"
            + "|\u5317\u4eac\u5ba2\u670d\uff1a|010-55505678|service@publisher.example"
            + "|\u5185\u5bb9\u63d0\u4f9b\uff1a|\u661f\u706b\u6e38\u620f|STARFALL",
            "\u83b7\u5f97", "\u91d1", "\u88c5\u5907\u5305\u88f9\u5df2\u6ee1", "\u65e0\u5373\u65f6\u5b58\u6863", "\u662f\u5426\u5f00\u542f\u58f0\u97f3?",
            "\u8f7d\u5165\u4e2d\uff0c\u8bf7\u7a0d\u5019...",
            "\u7ecf\u9a8c", "\u6280\u80fd\u6062\u590d\u4e2d", "\u6280\u80fd\u9b54\u91cfMP\u4e0d\u591f", "\u6309\u4efb\u610f\u952e\u7ee7\u7eed",
            "BOSS\u6218,\u4e0d\u80fd\u5b58\u50a8", "\u606d\u559c\u901a\u5173\uff0c\u611f\u8c22\u60a8"
            + "\u7684\u53c2\u4e0e\u3002|\u5f00\u53d1\u4eba\u5458\u540d\u5355\uff1a|starfall",
            "\u5b58\u50a8\u4e2d\u8bf7\u7a0d\u4faf", "\u6e38\u620f\u7ed3\u675f",
            "\u9ed1\u5e02", "\u589e\u52a0\u6280\u80fd\u70b9", "3\u500d\u7ecf\u9a8c", "\u589e\u52a0\u5c5e\u6027\u70b9", "\u83b7\u53d6\u91d1\u5e01",
            "\u51a5\u738b\u5957\u88c5", "\u82cd\u7a79\u5957\u88c5", "\u51a5\u738b\u4e4b\u9774", "\u51a5\u738b\u6212\u6307",
            "\u56de\u6751\u5b50", "\u4efb\u52a1"
    };

    /**
     * Name list for the speakers, with 11 elements: the nine entries under the existing note, then
     * two more after the blank line, which only groups them in the source. The comma after the
     * last literal is legal in a Java array initializer and adds no empty twelfth element, so the
     * length stays 11. As with the other tables, final fixes only the array reference, so element
     * contents can still be overwritten at run time.
     */
    public static final String[] characterNames = {
            //NPC Name
            "\u4e3b\u89d2", "\u6751\u5987", "\u6751\u957f", "\u6751\u6c11", "\u964c\u751f\u4eba",
            "\u6751\u957f\u592b\u4eba", "\u4fee\u7f57", "\u602a\u9e1f", "\u770b\u5b88",

            "\u65c1\u767d",
            "STARFALL",
    };

    /**
     * Shared switch for sound, starting as false. Unlike most fields here it is neither final nor
     * a constant table, so any code can change it, and because it is static the new value is seen
     * by every reader of GameData for the rest of the run. tempBuffer is the only other non-final
     * field in this class.
     */
    public static boolean soundEnabled = false;

    /**
     * Seven short labels, indexed 0 to 6. Like menuLabels, lookups go by position, so a new label
     * belongs at the end unless every index that reads this array is changed with it.
     */
    public static final String[] buttonLabels = {
            "\u786e\u5b9a", "\u8fd4\u56de", "\u83dc\u5355", "\u9ed1\u5e02", "\u662f", "\u5426", "\u70b9\u64ad"
    };

    /**
     * Three sound resource names in which the number in each file name equals its own index:
     * "0.mid" sits at 0, "1.wav" at 1 and "2.mid" at 2. Keeping that match makes a lookup by index
     * easy to check by eye. The list mixes two file extensions, so the extension is part of the
     * stored name and must be kept when an entry is replaced.
     */
    public static final String[] soundFileNames = {
            "0.mid",
            "1.wav",
            "2.mid"
    };

    // 怪物数值表
    public static final short[] monsterStats = {
            20, 5, 5, 0, 20, 10, 0, 1, 30, 12, 5, 0, 30, 15, 0, 15, 35, 14, 5, 0, 40, 20, 3, 27, 50, 14, 8,
            0, 40, 30, 1, 37, 60, 16, 8, 2, 40, 40, 3, 2, 80, 18, 10, 1, 50, 50, 1, 16, 100, 20, 12, 3, 60, 60, 4,
            28, 120, 24, 12, 4, 70, 70, 5, 38, 180, 28, 15, 2, 80, 80, 4, 3, 250, 34, 20, 1, 90, 90, 5, 17, 350, 40,
            25, 3, 100, 100, 6, 29, 990, 50, 40, 0, 500, 200, -1, -1, 400, 50, 30, 2, 200, 100, 2, 7, 400, 50, 30,
            2, 250, 120, 7, 21, 400, 50, 30, 1, 360, 140, 2, 31, 400, 55, 30, 1, 380, 160, 7, 40, 400, 55, 30, 3,
            400, 180, 2, 8, 450, 60, 30, 3, 420, 200, 7, 22, 450, 65, 30, 4, 500, 240, 2, 32, 500, 70, 40, 4, 600,
            260, 7, 41, 600, 75, 50, 0, 700, 280, 2, 9, 700, 80, 60, 0, 800, 300, 7, 23, 800, 85, 70, 0, 950, 300,
            2, 33, 900, 100, 80, 0, 900, 340, 7, 42, 990, 95, 50, 0, 900, 350, 2, 10, 990, 120, 20, 0, 800, 350, 2,
            12, 10000, 120, 60, 0, 1000, 1000, -1, -1, 700, 150, 30, 0, 100, 100, -1, -1, 400, 55, 30, 3, 400, 180,
            2, 8, 450, 60, 30, 3, 420, 200, 7, 22, 450, 65, 60, 4, 500, 240, 2, 32, 500, 70, 70, 4, 600, 260, 7, 41,
            600, 75, 70, 0, 700, 280, 2, 9, 700, 80, 80, 0, 800, 300, 7, 23, 800, 85, 100, 0, 950, 300, 2, 33, 900,
            90, 150, 0, 900, 340, 7, 42, 100, 10, 10, 0, 500, 200, 8, 3, 200, 20, 20, 0, 500, 200, 9, 5, 990, 50,
            50, 0, 500, 200, 10, 6, 990, 100, 100, 0, 500, 200, 11, 7
    };

    // 每个道具3项：恢复血量、恢复魔量、价格
    public static final short[] itemStats = {
            10, 0, 50, 50, 0, 300, 100, 0, 600, 0, 10, 200, 0, 20, 400, 0, 30, 600, 0, 40, 800, 0, 50, 1000,
            0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 100, 0, 0, 10, 0, 0, 20, 0, 0, 30, 0, 0, 40, 0, 0, 50, 0, 0,
            10000
    };

    // 每两项为一个道具：名称、说明
    public static final String[] itemNames = {
            "\u5c0f\u56de\u590d", "\u5c0f\u56de\u590d\u836f\u5242,\u6062\u590d10\u70b9\u8840\u91cf", "\u4e2d\u56de\u590d",
            "\u4e2d\u56de\u590d\u836f\u5242,\u6062\u590d50\u70b9\u8840\u91cf", "\u6025\u6551\u7bb1",
            "\u5e94\u6025\u65f6\u7528\u7684\u533b\u836f\u7bb1,\u6062\u590d100\u70b9\u8840\u91cf", "\u8584\u8377\u53f6",
            "\u6e05\u723d\u7684\u8584\u8377\u53f6,\u6062\u590d10\u70b9\u9b54\u91cf", "\u5947\u5f02\u679c",
            "\u5947\u602a\u7684\u679c\u5b50,\u6062\u590d20\u70b9\u9b54\u91cf", "\u91ce\u679c",
            "\u91ce\u5916\u7684\u679c\u5b50,\u6062\u590d30\u70b9\u9b54\u91cf", "\u9999\u68a8",
            "\u5947\u602a\u7684\u68a8,\u6062\u590d40\u70b9\u9b54\u91cf", "\u8702\u871c",
            "\u751c\u751c\u7684\u8702\u871c,\u6062\u590d50\u70b9\u9b54\u91cf",
            "\u6c34\u4e4b\u9b54\u77f3", "\u62e5\u6709\u6c34\u9b54\u529b\u7684\u77f3\u5934", "\u706b\u4e4b\u9b54\u77f3",
            "\u62e5\u6709\u706b\u9b54\u529b\u7684\u77f3\u5934", "\u571f\u4e4b\u9b54\u77f3",
            "\u62e5\u6709\u571f\u9b54\u529b\u7684\u77f3\u5934", "\u7535\u4e4b\u9b54\u77f3",
            "\u62e5\u6709\u7535\u9b54\u529b\u7684\u77f3\u5934",
            "\u6811\u679d", "\u6709\u97e7\u6027\u5c0f\u6811\u679d",
            "\u5e06\u5e03", "\u575a\u97e7\u7684\u5e03\u6599",
            "\u65e5\u8bb0\u672c", "\u8001\u65e7\u7684\u65e5\u8bb0\u672c",
            "\u7075\u7b26", "\u5f88\u5947\u602a\u7684\u7b26\uff0c\u4e0a\u9762\u6709\u602a\u6587\u5b57",
            "\u575a\u786c\u7684\u58f3", "\u975e\u5e38\u575a\u786c\u7684\u58f3",
            "\u91d1\u5e01", "\u770b\u4e0a\u53bb\u5f88\u503c\u94b1\u7684\u91d1\u5e01"
    };

    /**
     * Eight values where each element equals its own index (element 3 holds 3, element 7 holds 7),
     * so reading slotIndices[i] for i in 0 to 7 gives back i. Because final protects only the
     * reference, a write into this array would break that identity for any reader that relies on
     * it.
     */
    public static final byte[] slotIndices = {0, 1, 2, 3, 4, 5, 6, 7};

    /**
     * Stored as int rather than short, unlike monsterStats and itemStats, because it holds 999999,
     * far above the short maximum of 32767; the largest value in monsterStats, 10000, still fits a
     * short. The values fall into groups of seven. In each group the sixth value is 0 in the first
     * 14 groups, 1 in the next 12, 2 in the next 10 and 3 in the last 8. The seventh value rises
     * inside each block, for example 100, 300, 500 and so on up to 32000 in the first block, and
     * every block ends with a group whose seventh value is 999999.
     */
    public static final int[] rewardTable = {
            0, 3, 0, 0, 0, 0, 100, 0, 5, 0, 0, 0, 0, 300, 0, 10, 0, 0, 0, 0, 500, 0, 15, 0, -1, 0, 0, 700, 0,
            20, 0, 0, 0, 0, 1000, 0, 25, 0, 1, 0, 0, 2000, 0, 30, 0, 0, 0, 0, 3000, 0, 35, 2, 0, 0, 0, 4000, 0, 40,
            0, 3, 0, 0, 8000, 0, 50, -2, -1, 0, 0, 15000, 0, 60, -1, 0, 0, 0, 19000, 0, 70, 2, 3, 0, 0, 25000, 0,
            90, 3, 5, 0, 0, 32000, 0, 130, 5, 2, 0, 0, 999999, 1, 0, 2, 0, 0, 1, 100, 1, 0, 4, 0, 0, 1, 300, 1, 0,
            6, 0, 0, 1, 500, 1, 0, 8, 1, 0, 1, 700, 1, 2, 10, -1, 0, 1, 1000, 1, 0, 13, 2, 0, 1, 3000, 1, 1, 16, 2,
            0, 1, 7000, 1, 0, 20, 3, 0, 1, 10000, 1, -1, 23, -2, 0, 1, 13000, 1, 1, 26, 0, 0, 1, 23000, 1, 2, 30, 0,
            0, 1, 32000, 1, 3, 40, 1, 0, 1, 999999, 2, 0, 0, 1, 0, 2, 100, 2, 0, 0, 2, 0, 2, 500, 2, 0, 0, 4, 0, 2,
            1000, 2, 1, 0, 6, 0, 2, 3000, 2, 0, 1, 8, 0, 2, 6000, 2, 1, 0, 11, 0, 2, 12000, 2, 0, -1, 16, 0, 2,
            17000, 2, 0, 1, 21, 0, 2, 23000, 2, 0, 1, 25, 0, 2, 30000, 2, 10, 10, 40, 0, 2, 999999, 3, 2, 0, 0, 0,
            3, 100, 3, 0, 2, 0, 0, 3, 1000, 4, 1, 1, 1, 0, 3, 2000, 4, 1, 1, 1, 0, 3, 4000, 5, 2, 2, 1, 0, 3, 8000,
            5, 2, 2, 2, 0, 3, 15000, 5, 3, 4, 3, 0, 3, 22000, 5, 5, 7, 4, 0, 3, 30000, 5, 30, 20, 10, 0, 3, 999999
    };

    /**
     * Equipment names indexed from 0. Several names are written as two literals joined by + across
     * a line break, and each join is one element, so element boundaries are set by the commas and
     * not by where a source line ends. To find the name at a given index, count commas, not quoted
     * pieces.
     */
    public static final String[] weaponNames = {
            "\u7ec3\u4e60\u5251", "\u94c1\u5251", "\u94dc\u5251", "\u94a2\u5251", "\u5927\u5251",
            "\u5e7d\u7075\u5251", "\u6218\u795e\u4e4b\u5251", "\u751f\u547d\u4e4b\u5251",
            "\u7cbe\u7075\u4e4b\u5251", "\u6697\u9ed1\u4e4b\u5251", "\u6b7b\u795e\u4e4b\u5251",
            "\u6b63\u4e49\u4e4b\u5251", "\u55dc\u8840\u5251", "\u51a5\u738b\u795e\u5251", "\u5e03\u8863",
            "\u68c9\u8863", "\u76ae\u7532", "\u7d22\u5b50\u7532", "\u539a\u94c1\u7532", "\u98ce\u6708"
            + "\u4e4b\u88f3", "\u591c\u5996\u4e4b\u88f3", "\u7cbe\u7075\u94e0\u7532", "\u6697\u9ed1\u94e0"
            + "\u7532", "\u6b7b\u795e\u94e0\u7532", "\u55dc\u8840\u94e0\u7532", "\u51a5\u738b\u94e0"
            + "\u7532", "\u8349\u978b", "\u5e03\u978b", "\u76ae\u978b", "\u7fbd\u6bdb\u4e4b\u9774", "\u901f\u5ea6"
            + "\u4e4b\u9774", "\u7cbe\u7075\u4e4b\u9774", "\u6697\u9ed1\u4e4b\u9774", "\u6b7b\u795e"
            + "\u4e4b\u9774", "\u55dc\u8840\u4e4b\u9774", "\u82cd\u7a79\u4e4b\u9774", "\u5149\u534e\u9879\u94fe",
            "\u5e78\u8fd0\u9879\u94fe", "\u9547\u9b54\u62a4\u8155", "\u7075\u7389\u624b\u956f",
            "\u751f\u94c1\u6212\u6307", "\u6218\u795e\u6212\u6307", "\u6697\u9ed1\u6212\u6307",
            "\u75af\u9b54\u6212\u6307", "\u82cd\u7a79\u6212\u6307"
    };

    /**
     * Forty-one ascending ids stored as bytes, which is enough because the largest is 44. The runs
     * are 1 to 13, 15 to 25, 27 to 35 and 37 to 44, so 0, 14, 26 and 36 do not appear. Counting
     * rewardTable groups from 0, the blocks that begin at groups 14, 26 and 36 are where its sixth
     * value changes. Any new id must stay within byte range, at most 127.
     */
    public static final byte[] itemIds = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 20,
            21, 22, 23, 24, 25, 27, 28, 29, 30, 31, 32, 33, 34, 35, 37, 38, 39, 40, 41, 42, 43, 44};

    // 每两项为一个技能：名称、说明
    public static final String[] skillDescriptions = {
            "\u56de\u590d\u8840\u91cf",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e\u540e\u624b\u52a8"
                    + "\u4f7f\u7528\uff0c\u56de\u590d\u4e00\u5b9a\u7684\u8840\u91cf\uff0c\u7ea7\u522b\u8d8a"
                    + "\u9ad8\u56de\u590d\u7684\u8d8a\u591a\uff0c\u56fa\u5b9a\u6d88\u801720\u70b9"
                    + "\u9b54\u91cf\u3002|\u56de\u590d\u8840\u91cf:|1\u7ea710\u70b9|2"
                    + "\u7ea720\u70b9|3\u7ea730\u70b9|4\u7ea740\u70b9|5\u7ea750\u70b9|6"
                    + "\u7ea760\u70b9|7\u7ea770\u70b9|8\u7ea780\u70b9|9\u7ea790\u70b9",
            "\u8840\u91cf\u6062\u590d",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u81ea\u8eab\u8840\u91cf\u7684\u6062\u590d\u901f\u5ea6"
                    + "\uff0c\u7ea7\u522b\u8d8a\u9ad8\u6062\u590d\u901f\u5ea6\u8d8a\u5feb"
                    + "\uff0c\u6bcf10\u79d2\u6062\u590d\u4e00\u6b21\u8840\u91cf\u3002"
                    + "|\u8840\u91cf\u6062\u590d\u6bcf10\u79d2:|1\u7ea74\u70b9|2\u7ea7"
                    + "8\u70b9|3\u7ea712\u70b9|4\u7ea716\u70b9|5\u7ea720\u70b9|6\u7ea7"
                    + "24\u70b9|7\u7ea728\u70b9|8\u7ea732\u70b9|9\u7ea736\u70b9",
            "\u9b54\u91cf\u6062\u590d",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u81ea\u8eab\u9b54\u91cf\u7684\u6062\u590d\u901f\u5ea6"
                    + "\uff0c\u7ea7\u522b\u8d8a\u9ad8\u6062\u590d\u901f\u5ea6\u8d8a\u5feb"
                    + "\uff0c\u6bcf10\u79d2\u6062\u590d\u4e00\u6b21\u9b54\u91cf\u3002"
                    + "|\u9b54\u91cf\u6062\u590d\u6bcf10\u79d2:|1\u7ea72\u70b9|2\u7ea7"
                    + "4\u70b9|3\u7ea76\u70b9|4\u7ea78\u70b9|5\u7ea710\u70b9|6"
                    + "\u7ea712\u70b9|7\u7ea714\u70b9|8\u7ea716\u70b9|9\u7ea718\u70b9",
            "\u5251\u719f\u7ec3\u5ea6",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528"
                    + "\uff0c\u63d0\u9ad8\u4f7f\u7528\u5251\u7684\u719f\u7ec3\u5ea6\u3002"
                    + "|\u63d0\u9ad8\u653b\u51fb\u529b:|1\u7ea72\u70b9|2\u7ea74\u70b9"
                    + "|3\u7ea76\u70b9|4\u7ea78\u70b9|5\u7ea710\u70b9|6"
                    + "\u7ea712\u70b9|7\u7ea714\u70b9|8\u7ea716\u70b9|9\u7ea718\u70b9",
            "\u51b2\u523a",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u731b\u529b\u4e00\u51b2\u523a\uff0c"
                    + "\u4ea7\u751f\u81f4\u547d\u4e00\u51fb\u5e76\u5c06\u654c\u4eba\u6253\u98de"
                    + "\uff0c\u7ea7\u522b\u8d8a\u9ad8\u81f4\u547d\u4e00\u51fb\u653b\u51fb\u529b"
                    + "\u8d8a\u9ad8\uff0c\u56fa\u5b9a\u6d88\u80172\u70b9\u9b54\u91cf\u3002"
                    + "|\u589e\u52a0\u81f4\u547d\u4e00\u51fb\u653b\u51fb\u529b:|1\u7ea7"
                    + "5\u70b9|2\u7ea710\u70b9|3\u7ea715\u70b9|4\u7ea720\u70b9|5\u7ea7"
                    + "25\u70b9|6\u7ea730\u70b9|7\u7ea735\u70b9|8\u7ea740\u70b9"
                    + "|9\u7ea745\u70b9",
            "\u706b\u960e\u65a9",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u5c06\u5251\u63d2\u5165\u5730\u9762"
                    + "\u5e76\u4ea7\u751f\u7206\u70b8\u51b2\u5411\u524d\u65b9\uff0c\u76f4\u63a5"
                    + "\u9644\u52a0\u4f24\u5bb3\uff0c\u7ea7\u522b\u8d8a\u9ad8\u4ea7\u751f\u4f24\u5bb3"
                    + "\u8d8a\u9ad8\uff0c\u56fa\u5b9a\u6d88\u801710\u70b9\u9b54\u91cf\u3002"
                    + "|\u9644\u52a0\u4f24\u5bb3:|1\u7ea75\u70b9|2\u7ea710\u70b9|3"
                    + "\u7ea715\u70b9|4\u7ea720\u70b9|5\u7ea725\u70b9|6\u7ea730"
                    + "\u70b9|7\u7ea735\u70b9|8\u7ea740\u70b9|9\u7ea745\u70b9",
            "\u63d0\u5347\u8840\u91cf",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u6c38\u4e45\u6027\u7684\u63d0\u9ad8\u8840\u91cf\u3002|\u63d0\u9ad8"
                    + "\u8840\u91cf:|1\u7ea720\u70b9|2\u7ea740\u70b9|3\u7ea760\u70b9"
                    + "|4\u7ea780\u70b9|5\u7ea7100\u70b9|6\u7ea7"
                    + "120\u70b9|7\u7ea7140\u70b9|8\u7ea7160\u70b9|9\u7ea7180\u70b9",
            "\u63d0\u5347\u9b54\u91cf",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u6c38\u4e45\u6027\u7684\u63d0\u9ad8\u9b54\u91cf\u3002|\u63d0\u9ad8"
                    + "\u9b54\u91cf:|1\u7ea710\u70b9|2\u7ea720\u70b9|3\u7ea730"
                    + "\u70b9|4\u7ea740\u70b9|5\u7ea750\u70b9|6\u7ea760\u70b9"
                    + "|7\u7ea770\u70b9|8\u7ea780\u70b9|9\u7ea790\u70b9",
            "\u51b0\u8010\u6027",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u51b0\u5c5e\u6027\u7684\u8010\u6027\uff0c\u53d7\u5230"
                    + "\u51b0\u5c5e\u6027\u653b\u51fb\u65f6\u51cf\u5c11\u4f24\u5bb3\u3002"
                    + "|\u51cf\u5c11\u4f24\u5bb3:|1\u7ea72%|2\u7ea7"
                    + "4%|3\u7ea76%|4\u7ea78%|5\u7ea710%|6\u7ea7"
                    + "12%|7\u7ea714%|8\u7ea716%|9\u7ea718%",
            "\u706b\u8010\u6027",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u706b\u5c5e\u6027\u7684\u8010\u6027\uff0c\u53d7\u5230"
                    + "\u706b\u5c5e\u6027\u653b\u51fb\u65f6\u51cf\u5c11\u4f24\u5bb3\u3002"
                    + "|\u51cf\u5c11\u4f24\u5bb3:|1\u7ea72%|2\u7ea7"
                    + "4%|3\u7ea76%|4\u7ea78%|5\u7ea710%|6\u7ea7"
                    + "12%|7\u7ea714%|8\u7ea716%|9\u7ea718%",
            "\u571f\u8010\u6027",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u571f\u5c5e\u6027\u7684\u8010\u6027\uff0c\u53d7\u5230"
                    + "\u571f\u5c5e\u6027\u653b\u51fb\u65f6\u51cf\u5c11\u4f24\u5bb3\u3002"
                    + "|\u51cf\u5c11\u4f24\u5bb3:|1\u7ea72%|2\u7ea7"
                    + "4%|3\u7ea76%|4\u7ea78%|5\u7ea710%|6\u7ea7"
                    + "12%|7\u7ea714%|8\u7ea716%|9\u7ea718%",
            "\u96f7\u8010\u6027",
            "\u88ab\u52a8\u6280\u80fd\uff0c\u65e0\u9700\u624b\u52a8\u4f7f\u7528\uff0c"
                    + "\u63d0\u9ad8\u96f7\u5c5e\u6027\u7684\u8010\u6027\uff0c\u53d7\u5230"
                    + "\u96f7\u5c5e\u6027\u653b\u51fb\u65f6\u51cf\u5c11\u4f24\u5bb3\u3002"
                    + "|\u51cf\u5c11\u4f24\u5bb3:|1\u7ea72%|2\u7ea7"
                    + "4%|3\u7ea76%|4\u7ea78%|5\u7ea710%|6\u7ea7"
                    + "12%|7\u7ea714%|8\u7ea716%|9\u7ea718%",
            "\u63d0\u5347\u653b\u51fb",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4e00\u5b9a\u65f6\u95f4\u5185"
                    + "\u63d0\u5347\u653b\u51fb\uff0c\u56fa\u5b9a\u6d88\u801710\u70b9"
                    + "\u9b54\u91cf\u3002|\u653b\u51fb\u63d0\u5347:|1\u7ea75%|2"
                    + "\u7ea710%|3\u7ea715%|4\u7ea720%|5\u7ea725%|6"
                    + "\u7ea730%|7\u7ea735%|8\u7ea740%|9\u7ea745%",
            "\u63d0\u5347\u9632\u5fa1",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4e00\u5b9a\u65f6\u95f4\u5185"
                    + "\u63d0\u5347\u9632\u5fa1\uff0c\u56fa\u5b9a\u6d88\u801710\u70b9"
                    + "\u9b54\u91cf\u3002|\u9632\u5fa1\u63d0\u5347:|1\u7ea75%|2"
                    + "\u7ea710%|3\u7ea715%|4\u7ea720%|5\u7ea725%|6"
                    + "\u7ea730%|7\u7ea735%|8\u7ea740%|9\u7ea745%",
            "\u63d0\u5347\u654f\u6377",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4e00\u5b9a\u65f6\u95f4\u5185"
                    + "\u63d0\u5347\u654f\u6377\uff0c\u63d0\u9ad8\u56de\u907f\u654c\u4eba"
                    + "\u653b\u51fb\u7684\u51e0\u7387\uff0c\u56fa\u5b9a\u6d88\u801710\u70b9"
                    + "\u9b54\u91cf\u3002|\u654f\u6377\u63d0\u5347:|1\u7ea75%|2"
                    + "\u7ea710%|3\u7ea715%|4\u7ea720%|5\u7ea725%|6"
                    + "\u7ea730%|7\u7ea735%|8\u7ea740%|9\u7ea745%",
            "\u63d0\u5347\u547d\u4e2d",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4e00\u5b9a\u65f6\u95f4\u5185"
                    + "\u63d0\u5347\u547d\u4e2d\u654c\u4eba\u8981\u5bb3\u51e0\u7387\uff0c"
                    + "\u4f7f\u4f60\u975e\u5e38\u5bb9\u6613\u653b\u51fb\u5230\u654c\u4eba\u7684"
                    + "\u8981\u5bb3\uff0c\u56fa\u5b9a\u6d88\u801710\u70b9\u9b54\u91cf\u3002"
                    + "|\u589e\u52a0\u81f4\u547d\u4e00\u51fb\u51e0\u7387:|1\u7ea75"
                    + "%|2\u7ea710%|3\u7ea715%|4\u7ea720%|5\u7ea7"
                    + "25%|6\u7ea730%|7\u7ea735%|8\u7ea740%|9"
                    + "\u7ea745%",
            "\u5bd2\u51b0\u672f",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4f7f\u7528\u51b0\u5c5e\u6027"
                    + "\u8303\u56f4\u653b\u51fb\uff0c\u653b\u51fb\u4f60\u8eab\u8fb9\u4e00"
                    + "\u5b9a\u8ddd\u79bb\u5185\u7684\u654c\u4eba\uff0c\u65e0\u89c6\u654c\u4eba\u9632"
                    + "\u5fa1\uff0c\u4f46\u8ba1\u7b97\u5c5e\u6027\u76f8\u514b(\u51b0\u514b\u706b\uff0c\u706b"
                    + "\u514b\u571f\uff0c\u571f\u514b\u96f7\uff0c\u96f7\u514b\u51b0)\uff0c\u56fa\u5b9a\u6d88"
                    + "\u801720\u70b9\u9b54\u91cf\u3002|\u9020\u6210\u76f4\u63a5\u4f24\u5bb3:|1\u7ea7"
                    + "10\u70b9|2\u7ea720\u70b9|3\u7ea730\u70b9|4\u7ea7"
                    + "40\u70b9|5\u7ea750\u70b9|6\u7ea760\u70b9|7\u7ea7"
                    + "70\u70b9|8\u7ea780\u70b9|9\u7ea7150\u70b9",
            "\u70c8\u706b\u672f",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4f7f\u7528\u706b\u5c5e\u6027"
                    + "\u8303\u56f4\u653b\u51fb\uff0c\u653b\u51fb\u4f60\u8eab\u8fb9\u4e00"
                    + "\u5b9a\u8ddd\u79bb\u5185\u7684\u654c\u4eba\uff0c\u65e0\u89c6\u654c\u4eba\u9632"
                    + "\u5fa1\uff0c\u4f46\u8ba1\u7b97\u5c5e\u6027\u76f8\u514b(\u51b0\u514b\u706b\uff0c\u706b"
                    + "\u514b\u571f\uff0c\u571f\u514b\u96f7\uff0c\u96f7\u514b\u51b0)\uff0c\u56fa\u5b9a\u6d88"
                    + "\u801720\u70b9\u9b54\u91cf\u3002|\u9020\u6210\u76f4\u63a5\u4f24\u5bb3:|1\u7ea7"
                    + "10\u70b9|2\u7ea720\u70b9|3\u7ea730\u70b9|4\u7ea7"
                    + "40\u70b9|5\u7ea750\u70b9|6\u7ea760\u70b9|7\u7ea7"
                    + "70\u70b9|8\u7ea780\u70b9|9\u7ea7150\u70b9",
            "\u571f\u77f3\u672f",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4f7f\u7528\u571f\u5c5e\u6027"
                    + "\u8303\u56f4\u653b\u51fb\uff0c\u653b\u51fb\u4f60\u8eab\u8fb9\u4e00"
                    + "\u5b9a\u8ddd\u79bb\u5185\u7684\u654c\u4eba\uff0c\u65e0\u89c6\u654c\u4eba\u9632"
                    + "\u5fa1\uff0c\u4f46\u8ba1\u7b97\u5c5e\u6027\u76f8\u514b(\u51b0\u514b\u706b\uff0c\u706b"
                    + "\u514b\u571f\uff0c\u571f\u514b\u96f7\uff0c\u96f7\u514b\u51b0)\uff0c\u56fa\u5b9a\u6d88"
                    + "\u801720\u70b9\u9b54\u91cf\u3002|\u9020\u6210\u76f4\u63a5\u4f24\u5bb3:|1\u7ea7"
                    + "10\u70b9|2\u7ea720\u70b9|3\u7ea730\u70b9|4\u7ea7"
                    + "40\u70b9|5\u7ea750\u70b9|6\u7ea760\u70b9|7\u7ea7"
                    + "70\u70b9|8\u7ea780\u70b9|9\u7ea7150\u70b9",
            "\u9e23\u96f7\u672f",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u4f7f\u7528\u96f7\u5c5e\u6027"
                    + "\u8303\u56f4\u653b\u51fb\uff0c\u653b\u51fb\u4f60\u8eab\u8fb9\u4e00"
                    + "\u5b9a\u8ddd\u79bb\u5185\u7684\u654c\u4eba\uff0c\u65e0\u89c6\u654c\u4eba\u9632"
                    + "\u5fa1\uff0c\u4f46\u8ba1\u7b97\u5c5e\u6027\u76f8\u514b(\u51b0\u514b\u706b\uff0c\u706b"
                    + "\u514b\u571f\uff0c\u571f\u514b\u96f7\uff0c\u96f7\u514b\u51b0)\uff0c\u56fa\u5b9a\u6d88"
                    + "\u801720\u70b9\u9b54\u91cf\u3002|\u9020\u6210\u76f4\u63a5\u4f24\u5bb3:|1\u7ea7"
                    + "10\u70b9|2\u7ea720\u70b9|3\u7ea730\u70b9|4\u7ea7"
                    + "40\u70b9|5\u7ea750\u70b9|6\u7ea760\u70b9|7\u7ea7"
                    + "70\u70b9|8\u7ea780\u70b9|9\u7ea7150\u70b9",
            "\u5929\u4f7f\u4e4b\u5149",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u65e0\u5c5e\u6027\u8d85\u5927"
                    + "\u8303\u56f4\u653b\u51fb\uff0c\u653b\u51fb\u4f60\u89c6\u91ce\u8303"
                    + "\u56f4\u5185\u6240\u6709\u7684\u654c\u4eba\uff0c\u65e0\u89c6\u654c"
                    + "\u4eba\u9632\u5fa1\u4e0e\u5c5e\u6027\uff0c\u56fa\u5b9a\u6d88"
                    + "\u801730\u70b9\u9b54\u91cf\u3002|\u9020\u6210\u76f4\u63a5\u4f24"
                    + "\u5bb3:|1\u7ea720\u70b9|2\u7ea740\u70b9|3"
                    + "\u7ea760\u70b9|4\u7ea780\u70b9|5\u7ea7100\u70b9"
                    + "|6\u7ea7120\u70b9|7\u7ea7140\u70b9|8\u7ea7160"
                    + "\u70b9|9\u7ea7180\u70b9",
            "\u56de\u590d\u9b54\u91cf",
            "\u4e3b\u52a8\u6280\u80fd\uff0c\u9700\u8bbe\u7f6e\u6210\u5feb\u6377\u952e"
                    + "\u540e\u624b\u52a8\u4f7f\u7528\uff0c\u56de\u590d\u4e00\u5b9a\u7684"
                    + "\u9b54\u91cf\uff0c\u7ea7\u522b\u8d8a\u9ad8\u56de\u590d\u7684\u8d8a"
                    + "\u591a\u3002|\u56de\u590d\u9b54\u91cf:|1\u7ea75\u70b9|2\u7ea7"
                    + "10\u70b9|3\u7ea715\u70b9|4\u7ea720\u70b9|5\u7ea7"
                    + "25\u70b9|6\u7ea730\u70b9|7\u7ea735\u70b9|8\u7ea7"
                    + "40\u70b9|9\u7ea745\u70b9"
    };

    // 每个技能3项
    public static final byte[] defaultStats = {
            1, 20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 10, 2, 1, 20, 10, 0, 10, 0, 0, 10, 0, 0,
            10, 0, 0, 10, 0, 0, 10, 0, 0, 10, 0, 1, 100, 10, 1, 100, 10, 1, 100, 10,
            1, 100, 10, 1, 60, 20, 1, 60, 20, 1, 60, 20, 1, 60, 20, 1, 60, 30, 1, 120, 0
    };

    /**
     * Shared scratch array of 22 bytes. Java fills new byte arrays with zeros. It is neither final
     * nor private, so any code can replace the reference or overwrite its contents. Two users that
     * fill it at the same time would overwrite each other's data, so each use should write it and
     * read it back without another use in between.
     */
    public static byte[] tempBuffer = new byte[22];

    // 格子到技能序号的对应表，-1 表示空格
    public static final byte[] indexMap = {
            6, 1, 3, 4, 5, 8, 9, 10, 11, 7, 0, 12, 13, 14, 16, 17,
            18, 19, -1, 2, -1, 15, -1, -1, 20, -1, -1, -1, -1, -1, 21, -1,
            -1, -1, -1, -1
    };

    // 每个格子关联的其他格子
    public static final byte[][] skillLinks = {
            new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0], new byte[0],
            new byte[0], new byte[0], {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, new byte[0], {9, 10},
            new byte[0], {11, 12, 13}, new byte[0], new byte[0], {14, 15, 16, 17}, new byte[0], new byte[0],
            new byte[0], new byte[0], new byte[0], {19, 21, 24}, new byte[0], new byte[0], new byte[0], new byte[0],
            new byte[0]
    };
}
