#!/usr/bin/env python3
"""Graphics assets of the game: plain placeholder shapes, generated.

Writes into src/main/assets/ (run from anywhere; stdlib only):
  s1/d0, s2/d0      packer tables (elements, sprites, animations, unit frames, unit scenarios,
                    objects) in each variant's logical space
  s1/i0, s2/i0      image list: PNG atlases of solid shapes (s2 at twice the size)
  s1/menu.png, s2/menu.png   menu background
  ml                location sets (terrain tiles and map objects)
  logo/*.png        logo and prompt pictures
  f0..f3            fonts: copies of a DejaVu font of this machine

Every picture is a plain solid shape (rectangle, circle, ring, triangle, diamond) in a colour
that tells things apart: own side blue, enemy side red, buildings, walls, terrain, shots, life
bars; controls have a normal, a selected (amber) and a disabled (grey) look.  The only words
drawn here are labels of buttons that the game does not write itself (soft keys OK, MENU, BACK;
the context button CMD and its orders SIEGE, MOVE, AIM); they use the small bitmap font below.

The numbering of the tables is described in gfx-ids.md beside this script.
"""

import os
import shutil
import struct
import zlib

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', '..'))
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')
FONT_REGULAR = '/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'
FONT_BOLD = '/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf'


# --------------------------------------------------------------------------------------------
# PNG writing and drawing
# --------------------------------------------------------------------------------------------

def png_bytes(w, h, rgba):
    """rgba: bytearray w*h*4."""
    raw = bytearray()
    stride = w * 4
    for y in range(h):
        raw.append(0)
        raw += rgba[y * stride:(y + 1) * stride]

    def chunk(tag, data):
        c = struct.pack('>I', len(data)) + tag + data
        return c + struct.pack('>I', zlib.crc32(tag + data) & 0xFFFFFFFF)

    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9))
            + chunk(b'IEND', b''))


def rgb(c, a=255):
    return ((c >> 16) & 255, (c >> 8) & 255, c & 255, a)


class Canvas:
    """An RGBA picture; coordinates are logical and multiplied by scale."""

    def __init__(self, w, h, scale=1, fill=None):
        self.s = scale
        self.w = w * scale
        self.h = h * scale
        self.px = bytearray(self.w * self.h * 4)
        if fill is not None:
            self.rect(0, 0, w, h, fill)

    def _put(self, x, y, col):
        if 0 <= x < self.w and 0 <= y < self.h:
            i = (y * self.w + x) * 4
            self.px[i:i + 4] = bytes(col)

    def _span(self, x0, x1, y, col):
        x0 = max(0, x0)
        x1 = min(self.w, x1)
        if y < 0 or y >= self.h or x0 >= x1:
            return
        i = (y * self.w + x0) * 4
        self.px[i:i + (x1 - x0) * 4] = bytes(col) * (x1 - x0)

    def rect(self, x, y, w, h, c, a=255):
        col = rgb(c, a)
        s = self.s
        for yy in range(y * s, (y + h) * s):
            self._span(x * s, (x + w) * s, yy, col)

    def circle(self, x, y, d, c, a=255, ring=0):
        """Filled circle of diameter d in the box at (x, y); ring > 0: only a band that wide."""
        col = rgb(c, a)
        s = self.s
        r = d * s / 2.0
        cx = x * s + r
        cy = y * s + r
        inner = r - ring * s
        for yy in range(int(y * s), int((y + d) * s)):
            for xx in range(int(x * s), int((x + d) * s)):
                dx = xx + 0.5 - cx
                dy = yy + 0.5 - cy
                q = dx * dx + dy * dy
                if q <= r * r and (ring == 0 or q >= inner * inner):
                    self._put(xx, yy, col)

    def triangle(self, x, y, d, direction, c, a=255):
        """Solid triangle filling a d x d box, pointing up/down/left/right."""
        col = rgb(c, a)
        s = self.s
        n = d * s
        for j in range(n):
            for i in range(n):
                u = (i + 0.5) / n
                v = (j + 0.5) / n
                if direction == 'up':
                    ok = abs(u - 0.5) <= v / 2
                elif direction == 'down':
                    ok = abs(u - 0.5) <= (1 - v) / 2
                elif direction == 'left':
                    ok = abs(v - 0.5) <= u / 2
                else:
                    ok = abs(v - 0.5) <= (1 - u) / 2
                if ok:
                    self._put(x * s + i, y * s + j, col)

    def diamond(self, x, y, d, c, a=255):
        col = rgb(c, a)
        s = self.s
        n = d * s
        for j in range(n):
            for i in range(n):
                if abs((i + 0.5) / n - 0.5) + abs((j + 0.5) / n - 0.5) <= 0.5:
                    self._put(x * s + i, y * s + j, col)

    def text(self, x, y, txt, c, px=1):
        """Bitmap text, glyph cell 6x8 logical units times px."""
        col = rgb(c)
        s = self.s * px
        cx = x * self.s
        for ch in txt:
            g = GLYPHS.get(ch.upper())
            if g is not None:
                for row, bits in enumerate(g):
                    for colno in range(5):
                        if bits & (0x10 >> colno):
                            for yy in range(s):
                                self._span(cx + colno * s, cx + (colno + 1) * s,
                                           y * self.s + row * s + yy, col)
            cx += 6 * s

    def png(self):
        return png_bytes(self.w, self.h, self.px)


# 5x7 capital letters and digits (one byte per row, bit 4 = leftmost column)
GLYPHS = {
    'A': (0x0E, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11), 'B': (0x1E, 0x11, 0x11, 0x1E, 0x11, 0x11, 0x1E),
    'C': (0x0E, 0x11, 0x10, 0x10, 0x10, 0x11, 0x0E), 'D': (0x1E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x1E),
    'E': (0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x1F), 'F': (0x1F, 0x10, 0x10, 0x1E, 0x10, 0x10, 0x10),
    'G': (0x0E, 0x11, 0x10, 0x17, 0x11, 0x11, 0x0F), 'H': (0x11, 0x11, 0x11, 0x1F, 0x11, 0x11, 0x11),
    'I': (0x0E, 0x04, 0x04, 0x04, 0x04, 0x04, 0x0E), 'J': (0x07, 0x02, 0x02, 0x02, 0x02, 0x12, 0x0C),
    'K': (0x11, 0x12, 0x14, 0x18, 0x14, 0x12, 0x11), 'L': (0x10, 0x10, 0x10, 0x10, 0x10, 0x10, 0x1F),
    'M': (0x11, 0x1B, 0x15, 0x15, 0x11, 0x11, 0x11), 'N': (0x11, 0x11, 0x19, 0x15, 0x13, 0x11, 0x11),
    'O': (0x0E, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E), 'P': (0x1E, 0x11, 0x11, 0x1E, 0x10, 0x10, 0x10),
    'Q': (0x0E, 0x11, 0x11, 0x11, 0x15, 0x12, 0x0D), 'R': (0x1E, 0x11, 0x11, 0x1E, 0x14, 0x12, 0x11),
    'S': (0x0F, 0x10, 0x10, 0x0E, 0x01, 0x01, 0x1E), 'T': (0x1F, 0x04, 0x04, 0x04, 0x04, 0x04, 0x04),
    'U': (0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x0E), 'V': (0x11, 0x11, 0x11, 0x11, 0x11, 0x0A, 0x04),
    'W': (0x11, 0x11, 0x11, 0x15, 0x15, 0x15, 0x0A), 'X': (0x11, 0x11, 0x0A, 0x04, 0x0A, 0x11, 0x11),
    'Y': (0x11, 0x11, 0x0A, 0x04, 0x04, 0x04, 0x04), 'Z': (0x1F, 0x01, 0x02, 0x04, 0x08, 0x10, 0x1F),
    '0': (0x0E, 0x11, 0x13, 0x15, 0x19, 0x11, 0x0E), '1': (0x04, 0x0C, 0x04, 0x04, 0x04, 0x04, 0x0E),
    '2': (0x0E, 0x11, 0x01, 0x02, 0x04, 0x08, 0x1F), '3': (0x1F, 0x02, 0x04, 0x02, 0x01, 0x11, 0x0E),
    '4': (0x02, 0x06, 0x0A, 0x12, 0x1F, 0x02, 0x02), '5': (0x1F, 0x10, 0x1E, 0x01, 0x01, 0x11, 0x0E),
    '6': (0x06, 0x08, 0x10, 0x1E, 0x11, 0x11, 0x0E), '7': (0x1F, 0x01, 0x02, 0x04, 0x08, 0x08, 0x08),
    '8': (0x0E, 0x11, 0x11, 0x0E, 0x11, 0x11, 0x0E), '9': (0x0E, 0x11, 0x11, 0x0F, 0x01, 0x02, 0x0C),
    '+': (0x00, 0x04, 0x04, 0x1F, 0x04, 0x04, 0x00), '-': (0x00, 0x00, 0x00, 0x1F, 0x00, 0x00, 0x00),
    ' ': (0, 0, 0, 0, 0, 0, 0),
}


# --------------------------------------------------------------------------------------------
# Image list /i0: atlases of solid shapes
# --------------------------------------------------------------------------------------------

ATLAS_W, ATLAS_H = 256, 128

# shape name -> (x, y, w, h, kind, arg)
SHAPES = {
    'C20': (192, 0, 20, 20, 'circle', 0), 'C12': (212, 0, 12, 12, 'circle', 0),
    'C8': (224, 0, 8, 8, 'circle', 0), 'RING24': (232, 0, 24, 24, 'circle', 2),
    'TU16': (192, 24, 16, 16, 'tri', 'up'), 'TD16': (208, 24, 16, 16, 'tri', 'down'),
    'TL16': (224, 24, 16, 16, 'tri', 'left'), 'TR16': (240, 24, 16, 16, 'tri', 'right'),
    'DIA16': (192, 40, 16, 16, 'diamond', 0), 'RING32': (208, 40, 32, 32, 'circle', 2),
    'TU8': (240, 40, 8, 8, 'tri', 'up'), 'TD8': (248, 40, 8, 8, 'tri', 'down'),
    'TL8': (240, 48, 8, 8, 'tri', 'left'), 'TR8': (248, 48, 8, 8, 'tri', 'right'),
    'DIA8': (240, 56, 8, 8, 'diamond', 0), 'C14': (192, 56, 14, 14, 'circle', 0),
    'C28': (192, 72, 28, 28, 'circle', 0), 'RING20': (220, 72, 20, 20, 'circle', 2),
    'C16': (240, 72, 16, 16, 'circle', 0), 'RING16': (192, 100, 16, 16, 'circle', 2),
    'C24': (208, 100, 24, 24, 'circle', 0), 'TU12': (232, 100, 12, 12, 'tri', 'up'),
    'TD12': (244, 100, 12, 12, 'tri', 'down'), 'TL12': (232, 112, 12, 12, 'tri', 'left'),
    'TR12': (244, 112, 12, 12, 'tri', 'right'),
}
RECT_W, RECT_H = 192, 128          # the rectangle region at (0, 0) of every solid atlas

# image number -> (name, colour, alpha); every one is a solid-colour atlas
SOLID = [
    ('PANEL', 0x121C28, 255),      # 0 panel body (dark: light text stays readable)
    ('FRAME', 0x5A7090, 255),      # 1 panel frame
    ('BUTTON', 0x2D5F8F, 255),     # 2 control, normal
    ('HILITE', 0xF0B030, 255),     # 3 control, selected / flashing
    ('GREY', 0x606060, 255),       # 4 control, disabled
    ('GRASS', 0x3E7A34, 255),      # 5
    ('SAND', 0xB49A5C, 255),       # 6
    ('WATER', 0x2A58A0, 255),      # 7
    ('CLAN0', 0x3080FF, 255),      # 8 own side (units; image 8 becomes 9 for units 51..100)
    ('CLAN1', 0xE83838, 255),      # 9 enemy side
    ('ROCK', 0x6E6A62, 255),       # 10
    ('FOREST', 0x1C4A20, 255),     # 11
    ('SHOT', 0xFFF060, 255),       # 12 bullets, shells, rockets
    ('BOOM', 0xFF8020, 255),       # 13 explosions, flame
    ('SMOKE', 0xA0A0A0, 255),      # 14 smoke, craters
    ('LIFE_G', 0x30E040, 255),     # 15 life bar high
    ('LIFE_Y', 0xF0E030, 255),     # 16 life bar middle
    ('LIFE_R', 0xF03020, 255),     # 17 life bar low
    ('PROD', 0x30C8F0, 255),       # 18 production bar
    ('WHITE', 0xF4F4F4, 255),      # 19 selection marks
    ('CUR_OWN', 0x60FF60, 255),    # 20 cursor over own / free ground
    ('CUR_FOE', 0xFF3080, 255),    # 21 cursor over enemy (attack)
    ('CUR_RALLY', 0xFFD800, 255),  # 22 rally point cursor
    ('BU_CLAN0', 0x2C4C7C, 255),   # 23 own buildings
    ('BU_CLAN1', 0x7C2C2C, 255),   # 24 enemy buildings
    ('WALL0', 0x5C6E84, 255),      # 25 own walls
    ('BLACK', 0x000000, 255),      # 26 fog, unexplored
    ('RUIN', 0x3A3430, 255),       # 27 ruins, wrecks
    ('PALETTE', None, 255),        # 28 16x8 swatches of 16x16 (type markers)
    ('WORDS', None, 255),          # 29 soft-key labels
    ('FOG', 0x000000, 110),        # 30 seen but not in sight (half dark)
    ('WALL1', 0x845C5C, 255),      # 31 enemy walls
    ('DIRT', 0x7A5A3A, 255),       # 32
    ('ROAD', 0x9A8C78, 255),       # 33
    ('DKGRASS', 0x2E5E28, 255),    # 34
    ('BTN_DARK', 0x1E3A58, 255),   # 35 pressed / inactive button body
]
IMG = {name: i for i, (name, _, _) in enumerate(SOLID)}
IMG_LIST_LEN = 43
IMG_NONE = 42                      # never loaded: elements on it draw nothing (touch boxes)


def palette_colour(k):
    """Swatch k of the palette atlas: well separated hues, three brightness rows."""
    hues = [0, 30, 55, 90, 140, 175, 200, 230, 265, 295, 320, 345, 15, 70, 115, 250]
    h = hues[k % 16] / 360.0
    level = [(0.85, 1.0), (0.55, 0.85), (0.35, 1.0), (0.9, 0.6), (0.2, 0.9), (0.7, 0.45),
             (0.0, 0.95), (0.0, 0.5)][(k // 16) % 8]
    sat, val = level
    i = int(h * 6) % 6
    f = h * 6 - int(h * 6)
    p, q, t = val * (1 - sat), val * (1 - f * sat), val * (1 - (1 - f) * sat)
    r, g, b = [(val, t, p), (q, val, p), (p, val, t), (p, q, val), (t, p, val), (val, p, q)][i]
    return (int(r * 255) << 16) | (int(g * 255) << 8) | int(b * 255)


# labels of buttons that have no text of their own: name -> (text, body image, width); packed
# into the WORDS atlas in rows of WORD_H + 4
WORD_W, WORD_H = 56, 20
WORDS = [('OK', 'OK', 'BUTTON', WORD_W), ('MENU', 'MENU', 'BUTTON', WORD_W),
         ('BACK', 'BACK', 'BUTTON', WORD_W), ('OK_HI', 'OK', 'HILITE', WORD_W),
         ('MENU_HI', 'MENU', 'HILITE', WORD_W), ('BACK_HI', 'BACK', 'HILITE', WORD_W),
         ('CMD', 'CMD', 'BUTTON', 40), ('CMD_HI', 'CMD', 'HILITE', 40),
         ('SIEGE', 'SIEGE', 'BUTTON', 64), ('MOVE', 'MOVE', 'BUTTON', 64),
         ('AIM', 'AIM', 'BUTTON', 64)]


def _word_positions():
    pos, x, y = {}, 0, 0
    for name, _, _, w in WORDS:
        if x + w > ATLAS_W:
            x, y = 0, y + WORD_H + 4
        pos[name] = (x, y, w)
        x += w + 4
    assert y + WORD_H <= ATLAS_H
    return pos


WORD_POS = _word_positions()


def build_atlas(index, scale):
    name, colour, alpha = SOLID[index]
    c = Canvas(ATLAS_W, ATLAS_H, scale)
    if name == 'PALETTE':
        for k in range(128):
            c.rect((k % 16) * 16, (k // 16) * 16, 16, 16, palette_colour(k))
        return c
    if name == 'WORDS':
        for wname, txt, body, _ in WORDS:
            x, y, w = WORD_POS[wname]
            c.rect(x, y, w, WORD_H, SOLID[IMG[body]][1])
            ink = 0x000000 if body == 'HILITE' else 0xFFFFFF
            tw = len(txt) * 12 - 2
            assert tw <= w - 2, txt
            c.text(x + (w - tw) // 2, y + (WORD_H - 14) // 2, txt, ink, 2)
        return c
    c.rect(0, 0, RECT_W, RECT_H, colour, alpha)
    for sx, sy, sw, sh, kind, arg in SHAPES.values():
        if kind == 'circle':
            c.circle(sx, sy, sw, colour, alpha, ring=arg)
        elif kind == 'tri':
            c.triangle(sx, sy, sw, arg, colour, alpha)
        elif kind == 'diamond':
            c.diamond(sx, sy, sw, colour, alpha)
    return c


def build_i0(scale):
    out = bytearray()
    for k in range(IMG_LIST_LEN):
        if k < len(SOLID):
            data = build_atlas(k, scale).png()
            assert len(data) < 99000, (k, len(data))
            out += struct.pack('>I', len(data))[1:] + data
        else:
            out += b'\x00\x00\x00'
        out += b'\x00\x00\x00'     # no alpha mask entry: the PNG carries its own alpha
    out += b'\xff'
    return bytes(out)


# --------------------------------------------------------------------------------------------
# Packer tables /d0
# --------------------------------------------------------------------------------------------

class D0:
    """Collects elements, sprites, animations, unit frames, unit scenarios and objects."""

    EL_FIXED = set(range(1397, 1403))

    def __init__(self, variant, fixed):
        self.v = variant
        self.fix = fixed
        self.el = {}
        self.spr = {0: []}
        self.anim = {}
        self.uf = {0: []}
        self.scen = {}
        self.obj = {}
        self.el_key = {}
        self.spr_reserved = set(fixed['SPR_RESERVED'])
        self.anim_reserved = set(fixed['ANIM_RESERVED'])
        self._next_el = 1
        self._next_spr = 1
        self._next_anim = 0
        self._next_uf = 1

    # ---- elements
    def el_at(self, eid, img, x, y, w, h, colour=0):
        assert 0 <= x < 256 and 0 <= y < 256 and 0 <= w < 256 and 0 <= h < 256, (eid, x, y, w, h)
        self.el[eid] = (img, x, y, w, h, colour)
        return eid

    def element(self, img, x, y, w, h, colour=0):
        key = (img, x, y, w, h, colour)
        if key in self.el_key:
            return self.el_key[key]
        while self._next_el in self.EL_FIXED or self._next_el in self.el:
            self._next_el += 1
        eid = self._next_el
        assert eid < self.fix['EL_SHADOW'], 'too many elements'
        self.el_at(eid, *key)
        self.el_key[key] = eid
        return eid

    def rect(self, img, w, h):
        """Solid rectangle w x h of an atlas colour (w <= 192, h <= 128)."""
        assert w <= RECT_W and h <= RECT_H, (w, h)
        return self.element(IMG[img], 0, 0, w, h)

    def shape(self, img, name):
        x, y, w, h, _, _ = SHAPES[name]
        return self.element(IMG[img], x, y, w, h)

    def swatch(self, k, w=16, h=16):
        return self.element(IMG['PALETTE'], (k % 16) * 16, (k // 16) * 16, w, h)

    def word(self, name):
        x, y, w = WORD_POS[name]
        return self.element(IMG['WORDS'], x, y, w, WORD_H)

    def element_run(self, keys):
        """Elements with consecutive new ids (the code adds an offset to the first)."""
        start = self._next_el
        while any(start + k in self.EL_FIXED or start + k in self.el for k in range(len(keys))):
            start += 1
        for k, key in enumerate(keys):
            self.el_at(start + k, *key)
        self._next_el = start + len(keys)
        return start

    def box(self, w, h):
        """Touch box only: never drawn (image IMG_NONE), w x h read as signed bytes."""
        return self.element(IMG_NONE, 0, 0, w & 255, h & 255)

    # ---- sprites: parts are (kind, id, dx, dy), kind 0 element / 1 sprite
    def sprite_at(self, sid, parts):
        self.spr[sid] = list(parts)
        return sid

    def sprite(self, parts):
        while (self._next_spr in self.spr or self._next_spr in self.spr_reserved):
            self._next_spr += 1
        assert self._next_spr < 1277, 'too many sprites'
        return self.sprite_at(self._next_spr, parts)

    # ---- animations: frames are (kind, id, dx, dy), kind 0 element / 1 sprite
    def anim_at(self, aid, frames):
        assert frames
        self.anim[aid] = list(frames)
        return aid

    def animation(self, frames):
        while self._next_anim in self.anim or self._next_anim in self.anim_reserved:
            self._next_anim += 1
        return self.anim_at(self._next_anim, frames)

    # ---- unit frames: parts (kind 0 el / 1 sprite / 2 anim, id, dx, dy, layer)
    def unit_frame(self, parts):
        uid = self._next_uf
        self._next_uf += 1
        self.uf[uid] = list(parts)
        return uid

    # ---- unit scenarios: frames (unit frame, dx, dy)
    def scenario_at(self, cid, frames):
        self.scen[cid] = list(frames)
        return cid

    # ---- objects: items (kind b23, id, dx, dy, layer b24, slot b25)
    def object_at(self, oid, w, h, items):
        self.obj[oid] = (w, h, list(items))
        return oid

    # ---- serialisation
    def tables(self):
        f = self.fix
        B = [[] for _ in range(26)]
        S = [[] for _ in range(18)]
        n_el = max(max(self.el) + 1, 1403, f['EL_SHADOW'] + 1)
        for e in range(n_el):
            img, x, y, w, h, c = self.el.get(e, (IMG_NONE, 0, 0, 0, 0, 0))
            for k, val in enumerate((img, x, y, w, h, c)):
                B[k].append(val)
        # sprites
        n_spr = max(max(self.spr) + 1, f['SPR_SHADOW'] + 1)
        for s in range(n_spr):
            parts = self.spr.get(s, [])
            if not parts:
                S[0].append(1)
                S[1].append(0)
                continue
            S[0].append(len(S[2]))
            for kind, pid, dx, dy in parts:
                S[2].append(pid)
                S[3].append(dx)
                S[4].append(dy)
                B[6].append(kind)
            S[1].append(len(S[2]) - 1)
        if not S[2]:
            S[2].append(0); S[3].append(0); S[4].append(0); B[6].append(0)
        # animations (frame 0 = the empty sprite)
        S[7].append(0); B[7].append(0); B[8].append(0); B[9].append(1)
        n_anim = max(max(self.anim) + 1, f['ANIM_MIN'])
        for a in range(n_anim):
            frames = self.anim.get(a)
            if not frames:
                S[5].append(0)
                S[6].append(0)
                continue
            S[5].append(len(S[7]))
            for kind, fid, dx, dy in frames:
                S[7].append(fid)
                B[7].append(dx)
                B[8].append(dy)
                B[9].append(kind)
            S[6].append(len(S[7]) - 1)
        # unit frames
        n_uf = max(self.uf) + 1
        for u in range(n_uf):
            parts = self.uf.get(u, [])
            if not parts:
                S[8].append(1)
                S[9].append(0)
                continue
            S[8].append(len(S[10]))
            for kind, pid, dx, dy, layer in parts:
                S[10].append(pid)
                B[10].append(dx)
                B[11].append(dy)
                B[12].append(kind)
                B[13].append(layer)
            S[9].append(len(S[10]) - 1)
        if not S[10]:
            S[10].append(0); B[10].append(0); B[11].append(0); B[12].append(0); B[13].append(0)
        # unit scenarios (frame 0 = the empty unit frame)
        S[13].append(0); B[14].append(0); B[15].append(0); B[16].append(0); B[17].append(0)
        n_scen = max(max(self.scen) + 1, f['SCEN_MIN'])
        for c in range(n_scen):
            frames = self.scen.get(c)
            if not frames:
                S[11].append(0)
                S[12].append(0)
                continue
            S[11].append(len(S[13]))
            for uf, dx, dy in frames:
                S[13].append(uf)
                B[14].append(0)
                B[15].append(dx)
                B[16].append(dy)
                B[17].append(0)
            S[12].append(len(S[13]) - 1)
        # objects
        n_obj = max(max(self.obj) + 1, 146)
        for o in range(n_obj):
            w, h, items = self.obj.get(o, (1, 1, []))
            B[18].append(w)
            B[19].append(h)
            B[21].append(0)
            B[22].append(0)
            if not items:
                S[14].append(1)
                S[15].append(0)
                continue
            S[14].append(len(S[16]))
            for kind, iid, dx, dy, layer, slot in items:
                S[16].append(iid)
                S[17].append(dx)
                B[20].append(dy)
                B[23].append(kind)
                B[24].append(layer)
                B[25].append(slot)
            S[15].append(len(S[16]) - 1)
        return B, S

    def encode(self):
        B, S = self.tables()
        out = bytearray()
        for k, t in enumerate(B):
            assert len(t) < 32768
            out += struct.pack('>h', len(t))
            for val in t:
                if k in (0, 1, 2, 3, 4, 5):
                    assert 0 <= val < 256, (k, val)
                    out += struct.pack('>B', val)
                else:
                    assert -128 <= val < 128, (k, val)
                    out += struct.pack('>b', val)
        for k, t in enumerate(S):
            assert len(t) < 32768
            out += struct.pack('>h', len(t))
            for val in t:
                out += struct.pack('>h', val)
        return bytes(out)


# --------------------------------------------------------------------------------------------
# Ids that the code uses as numbers (per variant)
# --------------------------------------------------------------------------------------------

def _fixed(v):
    s1 = v == 's1'
    f = {
        'EL_SHADOW': 2166 if s1 else 2095,       # elements from here on are shadows
        'SPR_SHADOW': 2307 if s1 else 2257,      # sprites from here on are shadows
        # sprites
        'RING': 1811,                 # 1811..1814: mark of own selected units, 3 - ring kind
        'RALLY_MARK': 1830,           # building rally point (production panel open)
        'FOG_EDGE': 1851,             # unexplored cell beside explored ones
        'FOG_SEEN': 1852,             # 1852 + PORT_FOG: explored, not in sight
        'LIFE_FRAME': 1854,           # 1854..1867 unit life bar frames; 1863..1867 buildings
        'FIRE0': 1277,                # bullets: 1277 + kind*32 + orientation (32)
        'FIRE1': 1341,                # shells: 1341 + kind*32 + orientation (32)
        'ROCKET': 1405,               # rockets: 1405 + kind*16 + orientation (16)
        'SMOKE': 1440,                # rocket smoke puffs: 1440 + kind*7 + j
        'FUNNEL': 1470,               # craters/debris: getFunnel(t) = 1470 + (t - 6) * 4 (+ stage 0..3)
        'MENU_BAR': 1936 if s1 else 1902,  # s1 one sprite; s2 1902..1911 by text width
        'MENU_BAR_N': 1 if s1 else 10,
        'TXT_DOWN': 2036 if s1 else 1999,       # more text below (touch cell 8)
        'TXT_UP': 2035 if s1 else 1998,         # text above (touch cell 2)
        'FRAME_CORNER': 2062 if s1 else 2015,     # 4: group frame corners / own building selected
        'PLACE_CORNER': 2066 if s1 else 2019,     # 4: building placement corners
        'FOE_CORNER': 2070 if s1 else 2023,       # 4: enemy building selected
        'FRAME_EDGE': 2086 if s1 else 2039,       # 4: group frame edges (top, bottom, left, right)
        'FRAME_CELL': 2090 if s1 else 2043,       # cell inside the group frame
        'PLACE_OK': 2091 if s1 else 2044,         # placement cell free / blocked
        'PLACE_BAD': 2092 if s1 else 2045,
        'RADAR_DOT': 2094 if s1 else 2047,        # + ring kind + clan*4 (units), + clan*4 (buildings)
        'MM_CURSOR': 2109 if s1 else 2062,
        'MM_CORNER': 2110 if s1 else 2063,        # 4 corners, then 4 edges
        'MM_GRID': 2118 if s1 else 2071,
        'MENU_OVERLAY': 2183 if s1 else 2133,
        'PERU_LEVEL0': 2271 if s1 else 2221,
        # animations
        'ANIM_FLAME': 59, 'ANIM_FLAME2': 60,
        'ANIM_CURSOR': 249,           # 249 rally, 250 own, 251 own with group (move), 252 enemy
        'ANIM_UNDER_FRAME': 253,      # 253 infantry kinds (mask 0x403F), 254 others; 255/256 enemy
        'ANIM_SEL_UNIT': 257,         # 257/258 own, 259/260 enemy (settle to -4 afterwards)
        'ANIM_SEL_BU': 261,           # 261..264 own corners, 265..268 enemy corners
        'ANIM_BU_BUSY': 269,
        'ANIM_PANEL_OPEN': 270, 'ANIM_PANEL_CLOSE': 271,
        'ANIM_RADAR_PING': 286 if s1 else 285,
        'ANIM_PERU0': 295 if s1 else 294,         # mission preview: stage 0, stages 1..3, level
        'ANIM_PERU_STAGE': 296 if s1 else 295,
        'ANIM_PERU_LEVEL': 299 if s1 else 298,
        'ANIM_BOOM': 100,             # booms: 100..115 (booms[0] is a signed byte: ids < 128)
        'SCEN_MIN': 260,
        'ANIM_MIN': 420,              # levels up to 121 read animation 298/299 + level unguarded
    }
    res = set()
    for name, n in (('RING', 4), ('RALLY_MARK', 1), ('FOG_EDGE', 1), ('FOG_SEEN', 2), ('LIFE_FRAME', 14),
                    ('MENU_BAR', f['MENU_BAR_N']), ('TXT_DOWN', 1), ('TXT_UP', 1),
                    ('FRAME_CORNER', 4), ('PLACE_CORNER', 4), ('FOE_CORNER', 4), ('FRAME_EDGE', 4),
                    ('FRAME_CELL', 1), ('PLACE_OK', 1), ('PLACE_BAD', 1), ('RADAR_DOT', 8),
                    ('MM_CURSOR', 1), ('MM_CORNER', 8), ('MM_GRID', 1), ('MENU_OVERLAY', 1),
                    ('PERU_LEVEL0', 1)):
        res.update(range(f[name], f[name] + n))
    res.update(range(1277, 1500))          # shots, rockets, smoke, craters
    f['SPR_RESERVED'] = res
    ares = {59, 60}
    ares.update(range(100, 116))           # booms
    ares.update(range(246, 272))
    ares.update(range(285, 287))
    ares.update(range(294, 312))
    f['ANIM_RESERVED'] = ares
    return f


FIXED = {'s1': _fixed('s1'), 's2': _fixed('s2')}


# --------------------------------------------------------------------------------------------
# Content
# --------------------------------------------------------------------------------------------

class Layout:
    def __init__(self, v):
        self.v = v
        s1 = v == 's1'
        self.W = 480 if s1 else 240          # logical screen width
        self.CX = self.W // 2                # menus are drawn around (CX, SSZ_H / 2)
        self.H = 320 if s1 else 400          # SSZ_H the layout is made for (480x320, 480x800)
        self.INTERVAL = 40 if s1 else 20     # Render.MENU_INTERVAL
        self.LH = 24 if s1 else 14           # a text line in panels (DrawText: 21 px high)
        self.TEXT_MID = 3 if s1 else 0       # middle of a text line below the y given to DrawText
        self.PW = 200 if s1 else 110         # half width of the menu panel
        self.PH = 126 if s1 else 120         # half height of the menu panel (dy is a byte)


def area(d, img, w, h, x0=0, y0=0):
    """Sprite parts covering w x h with solid rectangles of one atlas colour."""
    parts = []
    y = 0
    while y < h:
        ph = min(RECT_H, h - y)
        x = 0
        while x < w:
            pw = min(RECT_W, w - x)
            parts.append((0, d.rect(img, pw, ph), x0 + x, y0 + y))
            x += pw
        y += ph
    return parts


def framed(d, w, h, x0, y0, body='PANEL', frame='FRAME', t=2):
    """A panel: frame colour rectangle with the body rectangle on it."""
    return area(d, frame, w + 2 * t, h + 2 * t, x0 - t, y0 - t) + area(d, body, w, h, x0, y0)


def flash(d, parts_on):
    """Two-frame blinking animation: the parts, then nothing."""
    return d.animation([(1, d.sprite(parts_on), 0, 0), (1, 0, 0, 0)])


P = 2      # b24 = 2: a slot item of a panel (drawn by the panel code)
PLAIN = 0  # b24 = 0: drawn as it is (element/sprite/animation by b23)
K_EL, K_SPR, K_ANIM = 0, 1, 2


def build_menu_panels(d, L):
    PW, PH, CX = L.PW, L.PH, L.CX

    # arrows used by scrolled lists and texts
    arrow_dn = d.shape('BUTTON', 'TD16')
    arrow_up = d.shape('BUTTON', 'TU16')
    arrow_dn_hi = flash(d, [(0, d.shape('HILITE', 'TD16'), 0, 0)])
    arrow_up_hi = flash(d, [(0, d.shape('HILITE', 'TU16'), 0, 0)])
    box_arrow = d.box(28, 24)

    # ---- 139: menu list / text screen
    back = d.sprite(framed(d, 2 * PW, 2 * PH, -PW, -PH))
    band_h = L.LH + (2 if L.v == 's1' else 6)
    header_band = d.sprite(area(d, 'BUTTON', 2 * PW - 8, band_h, -PW + 4, -PH + 4))
    hdr_y = -PH + 4 + band_h // 2 - L.TEXT_MID
    # list / text origin below the band; s1 rows (40 apart) start 2 below it and their text
    # 7 above the given y
    top = -PH + 4 + band_h + (11 if L.v == 's1' else 6)
    if L.v == 's1':
        # arrows at the right end of the list, so that five rows of 40 fit
        dn_xy = (PW - 24, PH - 22)
        up_xy = (PW - 24, top)
        end_y = PH - 4
    else:
        # arrows side by side below the list
        dn_xy = (6, PH - 20)
        up_xy = (-22, PH - 20)
        end_y = PH - 24
    lic = [d.sprite([(0, d.swatch(k), -8, 0)]) for k in (3, 0, 4)]
    lic = lic[0]
    items = [
        (K_SPR, back, 0, 0, PLAIN, 0),
        (K_EL, 0, 0, hdr_y, P, 0),                   # header text
        (K_SPR, header_band, 0, 0, P, 0),            # header decoration (under the text)
        (K_EL, 0, -PW + 8, -PH + 8, P, 1),           # text_y without a header
        (K_EL, 0, -PW + 8, top, P, 1),               # text_y with a header
        (K_EL, 0, PW - 8 - (28 if L.v == 's1' else 0), end_y, P, 2),   # end of the list / text box
        (K_EL, arrow_dn, dn_xy[0], dn_xy[1], P, 3),
        (K_ANIM, arrow_dn_hi, dn_xy[0], dn_xy[1], P, 3),
        (K_EL, arrow_up, up_xy[0], up_xy[1], P, 4),
        (K_ANIM, arrow_up_hi, up_xy[0], up_xy[1], P, 4),
        (K_SPR, lic, 0, end_y - 20, P, 5),           # licence badge (menus 30, 31)
        (K_EL, box_arrow, dn_xy[0] - 5, dn_xy[1] - 4, P, 15),    # touch cell 8 (down)
        (K_EL, box_arrow, up_xy[0] - 5, up_xy[1] - 4, P, 15),    # touch cell 2 (up)
    ]
    d.object_at(139, 1, 1, items)

    # ---- selection marks beside the chosen menu row (drawn after the text)
    if L.v == 's2':
        ox, oy = 30, 3 - 60
    else:
        ox, oy = 150, 8 - 60
    mid = L.TEXT_MID
    for k in range(d.fix['MENU_BAR_N']):
        hw = (50 + 10 * k) if L.v == 's2' else 100
        hw = min(hw, PW - 14)
        parts = [(0, d.shape('HILITE', 'TR12'), CX - hw - 14 - ox, mid - 6 - oy),
                 (0, d.shape('HILITE', 'TL12'), CX + hw + 2 - ox, mid - 6 - oy)]
        d.sprite_at(d.fix['MENU_BAR'] + k, parts)

    # text scroll arrows in default-font mode (Render draws them at fixed places)
    d.sprite_at(d.fix['TXT_UP'], [(0, arrow_up, -8, -5)])
    d.sprite_at(d.fix['TXT_DOWN'], [(0, arrow_dn, -8, -5)])

    # ---- 140: dialog (story, tutorial): portrait, speaker names, text
    DH = 110 if L.v == 's1' else 90
    back = d.sprite(framed(d, 2 * PW, 2 * DH, -PW, -DH))
    # speaker portraits: a solid square in the speaker's colour on a frame
    portraits = [d.sprite([(0, d.rect('FRAME', 44, 44), 0, 0), (0, d.rect(img, 40, 40), 2, 2)])
                 for img in ('CLAN0', 'LIFE_G', 'HILITE', 'PROD')]
    pbase = portraits[0]
    talk = [d.animation([(1, portraits[i], 0, 0), (1, d.sprite([(0, d.rect('HILITE', 44, 4), 0, 40)]), 0, 0)])
            for i in range(4)]
    talk2 = [d.animation([(1, portraits[i], 0, 0)]) for i in range(4)]
    assert talk == list(range(talk[0], talk[0] + 4)) and talk2 == list(range(talk2[0], talk2[0] + 4))
    assert portraits == list(range(pbase, pbase + 4))
    nx = -PW + 56 + (2 * PW - 56) // 2
    items = [
        (K_SPR, back, 0, 0, PLAIN, 0),
        (K_SPR, pbase, -PW + 6, -DH + 6, P, 0),
        (K_ANIM, talk[0], -PW + 6, -DH + 6, P, 0),
        (K_ANIM, talk2[0], -PW + 6, -DH + 6, P, 0),
        (K_EL, 0, -PW + 8, -DH + max(56, 8 + 3 * L.LH + 2), P, 1),
        (K_EL, 0, PW - 8, DH - 22, P, 2),
        (K_EL, arrow_dn, 6, DH - 20, P, 3),
        (K_ANIM, arrow_dn_hi, 6, DH - 20, P, 3),
        (K_EL, arrow_up, -22, DH - 20, P, 4),
        (K_ANIM, arrow_up_hi, -22, DH - 20, P, 4),
        (K_EL, 0, nx, -DH + 8, P, 5),
        (K_EL, 0, nx, -DH + 8 + L.LH, P, 6),
        (K_EL, 0, nx, -DH + 8 + 2 * L.LH, P, 7),
        (K_EL, box_arrow, 1, DH - 24, P, 15),
        (K_EL, box_arrow, -27, DH - 24, P, 15),
    ]
    d.object_at(140, 1, 1, items)

    # ---- 141: statistics (menus 9, 12)
    back = d.sprite(framed(d, 2 * PW, 2 * PH, -PW, -PH))
    star = d.sprite([(0, d.shape('HILITE', 'DIA16'), -8, 0)])
    lh = L.LH
    y0 = -PH + 6
    cL, cM, cR = -PW // 2, PW // 6, PW * 2 // 3
    row = lambda r: y0 + r * (lh + 4)
    items = [(K_SPR, back, 0, 0, PLAIN, 0),
             (K_EL, 0, 0, row(0), P, 6), (K_EL, 0, 0, row(1), P, 6),
             (K_EL, 0, cL, row(2) + 6, P, 0), (K_EL, 0, cR, row(2) + 6, P, 0)]
    for k in range(5):
        items.append((K_SPR, star, -2 * 20 + k * 20, PH - 22, P, 0))
    items += [(K_EL, 0, cL, row(3) + 6, P, 1), (K_EL, 0, cM, row(3) + 6, P, 1),
              (K_EL, 0, cR, row(3) + 6, P, 2),
              (K_EL, 0, cL, row(4) + 6, P, 3), (K_EL, 0, cM, row(4) + 6, P, 3),
              (K_EL, 0, cR, row(4) + 6, P, 4),
              (K_EL, 0, cL, row(5) + 6, P, 5), (K_EL, 0, cR, row(5) + 6, P, 5),
              (K_EL, 0, cL, row(6) + 6, P, 7), (K_EL, 0, cR, row(6) + 6, P, 7)]
    d.object_at(141, 1, 1, items)

    # ---- 142: mission preview (menus 16, 62): map frame, briefing marks, left/right/fire touch
    MW, MH = min(PW - 10, 100), 80
    back = d.sprite(framed(d, 2 * MW, 2 * MH, -MW, -MH, body='DKGRASS'))
    box_side = d.box(40, 60)
    box_mid = d.box(min(2 * MW - 80, 120), 60)
    items = [(K_SPR, back, 0, 0, P, 0),
             (K_EL, 0, 0, 0, P, 0),
             (K_EL, box_side, -MW, -30, P, 15),
             (K_EL, box_side, MW - 40, -30, P, 15),
             (K_EL, box_mid, -MW + 40, -30, P, 15)]
    d.object_at(142, 1, 1, items)
    # briefing animations: stage 0 at (0, 0) of the screen, stages 1..3 and one per level at the
    # map centre: a blinking target mark
    d.anim_at(d.fix['ANIM_PERU0'], [(1, 0, 0, 0)])
    mark = [d.sprite([(0, d.shape('HILITE', 'DIA16'), -8 + dx, -8 + dy)])
            for dx, dy in ((-60, -40), (40, -30), (-20, 30), (60, 40), (0, 0), (-50, 10), (30, 0),
                           (10, -50), (-30, -10), (50, 20))]
    for st in range(3):
        d.anim_at(d.fix['ANIM_PERU_STAGE'] + st, [(1, mark[4], 0, 0), (1, mark[4], 0, 0), (1, 0, 0, 0)])
    for lv in range(10):
        aid = d.fix['ANIM_PERU_LEVEL'] + lv
        if aid in d.anim:
            continue
        d.anim_at(aid, [(1, mark[lv % len(mark)], 0, 0), (1, mark[lv % len(mark)], 0, 0), (1, 0, 0, 0)])
    d.sprite_at(d.fix['PERU_LEVEL0'], [])

    # ---- 143: downloadable maps list (three rows)
    back = d.sprite(framed(d, 2 * PW, 2 * PH, -PW, -PH))
    rowsel = d.sprite(area(d, 'BTN_DARK', 2 * PW - 12, 2 * lh + 6, -PW + 6, -4))
    got = d.sprite([(0, d.shape('LIFE_G', 'C12'), 0, 0)])
    items = [(K_SPR, back, 0, 0, PLAIN, 0), (K_EL, 0, 0, -PH + 6, P, 0)]
    for r in range(3):
        ry = -PH + 12 + lh + r * (2 * lh + 14)
        items += [(K_SPR, rowsel, 0, ry, P, r + 1), (K_EL, 0, 0, ry, P, r + 1),
                  (K_EL, 0, -PW // 2, ry + lh, P, r + 1), (K_EL, 0, PW // 2, ry + lh, P, r + 1),
                  (K_SPR, got, PW - 26, ry + lh, P, r + 1)]
    items += [(K_EL, arrow_dn, 6, PH - 20, P, 4), (K_ANIM, arrow_dn_hi, 6, PH - 20, P, 4),
              (K_EL, arrow_up, -22, PH - 20, P, 5), (K_ANIM, arrow_up_hi, -22, PH - 20, P, 5)]
    box_row = d.element(IMG_NONE, 0, 0, min(2 * PW - 12, 255), 2 * lh + 6)
    items += [(K_EL, box_arrow, 1, PH - 24, P, 15), (K_EL, box_arrow, -27, PH - 24, P, 15)]
    for r in range(3):
        ry = -PH + 12 + lh + r * (2 * lh + 14)
        items.append((K_EL, box_row, -PW + 6, ry - 4, P, 15))
    d.object_at(143, 1, 1, items)


def build_softkeys(d, L):
    W = L.W
    y = -24
    bodyL = d.sprite([(0, d.rect('BUTTON', WORD_W + 4, WORD_H + 4), 0, 0)])
    lab_ok = d.sprite([(0, d.word('OK'), 2, 2)])
    lab_menu = d.sprite([(0, d.word('MENU'), 2, 2)])
    assert lab_menu == lab_ok + 1
    lab_back = d.sprite([(0, d.word('BACK'), 2, 2)])
    lab_back2 = d.sprite([(0, d.word('BACK'), 2, 2)])
    assert lab_back2 == lab_back + 1
    hiL = flash(d, [(0, d.rect('HILITE', WORD_W + 4, WORD_H + 4), 0, 0), (0, d.word('OK_HI'), 2, 2)])
    hiR = flash(d, [(0, d.rect('HILITE', WORD_W + 4, WORD_H + 4), 0, 0), (0, d.word('BACK_HI'), 2, 2)])
    rx = W - WORD_W - 4
    box = d.box(WORD_W + 14, 24)
    items = [
        (K_SPR, bodyL, 0, y, P, 0), (K_SPR, lab_ok, 0, y, P, 0), (K_ANIM, hiL, 0, y, P, 0),
        (K_SPR, bodyL, rx, y, P, 1), (K_SPR, lab_back, rx, y, P, 1), (K_ANIM, hiR, rx, y, P, 1),
        (K_EL, box, 0, y, P, 15),             # touch cell 10 (left soft key)
        (K_EL, box, W - WORD_W - 14, y, P, 15),   # touch cell 11 (right soft key)
    ]
    d.object_at(144, 1, 1, items)


def build_game_panels(d, L):
    f = d.fix
    W, CX, PW, LH = L.W, L.CX, L.PW, L.LH
    mid = L.TEXT_MID

    def arrow(img_shape, x, y):
        sp = d.sprite([(0, d.shape('BUTTON', img_shape), 0, 0)])
        an = flash(d, [(0, d.shape('HILITE', img_shape), 0, 0)])
        return sp, an

    # ---- 133: top bar with radar (radar: 1 px per map cell, window 2*rx x 2*ry cells)
    rx, ry = (32, 24) if L.v == 's1' else (24, 20)
    RW, RH = 2 * rx, 2 * ry
    bar_h = LH + 4
    bar = d.sprite(area(d, 'PANEL', W - RW, bar_h, RW, 0) + area(d, 'FRAME', W - RW, 2, RW, bar_h))
    radar_back = d.sprite(area(d, 'FOG', RW, RH))
    radar_frame = d.sprite(outline_parts(d, 'FRAME', RW + 2, RH + 2, -1, -1, 1))
    radar_flash = flash(d, outline_parts(d, 'HILITE', RW, RH))
    cw = (W - RW) // 3
    items = [(K_SPR, bar, 0, 0, PLAIN, 0), (K_SPR, radar_back, 0, 0, PLAIN, 0)]
    warn = d.sprite([(0, d.rect('LIFE_R', cw - 8, bar_h - 4), 0, 0)])
    for slot in range(3):
        x0 = RW + slot * cw
        fl = flash(d, [(0, d.rect('LIFE_R', cw - 8, bar_h - 4), 0, 0)])
        fl2 = flash(d, [(0, d.rect('HILITE', cw - 8, 3), 0, bar_h - 7)])
        if slot == 1:
            items += [(K_SPR, warn, x0 + 4, 2, P, slot), (K_ANIM, fl2, x0 + 4, 2, P, slot)]
        else:
            items += [(K_ANIM, fl, x0 + 4, 2, P, slot), (K_ANIM, fl2, x0 + 4, 2, P, slot)]
        items.append((K_EL, 0, x0 + cw // 2, bar_h // 2 - mid, P, slot))
    items += [(K_EL, 0, rx, ry, P, 3), (K_EL, 0, RW, RH, P, 3), (K_ANIM, radar_flash, 0, 0, P, 3),
              (K_SPR, radar_frame, 0, 0, P, 4),
              (K_SPR, d.sprite([]), 0, 0, P, 5),
              (K_EL, d.box(RW - 5, RH - 5), 0, 0, P, 15)]
    d.object_at(133, 1, 1, items)

    # ---- 134: group buttons 1..4 (slots 2..5) under the top bar
    bw, bh = ((W - RW - 4) // 4 - 4, LH + (0 if L.v == 's1' else 6))
    by = bar_h + 4
    items = []
    pos = []
    for g in range(4):
        bx = RW + 4 + g * (bw + 4)
        pos.append(bx)
        items.append((K_SPR, d.sprite([(0, d.rect('BTN_DARK', bw, bh), 0, 0)]), bx, by, PLAIN, 0))
    sel = d.sprite([(0, d.rect('BUTTON', bw, bh), 0, 0), (0, d.rect('HILITE', bw, 3), 0, bh - 3)])
    fl = flash(d, outline_parts(d, 'HILITE', bw, bh))
    for g in range(4):
        bx = pos[g]
        items += [(K_SPR, sel, bx, by, P, g + 2), (K_ANIM, fl, bx, by, P, g + 2),
                  (K_EL, 0, bx + bw * 2 // 3, by + bh // 2 - mid, P, g + 2),
                  (K_EL, 0, bx + bw // 5, by + bh // 2 - mid, P, g + 2)]
    items.append((K_SPR, d.sprite([]), 0, 0, P, 6))
    box = d.box(bw, bh)
    # Touch boxes for groups 1..3 only: the fourth touch cell (misc66[3] = 9) is the radar's,
    # whose tap opens the minimap (group 4 stays on key 9).
    for g in range(3):
        items.append((K_EL, box, pos[g], by, P, 15))
    d.object_at(134, 1, 1, items)

    # ---- 135: production (unit list of a building)
    PH2 = 84
    back = d.sprite(framed(d, 2 * PW, 2 * PH2, -PW, -PH2))
    la, la_f = arrow('TL16', 0, 0)
    ra, ra_f = arrow('TR16', 0, 0)
    up, up_f = arrow('TU16', 0, 0)
    dn, dn_f = arrow('TD16', 0, 0)
    icon0 = None
    for t in range(N_UNIT_TYPES):                 # icon = base + unit type (chunk 124)
        sid = d.sprite(unit_icon_parts(d, t, -18, 0))
        icon0 = sid if icon0 is None else icon0
        assert sid == icon0 + t
    bar_frame = d.sprite([(0, d.rect('BLACK', 54, 6), -1, -1)])
    iy = -PH2 + LH + 8
    items = [(K_SPR, back, 0, 0, PLAIN, 0),
             (K_SPR, la, -PW + 8, iy + 10, P, 0), (K_ANIM, la_f, -PW + 8, iy + 10, P, 0),
             (K_SPR, ra, PW - 24, iy + 10, P, 1), (K_ANIM, ra_f, PW - 24, iy + 10, P, 1),
             (K_SPR, up, PW - 40, iy + 44, P, 2), (K_ANIM, up_f, PW - 40, iy + 44, P, 2),
             (K_SPR, dn, PW - 40, iy + 44 + 2 * LH + 8, P, 3), (K_ANIM, dn_f, PW - 40, iy + 44 + 2 * LH + 8, P, 3),
             (K_EL, 0, 0, -PH2 + 4, P, 4),
             (K_SPR, icon0, 0, iy, P, 5),
             (K_EL, 0, PW - 32, iy + 44 + LH + 4, P, 6),
             (K_EL, 0, -PW // 2, iy + 44, P, 7), (K_EL, 0, -PW // 2, iy + 44 + LH, P, 8),
             (K_EL, 0, -PW // 2, iy + 44 + 2 * LH, P, 9), (K_EL, 0, 0, iy + 44 + 3 * LH, P, 10),
             (K_SPR, bar_frame, -26, PH2 - 12, P, 11), (K_EL, 1400, -26, PH2 - 12, P, 11)]
    b16 = d.box(28, 28)
    z = d.box(0, 0)
    items += [(K_EL, b16, -PW + 2, iy + 4, P, 15), (K_EL, b16, PW - 30, iy + 4, P, 15),
              (K_EL, b16, PW - 46, iy + 38, P, 15), (K_EL, b16, PW - 46, iy + 38 + 2 * LH + 8, P, 15),
              (K_EL, z, 0, 0, P, 15), (K_EL, z, 0, 0, P, 15), (K_EL, z, 0, 0, P, 15),
              (K_EL, d.box(40, 40), -20, iy, P, 15)]
    d.object_at(135, 1, 1, items)

    # ---- 136: build menu (building types): name, icon, price, count
    bottom = iy + 44 + 2 * LH + 10
    back = d.sprite(framed(d, 2 * PW, bottom + PH2, -PW, -PH2))
    bicon0 = None
    for t in range(N_BU_TYPES):                  # icon = base + building type (chunk 125)
        sid = d.sprite(building_icon_parts(d, t, -18, 0))
        bicon0 = sid if bicon0 is None else bicon0
        assert sid == bicon0 + t
    items = [(K_SPR, back, 0, 0, PLAIN, 0),
             (K_SPR, la, -PW + 8, iy + 10, P, 0), (K_ANIM, la_f, -PW + 8, iy + 10, P, 0),
             (K_SPR, ra, PW - 24, iy + 10, P, 1), (K_ANIM, ra_f, PW - 24, iy + 10, P, 1),
             (K_EL, 0, 0, -PH2 + 4, P, 2),
             (K_SPR, bicon0, 0, iy, P, 3),
             (K_EL, 0, 0, iy + 44, P, 4),
             (K_EL, 0, 0, iy + 44 + LH, P, 5),
             (K_EL, b16, -PW + 2, iy + 4, P, 15), (K_EL, b16, PW - 30, iy + 4, P, 15),
             (K_EL, z, 0, 0, P, 15), (K_EL, z, 0, 0, P, 15),
             (K_EL, d.box(40, 40), -20, iy, P, 15)]
    d.object_at(136, 1, 1, items)

    # ---- 137: laboratory (upgrades)
    back = d.sprite(framed(d, 2 * PW, 2 * PH2, -PW, -PH2))
    up0 = None
    for k in range(64):                           # icon = base + upgrade number
        sid = d.sprite([(0, d.rect('BTN_DARK', 36, 36), -18, 0),
                        centred(d, 'PROD', 'DIA16', 0, 18), (0, d.swatch(k % 48 + 16, 6, 6), -3, 15)])
        up0 = sid if up0 is None else up0
        assert sid == up0 + k
    locked = d.sprite([(0, d.rect('GREY', 36, 36), -18, 0)])
    made = d.sprite([centred(d, 'LIFE_G', 'C12', 12, 6)])
    assert made == locked + 1
    items = [(K_SPR, back, 0, 0, PLAIN, 0),
             (K_SPR, la, -PW + 8, iy + 10, P, 0), (K_ANIM, la_f, -PW + 8, iy + 10, P, 0),
             (K_SPR, ra, PW - 24, iy + 10, P, 1), (K_ANIM, ra_f, PW - 24, iy + 10, P, 1),
             (K_EL, 0, -PW + 8, iy + 42, P, 2), (K_EL, 0, PW - 8, PH2 - 18, P, 2),
             (K_SPR, up0, 0, iy, P, 3), (K_SPR, locked, 0, iy, P, 3),
             (K_EL, 0, 0, -PH2 + 4, P, 4),
             (K_SPR, d.sprite([(0, d.rect('BLACK', 36, 6), -1, -1)]), -17, PH2 - 12, P, 5),
             (K_EL, 1400, -17, PH2 - 12, P, 5),
             (K_EL, b16, -PW + 2, iy + 4, P, 15), (K_EL, b16, PW - 30, iy + 4, P, 15),
             (K_EL, z, 0, 0, P, 15), (K_EL, z, 0, 0, P, 15),
             (K_EL, d.box(40, 40), -20, iy, P, 15)]
    d.object_at(137, 1, 1, items)
    d.object_at(138, 1, 1, [])

    # ---- 145: context button (touch), group count, options (touch cells 2, 4, 6)
    cb = 40
    cx0 = CX - cb // 2
    cy0 = -28
    ctx = [d.sprite([(0, d.word(w), 0, 2)]) for w in ('CMD', 'CMD_HI', 'CMD_HI', 'CMD_HI')]
    assert ctx == list(range(ctx[0], ctx[0] + 4))
    cnt = d.sprite([(0, d.rect('BTN_DARK', 30, 24), 0, 0)])
    ow = WORD_POS['SIEGE'][2]
    ox0 = CX - ow // 2
    opt_sel = d.sprite([(0, d.rect('HILITE', ow + 4, WORD_H + 4), -2, -2)])

    def word_key(name):
        x, y, w = WORD_POS[name]
        return (IMG['WORDS'], x, y, w, WORD_H, 0)
    siege = d.element_run([word_key('SIEGE'), word_key('MOVE')])     # + context_moves_to_siege
    aim = d.element(*word_key('AIM'))
    items = [(K_SPR, ctx[0], cx0, cy0, P, 0),
             (K_SPR, cnt, cx0 - 36, cy0, P, 1), (K_EL, 0, cx0 - 21, cy0 + 12 - mid, P, 1)]
    for sl, ico in ((2, siege), (3, aim), (4, aim)):
        oy = cy0 - (sl - 1) * 28
        items += [(K_SPR, opt_sel, ox0, oy, P, sl),
                  (K_EL, ico, ox0, oy, P, sl),
                  (K_EL, 0, ox0 + ow + 12, oy + WORD_H // 2 - mid, P, sl)]
    # cell 2: the button (opens the options; pressed again: siege), cell 4: AIM, cell 6: unused
    items += [(K_EL, d.box(cb, 24), cx0, cy0, P, 15),
              (K_EL, d.box(ow, WORD_H + 4), ox0, cy0 - 56 - 2, P, 15),
              (K_EL, d.box(0, 0), 0, 0, P, 15)]
    d.object_at(145, 1, 1, items)

    # ---- panel open / close animations, in-game menu overlay
    def box_frame(w, h):
        return d.sprite(outline_parts(d, 'FRAME', w, h, -w // 2, -h // 2))
    d.anim_at(f['ANIM_PANEL_OPEN'], [(1, box_frame(60, 40), 0, 0), (1, box_frame(140, 100), 0, 0)])
    d.anim_at(f['ANIM_PANEL_CLOSE'], [(1, box_frame(140, 100), 0, 0), (1, box_frame(60, 40), 0, 0)])
    d.sprite_at(f['MENU_OVERLAY'], area(d, 'FOG', W + 30, 520 if L.v == 's1' else 440, -15, -10))

    # ---- minimap: cursor, frame corners and edges, grid (nothing)
    d.sprite_at(f['MM_CURSOR'], [(0, d.rect('WHITE', 12, 2), 200 - 6, 200 - 1),
                                 (0, d.rect('WHITE', 2, 12), 200 - 1, 200 - 6)])
    for k, (dx, dy) in enumerate(((-3, -3), (0, -3), (0, 0), (-3, 0))):
        d.sprite_at(f['MM_CORNER'] + k, [(0, d.rect('FRAME', 3, 3), 90 + dx, 60 + dy)])
    d.sprite_at(f['MM_CORNER'] + 4, [(0, d.rect('FRAME', 20, 3), 90, 60 - 3)])
    d.sprite_at(f['MM_CORNER'] + 5, [(0, d.rect('FRAME', 3, 20), 90, 60)])
    d.sprite_at(f['MM_CORNER'] + 6, [(0, d.rect('FRAME', 20, 3), 90, 60)])
    d.sprite_at(f['MM_CORNER'] + 7, [(0, d.rect('FRAME', 3, 20), 90 - 3, 60)])
    d.sprite_at(f['MM_GRID'], [])


# --------------------------------------------------------------------------------------------
# Terrain and map objects (shared numbering: /ml is one file for both variants)
# --------------------------------------------------------------------------------------------

# tile id -> (atlas colour, dot colour or None); sprite id = TILE_SPRITE0 + tile id
TILE_SPRITE0 = 1
TILES = []
for _base, _dot in (('GRASS', 'DKGRASS'), ('SAND', 'DIRT'), ('DIRT', 'SAND'), ('DKGRASS', 'GRASS'),
                    ('ROAD', 'DIRT')):
    TILES += [(_base, None), (_base, _dot), (_base, _dot), (_base, _dot)]   # 0..19: 5 random groups
TILES += [('GRASS', None), ('SAND', None), ('DIRT', None), ('ROAD', None)]   # 20..23 plain
TILES += [('WATER', None), ('WATER', 'SMOKE'), ('WATER', None), ('WATER', 'WHITE')]   # 24..27
TILES += [('ROCK', None), ('ROCK', 'RUIN'), ('ROCK', None), ('ROCK', 'SMOKE')]       # 28..31
DOT_POS = [None, (5, 4), (19, 12), (10, 13)]

# map objects: object id -> (name, w, h); object k of a map = location[32 + k] = MAP_OBJECTS[k]
MAP_OBJECTS = [(20, 'tree', 1, 1), (21, 'rocks', 2, 1), (22, 'bush', 1, 1), (23, 'crates', 1, 1),
               (24, 'ruins', 2, 2), (30, 'trees', 2, 2), (31, 'big rock', 2, 2)]
LOC_OFF = [0, 4, 8, 12, 16, 20] + [24] * 7 + [24, 32, 34] + [32 + len(MAP_OBJECTS)] * 14
assert len(LOC_OFF) == 30
N_LOCATION_SETS = 4


def build_ml():
    out = bytearray(struct.pack('>b', N_LOCATION_SETS))
    loc = [TILE_SPRITE0 + t for t in range(len(TILES))] + [o[0] for o in MAP_OBJECTS]
    assert len(TILES) == 32
    for _ in range(N_LOCATION_SETS):
        out += struct.pack('>h', len(loc))
        for v in loc:
            out += struct.pack('>h', v)
        for v in LOC_OFF:
            out += struct.pack('>h', v)
    return bytes(out)


def build_terrain(d):
    for t, (base, dot) in enumerate(TILES):
        parts = [(0, d.rect(base, 30, 20), 0, 0)]
        if dot is not None:
            x, y = DOT_POS[t % 4] or (12, 8)
            parts.append((0, d.rect(dot, 4, 4), x, y))
        d.sprite_at(TILE_SPRITE0 + t, parts)
    for oid, name, w, h in MAP_OBJECTS:
        pw, ph = w * 30, h * 20
        if name in ('tree', 'trees', 'bush'):
            shape = 'C20' if name != 'bush' else 'C14'
            n = 1 if name != 'trees' else 3
            items = []
            for k in range(n):
                x, y = [(5, 0), (30, 8), (14, 20)][k] if n > 1 else ((30 - SHAPES[shape][2]) // 2, 0)
                items.append((K_EL, d.shape('FOREST', shape), x, y, 1, 0))
        elif name in ('rocks', 'big rock'):
            items = [(K_EL, d.rect('ROCK', pw - 6, ph - 4), 3, 2, 1, 0)]
        elif name == 'crates':
            items = [(K_EL, d.rect('DIRT', 18, 14), 6, 3, 1, 0)]
        else:
            items = [(K_EL, d.rect('RUIN', pw - 4, ph - 4), 2, 2, 1, 0)]
        d.object_at(oid, w, h, items)


# --------------------------------------------------------------------------------------------
# The world: units, buildings, walls, marks, shots, explosions
# --------------------------------------------------------------------------------------------

N_UNIT_TYPES = 19
INFANTRY_MASK = 0x403F            # unit types drawn small (Render: animation 253 vs 254)
N_BU_TYPES = 15
# orientation o (0..7) -> unit vector; 0 = up, clockwise
ORIENT = [(0, -1), (1, -1), (1, 0), (1, 1), (0, 1), (-1, 1), (-1, 0), (-1, -1)]


def get_scen(unit_type):
    """Scenario base of a unit type (every state below 10), as Ai.getScen returns it."""
    return 16 * unit_type if unit_type < 4 else 64 + 8 * (unit_type - 4)


SCEN_STATE10 = 231                # states 10.. -> scenario 231 + state - 10 (not oriented)


def bu_size(t):
    return (3, 2) if t % 8 == 0 else (2, 2)


def bu_clan(t):
    return 0 if t < 8 else 1


def corner_parts(d, img, k, t=2, arm=10):
    """L-shaped mark of a 30x20 cell corner k (0 top-left, 1 top-right, 2 bottom-left,
    3 bottom-right)."""
    x0 = 0 if k in (0, 2) else 30 - arm
    y0 = 0 if k in (0, 1) else 20 - t
    xv = 0 if k in (0, 2) else 30 - t
    yv = 0 if k in (0, 1) else 20 - arm
    return [(0, d.rect(img, arm, t), x0, y0), (0, d.rect(img, t, arm), xv, yv)]


def outline_parts(d, img, w, h, x0=0, y0=0, t=2):
    return [(0, d.rect(img, w, t), x0, y0), (0, d.rect(img, w, t), x0, y0 + h - t),
            (0, d.rect(img, t, h - 2 * t), x0, y0 + t), (0, d.rect(img, t, h - 2 * t), x0 + w - t, y0 + t)]


def centred(d, img, shape, cx, cy):
    _, _, w, h, _, _ = SHAPES[shape]
    return (0, d.shape(img, shape), cx - w // 2, cy - h // 2)


def unit_icon_parts(d, t, x0=0, y0=0, size=36):
    """Icon of a unit type for panels: own-side circle with the type swatch."""
    shape = 'C20' if (1 << t) & INFANTRY_MASK else 'C28'
    return [(0, d.rect('BTN_DARK', size, size), x0, y0),
            centred(d, 'CLAN0', shape, x0 + size // 2, y0 + size // 2),
            (0, d.swatch(t, 8, 8), x0 + size // 2 - 4, y0 + size // 2 - 4)]


def building_icon_parts(d, t, x0=0, y0=0, size=36):
    bw, bh = (28, 20) if bu_size(t)[0] == 3 else (22, 22)
    return [(0, d.rect('BTN_DARK', size, size), x0, y0),
            (0, d.rect('BU_CLAN0' if bu_clan(t) == 0 else 'BU_CLAN1', bw, bh),
             x0 + (size - bw) // 2, y0 + (size - bh) // 2),
            (0, d.swatch(32 + t % 8 + (16 if t >= 8 else 0), 8, 8), x0 + size // 2 - 4, y0 + size // 2 - 4)]


def build_world(d, L):
    f = d.fix
    # ---- units: one frame per type and orientation; own side blue, enemy side red (image 8 is
    # swapped for image 9 by the game for units 51..100), the swatch tells the type
    body_frames = {}
    for t in range(N_UNIT_TYPES):
        small = (1 << t) & INFANTRY_MASK
        shape = 'C12' if small else 'C20'
        sw = SHAPES[shape][2]
        for o in range(8):
            ux, uy = ORIENT[o]
            r = sw // 2
            mk = 4 if small else 6
            for bob in (0,):
                parts = [(0, d.shape('CLAN0', shape), 15 - r, 10 - r - bob, 0),
                         (0, d.swatch(t, mk, mk), 15 - mk // 2, 10 - mk // 2 - bob, 0),
                         (0, d.rect('WHITE', 3, 3), 15 + ux * (r - 1) - 1, 10 + uy * (r - 1) - 1 - bob, 0)]
                body_frames[t, o, bob] = d.unit_frame(parts)
    for t in range(N_UNIT_TYPES):
        idle = get_scen(t)
        for o in range(8):
            d.scenario_at(idle + o, [(body_frames[t, o, 0], 0, 0)])
            if t < 4:   # +8: infantry aiming (a weapon flag set)
                d.scenario_at(idle + 8 + o, [(body_frames[t, o, 0], 0, 0)])
    # states 10.. (Ai: 10 dying infantry, 11 dying vehicle): a few frames ending in a wreck
    die_small = [d.unit_frame([(0, d.shape(img, sh), 15 - SHAPES[sh][2] // 2, 10 - SHAPES[sh][2] // 2, 0)])
                 for img, sh in (('SMOKE', 'C12'), ('RUIN', 'C12'), ('RUIN', 'C8'))]
    die_big = [d.unit_frame([(0, d.shape(img, sh), 15 - SHAPES[sh][2] // 2, 10 - SHAPES[sh][2] // 2, 0)])
               for img, sh in (('BOOM', 'C20'), ('SMOKE', 'C20'), ('RUIN', 'C16'))]
    for c in range(SCEN_STATE10, f['SCEN_MIN']):
        d.scenario_at(c, [(u, 0, 0) for u in (die_big if c == SCEN_STATE10 + 1 else die_small)])

    # ---- buildings 0..14: body in the side's building colour, type swatch, damage marks; a
    # light in the corner: green blinking while working (layer-1 animation), grey when idle,
    # unpowered or unfinished (slot 10); turrets (types 6, 14) get a barrel per orientation
    work = d.animation([(0, d.shape('LIFE_G', 'C8'), 0, 0), (0, d.shape('LIFE_G', 'C8'), 0, 0),
                        (0, d.shape('BTN_DARK', 'C8'), 0, 0)])
    idle = d.sprite([(0, d.shape('GREY', 'C8'), 0, 0)])
    barrels = {}
    flashes = {}
    for t in range(N_BU_TYPES):
        w, h = bu_size(t)
        bw, bh = w * 30 - 4, h * 20 - 4
        body = 'BU_CLAN0' if bu_clan(t) == 0 else 'BU_CLAN1'
        cx, cy = w * 15, h * 10
        items = [(K_EL, d.rect(body, bw, bh), 2, 2, 1, 0),
                 (K_EL, d.swatch(32 + t % 8 + (16 if t >= 8 else 0), 12, 12), cx - 6, cy - 6, 1, 0),
                 (K_ANIM, work, bw - 10, 4, 1, 0),
                 (K_SPR, idle, bw - 10, 4, P, 10)]
        if t % 8 == 6:
            side = 'CLAN0' if bu_clan(t) == 0 else 'CLAN1'
            if side not in barrels:
                b0 = None
                for o in range(8):
                    ux, uy = ORIENT[o]
                    parts = [centred(d, side, 'C14', 0, 0)]
                    for k in range(1, 5):
                        parts.append((0, d.rect('BLACK', 3, 3), ux * 3 * k - 1, uy * 2 * k - 1))
                    sid = d.sprite(parts)
                    b0 = sid if b0 is None else b0
                    assert sid == b0 + o
                a0 = None
                for o in range(8):
                    ux, uy = ORIENT[o]
                    fx, fy = ux * 16, uy * 11
                    aid = d.animation([(1, d.sprite([centred(d, 'SHOT', 'C8', fx, fy)]), 0, 0),
                                       (1, d.sprite([centred(d, 'BOOM', 'C12', fx, fy)]), 0, 0),
                                       (1, d.sprite([centred(d, 'BOOM', 'C8', fx, fy)]), 0, 0),
                                       (1, 0, 0, 0)])
                    a0 = aid if a0 is None else a0
                    assert aid == a0 + o
                barrels[side], flashes[side] = b0, a0
            items += [(K_SPR, barrels[side], cx, cy, P, 2),
                      (K_ANIM, flashes[side], cx, cy, P, 1)]
        items += [(K_EL, d.rect('RUIN', 10, 6), 6, 5, 1, 5),
                  (K_EL, d.rect('RUIN', 12, 8), bw - 14, bh - 10, 1, 6),
                  (K_EL, d.rect('RUIN', bw, bh), 2, 2, 1, 7)]
        d.object_at(t, w, h, items)
    # ---- walls: 15..19 own side, 25..29 enemy side (five variants each)
    for base, img in ((15, 'WALL0'), (25, 'WALL1')):
        for k in range(5):
            d.object_at(base + k, 1, 1, [(K_EL, d.rect(img, 28, 18), 1, 1, 1, 0)])

    # ---- marks around units
    rings = ['RING16', 'RING20', 'RING24', 'RING32']
    for r in range(4):                      # sprite 1811 + 3 - r
        d.sprite_at(f['RING'] + 3 - r, [centred(d, 'WHITE', rings[r], 90 + 15, 60 + 10)])
    for k in range(14):                     # life bar frames
        if k < 9:
            bw = k * 2 + 12
            parts = [(0, d.rect('BLACK', bw + 2, 4), 90 + 15 - (bw + 2) // 2, 60 - 5)]
        else:
            bw = (k - 9) * 10 + 30
            parts = [(0, d.rect('BLACK', bw + 2, 4), 90 - (bw + 2) // 2, 60 - 6)]
        d.sprite_at(f['LIFE_FRAME'] + k, parts)
    for eid, img in ((1397, 'LIFE_G'), (1398, 'LIFE_Y'), (1399, 'LIFE_R'), (1400, 'PROD'),
                     (1401, 'GREY'), (1402, 'PROD')):
        d.el_at(eid, IMG[img], 0, 0, 10, 2)
    d.sprite_at(f['RALLY_MARK'], [centred(d, 'CUR_RALLY', 'DIA16', 90 + 15, 60 + 10)])
    d.sprite_at(f['FOG_EDGE'], [])
    d.sprite_at(f['FOG_SEEN'], [(0, d.rect('FOG', 30, 20), 90, 60)])
    d.sprite_at(f['FOG_SEEN'] + 1, [(0, d.rect('FOG', 30, 20), 90, 60)])

    # unit selection: 257/258 own (small, big), 259/260 enemy; they settle on 253..256
    for base, img in ((f['ANIM_SEL_UNIT'], 'CUR_OWN'), (f['ANIM_SEL_UNIT'] + 2, 'CUR_FOE')):
        for big in (0, 1):
            seq = ['RING32', 'RING24'] + (['RING20'] if not big else [])
            frames = [(1, d.sprite([centred(d, img, sh, 15, 10)]), 0, 0) for sh in seq]
            d.anim_at(base + big, frames)
    for base, img in ((f['ANIM_UNDER_FRAME'], 'CUR_OWN'), (f['ANIM_UNDER_FRAME'] + 2, 'CUR_FOE')):
        d.anim_at(base, [(1, d.sprite([centred(d, img, 'RING20', 15, 10)]), 0, 0)])
        d.anim_at(base + 1, [(1, d.sprite([centred(d, img, 'RING24', 15, 10)]), 0, 0)])
    # building selection: corners, animated first (261.. own, 265.. enemy), then still sprites
    for abase, sbase, img in ((f['ANIM_SEL_BU'], f['FRAME_CORNER'], 'WHITE'),
                              (f['ANIM_SEL_BU'] + 4, f['FOE_CORNER'], 'CUR_FOE')):
        for k in range(4):
            still = d.sprite_at(sbase + k, corner_parts(d, img, k))
            big = d.sprite(corner_parts(d, 'HILITE', k, t=3, arm=14))
            d.anim_at(abase + k, [(1, big, 0, 0), (1, still, 0, 0), (1, big, 0, 0)])
    # group frame: edges, inner cells (nothing), placement
    d.sprite_at(f['FRAME_EDGE'], [(0, d.rect('WHITE', 30, 2), 0, 0)])
    d.sprite_at(f['FRAME_EDGE'] + 1, [(0, d.rect('WHITE', 30, 2), 0, 18)])
    d.sprite_at(f['FRAME_EDGE'] + 2, [(0, d.rect('WHITE', 2, 20), 0, 0)])
    d.sprite_at(f['FRAME_EDGE'] + 3, [(0, d.rect('WHITE', 2, 20), 28, 0)])
    d.sprite_at(f['FRAME_CELL'], [])
    for k in range(4):
        d.sprite_at(f['PLACE_CORNER'] + k, corner_parts(d, 'HILITE', k))
    d.sprite_at(f['PLACE_OK'], [centred(d, 'LIFE_G', 'DIA8', 15, 10)])
    d.sprite_at(f['PLACE_BAD'], [centred(d, 'LIFE_R', 'DIA8', 15, 10)])

    # cursor: 249 rally, 250 own/ground, 251 own with units selected (move), 252 enemy (attack)
    for aid, img in ((249, 'CUR_RALLY'), (250, 'CUR_OWN'), (251, 'CUR_OWN'), (252, 'CUR_FOE')):
        a = d.sprite(outline_parts(d, img, 30, 20))
        b = d.sprite(outline_parts(d, img, 26, 16, 2, 2))
        if aid == 251:
            a = d.sprite(outline_parts(d, img, 30, 20) + [centred(d, img, 'DIA8', 15, 10)])
        d.anim_at(aid, [(1, a, 0, 0), (1, a, 0, 0), (1, b, 0, 0), (1, b, 0, 0)])
    # order acknowledgements: 246 move, 247 (same), 248 attack: a shrinking diamond
    for aid, img in ((246, 'CUR_OWN'), (247, 'CUR_OWN'), (248, 'CUR_FOE')):
        d.anim_at(aid, [(1, d.sprite([centred(d, img, 'DIA16', 15, 10)]), 0, 0),
                        (1, d.sprite([centred(d, img, 'DIA16', 15, 10)]), 0, 0),
                        (1, d.sprite([centred(d, img, 'DIA8', 15, 10)]), 0, 0),
                        (1, d.sprite([centred(d, img, 'DIA8', 15, 10)]), 0, 0)])
    # building without power/under construction mark (drawn at the footprint centre)
    d.anim_at(f['ANIM_BU_BUSY'], [(1, d.sprite([centred(d, 'HILITE', 'DIA16', 15, 10)]), 0, 0),
                                  (1, d.sprite([centred(d, 'HILITE', 'DIA16', 15, 10)]), 0, 0),
                                  (1, 0, 0, 0), (1, 0, 0, 0)])
    # radar
    for clan, img in ((0, 'CLAN0'), (1, 'CLAN1')):
        for r in range(4):
            d.sprite_at(f['RADAR_DOT'] + r + clan * 4, [(0, d.rect(img, 2, 2), 90, 60)])
    pings = [d.sprite([centred(d, 'HILITE', sh, 0, 0)]) for sh in ('RING16', 'RING20', 'RING24')]
    d.anim_at(f['ANIM_RADAR_PING'], [(1, pings[k % 3], 0, 0) for k in range(9)])

    # ---- shots: centred on (90, 60) of the sprite
    for k in range(2):
        for o in range(32):
            d.sprite_at(f['FIRE0'] + k * 32 + o, [(0, d.rect('SHOT', 3 + k, 3 + k), 89, 59)])
            d.sprite_at(f['FIRE1'] + k * 32 + o, [centred(d, 'SHOT' if k == 0 else 'BOOM', 'C8', 90, 60)])
        for o in range(16):
            d.sprite_at(f['ROCKET'] + k * 16 + o, [centred(d, 'SHOT', 'DIA8', 90, 60)])
        for j in range(7):
            d.sprite_at(f['SMOKE'] + k * 7 + j, [centred(d, 'SMOKE', 'C8', 90, 60)])
    # craters and debris: getFunnel(6..9) = FUNNEL + (type - 6) * 4, stages 0..3
    for t, shape in enumerate(('DIA8', 'C14', 'C12', 'C8')):
        for st in range(4):
            d.sprite_at(f['FUNNEL'] + t * 4 + st, [centred(d, 'RUIN', shape, 90 + 15, 60 + 10)])
    # flame thrower jet (59 skewed by the game, 60 plain)
    for aid in (59, 60):
        d.anim_at(aid, [(0, d.rect('BOOM', 8 + 6 * k, 4), 15, 8) for k in range(4)])
    # explosions (booms; ids below 128): 100 hit, 101 shell, 102 big, 103 building, 104 infantry
    # death, 105 vehicle death, 106 flame, 107 rocket; 108..115 = 101
    def boom(seq):
        return [(1, d.sprite([centred(d, img, sh, 15, 10)]), 0, 0) for img, sh in seq]
    B0 = f['ANIM_BOOM']
    booms = {
        B0 + 0: boom([('SHOT', 'C8'), ('SHOT', 'C12'), ('SMOKE', 'C8')]),
        B0 + 1: boom([('SHOT', 'C12'), ('BOOM', 'C20'), ('BOOM', 'C20'), ('SMOKE', 'C16')]),
        B0 + 2: boom([('BOOM', 'C20'), ('BOOM', 'C28'), ('BOOM', 'C28'), ('SMOKE', 'C24'), ('SMOKE', 'C16')]),
        B0 + 3: boom([('BOOM', 'C28'), ('SHOT', 'C28'), ('BOOM', 'C28'), ('SMOKE', 'C28'), ('SMOKE', 'C24')]),
        B0 + 4: boom([('RUIN', 'C12'), ('RUIN', 'C12'), ('RUIN', 'C8')]),
        B0 + 5: boom([('BOOM', 'C20'), ('BOOM', 'C24'), ('SMOKE', 'C20'), ('RUIN', 'C16')]),
        B0 + 6: boom([('BOOM', 'C12'), ('SHOT', 'C16'), ('BOOM', 'C12')]),
        B0 + 7: boom([('SHOT', 'C12'), ('BOOM', 'C16'), ('SMOKE', 'C12')]),
    }
    for aid in range(B0, B0 + 16):
        d.anim_at(aid, booms.get(aid, booms[B0 + 1]))


# --------------------------------------------------------------------------------------------
# Single pictures
# --------------------------------------------------------------------------------------------

def logo_pictures():
    """logo/*.png: solid shapes (no words; the game writes its own prompt texts)."""
    pics = {}
    c = Canvas(200, 120, 1)
    c.rect(0, 0, 200, 120, 0x2D5F8F)
    pics['gameLogo.png'] = c
    c = Canvas(240, 200, 1)
    c.rect(0, 0, 240, 200, 0x121C28)
    pics['GBackGround.png'] = c
    for name, col in (('GLOGO.png', 0x2D5F8F), ('GCMCC1.png', 0x30A040), ('GCMCC2.png', 0x30C8F0),
                      ('sp.png', 0xF0B030), ('cp.png', 0xE83838), ('GFUZZY.png', 0x606060)):
        c = Canvas(64, 64, 1)
        c.circle(0, 0, 64, col)
        pics[name] = c
    c = Canvas(240, 160, 1)
    c.rect(0, 0, 240, 160, 0x2D5F8F)
    pics['exit.png'] = c
    return pics


def menu_background(v):
    if v == 's1':
        c = Canvas(510, 520, 1)
    else:
        c = Canvas(540, 1000, 1)
    c.rect(0, 0, c.w, c.h, 0x1E2E44)
    return c


# --------------------------------------------------------------------------------------------
# main
# --------------------------------------------------------------------------------------------

def build_d0(v):
    d = D0(v, FIXED[v])
    L = Layout(v)
    build_terrain(d)
    build_world(d, L)
    build_menu_panels(d, L)
    build_softkeys(d, L)
    build_game_panels(d, L)
    return d


def write(path, data):
    full = os.path.join(ASSETS, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as fh:
        fh.write(data)


def main():
    for v, scale in (('s1', 1), ('s2', 2)):
        d = build_d0(v)
        write(v + '/d0', d.encode())
        write(v + '/i0', build_i0(scale))
        write(v + '/menu.png', menu_background(v).png())
    write('ml', build_ml())
    for name, c in logo_pictures().items():
        write('logo/' + name, c.png())
    for i, src in enumerate((FONT_REGULAR, FONT_BOLD, FONT_REGULAR, FONT_BOLD)):
        shutil.copyfile(src, os.path.join(ASSETS, 'f%d' % i))
    print('wrote s1/ and s2/ (d0, i0, menu.png), ml, logo/*.png, f0..f3 into ' + ASSETS)


if __name__ == '__main__':
    main()
