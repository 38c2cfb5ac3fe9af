#!/usr/bin/env python3
"""Writes the game's data assets that are not graphics into src/main/assets/.

  texts   the blank-named settings-and-texts resource (writeUTF records "name: value")
  sn8p    translation records (none: an empty file)
  a, d    misc chunks 0..138 and mish blocks 0..8 (little-endian), dialog chunks 139..141
  mi0, mi1  campaign missions (map inline)
Layouts: the loaders in GreatCanvas and Render, and ai-data.md beside this script (what Ai reads).

Usage: python3 tools/assets/tables.py [assets-dir]
Numbering that other parts must match is listed in tables.md beside this script.
Stdlib only.
"""

import math
import os
import struct
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.normpath(os.path.join(HERE, '..', '..', 'src', 'main', 'assets'))

# ---------------------------------------------------------------------------
# Texts. Row 0: strings and menu items, row 1: long texts, row 2: dialog
# phrases, row 3: online/HC strings. '&' is a line break.
# ---------------------------------------------------------------------------

# Row 0 (item ids of chunk 80 are indexes into this row and into chunk 83).
S = {}
S[0] = 'Campaign'
S[1] = 'Single play'
S[2] = 'Info'
S[3] = 'Settings'
S[4] = 'More games'
S[5] = 'Help'
S[6] = 'About'
S[7] = 'Exit'
S[8] = 'Continue'
S[9] = 'New game'
S[10] = 'Normal'
S[11] = 'Hard'
S[12] = 'Main menu'
S[13] = 'Online'
S[14] = 'Missions'
S[15] = 'Sound: off'
S[16] = 'Sound: on'
S[17] = 'Detail: low'
S[18] = 'Detail: medium'
S[19] = 'Detail: high'
S[20] = 'Resume'
S[21] = 'Objectives'
S[22] = 'Save game'
S[23] = 'Load game'
S[24] = 'Quit to menu'
S[25] = 'Save'
S[26] = 'Quit'
S[27] = 'Tutorial'
S[28] = 'Briefing'
S[29] = 'Start'
S[30] = 'Results'
S[31] = 'Next'
S[32] = 'Main menu'
S[33] = 'Help'
S[34] = 'Controls'
S[35] = 'Units'
S[36] = 'Buildings'
S[37] = 'Money and power'
S[38] = 'Hints'
S[39] = 'Difficulty'
S[40] = 'Delete'
S[41] = 'Pause'
S[42] = 'Tutorial'
S[43] = 'Victory'
S[44] = 'Defeat'
S[45] = 'Upgrades'
S[46] = 'Campaign won'
S[47] = 'Question'
S[48] = 'Quit'
# 49..62 unit names by production position (misc 95+2k lists), 63..78
# building names by build position = building type (misc 93); set from the game tables below.
# 79..86 mission labels, 87..93 mission names
for i in range(7):
    S[79 + i] = 'Mission %d' % (i + 1)
S[86] = 'Single mission'
MISSION_NAMES = ['First Steps', 'The Bridge', 'Iron Valley', 'Night Raid',
                 'The Fortress', 'Burning Sands', 'Last Stand']
for i, n in enumerate(MISSION_NAMES):
    S[87 + i] = n
S[94] = 'Private'
S[95] = 'Sergeant'
S[96] = 'Captain'
# speakers (misc 141 values 0..3): rank, first name, surname
for i, (r, f, s) in enumerate([('Colonel', 'John', 'Hart'), ('Sergeant', 'Mike', 'Stone'),
                               ('Major', 'Anna', 'Grey'), ('General', 'Karl', 'Wolf')]):
    S[97 + i] = r
    S[101 + i] = f
    S[105 + i] = s
S[109] = 'Time'
S[110] = 'Destroyed'
S[111] = 'Lost'
S[112] = 'Score'
S[113] = 'Total'

# Row 1: long texts.
T = {}
T[0] = ''  # fixed empty
HELP = [
    # 1 controls
    'CONTROLS&&'
    'Drag the map to scroll it. Tap a unit to select it, or drag a frame '
    'around several units. Tap a place on the map to move the selected units '
    'there, or tap an enemy to attack it.&&'
    'Tap one of your buildings to open its panel: build, produce units or '
    'research upgrades there. The left soft key opens the game menu; with a '
    'unit or building selected it confirms. The right soft key cancels the '
    'selection.&&'
    'Keys: 2, 4, 6 and 8 move the cursor, 5 selects and gives orders. The '
    'group keys store and recall groups of units.&&'
    'The minimap shows the whole battlefield. Tap it to jump to a place.',
    # 2 units
    'UNITS&&'
    'Infantry is cheap and quick to train. Riflemen fight other infantry, '
    'rocket soldiers are good against vehicles, flamethrowers burn everything '
    'at close range.&&'
    'Vehicles are stronger and faster but cost more. Tanks have thick armour, '
    'artillery fires over a long distance but is weak at close range.&&'
    'Each unit shows its health bar when selected. The production panel tells '
    'the price, the damage, the armour and the speed of a unit.&&'
    'The number of units you may command depends on your rank.',
    # 3 buildings
    'BUILDINGS&&'
    'The headquarters builds all other buildings. New buildings must be placed '
    'close to your headquarters or another building that can build.&&'
    'Power plants give energy. Without enough energy your buildings work '
    'slowly or stop.&&'
    'Barracks train infantry and the factory builds vehicles. The laboratory '
    'researches upgrades. Turrets defend your base on their own.&&'
    'You may demolish your own buildings from their panel.',
    # 4 money and power
    'MONEY AND POWER&&'
    'Every unit, building and upgrade costs money. You start each mission with '
    '1000 credits. Your headquarters and refineries bring a steady income.&&'
    'Keep an eye on the energy bar at the top of the screen: when the demand '
    'is higher than the supply, production slows down. Build another power '
    'plant before you build more factories.&&'
    'Destroyed enemy units and buildings raise your score at the end of the '
    'mission.',
    # 5 hints
    'HINTS&&'
    'Scout the map before you attack: the enemy base is hidden by the fog of '
    'war until your units see it.&&'
    'Mix infantry and vehicles. Keep artillery behind your tanks.&&'
    'Protect your power plants: without energy your defences fail.&&'
    'Save your game from the game menu before a big attack.&&'
    'Read the objectives from the game menu whenever you are not sure what '
    'to do next.',
]
for i, t in enumerate(HELP):
    T[1 + i] = t
for i in range(6, 12):
    T[i] = 'No further help.'
# 12..21: question texts of menus 19..28 (text = misc84[menu] + 12, header misc82[menu])
T[12] = 'Are you sure?'
T[13] = 'Are you sure?'
T[14] = 'Save the game?&The previous saved game will be replaced.'
T[15] = 'Quit to the main menu?&The progress of this mission since the last save will be lost.'
T[16] = 'Are you sure?'
T[17] = 'The mission is over.'
T[18] = 'Mission accomplished!&&The enemy is beaten. Well done, commander.'
T[19] = 'Mission failed.&&Your forces were defeated. Try again.'
T[20] = 'Play with sound?'
T[21] = 'Do you want to play the tutorial?&&OK: yes.&BACK: no.'
T[22] = 'Congratulations!&&You have won the whole campaign. Your missions are now open in Single play.'
T[23] = 'Are you sure?'
T[24] = 'Are you sure?'
T[25] = 'Are you sure?'
for i in range(26, 30):
    T[i] = 'Not available.'
T[30] = 'Your rank allows no more buildings. Win missions to be promoted.'
for i in range(31, 37):
    T[i] = 'Not available.'
T[37] = 'You cannot have more than 50 buildings.'
T[38] = 'Not available.'
T[39] = 'Not available.'
T[40] = 'No missions are open yet.&Win campaign missions to play them here.'
T[41] = 'Not available.'
T[42] = 'Open the support page?'
T[43] = 'Not available.'
T[44] = 'Please wait...'
T[45] = 'Not available.'
T[46] = 'Not available.'
T[47] = 'Not enough memory to save.'
T[48] = 'Not available.'
T[49] = 'Not available.'
T[50] = 'Not available.'
for i in range(51, 61):
    T[i] = 'Not available.'
# 61..84 upgrade texts (TXT_UPGRADES), 85..93 building info, 94..100 unit
# info, 101..124 upgrade info: filled from the game tables below.
T[125] = 'Demolish this building?&You get no money back.'
T[126] = ('ABOUT&&'
          'A real-time strategy game. Build a base, train an army and defeat '
          'the enemy in seven campaign missions.&&'
          'Campaign: play the missions one after another. Single play: replay '
          'every mission you have won.&&'
          'Settings: sound on or off, detail level (lower detail runs faster on '
          'slow devices).&&'
          'Help: how to control your units and buildings.&&'
          'Good luck, commander!')

# Row 3: online/HC strings (mostly unused: the online parts are off).
H = {i: 'Not available.' for i in range(52)}
H.update({0: 'Tell a friend', 1: 'Message', 2: 'OK', 3: 'Cancel', 4: 'Phone number',
          5: 'Please wait...', 6: 'Message sent.', 7: 'Message not sent.', 8: 'Try again later.',
          9: 'Done.', 12: 'You have been promoted!', 13: 'Connecting...', 14: 'Log in',
          15: 'Register', 16: 'Login', 17: 'Password', 18: 'Error', 19: 'Not available.',
          20: 'Open mission', 21: 'Account', 30: 'Balance', 31: 'Price', 35: 'Achievements',
          36: 'Achievement', 37: 'Campaign', 38: 'Single play', 42: 'Achievement unlocked!',
          51: 'Pause'})

# ---------------------------------------------------------------------------
# Menus (misc chunks 80..91). Item id = row-0 string = index into chunk 83.
# ---------------------------------------------------------------------------
NMENU = 113          # menu ids 0..112 (MENU_HC = 100 .. 112)
ACTION = {}          # item id -> chunk 83 value
MENUS = {}           # menu id -> dict(items, header, text, back, cursor, flags)

LOAD, SAVE, EXIT, START, RESUME, SOUND, DETAIL, NONE = -2, -3, -5, -6, -7, -8, -9, -1


def item(iid, action):
    if iid in ACTION and ACTION[iid] != action:
        raise SystemExit('item %d has two actions' % iid)
    ACTION[iid] = action
    return iid


def menu(mid, items=(), header=-1, text=-1, back=0, cursor=0, texted=False,
         lsk=None, rsk=None, keepback=False):
    # soft keys shown (bits 90/91): list menus show both unless told otherwise;
    # on text screens a tap on the text sends LSK when bit 90 is set, else RSK
    if lsk is None:
        lsk = not texted
    if rsk is None:
        rsk = not texted
    MENUS[mid] = dict(items=list(items), header=header, text=text, back=back,
                      cursor=cursor, texted=texted, lsk=lsk, rsk=rsk, keepback=keepback)


# 0 main menu. Positions 0/1 set the game type (campaign / single play). The
# code hides the second-to-last entry (room for "more games") and maps the last
# row to the last entry.
menu(0, [item(0, 4), item(1, 6), item(3, 11), item(5, 14), item(6, 3),
         item(4, NONE), item(7, EXIT)], header=12, back=0, rsk=False)
# 1 game menu (opened in game); help must stay at position 5 (code: back from
# help opened in game returns to menu 1 position 5). Header: row 3 [51].
menu(1, [item(20, RESUME), item(21, 17), item(22, 21), item(23, LOAD),
         3, 5, item(24, 22)], header=41, back=-2)
# 2 in-game info text (text set by the caller)
menu(2, texted=True, back=-2, rsk=True)
# 3 about: 127 -> text 126
menu(3, texted=True, text=127, header=6, back=0, rsk=True)
# 4 campaign: continue a started/saved campaign or start a new one
menu(4, [item(8, LOAD), item(9, 10)], header=0, back=0)
# 9 mission briefing (statistics panel shows "Mission n" and its name)
menu(9, [item(28, 16)], header=28, back=0, lsk=True, rsk=True)
# 10 difficulty (position = difficulty 0/1), then the tutorial question
menu(10, [item(10, 28), item(11, 28)], header=39, back=0)
# 11 settings: row 0 shows item+sound(0/1), row 1 item+productivity(0..2)
menu(11, [item(15, SOUND), item(17, DETAIL)], header=3, back=0)
# 12 mission statistics after the result; next -> briefing of level_curr
menu(12, [item(31, 9)], header=30, back=0, lsk=True, rsk=True)
# 13 help text (text = position in menu 14 + 1)
menu(13, texted=True, header=5, back=14, rsk=True)
# 14 help topics
menu(14, [item(34, 13), item(35, 13), item(36, 13), item(37, 13), item(38, 13)],
     header=5, back=0)
# 15 legend (dialog 0 phrases); not reached from the menus
menu(15, texted=True, header=28, back=0, rsk=True)
# 16 mission preview; start the level
menu(16, [item(29, START)], header=28, back=0, lsk=True, rsk=True)
# 17 objectives (phrase misc139[dialog_off_ + objectives_curr])
menu(17, texted=True, header=21, back=-2, rsk=True)
# 18 dialog (panel 140)
menu(18, back=-2, lsk=True, rsk=True)
# 21 save? 22 quit to main menu?
menu(21, [item(25, SAVE)], texted=True, text=21 - 19, header=22, back=1, lsk=True, rsk=True)
menu(22, [item(26, 0)], texted=True, text=22 - 19, header=48, back=1, lsk=True, rsk=True)
# 25 victory, 26 defeat -> statistics
menu(25, [item(30, 12)], texted=True, text=25 - 19, header=43, back=12, lsk=True, rsk=True)
menu(26, [30], texted=True, text=26 - 19, header=44, back=12, lsk=True, rsk=True)
# 27 sound question (not reached from the menus)
menu(27, texted=True, text=27 - 19, header=3, back=0, rsk=True)
# 28 tutorial question: LSK yes (tutorial on), RSK no; both -> briefing
menu(28, [item(27, 9)], texted=True, text=28 - 19, header=42, back=9, lsk=True, rsk=True)
# 47 campaign won
menu(47, [item(32, 0)], texted=True, text=22 - 12, header=46, back=0, lsk=True, rsk=True)
# 101 question dialog window (texted), 103 generated list menus (header shown)
menu(101, texted=True, header=47, back=0)
menu(103, header=1, back=0)


def menu_chunks():
    c80, c81 = [], []
    c82 = [-1] * NMENU
    c83 = [NONE] * 49
    c84 = [-1] * NMENU
    c85 = [0] * NMENU
    c86 = [0] * NMENU
    bits = {k: [0] * ((NMENU + 1 + 7) // 8) for k in (88, 89, 90, 91)}
    for mid in range(NMENU + 1):
        c81.append(len(c80))
        m = MENUS.get(mid)
        if m is None or mid >= NMENU:
            continue
        c80.extend(m['items'])
        c82[mid] = m['header']
        c84[mid] = m['text']
        c85[mid] = m['back']
        c86[mid] = m['cursor']
        for k, on in ((88, m['keepback']), (89, m['texted']), (90, m['lsk']), (91, m['rsk'])):
            if on:
                bits[k][mid >> 3] |= 1 << (mid & 7)
    for iid, a in ACTION.items():
        c83[iid] = a
    assert len(c80) < 128 and max(c81) < 128
    return {80: c80, 81: c81, 82: c82, 83: c83, 84: c84, 85: c85, 86: c86,
            88: bits[88], 89: bits[89], 90: bits[90], 91: bits[91]}


# ---------------------------------------------------------------------------
# Game tables (misc chunks read by Render and Ai, mish blocks).
# ---------------------------------------------------------------------------

def game_chunks():
    c = {}
    # 1: neighbour cell per orientation (0 north, clockwise): dx[0..7], dy[0..7]
    c[1] = [0, 1, 1, 1, 0, -1, -1, -1] + [-1, -1, 0, 1, 1, 1, 0, -1]
    # 8, 9: save list of the 72 un fields: bits per field, value offset (all 8 bits, +128)
    c[8] = [8] * 72
    c[9] = [128] * 72
    # 12: background shift (cells) per scroll direction draw_back 0..3
    c[12] = [1, 0, -1, 0, 0, 1, 0, -1]
    # 14: flame (animation 59) per fire_orient 0..31 (0 north, clockwise):
    # x scale %, then y shear % (the flame is drawn pointing east)
    c[14] = ([int(round(100 * math.sin(o * math.pi / 16))) for o in range(32)] +
             [int(round(-100 * math.cos(o * math.pi / 16))) for o in range(32)])
    # 53: body layer -> weapon whose orientation shifts it (0: none); 54/55: layer
    # painted per weapon i while that weapon is idle / active
    c[53] = [0, 0, 0, 0, 0, 0]
    c[54] = [3, 4, 5]
    c[55] = [3, 4, 5]
    # 66: group buttons: touch cell = key code of groups 1..4; 67: key code -> group
    c[66] = [1, 3, 7, 9]
    c[67] = [0, 1, 0, 2, 0, 0, 0, 3, 0, 4, 0, 0]
    # 73..79 minimap colours per class (see mish 3): RGB, RGB seen earlier, class
    cls = [  # threshold, (r, g, b), class
        (-101, (0, 0, 0), 0),          # unexplored
        (-51, (255, 40, 40), 1),       # enemy buildings (-100..-51)
        (-1, (60, 140, 255), 2),       # own buildings (-50..-1)
        (0, (40, 110, 40), 3),         # open ground
        (50, (120, 220, 255), 4),      # own units
        (100, (255, 140, 40), 5),      # enemy units
        (120, (40, 110, 40), 3),       # (unused values) ground
        (123, (255, 255, 0), 6),       # mines
        (124, (30, 60, 200), 7),       # water / outside
        (125, (20, 80, 20), 8),        # forest / objects
        (126, (120, 120, 120), 9),     # rock / closed
        (127, (200, 200, 200), 10),    # second cell of a big unit
        (1000, (110, 80, 40), 11),     # map objects
        (1100, (90, 110, 160), 12),    # own walls
        (32767, (160, 80, 80), 13),    # enemy walls
    ]
    MISH3 = [t for t, _, _ in cls]
    for k in range(3):
        c[73 + k] = [rgb[k] for _, rgb, _ in cls]
        c[76 + k] = [rgb[k] * 6 // 10 for _, rgb, _ in cls]
    c[79] = [x for _, _, x in cls]
    # 126: flash lengths (ticks) of red_flash_tick slots 0..15
    c[126] = [6] * 16
    return c, MISH3


def circle_outline():
    """mish 8: 21 points of a circle of radius 20 cells (30 x 20 px per cell)."""
    pts = []
    for j in range(21):
        a = 2 * math.pi * j / 20
        pts += [int(round(600 * math.cos(a))), int(round(400 * math.sin(a)))]
    return pts


# ---------------------------------------------------------------------------
# Writers
# ---------------------------------------------------------------------------

def utf_record(s):
    b = s.encode('utf-8')  # plain ASCII text: modified UTF-8 is the same
    assert len(b) < 65536
    return struct.pack('>H', len(b)) + b


def write_texts(path, settings, rows):
    out = bytearray()
    for name, value in settings:
        assert name and ':' not in name and not name.startswith('T')
        assert name != 'gmgPlayerX'
        out += utf_record('%s: %s' % (name, value))
    for r, row in enumerate(rows):
        n = max(row) + 1
        for i in range(n):
            if i not in row:
                raise SystemExit('text %d_%d missing (a gap ends the row)' % (r, i))
            v = row[i]
            assert all(ord(ch) < 128 for ch in v), (r, i, v)
            out += utf_record('%d_%d: %s' % (r, i, v))
    with open(path, 'wb') as f:
        f.write(out)


def sbytes(vals):
    for v in vals:
        assert -128 <= v <= 255, v
    return bytes(v & 0xFF for v in vals)


def write_a(path, chunks, mish):
    out = bytearray()
    total = 0
    for i in range(139):
        data = sbytes(chunks.get(i, []))
        total += len(data)
        out += struct.pack('<H', len(data)) + data
    assert total + 43 + 42 + 95 <= 5500, total
    count = 0
    for i in range(9):
        vals = mish.get(i, [])
        out += struct.pack('<H', len(vals))
        for v in vals:
            out += struct.pack('<h', v)
        count += len(vals)
    assert count <= 1000
    with open(path, 'wb') as f:
        f.write(out)
    return total


def write_d(path, c139, c140, c141):
    assert len(c139) == 33 and len(c140) == 32 and len(c141) == 95
    with open(path, 'wb') as f:
        f.write(b'\0\0\0\0' + sbytes(c139) + sbytes(c140) + sbytes(c141))


# ---------------------------------------------------------------------------
# Dialogs: row 2 phrases, chunk 139 (first phrase per dialog, 32 dialogs + end),
# 140 (one byte per dialog, 0), 141 (speaker 0..3 per phrase).
# Dialog numbers follow ConstText (D0_LEGEND = 0 ... D6_DIALOG_2 = 31).
# ---------------------------------------------------------------------------
DIALOGS = [
    # 0 D0_LEGEND
    [(0, 'The border war has begun. Enemy troops have crossed the river and taken the valley.'),
     (0, 'Our task is to stop them before they reach the capital.'),
     (2, 'Every mission brings us closer to the enemy headquarters.')],
    # 1 D0_DIALOG_0
    [(0, 'Welcome, commander. This is our forward base.'),
     (1, 'The enemy has a small camp to the east. Build up your forces first.')],
    # 2 D0_OBJECTIVE_0
    [(0, 'Objective: destroy all enemy buildings and units.')],
    # 3 D0_DIALOG_1
    [(1, 'Enemy troops are coming!'), (0, 'Hold the base and strike back.')],
    # 4 D0_OBJECTIVE_1
    [(0, 'Objective: destroy the enemy camp in the east.')],
    # 5 D0_DIALOG_FINAL
    [(0, 'Well done. The valley is ours.'), (2, 'Get ready for the next mission.')],
    # 6..10 D0_TUTORIAL_0..4
    [(1, 'Tap your headquarters to open its build panel.')],
    [(1, 'Choose a building, then tap the place where it should stand.')],
    [(1, 'Tap the barracks to train soldiers.')],
    [(1, 'Drag a frame around your soldiers to select them, then tap a place to move them.')],
    [(1, 'Tap an enemy to attack it.')],
    # 11 D1_DIALOG_0
    [(0, 'The enemy holds the bridge in the north.'),
     (3, 'Take it and destroy their base. They will not give up easily.')],
    # 12 D1_OBJECTIVE_1
    [(0, 'Objective: destroy the enemy base at the bridge.')],
    # 13 D1_DIALOG_FINAL
    [(0, 'The bridge is ours. Excellent work, commander.')],
    # 14 D1_TUTORIAL_0
    [(1, 'Build a laboratory to research upgrades for your army.')],
    # 15 D2_DIALOG_0, 16 D2_OBJECTIVE_0, 17 D2_DIALOG_FINAL
    [(0, 'The valley is full of enemy armour.')],
    [(0, 'Objective: destroy the enemy base.')],
    [(0, 'The valley is free.')],
    # 18 D3_DIALOG_0, 19 D3_OBJECTIVE_0
    [(0, 'Attack by night, before they can react.')],
    [(0, 'Objective: destroy the enemy base.')],
    # 20 D4_DIALOG_0, 21 D4_OBJECTIVE_0, 22 D4_DIALOG_1, 23 D4_DIALOG_2, 24 D4_DIALOG_FINAL, 25 D4_TUTORIAL_0
    [(0, 'The fortress guards the road to their capital.')],
    [(0, 'Objective: destroy the fortress.')],
    [(1, 'Their walls are strong. Use artillery.')],
    [(3, 'You will never pass!')],
    [(0, 'The fortress has fallen.')],
    [(1, 'Walls block the way. Destroy them or go around.')],
    # 26 D5_DIALOG_0, 27 D5_OBJECTIVE_0
    [(0, 'The desert base supplies their whole army.')],
    [(0, 'Objective: destroy the enemy base.')],
    # 28 D6_DIALOG_0, 29 D6_OBJECTIVE_0, 30 D6_DIALOG_1, 31 D6_DIALOG_2
    [(0, 'This is the last battle. Their headquarters is in front of us.')],
    [(0, 'Objective: destroy the enemy headquarters.')],
    [(3, 'Everything is lost...')],
    [(0, 'Victory! The war is over.')],
]
assert len(DIALOGS) == 32


def dialog_tables():
    phrases, c139, c141 = {}, [], []
    for d in DIALOGS:
        c139.append(len(c141))
        for spk, txt in d:
            phrases[len(c141)] = txt
            c141.append(spk)
    c139.append(len(c141))
    n = len(c141)
    assert n <= 95
    c141 += [0] * (95 - n)
    return phrases, c139, [0] * 32, c141


# ---------------------------------------------------------------------------
# Units, buildings, upgrades (names by create position; types per ai-data.md)
# ---------------------------------------------------------------------------
# Unit types 0..18 (un_data and fire_data are shared by both sides).
# (name, speed ticks/cell, sight, armour, max life, weapons (fire types), death boom)
INF, VEH = 104, 105
UNITS = [
    ('Rifleman', 4, 5, 0, 40, [0], INF),          # 0 infantry (aiming pose)
    ('Rocket soldier', 5, 5, 0, 40, [1], INF),    # 1
    ('Flamethrower', 4, 4, 1, 50, [10], INF),     # 2
    ('Sniper', 4, 7, 0, 35, [2], INF),            # 3
    ('Grenadier', 4, 5, 1, 45, [3], INF),         # 4
    ('Commando', 3, 6, 2, 60, [4], INF),          # 5
    ('Jeep', 2, 7, 1, 60, [5], VEH),              # 6
    ('Light tank', 3, 5, 3, 90, [6], VEH),        # 7
    ('Heavy tank', 5, 5, 5, 120, [7, 5], VEH),    # 8
    ('Artillery', 5, 6, 1, 70, [], VEH),          # 9 mobile; siege -> 10
    ('Artillery', 9, 7, 1, 70, [8], VEH),         # 10 deployed; siege -> 9
    ('Rocket launcher', 4, 6, 2, 70, [9], VEH),   # 11
    ('Armoured car', 3, 5, 4, 100, [5], VEH),     # 12
    ('Flame tank', 4, 4, 4, 100, [10], VEH),      # 13
    ('Officer', 4, 6, 1, 50, [14], INF),          # 14
    ('Scout bike', 2, 8, 0, 40, [15], VEH),       # 15
    ('Mortar', 5, 6, 0, 40, [12], INF),           # 16
    ('Supply truck', 3, 5, 2, 80, [], VEH),       # 17 (no weapon layers)
    ('Super tank', 6, 5, 7, 127, [13, 5], VEH),   # 18
]
UNIT_PRICE = [100, 150, 150, 200, 150, 250, 200, 350, 500, 400, 400, 450, 300, 450, 150,
              120, 200, 200, 800]
SIZE_CLASS = [0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 2, 2, 2, 2, 0, 1, 0, 2, 3]
SIEGE = {9: 10, 10: 9}
CONTEXT = {9: 1, 10: 2}      # 1 can deploy (siege), 2 can attack ground

# Fire types 0..24: (damage, distance, reload, render kind, sprite set, crater, boom)
# kind 0 bullet, 1 shell, 2 rocket, 3 flame (fire type 10 must be the flame:
# Render draws animation 59/60 for weapons whose fire type is 10).
FIRE = [
    (4, 3, 10, 0, 0, 0, 100),     # 0 rifle
    (10, 4, 20, 2, 0, 9, 107),    # 1 infantry rocket
    (12, 6, 25, 0, 1, 0, 100),    # 2 sniper rifle
    (8, 3, 18, 1, 0, 9, 101),     # 3 grenade
    (5, 4, 6, 0, 0, 0, 100),      # 4 commando gun
    (5, 4, 8, 0, 0, 0, 100),      # 5 machine gun
    (12, 4, 20, 1, 0, 8, 101),    # 6 light tank gun
    (20, 5, 25, 1, 1, 7, 102),    # 7 heavy tank gun
    (25, 9, 40, 1, 1, 7, 102),    # 8 artillery shell
    (18, 7, 30, 2, 1, 8, 107),    # 9 rocket launcher
    (8, 2, 12, 3, 0, 0, 106),     # 10 flame
    (12, 6, 20, 1, 0, 9, 101),    # 11 turret gun
    (10, 6, 30, 1, 0, 8, 101),    # 12 mortar
    (30, 5, 30, 1, 1, 7, 102),    # 13 super tank gun
    (5, 3, 12, 0, 0, 0, 100),     # 14 pistol
    (3, 3, 8, 0, 0, 0, 100),      # 15 bike gun
] + [(4, 3, 10, 0, 0, 0, 100)] * 9
TURRET_ANIM = 4                # misc46: firing animation length (ticks) per fire type

# Building types 0..14 (0..7 player, 8..14 enemy). Panels (Render): (type & 7)
# 0,1 build panel, 2,3 production panel, 4/12 lab, others none (misc94 < 0).
# (name, life, weapon, energy, sight, income, price, create set)
BUILDINGS = [
    ('Headquarters', 250, -1, 5, 6, 2, 1000, 0),   # 0 (3x2)
    ('Outpost', 150, -1, -1, 6, 0, 400, 0),        # 1
    ('Barracks', 160, -1, -2, 4, 0, 300, 1),       # 2
    ('Factory', 200, -1, -3, 4, 0, 500, 2),        # 3
    ('Laboratory', 150, -1, -2, 4, 0, 400, -1),    # 4
    ('Power plant', 120, -1, 6, 3, 0, 250, -1),    # 5
    ('Turret', 140, 11, -1, 6, 0, 350, -1),        # 6
    ('Refinery', 150, -1, -2, 3, 3, 600, -1),      # 7
    ('Headquarters', 250, -1, 5, 6, 2, 1000, 3),   # 8 (3x2)
    ('Outpost', 150, -1, -1, 6, 0, 400, 3),        # 9
    ('Barracks', 160, -1, -2, 4, 0, 300, 4),       # 10
    ('Factory', 200, -1, -3, 4, 0, 500, 5),        # 11
    ('Laboratory', 150, -1, -2, 4, 0, 400, -1),    # 12
    ('Power plant', 120, -1, 6, 3, 0, 250, -1),    # 13
    ('Turret', 140, 11, -1, 6, 0, 350, -1),        # 14
]

# Production positions (item ids of lists 95+2k; names row 0 [49 + pos]):
# player 0..6 (info texts 94..100, icons misc124), enemy 7..13.
UNIT_POS = [0, 1, 2, 6, 7, 8, 9, 0, 1, 2, 3, 6, 7, 8]
UNIT_INFO = [
    'Cheap infantry with a rifle. Good against other infantry.',
    'Infantry with rockets. Strong against vehicles and buildings.',
    'Burns everything at close range.',
    'Fast scout car with a machine gun.',
    'Armoured tank with a strong gun.',
    'Heavy armour, a big gun and a machine gun.',
    'Select it and use the context order to deploy it. Deployed, it fires over a long distance.',
]
# Build positions (item ids of lists 95/101 and 107; names row 0 [63 + pos]):
# a build position is the building type, since the demolish prompt names a
# building by its type (63 + type) and the build panel by its position; 15 spare.
BU_POS = list(range(15)) + [0]
BU_INFO = [
    'The heart of your base. Builds like an outpost.',
    'Extends the area where you can build and builds like the headquarters.',
    'Trains infantry.',
    'Builds vehicles.',
    'Researches upgrades for your army.',
    'Gives energy to your buildings.',
    'Defends your base on its own.',
    'Brings extra income when it has energy.',
    'The enemy headquarters.',
]
# Create sets: (chunk 95+2k list, 96+2k level starts)
CREATE_SETS = [
    ([[5, 2, 7, 4], [5, 2, 7, 3, 6, 4], [5, 2, 7, 3, 6, 4, 1]]),   # 0 player HQ / outpost (lab from level 0)
    ([[0, 1], [0, 1, 2]]),                                  # 1 player barracks
    ([[3, 4], [3, 4, 5, 6]]),                               # 2 player factory
    ([[13, 10, 11, 14, 12]]),                               # 3 enemy HQ / outpost
    ([[7, 8, 9, 10]]),                                      # 4 enemy barracks
    ([[11, 12, 13]]),                                       # 5 enemy factory
]
LEVEL_CREATE = [0, 1, 2, 2, 2, 2, 2, 2]      # misc129: create_curr[0] per level
# Enemy base types (misc108 ranges into misc107, build positions); type 0 = none
BASE_TYPES = [[], [13, 10, 14], [13, 10, 11, 14, 13, 14], [13, 13, 10, 11, 12, 14, 14, 14]]

# Upgrades 0..23 (player), 24..47 (enemy): (name, info, kind, target, value,
# prerequisite, first level, price)
UPGRADES = [
    ('Sharp rifles', 'Riflemen do more damage.', 5, 0, 2, -1, 0, 300),
    ('Rifleman armour', 'Riflemen get more armour.', 3, 0, 1, -1, 0, 300),
    ('Flamethrowers', 'The barracks can train flamethrowers.', 8, 1, 1, -1, 0, 400),
    ('Fast training', 'The barracks train faster.', 9, 1, 3, -1, 0, 400),
    ('Heavy vehicles', 'The factory can build heavy tanks and artillery.', 8, 2, 1, -1, 1, 600),
    ('Tank armour', 'Light tanks get more armour.', 3, 7, 2, -1, 1, 500),
    ('Heavy shells', 'Light tanks do more damage.', 5, 6, 4, -1, 1, 500),
    ('Cheaper units', 'All units cost less.', 10, 0, 2, -1, 1, 700),
    ('Strong walls', 'Walls take more hits.', 11, 0, 0, -1, 1, 300),
    ('Wider area', 'You can build farther from your buildings.', 12, 0, 5, -1, 0, 400),
    ('Long range guns', 'Artillery fires farther.', 6, 8, 2, 4, 2, 600),
    ('Rocket warheads', 'Rocket soldiers do more damage.', 5, 1, 4, -1, 1, 500),
]
ENEMY_UPGRADES = [
    ('', '', 11, 0, 0, -1, 0, 0),
    ('', '', 12, 0, 5, -1, 0, 0),
]
NEVER = 127


def fill_content(c, mish):
    """Names/texts plus every game chunk (misc 2..6, 34..37, 42, 46..63,
    92..114, 124, 125, 129..134; mish 5, 6, 7)."""
    for pos, t in enumerate(UNIT_POS):
        S[49 + pos] = UNITS[t][0]
        if pos < 7:
            T[94 + pos] = '%s&&%s' % (UNITS[t][0].upper(), UNIT_INFO[pos])
    for pos, t in enumerate(BU_POS):
        S[63 + pos] = BUILDINGS[t][0] if pos < 15 else 'Building'
        if pos <= 8:
            T[85 + pos] = '%s&&%s' % (BUILDINGS[t][0].upper(), BU_INFO[pos])
    ups = UPGRADES + [('Upgrade', 'Not available.', 0, 0, 0, -1, NEVER, 0)] * (24 - len(UPGRADES))
    eups = ENEMY_UPGRADES + [('', '', 0, 0, 0, -1, NEVER, 0)] * (24 - len(ENEMY_UPGRADES))
    for n, u in enumerate(ups):
        T[61 + n] = '%s&%s' % (u[0], u[1])
        T[101 + n] = '%s&&%s' % (u[0].upper(), u[1])
    allu = ups + eups
    for k, col in zip(range(110, 115), range(2, 7)):
        c[k] = [u[col] for u in allu]
    mish[7] = [u[7] for u in allu]

    # units
    c[2] = [u[1] for u in UNITS]
    c[3] = [u[2] for u in UNITS]
    c[4] = [u[3] for u in UNITS]
    c[5] = [max([FIRE[f][1] for f in u[5]] or [0]) for u in UNITS]
    c[6] = [sum(FIRE[f][0] for f in u[5]) for u in UNITS]
    c[34] = sum([(u[5] + [-1, -1, -1])[:3] for u in UNITS], [])
    c[42] = [u[4] for u in UNITS]
    for u in UNITS:
        assert 30 <= u[4] <= 127
    c[51] = [u[6] for u in UNITS]
    c[52] = [SIEGE.get(t, -1) for t in range(19)]
    c[57] = SIZE_CLASS
    c[58] = [CONTEXT.get(t, 0) for t in range(19)]
    mish[5] = UNIT_PRICE
    # fire types
    c[35] = [f[0] for f in FIRE]
    c[36] = [f[1] for f in FIRE]
    c[37] = [f[2] for f in FIRE]
    c[46] = [TURRET_ANIM] * 25
    c[47] = [f[5] for f in FIRE]
    c[48] = [f[3] for f in FIRE]
    c[49] = [f[4] for f in FIRE]
    c[50] = [f[6] for f in FIRE]
    assert c[48][10] == 3
    # buildings
    c[56] = [103] * 15 + [102]
    c[59] = [b[1] for b in BUILDINGS]
    for b in BUILDINGS:
        assert 100 <= b[1] <= 254
    c[60] = [b[2] for b in BUILDINGS]
    c[61] = [b[3] for b in BUILDINGS]
    c[62] = [b[4] for b in BUILDINGS]
    c[63] = [b[5] for b in BUILDINGS]
    mish[6] = [b[6] for b in BUILDINGS]
    c[94] = [b[7] for b in BUILDINGS]
    for t, b in enumerate(BUILDINGS):
        if t in (4, 12):
            continue
        assert ((t & 7) in (0, 1)) == (b[7] >= 0 and b[7] % 3 == 0), t
        assert ((t & 7) in (2, 3)) == (b[7] >= 0 and b[7] % 3 != 0), t
    # presets and create sets
    c[92] = UNIT_POS + [0] * (19 - len(UNIT_POS))
    c[93] = BU_POS[:15]
    for k, levels in enumerate(CREATE_SETS):
        lst, starts = [], []
        for lv in levels:
            starts.append(len(lst))
            lst += lv
            if k % 3:
                assert len(lv) <= 5      # menu_unit_count[5]
        starts.append(len(lst))
        c[95 + 2 * k] = lst
        c[96 + 2 * k] = starts
    c[107] = sum(BASE_TYPES, [])
    starts = [0]
    for bt in BASE_TYPES:
        starts.append(starts[-1] + len(bt))
    c[108] = starts
    c[109] = [0] * 8 + [1] * 7
    # icons: unit type per production position 0..6, building type per build position
    c[124] = UNIT_POS[:7]
    c[125] = BU_POS
    # levels and licences
    c[129] = LEVEL_CREATE
    c[130] = [15, 25, 40]
    c[131] = [12, 20, 30]
    c[132] = [1, 3, NEVER]
    c[133] = [0, 15, 20, 25, 30, 35, 40, 40]
    c[134] = [4, 10, 10, 11, 12, 12, 13, 13]

# ---------------------------------------------------------------------------
# Maps and missions (inline map: first byte 0xFF). Location set 0 of /ml
# (gfx-ids.md): tiles 0 grass, 4 sand, 8 dirt, 12 dark grass, 16 road (groups
# of 4, randomised), 24 water, 28 rock (>= 24 impassable); objects (relative
# to location_off[14]): 0 tree, 1 rocks 2x1, 2 bush, 3 crates, 4 ruins 2x2,
# 5 trees 2x2, 6 big rock 2x2.
# ---------------------------------------------------------------------------
GRASS, SAND, DIRT, DGRASS, ROAD, WATER, ROCK = 0, 4, 8, 12, 16, 24, 28
OBJ_SIZE = {0: (1, 1), 1: (2, 1), 2: (1, 1), 3: (1, 1), 4: (2, 2), 5: (2, 2), 6: (2, 2)}
BU_SIZE = lambda t: (3, 2) if t in (0, 8) else (2, 2)


class Map:
    def __init__(self, w, h, fill=GRASS):
        assert 16 <= w <= 127 and 10 <= h <= 127
        self.w, self.h = w, h
        self.t = [[fill] * w for _ in range(h)]
        self.objs = []

    def rect(self, x, y, w, h, tile):
        for j in range(y, y + h):
            for i in range(x, x + w):
                if 0 <= i < self.w and 0 <= j < self.h:
                    self.t[j][i] = tile

    def disc(self, cx, cy, r, tile):
        for j in range(self.h):
            for i in range(self.w):
                if (i - cx) ** 2 + ((j - cy) * 1.5) ** 2 <= r * r:
                    self.t[j][i] = tile

    def obj(self, oid, x, y):
        self.objs.append((oid, x, y))

    def blocked(self):
        b = [[self.t[j][i] >= 24 for i in range(self.w)] for j in range(self.h)]
        for oid, x, y in self.objs:
            ow, oh = OBJ_SIZE[oid]
            for j in range(y, y + oh):
                for i in range(x, x + ow):
                    b[j][i] = True
        return b

    def encode(self):
        out = bytearray([self.w, self.h, 0])
        runs = []
        flat = [v for row in self.t for v in row]
        for v in flat:
            if runs and runs[-1][1] == v and runs[-1][0] < 255:
                runs[-1][0] += 1
            else:
                runs.append([1, v])
        out += struct.pack('>H', len(runs))
        for n, v in runs:
            out += bytes([n, v])
        out += struct.pack('>H', len(self.objs))
        for oid, x, y in self.objs:
            out += bytes([oid, x, y])
        b = self.blocked()
        for j in range(self.h):
            for k in range((self.w - 1) // 32 + 1):
                word = 0
                for i in range(k * 32, min((k + 1) * 32, self.w)):
                    if b[j][i]:
                        word |= 1 << ((k + 1) * 32 - 1 - i)
                out += struct.pack('>I', word)
        return out


def mission_bytes(mp, buildings, bases, mines=None, walls=None, rally=None,
                  gather=None, areas=None, script=()):
    """buildings: (type, x, y, base); bases: {(clan, base): [(x, y, w, h)]};
    mines/walls/areas: {base: [(x, y, w, h)]}; rally: {base: [[(x, y), ...] per route]};
    gather: {base: [(x, y)]}; script: 6-byte entries."""
    blocked = mp.blocked()
    for t, x, y, _ in buildings:
        w, h = BU_SIZE(t) if t < 15 else (1, 1)
        for j in range(y, y + h):
            for i in range(x, x + w):
                assert 0 <= i < mp.w and 0 <= j < mp.h and not blocked[j][i], (t, x, y)
                blocked[j][i] = True
    assert buildings[0][0] < 8, 'the first building must be the player\'s (slot 1)'
    out = bytearray([0xFF]) + mp.encode()
    out.append(len(buildings))
    for rec in buildings:
        out += bytes(rec)
    for clan in range(2):
        for base in range(3):
            rects = bases.get((clan, base), [])
            assert len(rects) <= 5
            out.append(len(rects))
            for r in rects:
                out += bytes(r)
    for table, lim in ((mines or {}, 10), (walls or {}, 10)):
        for base in range(3):
            rects = table.get(base, [])
            assert len(rects) <= lim
            out.append(len(rects))
            for r in rects:
                out += bytes(r)
    for base in range(3):
        routes = (rally or {}).get(base, [])
        data, offs = bytearray(), [0]
        for route in routes:
            for x, y in route:
                data += bytes([x, y])
            offs.append(len(data))
        assert len(data) < 255
        out += bytes([len(routes), len(data)]) + data + bytes(offs)
    for base in range(3):
        pts = (gather or {}).get(base, [])
        assert len(pts) <= 4
        out.append(len(pts))
        for x, y in pts:
            out += bytes([x, y])
    for base in range(3):
        rects = (areas or {}).get(base, [])
        assert len(rects) <= 2
        out.append(len(rects))
        for r in rects:
            out += bytes(r)
    out.append(len(script))
    for e in script:
        assert len(e) == 6
        out += sbytes(e)
    assert len(out) <= 20000
    return bytes(out)


# Script records (cmd, a, b, c, d, e), see ai-data.md.
def END(): return (0, 0, 0, 0, 0, 0)
def WAIT(sec): return (1, sec, 0, 0, 0, 0)
def BASE(base, btype): return (2, base, btype, 0, 0, 0)
def ARMY(base, first, count, wave): return (3, base, first, count, wave, 0)
def ATTACK(base, route, every10s, first10s): return (4, base, route, every10s, first10s, 0)
def DIALOG(d): return (5, d, 0, 0, 0, 0)
def OBJECTIVE(k): return (6, k, 0, 0, 0, 0)
def WINLOSS(win, loss): return (7, win, loss, 0, 0, 0)
def MONEY(clan, hundreds): return (8, clan, hundreds, 0, 0, 0)
def UNITS_AT(side, utype, count, x, y): return (15, side, utype, count, x, y)
def FINAL_DIALOG(d): return (11, d, 0, 0, 0, 0)


def mission0():
    """First Steps: the player's base in the west, a small enemy camp in the east."""
    mp = Map(32, 24)
    mp.rect(0, 11, 32, 2, ROAD)                  # road west - east
    mp.rect(14, 0, 3, 8, WATER)                  # pond in the north
    mp.rect(13, 2, 5, 4, WATER)
    mp.rect(14, 17, 3, 7, WATER)                 # pond in the south
    mp.rect(12, 19, 7, 3, WATER)
    mp.rect(8, 16, 4, 3, SAND)
    mp.rect(20, 2, 5, 3, SAND)
    mp.rect(0, 0, 4, 4, DGRASS)
    mp.rect(28, 20, 4, 4, ROCK)
    for x, y in [(1, 6), (2, 18), (5, 21), (10, 3), (11, 6), (19, 15), (22, 20), (29, 3), (30, 7), (9, 20)]:
        mp.obj(0, x, y)
    mp.obj(5, 6, 2)
    mp.obj(5, 24, 17)
    mp.obj(6, 11, 14)
    mp.obj(1, 19, 9)
    mp.obj(2, 7, 7)
    mp.obj(3, 27, 8)
    buildings = [
        (0, 3, 9, 0),        # player headquarters (slot 1: cursor start)
        (5, 3, 14, 0),       # power plant
        (2, 7, 9, 0),        # barracks
        (8, 26, 10, 0),      # enemy headquarters
        (10, 22, 7, 0),      # enemy barracks
        (13, 26, 14, 0),     # enemy power plant
        (14, 21, 13, 0),     # enemy turret
    ]
    bases = {(1, 0): [(19, 4, 13, 16)]}
    areas = {0: [(18, 4, 14, 16)]}
    gather = {0: [(23, 11), (24, 16)]}
    rally = {0: [[(17, 12), (11, 12)]]}
    script = [
        OBJECTIVE(1),                    # objectives: dialog 2 (D0_OBJECTIVE_0)
        DIALOG(0),                       # dialog 1 (D0_DIALOG_0)
        WINLOSS(0, 1),                   # win: nothing of the enemy left; loss: no own buildings left
        FINAL_DIALOG(4),                 # dialog 5 (D0_DIALOG_FINAL)
        UNITS_AT(0, 0, 4, 5, 12),        # 4 riflemen for the player
        UNITS_AT(0, 6, 1, 7, 12),        # a jeep
        UNITS_AT(1, 0, 2, 23, 12),       # 2 enemy riflemen at base 0
        BASE(0, 1),                      # the enemy keeps a small camp
        ARMY(0, 7, 1, 3),                # riflemen only, waves of 3
        ATTACK(0, 0, 120, 180),          # every 120 s along route 0, first after 180 s
        WAIT(100),
        DIALOG(2),                       # dialog 3 (D0_DIALOG_1)
        OBJECTIVE(3),                    # dialog 4 (D0_OBJECTIVE_1)
        END(),
    ]
    return mission_bytes(mp, buildings, bases, rally=rally, gather=gather, areas=areas,
                         script=script)


def mission1():
    """The Bridge: a river across the map, the enemy base north of the bridge."""
    mp = Map(40, 32)
    mp.rect(0, 14, 40, 3, WATER)                 # river
    mp.rect(18, 14, 3, 3, ROAD)                  # bridge
    mp.rect(19, 0, 1, 32, ROAD)                  # road north - south
    mp.rect(0, 24, 40, 1, ROAD)
    mp.rect(4, 18, 6, 4, SAND)
    mp.rect(28, 19, 8, 3, DIRT)
    mp.rect(30, 2, 6, 5, DGRASS)
    mp.rect(0, 0, 3, 5, ROCK)
    mp.rect(36, 27, 4, 5, ROCK)
    for x, y in [(2, 8), (4, 10), (7, 12), (33, 10), (36, 12), (25, 19), (12, 20), (2, 28),
                 (8, 30), (29, 29), (37, 21), (14, 12)]:
        mp.obj(0, x, y)
    mp.obj(5, 5, 6)
    mp.obj(5, 31, 9)
    mp.obj(6, 10, 28)
    mp.obj(4, 33, 22)
    mp.obj(1, 26, 12)
    mp.obj(2, 15, 19)
    buildings = [
        (0, 17, 26, 0),      # player headquarters (slot 1)
        (5, 13, 26, 0),      # power plant
        (2, 22, 26, 0),      # barracks
        (8, 18, 3, 0),       # enemy headquarters
        (10, 13, 5, 0),      # enemy barracks
        (11, 24, 5, 0),      # enemy factory
        (13, 13, 9, 0),      # enemy power plant
        (13, 9, 3, 0),       # enemy power plant
        (14, 16, 10, 0),     # enemy turrets at the bridge
        (14, 22, 10, 0),
    ]
    bases = {(1, 0): [(5, 0, 30, 13)]}
    areas = {0: [(5, 0, 30, 13)]}
    gather = {0: [(19, 8), (16, 7), (22, 8)]}
    rally = {0: [[(19, 12), (19, 18), (19, 22)], [(19, 12), (19, 18), (11, 20)]]}
    script = [
        OBJECTIVE(1),                    # dialog 12 (D1_OBJECTIVE_1)
        DIALOG(0),                       # dialog 11 (D1_DIALOG_0)
        WINLOSS(1, 0),                   # win: no enemy buildings left
        FINAL_DIALOG(2),                 # dialog 13 (D1_DIALOG_FINAL)
        UNITS_AT(0, 0, 5, 18, 23),       # 5 riflemen and 2 light tanks for the player
        UNITS_AT(0, 7, 2, 15, 23),
        UNITS_AT(1, 0, 4, 19, 8),        # enemy guards
        UNITS_AT(1, 7, 1, 20, 7),
        MONEY(1, 10),
        BASE(0, 2),
        ARMY(0, 7, 0, 4),                # all positions of its sets, waves of 4
        ATTACK(0, 0, 90, 150),           # every 90 s, first after 150 s
        WAIT(240),
        ATTACK(0, 1, 70, 10),            # later along the west route
        END(),
    ]
    return mission_bytes(mp, buildings, bases, rally=rally, gather=gather, areas=areas,
                         script=script)


MISSIONS = [mission0, mission1]

SETTINGS = [('LANG_ID', 'en')]


def main():
    out = sys.argv[1] if len(sys.argv) > 1 else ASSETS
    os.makedirs(out, exist_ok=True)
    chunks, mish3 = game_chunks()
    chunks.update(menu_chunks())
    mish = {3: mish3, 8: circle_outline()}
    fill_content(chunks, mish)
    phrases, c139, c140, c141 = dialog_tables()
    write_texts(os.path.join(out, 'texts'), SETTINGS, [S, T, phrases, H])
    with open(os.path.join(out, 'sn8p'), 'wb'):
        pass
    total = write_a(os.path.join(out, 'a'), chunks, mish)
    write_d(os.path.join(out, 'd'), c139, c140, c141)
    for n, make in enumerate(MISSIONS):
        with open(os.path.join(out, 'mi%d' % n), 'wb') as f:
            f.write(make())
    print('wrote texts, sn8p, a (%d misc bytes), d, mi0..mi%d into %s' % (total, len(MISSIONS) - 1, out))


if __name__ == '__main__':
    main()
