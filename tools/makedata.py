#!/usr/bin/env python3
# makedata.py - writes the placeholder data files of the game into src/main/resources/
# (that folder is the jar root). Stdlib only; rerun after any change with:
#
#     python3 tools/makedata.py
#
# Art is blank on purpose: plain filled/outlined rectangles in distinct colours, one
# image per animation. The layouts follow the readers in src/main/java: ImageResources
# (archive level-9 + res0..resN, PNP), Animation (.ani), MapScene / ScriptInterpreter
# (.map, scene scripts, sprite pages) and GameCanvas (UI image regions, sounds).
import colorsys, os, re, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
CHUNK = 4096                     # size of every res<k> file except the last


def u16(n): return struct.pack('>H', n)
def utf(s): return u16(len(s.encode('utf-8'))) + s.encode('utf-8')   # DataInput.readUTF (BMP text)
def sb(seq): return bytes(x & 255 for x in seq)                       # signed ints -> bytes
def hue(i): return int(''.join('%02x' % int(c * 255) for c in colorsys.hsv_to_rgb(i * 0.618 % 1, 0.55, 0.9)), 16)


def write(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


# ---------------------------------------------------------------- images (PNG, RGB 8 bit)
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)


def pic(w, h, col, rects=(), cols=None, clear=None):
    """w x h filled with col; each rect of rects filled with cols[n] (or col), outlined a darker tone;
    the colour clear (if given) is see-through (tRNS)."""
    px = [[col] * w for _ in range(h)]
    for n, (x, y, rw, rh) in enumerate(rects):
        c = cols[n] if cols else col
        for yy in range(y, y + rh):
            for xx in range(x, x + rw):
                edge = xx in (x, x + rw - 1) or yy in (y, y + rh - 1)
                px[yy][xx] = (c >> 1) & 0x7f7f7f if edge else c
    raw = b''.join(b'\0' + b''.join(struct.pack('>I', c)[1:] for c in row) for row in px)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + (chunk(b'tRNS', struct.pack('>3H', clear >> 16, clear >> 8 & 255, clear & 255)) if clear is not None else b'')
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def grid(cw, ch, nx, ny=1): return [(x * cw, y * ch, cw, ch) for y in range(ny) for x in range(nx)]


def pnp(w, h, palettes):
    """ImageResources.decodeImage input: 1 bit/pixel, 1 colour, one RGB888 palette per entry."""
    rows = zlib.compress(bytes(h * (1 + (w + 7) // 8)))             # all pixels index 0
    return (bytes([0, len(palettes) - 1]) + struct.pack('>HH', w - 1, h - 1) + bytes([0, 0x20, 0])
            + b''.join(struct.pack('>I', c)[1:] for c in palettes) + u16(len(rows)) + rows)


# ---------------------------------------------------------------- animations (.ani)
def ani(images, frames, actions, table):
    """images [(name, rects)], frames [[(image, rect, dx, dy)]], actions [[(frame, ticks)]]."""
    b = bytes([len(images)]) + b''.join(b'\xff' + utf(n) for n, r in images)
    b += b''.join(u16(len(r)) + b''.join(struct.pack('>4H', *q) for q in r) for n, r in images)
    b += u16(len(frames)) + b''.join(bytes([len(p), 0]) + b''.join(sb((i, r, x, y, 0)) for i, r, x, y in p)
                                     for p in frames)
    b += u16(len(actions)) + b''.join(bytes([len(a)]) + b''.join(sb(s) for s in a) + b'\0' for a in actions)
    return b + sb(table) + b'\0\0\0'          # direction table, draw offset 0,0, no repeat groups


# GameData.animFileNames order: name, width, height, actions, frames per action, ticks per frame.
# 'd' = 4-way sprite: direction table {0,1,2,1|mirror}, action A uses A..A+2 (up, right, down).
ANIS = """hero 12 20 42 4 2 d | exp 10 10 8 1 12 | npc_0 12 20 3 2 6 d | burner 8 8 3 1 1 | lamp 8 8 3 1 1
 | pot 8 8 3 1 1 | chimney 8 8 3 1 1 | windmill 8 8 3 1 1 | door 16 16 3 1 1 | splash0 12 12 4 3 1
 | box 8 8 3 1 1 | grass 8 8 3 1 1 | item 12 12 1 1 1 | npc_1 16 16 3 2 6 d | splash1 16 16 3 3 2
 | enemy_0 14 14 18 4 2 d | dieboom 16 16 3 3 2 | downfire 16 16 3 6 1 | ice 16 16 3 6 1 | downstone 16 16 3 6 1
 | lightning 16 16 3 6 1 | npc_2 12 20 3 2 6 d | npc_3 12 20 3 2 6 d | npc_4 12 20 3 2 6 d | splash2 12 12 3 3 2
 | splash3 12 12 3 3 2 | splash4 12 12 3 3 2 | enemy_1 14 14 18 4 2 d | enemy_2 14 14 18 4 2 d | enemy_3 16 12 18 4 2 d
 | enemy_4 14 14 18 4 2 d | mnpc_0 16 24 18 4 2 d | enemy_arrow 6 6 3 1 1 d | boom 16 16 3 3 2 | door_1 16 16 3 1 1"""
# frame ticks of the actions the code times by frame index / tick: hero 33 death (knock-back at ticks 1-3
# of frame 0, revive offer at frame 2 tick 9), hero 36 area spell (effects at odd ticks >= 9 of frame 0),
# enemies (18 actions) 15 knock-back, 8 frames (GameCanvas.handleInput, BossEnemy.updateBehavior)
SPECIAL = {'hero': {33: [5, 2, 12, 2], 36: [20, 2, 2, 2]}, 18: {15: [1] * 8}}


def make_ani(n, name, w, h, acts, steps, ticks, d):
    col = hue(n)
    if name == 'item':                                            # frame = item id 0..17 (icons)
        return [('item.png', pic(216, 12, col, grid(12, 12, 18), [hue(i) for i in range(18)]))], \
            ani([('item', grid(12, 12, 18))], [[(0, i, -6, -6)] for i in range(18)], [[(0, 1)]], (0, 0, 0, 0))
    pngs = [(name + '.png', pic(w + 4, h, col, [(0, 0, w, h), (w, 0, 4, 4)]) if d else pic(w, h, col, [(0, 0, w, h)]))]
    if not d:                                                     # one frame, centred on the position
        return pngs, ani([(name, [(0, 0, w, h)])], [[(0, 0, -w // 2, -h // 2)]],
                         [[(0, ticks)] * steps for a in range(acts)], (0, 0, 0, 0))
    images = [(name, [(0, 0, w, h), (w, 0, 4, 4)])]
    if name == 'hero':                                            # the sword is image "sword_0" (see sword_0.pnp)
        images.append(('sword_0', [(0, 0, 4, 10), (0, 0, 10, 4)]))
        pngs.append(('sword_0.png', pic(10, 10, 0xC0C0C0)))
        mark = lambda dr, p: [(1, 0, -2, -h - 8 - 2 * p), (1, 1, w // 2 + 2 * p, -h // 2), (1, 0, -2, 2 + 2 * p)][dr]
    else:                                                         # white square on the facing side
        mark = lambda dr, p: [(0, 1, -2, -h - 3 - 2 * p), (0, 1, w // 2 + 1 + 2 * p, -h // 2), (0, 1, -2, 4 + 2 * p)][dr]
    frames = [[(0, 0, -w // 2, -h + 3), mark(f % 3, f // 3 % 2)] for f in range(32 if name == 'hero' else 6)]
    actions = []
    for a in range(acts):
        sp = SPECIAL.get(name if name == 'hero' else acts, {}).get(a - a % 3, [ticks] * steps)
        actions.append([(3 * (i % 2) + a % 3, t) for i, t in enumerate(sp)])
    return pngs, ani(images, frames, actions, (0, 1, 2, 5))


# ---------------------------------------------------------------- maps (.map, jar root)
TILES = [0x58B048, 0x707070, 0xB89858, 0x8870A8, 0x78C8A0]  # tiles.png, 8x8 each: village, wall, field, room, map 0


def mapfile(w, h, ground, walls, blocks):
    """One tileset 'tiles', 1 tile layer, 1 collision layer (nibble 1 = solid = wall tile 1)."""
    walls = set(walls) | {(x, y) for x in range(w) for y in range(h) if x in (0, w - 1) or y in (0, h - 1)}
    nib = bytearray(w * h // 2 + 1)
    for x, y in walls:
        i = y * w + x
        nib[i >> 1] |= 0x10 if i % 2 == 0 else 0x01
    cells = bytes(1 if (x, y) in walls else ground for y in range(h) for x in range(w))
    return (b'\1' + utf('tiles') + b'\0' + bytes([w, h, 1]) + cells + b'\0' + bytes(w * h // 4 + 1)
            + b'\1' + bytes(nib) + bytes(len(TILES)) + bytes([len(blocks)])
            + b''.join(struct.pack('>h', len(b)) + b for b in blocks))


def block(texts, scripts, pages, spawns, places):
    """Scene block: dialog texts, scene scripts, sprite pages, spawn records, (column, row, spawn)."""
    b = bytes([len(texts)]) + b''.join(utf(t) for t in texts)
    for lst in (scripts, pages):
        b += bytes([len(lst)]) + b''.join(bytes([len(s)]) + sb(s) for s in lst)
    b += bytes([len(spawns)]) + b''.join(sb(s) for s in spawns)
    cols = sorted({c for c, r, i in places})
    b += bytes([len(cols)]) + b''.join(bytes([c, sum(p[0] == c for p in places)]) for c in cols)
    return b + b''.join(bytes([r, i]) for c, r, i in sorted(places))


def rect(x0, y0, x1, y1): return [(x, y) for x in range(x0, x1 + 1) for y in range(y0, y1 + 1)]
# sprite pages (ScriptInterpreter); p = the page's own index, jumps are relative to the operand byte
def talk(s, p, then=()): return [48, 47, s, 0, 57] + list(then) + [18, p]  # wait for talk, scene script s, [then], loop
def door(m, x, y, d): return [25, -8, -8, 8, 8, 39, 28, m, 0, x, y, d, 0, 29]  # on touch: go to map m, tile (x,y), facing d
ENEMY = [32, 2, 60, 0]                                        # onAction(2) chase, then AI (BossEnemy.think) every frame
# spawn records: script page, 2nd page, animation index (= object type), action, facing, flags, sub-tile, kind
def npc(page, anim, sub=0): return [page, 255, anim, 0, 4, 0x04, sub, 0]    # 0x04 solid
def foe(anim, kind): return [0, 255, anim, 0, 4, 0x0C, 0, kind]             # + 0x08 walls; kind = monsterStats row
def say(spk, txt, side=0): return [0, spk, txt, side, 1]                    # dialog, wait until closed


def maps():
    # map 1 (village, peaceful): a new game loads variant 1 at tile (7,17); later entries get variant 0 (mapVariantForStage).
    # The story stage (quest log) rises only in variant 1: intro 0 -> 3, the chief's first talk -> 5, and its door
    # takes the hero to the field with script 1 there (-> 7), so no repeated talk or trip raises it again.
    texts = ['[N/]，醒醒！村子南边的野外出现了怪物。', '先去找村长谈谈吧。',
             '怪物是从南边野外来的。|从村子下方的门出去，小心！', '欢迎光临！']
    scripts = [say(9, 0) + say(9, 1) + [24, 24, 24, 20],    # 0 intro, then control to the player
               say(2, 2, 1) + [20],                       # 1 chief
               say(3, 3, 1) + [20],                       # 2 shopkeeper greeting
               say(2, 2, 1) + [24, 24, 20],               # 3 chief, first talk
               [26, 11, 0, 16, 4, 4, 0, 1]]               # 4 to the field, tile (16,4), facing down, its script 1
    spawns, places = [npc(0, 2), npc(1, 21), npc(2, 8)], [(7, 12, 0), (20, 17, 1), (16, 38, 2)]
    shop = talk(2, 1, [32, 3])                                                 # shop: onAction(3)
    v0 = block(texts, scripts, [talk(1, 0), shop, door(11, 16, 4, 4)], spawns, places)
    v1 = block(texts, scripts, [talk(3, 3), shop, [25, -8, -8, 8, 8, 39, 47, 4, 0, 29], talk(1, 3)], spawns, places)
    write('map1.map', mapfile(32, 42, 0, [], [v0, v1]))
    # map 11 (field, combat: map >= 7): monsters of kinds 0,1,2, magic-stone gate, cleared-room exit, and kinds
    # 36-39 (they drop the water, fire, earth and thunder stones) in the top of column 38, by the gate's shrine: they
    # come into view only when the hero goes over there, and out of it again at the exit
    v = block(['魔法门：需要水、火、土、电之魔石各4个。', '怪鸟的巢穴就在野外的尽头。|打败附近所有的怪物，入口就会打开。'],
              [say(-1, 0) + [20], say(9, 1) + [24, 24, 20]],
              [ENEMY, door(1, 16, 34, 0), talk(0, 2, [32, 7]),                 # gate: onAction(7)
               [25, -8, -8, 8, 8, 39, 32, 6, 22, 8, -5]],                      # exit: on touch onAction(6)
              [foe(15, 0), foe(27, 1), foe(28, 2), npc(1, 8), npc(2, 13, 0x01), npc(3, 34),
               foe(30, 36), foe(30, 37), foe(30, 38), foe(30, 39)],
              [(10, 20, 0), (24, 24, 0), (28, 30, 1), (8, 40, 1), (14, 34, 2),
               (16, 1, 3), (34, 14, 4), (20, 57, 5), (38, 2, 6), (38, 4, 7), (38, 6, 8), (38, 8, 9)])
    shrine = [p for p in rect(30, 8, 37, 14) if p[0] in (30, 37) or p[1] in (8, 14)]
    write('map11.map', mapfile(40, 60, 2, [p for p in shrine if p not in ((33, 14), (34, 14))], [v]))
    # map 34 (variant 2 = cleared-room exit, arrival (22,37) + scene script 0; 3 from stage 10): bird, boss check, ending
    v = block(['这里是怪鸟的巢穴。', '怪鸟被打败了！', '封印圣剑就在这里。|旅程结束了。'],
              [say(9, 0) + [20], say(8, 1, 1) + [20], say(4, 2, 1) + [20]],
              [ENEMY, door(11, 20, 52, 0),
               [32, 4, 16, 4, 22, 8, -6, 47, 1, 0, 57, 22, 8, -2],        # boss check: onAction(4) each frame;
               talk(2, 3, [32, 5])],                                      # flag 0x20 -> script 1 | ending: onAction(5)
              [foe(29, 2), npc(1, 8), npc(2, 22), npc(3, 23)],
              [(10, 12, 0), (22, 40, 1), (16, 6, 2), (24, 6, 3)])
    write('map34.map', mapfile(32, 42, 3, [], [v] * 4))
    # map 0 ("back to village" target, tile (32,32); mapVariantForStage picks variants 0..4 by story stage)
    v = block([], [], [door(1, 16, 34, 0)], [npc(0, 8)], [(32, 38, 0)])
    write('map0.map', mapfile(40, 42, 4, [], [v] * 5))


# ---------------------------------------------------------------- sounds
def midi(notes):                                              # SMF format 0, 96 ticks per beat
    trk = b''.join(bytes([0, 0x90, p, 100, t, 0x80, p, 0]) for p, t in notes) + b'\0\xff\x2f\0'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(trk)) + trk


def wav():                                                    # 0.1 s 800 Hz square, 8 kHz 8-bit mono PCM
    d = bytes(200 if i // 5 % 2 else 56 for i in range(800))
    return (b'RIFF' + struct.pack('<I', 36 + len(d)) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', len(d)) + d)


# ---------------------------------------------------------------- archive level-9 + res0..resN
def archive(entries):
    blob, idx = b'', struct.pack('>ii', CHUNK, len(entries))
    for name, data in entries:
        idx += utf(name) + struct.pack('>ibi', len(data), len(blob) // CHUNK, len(blob) % CHUNK)
        blob += data
    write('level-9', idx)
    for k in range(0, len(blob), CHUNK):
        write('res%d' % (k // CHUNK), blob[k:k + CHUNK])


def main():
    os.makedirs(OUT, exist_ok=True)
    for f in os.listdir(OUT):
        if re.fullmatch(r'res\d+|map\d+\.map', f):
            os.remove(os.path.join(OUT, f))
    entries = []
    for n, spec in enumerate(ANIS.split('|')):
        f = spec.split()
        pngs, data = make_ani(n, f[0], *map(int, f[1:6]), len(f) > 6)
        entries += [(f[0] + '.ani', data)] + pngs
    ui = [('menu_bg', 240, 320, []), ('hand', 16, 11, []),
          ('softkey', 10, 38, [(0, 0, 10, 8), (0, 8, 9, 9), (0, 17, 10, 11), (0, 28, 6, 10)]),
          ('num', 98, 21, grid(7, 7, 14, 3)), ('english', 208, 8, grid(8, 8, 26)),
          ('ingamemenu_0', 45, 16, [(0, 0, 14, 14), (14, 0, 7, 8), (14, 8, 3, 6), (17, 8, 3, 6),
                                    (21, 0, 10, 6), (20, 8, 6, 7), (31, 0, 14, 16)]),
          ('skillmenu', 24, 24, []), ('skillnum', 50, 7, grid(5, 7, 10)), ('statusbar', 80, 66, []),
          ('press', 45, 16, grid(15, 16, 3)), ('status_num', 74, 7, grid(6, 7, 10) + [(60, 0, 7, 7), (67, 0, 7, 7)]),
          ('hitnum', 130, 26, grid(13, 13, 10, 2)), ('hitnumeffect', 63, 36, grid(63, 12, 1, 3)),
          ('equip', 72, 12, grid(12, 12, 6)), ('skill', 308, 14, grid(14, 14, 22)),
          ('dropshadow', 14, 6, []), ('gameover', 120, 40, [])]
    for n, (name, w, h, rects) in enumerate(ui):
        cols = [hue(n + 40 + i) for i in range(len(rects))] if len(rects) > 1 else None
        clear = None
        if name == 'skillmenu':                 # a frame: the slot's colour, icon and cooldown drawn before it show through
            rects, cols, clear = [(2, 2, w - 4, h - 4)], [0], 0
        entries.append((name + '.png', pic(w, h, hue(n + 40), rects or [(0, 0, w, h)], cols, clear)))
    entries.append(('tiles.png', pic(8 * len(TILES), 8, 0, grid(8, 8, len(TILES)), TILES)))
    entries += [('0.mid', midi([(60, 48), (64, 48), (67, 48), (72, 96)])), ('1.wav', wav()),
                ('2.mid', midi([(67, 48), (64, 48), (60, 96)]))]
    archive(entries)
    maps()
    for n, name in enumerate(['cmcc', 'sp', 'cp']):               # splash logos, jar root
        write(name + '.png', pic(120, 60, hue(n + 60), [(0, 0, 120, 60)]))
    write('sword_0.pnp', pnp(10, 10, [hue(i + 70) for i in range(14)]))   # palette = equipped weapon id 0..13


if __name__ == '__main__':
    main()
