#!/usr/bin/env python3
"""Writes the resource packs src/main/resources/r<pack>.bin (format: see ResourceLoader).

Art is blank: each image one plain colour, or side-by-side plain blocks where one set's frames
must be told apart by colour (mode 7's pointers and swatches, mode 11's 8 symbols). Choices:
- Play/list area from 3:2 frames: listX 0, listY 18, listW 176, listH 168 (mode 1 lays its
  figures out over the whole width); menu and puzzle backgrounds (3:0, 19:0 frame 0) are
  176x208 parts drawn at 0,0, 19:0 frame 1 the 176x18 top strip. Optional sets (itemIcons,
  arrows, modes 0/3/6/9 art) are absent.
- Elsewhere frames differ in size or offset: level pips (dash/block), lever up/down (sprite
  y -6), selected = larger, mode 8's 16 sizes, mode 13 markers short (match the word) / tall
  (match the ink), hud success wide / failure small, mode 14 lane transparent (its black/cyan
  fill shows), mode 11 marker an outline.
- Mode 7 pictures: 120x96 grids of parts, named "Row r, column c" in strings.txt.
  Sounds: one near-silent MIDI note.
- Fonts: the game colours text only through its bitmap fonts, so they are rendered from the
  system's DejaVu Sans Mono with ImageMagick (7x13 cells, ASCII and Latin-1): 30:0 white
  (normal), 30:2 black (selected), 30:3..8 blue, cyan, green, magenta, red, yellow (mode 13),
  1:3 white (help pages); the fonts of modes 2 (sets 1-3), 4 and 10 (set 0).
"""
import os, struct, subprocess, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def png(w, h, c):
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    cs = c if isinstance(c, list) else [c]  # a list: side-by-side blocks of those colours
    raw = (b'\0' + b''.join(k.to_bytes(3, 'big') * (w // len(cs)) for k in cs)) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def s(w, h, ox=0, oy=0, y=0):
    return (0, y, ox, oy, w, h, 0, 0, 0, 0)


def sprites(c, w, h, recs):
    return struct.pack('>h', len(recs)) + b''.join(struct.pack('>10h', *r) for r in recs) + png(w, h, c)


def sset(frames, anims=(), notes=(), durs=()):
    b = struct.pack('>h%di' % len(anims), len(anims), *anims)
    b += struct.pack('>h', len(notes)) + b''.join(struct.pack('>bi', f, d) for f, d in notes)
    b += struct.pack('>h%dh' % len(durs), len(durs), *durs) + struct.pack('>h', len(frames))
    for parts in frames:
        b += struct.pack('>h', len(parts)) + b''.join(struct.pack('>hhhb', p, x, y, 0) for p, x, y in parts)
    return b


def pack(n, entries, t=0):
    head = struct.pack('>h', len(entries)) + b''.join(struct.pack('>bi', t, len(e or b'')) for e in entries)
    with open(os.path.join(OUT, 'r%d.bin' % n), 'wb') as f:
        f.write(head + b''.join(e or b'' for e in entries))


def picture(cols, n, c):  # [SpriteSet, frames]: n parts in a 120x96 grid, 1 pixel apart
    w, h = 120 // cols, 96 // -(-n // cols)
    return [sset([[(0, k % cols * w, k // cols * h) for k in range(n)]]), sprites(c, w - 1, h - 1, [s(w - 1, h - 1)])]


CHARS = [c for c in list(range(32, 127)) + list(range(160, 256)) if c != 173]


def strip(c):  # PNG of every glyph of CHARS in colour c, 7x13 cells side by side
    cell = lambda ch: 'xc:none' if ch in (32, 160) else 'label:' + {37: '%%', 64: '\\@', 92: '\\\\'}.get(ch, chr(ch))
    return subprocess.run(['convert', '-background', 'none', '-fill', '#%06x' % c, '-font', 'DejaVu-Sans-Mono',
                           '-pointsize', '10', '-size', '7x13', '-gravity', 'center'] + [cell(ch) for ch in CHARS]
                          + ['+append', '-define', 'png:exclude-chunks=date,time', 'png32:-'],  # no timestamps
                          check=True, capture_output=True).stdout


def font(c):  # glyph table: [0..2] carry line height, baseline and advance; then glyphs sorted by code
    recs = [(0, 0, 0, 0, 0, 0, k, 0, 0, m) for k, m in enumerate((13, 10, 7))]
    recs += [(0, 0, 7 * i, 0, 7, 13, ch, 0, 7, 0) for i, ch in enumerate(CHARS)]
    return struct.pack('>h', len(recs)) + b''.join(struct.pack('>10h', *r) for r in recs) + strip(c)


def mode(m, e):
    pack(4 + m, (e + [None] * 8)[:8])


os.makedirs(OUT, exist_ok=True)
pips = [s(7, 6, 0, -4), s(7, 6)]
pack(30, [font(0xFFFFFF), None] + [strip(c) for c in (0, 0x2040FF, 0x00E0E0, 0x20C020, 0xE020E0, 0xE02020, 0xF0E020)])
pack(1, [None, sprites(0xFFFFFF, 8, 8, [s(8, 8)]), None, font(0xFFFFFF),
         sprites(0xFFD040, 6, 6, pips), sprites(0xFFFFFF, 6, 6, pips)])
pack(32, [sprites(0xE0E0E0, 96, 48, [s(96, 48)])])
pack(31, [sprites(0xA0A0A0, 96, 48, [s(96, 48)])])
pack(2, [sprites(0xFFFFFF, 96, 48, [s(96, 48)])])
pack(3, [sset([[(1, 0, 0)]]), sset([[(0, 0, 0)]] * 15),
         sprites(0x2C458E, 176, 208, [s(176, 18), s(176, 208), s(0, 168), s(0, 168), s(176, 168)]),
         None, sprites(0xFFFFFF, 100, 30, [s(100, 30)]), sprites(0xE0A020, 10, 10, [s(10, 10)])])
pack(19, [sset([[(0, 0, 0)], [(1, 0, 0)]]), sprites(0x6A88B8, 176, 208, [s(176, 208), s(176, 18)]),
          sprites(0xFFFFFF, 40, 10, [s(40, 10), s(10, 10)]), sprites(0xFFE060, 80, 20, [s(80, 20)]),
          sprites(0xFFFFFF, 8, 8, [s(8, 8)])])
mode(1, [sprites(0xFFFF00, 7, 7, [s(7, 7), s(5, 5)])])
mode(2, [sprites(0xE0E0E0, 14, 20, [s(10, 20, y=-6), s(14, 20, y=-6)] * 3)] + [font(c) for c in (0xFFFFFF, 0xFFFF80, 0x80FFFF)])
mode(4, [font(0xFFFFFF)])
mode(5, [sprites(0xFFFFFF, 120, 4, [s(120, 4)])])
pics = {27: picture(6, 24, 0xE8D8B0), 26: picture(4, 12, 0xB0E0B0), 29: picture(3, 9, 0xB0D0F0),
        28: picture(4, 16, 0xF0C0C0), 25: picture(6, 23, 0xE0C0F0)}
for n, p in pics.items():
    pack(n, p)
ink = [0x512BA9, 0xB81E77, 0xFCFD2E]  # mode 7: pointers 0-2 and swatches in the colours of its colorTable
mode(7, [None, sprites(ink + [0], 32, 8, [s(8, 8, 8 * k) for k in range(4)]),
         sprites(ink, 30, 10, [s(10, 10, 10 * k) for k in range(3)])])
mode(8, [sprites(c, 12, 12, [s(6 + k % 4 * 2, 6 + k // 4 * 2) for k in range(16)])
         for c in (0xE04040, 0x40C040, 0x4060E0, 0xE0E040)])
mode(10, [font(0xFFFFFF), sprites(0xE0E0E0, 38, 22, [s(34, 18), s(38, 22)])])
mode(11, [sprites([0xE04040, 0x40C040, 0x4060E0, 0xE0E040, 0xE040E0, 0x40E0E0, 0xFFFFFF, 0x000000], 192, 24,
                  [s(24, 24, 24 * k) for k in range(8)])] + [None] * 4
      + [sset([[(0, 0, 0), (0, 0, 26), (1, 0, 0), (1, 26, 0)]], [0xFC01], [(0, 0)], [200]),
         None, sprites(0xFFFFFF, 28, 28, [s(28, 2), s(2, 28)])])
mode(12, [sprites(0xE0C040, 16, 120, [s(16, 10)] * 3 + [s(4, 120)])])
mode(13, [None, sprites(0xFFFFFF, 6, 12, [s(6, 6), s(6, 12)])])
mode(14, [sprites(0xF0F0F0, 14, 20, [s(14, 20)] * 5 + [s(8, 168, 14)])])
midi = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 12)
        + bytes([0, 0x90, 60, 1, 96, 0x80, 60, 0, 0, 0xFF, 0x2F, 0]))
pack(20, [midi] * 3, 4)
with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'strings.txt'), encoding='utf-8') as f:
    lines = [l.replace('\\n', '\n').encode('utf-8') for l in f.read().split('\n')[:313]]
table = struct.pack('>h', len(lines)) + b''.join(struct.pack('>h', len(l)) + l for l in lines)
pack(33, [table] * 6)
