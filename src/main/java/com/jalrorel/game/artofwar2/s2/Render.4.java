package com.jalrorel.game.artofwar2.s2;

import android.util.Log;

public class Render
{
  Ai ai;
  GreatCanvas canv;

  byte create_curr[] = new byte[6];
  int create_set_curr;
  byte cur_x, cur_y;
  byte group_x;
  byte cur_bu;
  short cur_bu_rally;
  short cur_dyn;
  boolean is_cur_bu_set;

  boolean text_to_built;

  int minimap_dx;
  int minimap_dy;
  int minimap_w;
  int minimap_h;
  int minimap_cur_x;
  int minimap_cur_y;
  boolean minimap_set_cur;
  int minimap_scale;
  int licence_curr;
  boolean licence_shown;
  boolean bu_erase_shown;

  short panel_curr;
  short panel_prev;
  public int menu_curr;

  int menu_prev_pos_total;
  int menu_next_pos_total;
  int menu_pos;
  int menu_prev_total;

  boolean panel_is_text;
  short panel_anim;
  byte panel_anim_tick;

  byte draw_back;

  DrawText text_new_;
  int text_curr;
  int saved_tick;

  int draw_cur_dx;
  int draw_cur_dy;

  int menu_count;

  byte red_flash_tick[] = new byte[16];
  byte menu_unit_count[] = new byte[5];
  boolean iphone_rsk_real;

  private byte[] misc_data;
  private short[] misc_data_off;
  private short[] mish_data;
  private short[] mish_data_off;
  private byte[] un;
  private byte[][] un_groups;
  private byte[][] booms;
  private byte[][] map_boom;

  void performKeyGame2()
  {
    // The back key here steps back one stage at a time. It first cancels a rally point and reopens
    // panel 135, then cancels building placement, then clears the selection. Without this mode it
    // opens the pause menu.
    if (iphone_rsk_real)
    {
      if (cur_bu_rally != 0)
      {
        cur_dyn = cur_bu_rally;
        cur_bu_rally = 0;
        panel_curr = 135;
        if (canv.PORT_PANEL_ANIM)
        {
          panel_anim = 90 * 3;
          panel_anim_tick = 0;
        }

      }
      else if (cur_bu >= 0)
      {
        cur_bu = -1;
      }

      else if (group_x >= 0 || un_groups[0][50] > 0) // cancel selection
      {
        group_x = -1;
        clearCurrentGroup(0);
      }
    }
    else
    {
      // saved_tick is taken before saveTick.
      saved_tick = canv.global_tick;
      saveTick();
      canv.game_state = 0;
      menu_curr = -1;
      setMenu(1, true);

      if (canv.PORT_PANEL_ANIM)
      {
        panel_anim = 90 * 3;
        panel_anim_tick = 0;
      }
    }
  }

  void setPauseMenu()
  {
    // The pause menu opens only from game state 1. The panel state is reset so that leaving the
    // pause menu does not return into a panel.
    if (canv.game_state != 1)
      return;

    saved_tick = canv.global_tick;
    saveTick();
    canv.game_state = 0;
    menu_curr = -1;
    panel_prev = -1;
    panel_curr = -1;
    bu_erase_shown = false;
    licence_shown = false;
    setMenu(1, true);
  }

  void moveCursorXDecr()
  {
    if (cur_x > 0)
    {
      --cur_x;
      // scroll screen
      if (cur_x < ai.scr_x + 1)
      {
        if (ai.scr_x > 0)
        {
          --ai.scr_x;

          // map_boom is an 11-column window of scr_h+2 rows over the view. Shift it one column
          // right and clear the column that enters on the left.
          for (int x = 10; x > 0; x--)
            for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
              map_boom[y][x] = map_boom[y][x - 1];
          for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
            map_boom[y][0] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            // booms[2] is the column relative to the window. An effect that leaves columns 0..10
            // is freed by setting booms[1] and booms[6] to -1.
            booms[2][k]++;
            if (booms[2][k] >= 10 + 1)
              booms[1][k] = booms[6][k] = -1;
          }

          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dx = -15;
          // A single scroll records its direction in draw_back. A second scroll before draw_back
          // is reset to -1 turns it into 4.
          draw_back = (byte) (draw_back != -1 ? 4 : 0);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dx = -15;
    }
  }

  void moveCursorXInc()
  {
    // The footprint width of the building being placed counts, so its right edge stays on the map.
    // With a width of 3 and map_w 32, cur_x stops at 29.
    if (cur_x
        + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1
            : 0) < ai.map_w - 1)
    {
      ++cur_x;
      // scroll screen
      if (cur_x
          + (cur_bu >= 0 ? canv.arr_i_byte[18][cur_bu] - 1
              : 0) >= ai.scr_x + 8 - 1)
      {
        if (ai.scr_x + 8 < ai.map_w)
        {

          ++ai.scr_x;
          for (int x = 0; x < 10; x++)
            for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
              map_boom[y][x] = map_boom[y][x + 1];
          for (int y = 0; y < GreatCanvas.scr_h + 2; y++)
            map_boom[y][10] = -1;

          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[2][k]--;
            if (booms[2][k] < 0)
              booms[1][k] = booms[6][k] = -1;
          }
          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dx = 15;
          draw_back = (byte) (draw_back == -1 ? 1 : 4);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dx = 15;
    }
  }

  void moveCursorYDecr()
  {
    if (cur_y > 0)
    {
      --cur_y;
      // scroll screen
      if (cur_y < ai.scr_y + 3)
      {
        if (ai.scr_y > 0)
        {
          --ai.scr_y;
          for (byte x = 0; x < 11; x++)
            for (int y = GreatCanvas.scr_h + 2 - 1; y > 0; y--)
              map_boom[y][x] = map_boom[y - 1][x];
          for (byte x = 0; x < 11; x++)
            map_boom[0][x] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[3][k]++;
            if (booms[3][k] >= GreatCanvas.scr_h + 2)
              booms[1][k] = booms[6][k] = -1;
          }

          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dy = -10;
          draw_back = (byte) (draw_back == -1 ? 2 : 4);

        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dy = -10;
    }
  }

  void moveCursorYInc()
  {
    if (cur_y
        + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1
            : 0) < ai.map_h - 1)
    {
      ++cur_y;
      // move screen
      if (cur_y
          + (cur_bu >= 0 ? canv.arr_i_byte[19][cur_bu] - 1
              : 0) >= ai.scr_y + ai.scr_h_curr - 2)
      {
        if (ai.scr_y + ai.scr_h_curr < ai.map_h)
        {
          ++ai.scr_y;
          for (byte x = 0; x < 11; x++)
            for (int y = 0; y < GreatCanvas.scr_h + 2 - 1; y++)
              map_boom[y][x] = map_boom[y + 1][x];
          for (byte x = 0; x < 11; x++)
            map_boom[GreatCanvas.scr_h + 2 - 1][x] = -1;
          for (int k = 0; k < 50; k++)
          {
            if (booms[1][k] == -1)
              continue;
            booms[3][k]--;
            if (booms[3][k] < 0)
              booms[1][k] = booms[6][k] = -1;
          }
          if (canv.PORT_DOUBLE_PAINT)
            canv.draw_dy = 10;
          draw_back = (byte) (draw_back == -1 ? 3 : 4);
        }
      }
      if (canv.PORT_DOUBLE_PAINT)
        draw_cur_dy = 10;
    }
  }

  /**
   * Key repeats 1 and 2 are ignored so that a held key does not fire a panel action twice; the
   * first press (0) and longer holds pass through.
   */
  void performKeyPanel()
  {
    if (canv.key_count >= 1 && canv.key_count <= 2)
      return;

    switch (canv.key_code)
    {
      case 0:
        performKeyPanel1();
        canv.key_code = -1;
        return;
      case 5:
        if (bu_erase_shown)
        {
          return;
        }

        // Panel 145 runs its command on fire and then goes on to the shared confirm path below.
        // This is why case 5 has no break.
        if (panel_curr == 145)
        {
          keyPanelFire();
        }
        // fall through
      case 10:
        // performKeyPanel2 returns true only when it has switched to a refusal text on panel 139,
        // and that text must stay on screen. Otherwise performKeyPanel3 runs, and then
        // performKeyPanel4 closes the panel or steps back to the previous one.
        if (performKeyPanel2() || performKeyPanel3())
          return;
        performKeyPanel4();
        canv.key_code = -1;
        return;
      case 3:
        if (panel_curr == 135 || panel_curr == 136 || panel_curr == 137)
        {
          panel_is_text = true;
          menu_curr = -1;
          text_curr = 125;
          panel_prev = panel_curr;
          panel_curr = 139;
          menu_next_pos_total = panel_curr;

          menu_prev_pos_total = panel_curr;
          bu_erase_shown = true;
          text_to_built = true;
          canv.key_code = -1;
          return;
        }
        break;
      case 7:
      case 9:
        break;
      case 1:
        if (panel_curr == 135)
        {
          cur_bu_rally = cur_dyn;
          canv.key_code = -1;
          if (canv.PORT_PANEL_ANIM)
          {
            panel_anim = 90 * 3 + 1;
            panel_anim_tick = 0;
          }
          panel_curr = -1;
          return;
        }
        break;
      case 11:
        performKeyPanel4();
        canv.key_code = -1;
        return;
      case 4:
        if (panel_curr == 137)
        {
          if (un[-cur_dyn + 6868] < 0)
          {
            if (keyUpgradeNext(menu_pos, -1) >= 0)
            {
              menu_pos = keyUpgradeNext(menu_pos, -1);
              text_to_built = true;
            }
          }
        }
        else
        {
          if (!bu_erase_shown)
            if (panel_curr >= 0)
            {
              if (menu_pos > 0)
              {
                menu_pos--;
              }
            }
        }
        red_flash_tick[10] = 0;
        return;
      case 6:
        if (panel_curr == 137)
        {
          if (un[-cur_dyn + 6868] < 0)
          {
            if (keyUpgradeNext(menu_pos, 1) >= 0)
            {
              menu_pos = keyUpgradeNext(menu_pos, 1);
              text_to_built = true;
            }
          }
        }
        else
        {
          if (!bu_erase_shown)
            if (panel_curr >= 0)
            {
              if (menu_pos < menu_count - 1)
              {
                menu_pos++;
              }
            }
        }
        red_flash_tick[11] = 0;
        return;
      case 8:
        if (panel_curr == -1)
        {
          // On the main panel, up and down move menu_pos only within 2..3.
          menu_pos--;
          if (menu_pos < 2)
            menu_pos = 2;
        }
        if (!text_new_.txt_end)
          text_new_.rawtext_first_line++;

        if (panel_curr == 135)
        {
          if (menu_unit_count[menu_pos] > 0)
            menu_unit_count[menu_pos]--;
        }
        red_flash_tick[13] = 0;
        return;
      case 2:
        if (panel_curr == -1)
        {
          menu_pos++;
          if (menu_pos > 3)
            menu_pos = 3;
        }
        if (!text_new_.txt_start)
          text_new_.rawtext_first_line--;
        if (panel_curr == 135)
        {
          if (menu_unit_count[menu_pos] < misc_data[misc_data_off[130]
              + licence_curr])
            menu_unit_count[menu_pos]++;
        }
        red_flash_tick[12] = 0;
        return;
      default:
        return;
    }

    // pick a command of panel 145 directly by key
    if (panel_curr == 145
        && misc_data[misc_data_off[67] + canv.key_code] <= menu_count)
    {
      menu_pos = misc_data[misc_data_off[67] + canv.key_code] - 1;
      keyPanelFire();
      panel_curr = -1;
    }
    canv.key_code = -1;
  }

  void performKeyPanel1()
  {
    text_curr = -1;
    // This is a two-level table. The inner lookup gives the offset of the current create group,
    // and the outer one gives the item at menu_pos.
    int curSet = misc_data[misc_data_off[create_set_curr * 2 + 95]
        + misc_data[misc_data_off[create_set_curr * 2 + 96]
            + create_curr[create_set_curr]] + menu_pos];

    switch (panel_curr)
    {
      case 135:
        text_curr = 94 + curSet;
        break;
      case 136:
        // Panel 136 texts are capped at 85+8.
        text_curr = 85 + Math.min(curSet, 8);
        break;
      case 137:
        text_curr = 101 + menu_pos;
        break;
      default:
        break;
    }

    menu_curr = -1;
    if (text_curr >= 0)
    {
      panel_prev = panel_curr;
      // The panel, cursor and building are saved so that leaving the text can restore them.
      menu_prev_pos_total = menu_pos;
      menu_prev_total = cur_dyn;
      menu_curr = -1;
      text_to_built = true;

      panel_is_text = true;
      setMenu(2, true);
      canv.game_state = 0;
    }
  }

  boolean performKeyPanel2()
  {
    boolean is_to_add_bu_to_queue = true;
    if (bu_erase_shown)
    {
      // The erase prompt set up by key 3 was confirmed, so the selected building is damaged.
      // cur_dyn holds the building negated, so -cur_dyn is its index.
      ai.generateShotDamageBu((byte) -cur_dyn, un[-cur_dyn + 5454] & 0xff);
      panel_prev = -1;
    }

    if (panel_curr == 136)
    {
      cur_bu = ai.bu_types_curr[misc_data[misc_data_off[create_set_curr * 2 + 95]
          + misc_data[misc_data_off[create_set_curr * 2 + 96]
              + create_curr[create_set_curr]] + menu_pos]];

      // A new building is refused when the clan count in clan_stat[..][1] reaches the per-licence
      // limit, or reaches 50 whatever the licence. Each refusal opens its own text on panel 139.
      if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= misc_data[misc_data_off[131]
          + licence_curr])
      {
        cur_bu = -1;

        panel_is_text = true;
        menu_curr = -1;
        text_curr = 30;
        panel_curr = 139;
        menu_next_pos_total = 136;

        menu_prev_pos_total = 136;
        licence_shown = true;
        text_to_built = true;
        return is_to_add_bu_to_queue;
      }
      if (cur_bu < 15 && canv.clan_stat[canv.own_clan][1] >= 50)
      {
        cur_bu = -1;

        panel_is_text = true;
        menu_curr = -1;
        text_curr = 37;
        panel_curr = 139;
        text_to_built = true;
        return is_to_add_bu_to_queue;
      }
      un[-cur_dyn + 6868] = (byte) menu_pos;
      is_cur_bu_set = true;
      // keep the building being placed on screen
      cur_x = (byte) ai.putInConstraints(cur_x, ai.scr_x + 1,
          ai.scr_x + 8 - canv.arr_i_byte[18][cur_bu]
              - 1);
      cur_y = (byte) ai.putInConstraints(cur_y, ai.scr_y + 1, ai.scr_y
          + ai.scr_h_curr - canv.arr_i_byte[19][cur_bu]
          - 1);
    }

    return false;
  }

  boolean performKeyPanel3()
  {
    boolean is_to_add_bu_to_queue = true;
    if (panel_curr == 135)
    {
      if (un[-cur_dyn + 6767] >= 0)
      {
        // Clear this building's old queue run first. The run is contiguous from the stored start
        // and ends at slot 60 or at the first slot owned by another building.
        for (int k = un[-cur_dyn + 6767]; k < 60
            && ai.bu_queue_bu[k] == -cur_dyn; k++)
        {
          ai.bu_queue_bu[k] = 0;
        }

        un[-cur_dyn + 6767] = -1;
      }

      byte uc_count = 0;
      for (int k = 0; k < menu_count; k++)
        if (menu_unit_count[k] > 0)
          uc_count++;
      if (uc_count > 0)
      {
        // One contiguous slot is reserved per unit type with a nonzero count. If findQueueStart
        // returns a negative value, nothing is queued and the start stays -1.
        byte q = ai.findQueueStart(uc_count);
        if (q >= 0)
        {
          int q_u = 0;
          for (byte k = 0; k < menu_count; k++)
            if (menu_unit_count[k] > 0)
            {
              ai.bu_queue_bu[q + q_u] = (byte) -cur_dyn;
              ai.bu_queue_type[q + q_u] = k;
              ai.bu_queue_count[q + q_u] = menu_unit_count[k];
              q_u++;
            }
          un[-cur_dyn + 6767] = q;
        }
      }
      else if (un[-cur_dyn + 6868] >= 0)
      {
        // When no unit counts are set but an item was chosen earlier, a single entry with count 0
        // is queued for that item.
        byte q = ai.findQueueStart(1);
        if (q >= 0)
        {
          ai.bu_queue_bu[q] = (byte) -cur_dyn;
          ai.bu_queue_type[q] = un[-cur_dyn + 6868];
          ai.bu_queue_count[q] = 0;
          un[-cur_dyn + 6767] = q;
        }
      }
    }
    if (panel_curr == 137)
    {
      // Upgrades are bits of a long, so menu_pos must stay within 0..63.
      if ((ai.upgrades_made & 1L << menu_pos) != 0L) // already bought
        return is_to_add_bu_to_queue;
      if ((ai.upgrades_allowed & 1L << menu_pos) == 0L) // not available
        return is_to_add_bu_to_queue;
      if (canv.clan_stat[canv.own_clan][4] < mish_data[mish_data_off[7]
          + menu_pos])
      {
        red_flash_tick[5] = 0;
        return is_to_add_bu_to_queue;
      }
      un[-cur_dyn + 6868] = (byte) menu_pos;
      // Start 100 is set here, and never a real queue index, while this building's upgrade is in
      // progress.
      un[-cur_dyn + 6767] = 100;
      un[-cur_dyn + 6565] = 0;
      ai.upgrades_made |= 1L << menu_pos;
      canv.clan_stat[canv.own_clan][4] -= mish_data[mish_data_off[7]
          + menu_pos];
    }
    return false;
  }

  void performKeyPanel4()
  {
    licence_shown = false;
    if (panel_curr == 137 && un[-cur_dyn + 6868] < 0)
      un[-cur_dyn + 6565] = (byte) menu_pos;
    if (panel_prev >= 0)
    {
      // Returning from a text on panel 139 to panel 135 resets the cursor, except when the text
      // was the erase prompt.
      if (panel_curr == 139 && panel_prev == 135 && !bu_erase_shown)
        menu_pos = 0;
      panel_curr = panel_prev;

      panel_prev = -1;
      text_to_built = true;
      bu_erase_shown = false;
      canv.key_code = -1;
    }
    else
    {
      if (panel_curr != 145)
      {
        if (canv.PORT_PANEL_ANIM)
        {
          panel_anim = 90 * 3 + 1;
          panel_anim_tick = 0;
        }
        bu_erase_shown = false;
      }
      panel_curr = -1;
    }
  }

  void performKeyMinimap()
  {
    switch (canv.key_code)
    {
      case 5:
      case 10:
        cur_x = (byte) minimap_cur_x;
        cur_y = (byte) minimap_cur_y;

        int dx = ai.scr_x;
        int dy = ai.scr_y;
        // Centre the view on the minimap cursor, clamped to the map. For example, cur_x 3 gives
        // scr_x 0. The booms are then shifted by the real change in view position.
        ai.scr_x = (byte) ai.putInConstraints(cur_x - 4, 0,
            ai.map_w - 8);
        ai.scr_y = (byte) ai.putInConstraints(cur_y - ai.scr_h_curr / 2, 0,
            ai.map_h - ai.scr_h_curr);
        dx = ai.scr_x - dx;
        dy = ai.scr_y - dy;
        moveBooms(dx, dy);
        calcUnitsUnderFrame();
        if (cur_bu >= 0)
          verifyBuildingArea();
        // fall through: leave the minimap
      case 11:
        draw_back = 4;
        canv.game_state = 1;
        minimap_set_cur = true;
        canv.key_code = -1;
        break;
      case 1:
      case 3:
        // Key 1 gives scale 1 and key 3 gives scale 2.
        minimap_scale = (canv.key_code + 1) / 2;
        draw_back = 4;
        canv.key_code = -1;
        break;
      case 4:
        if (minimap_cur_x > 0)
        {
          minimap_cur_x = Math.max(
              minimap_cur_x - (canv.key_count != 0 ? 2 : 1), 0);
          // The minimap window shifts by 20 cells once the cursor comes within 5 cells of its
          // edge.
          if (minimap_dx > 0 && minimap_cur_x - minimap_dx < 5)
          {
            minimap_dx -= 20;
            draw_back = 0;
          }
        }
        break;
      case 6:
        if (minimap_cur_x < ai.map_w - 1)
        {
          minimap_cur_x = Math.min(
              minimap_cur_x + (canv.key_count == 0 ? 1 : 2), ai.map_w - 1);
          if (minimap_dx < ai.map_w - minimap_w / minimap_scale
              && minimap_dx + minimap_w / minimap_scale - minimap_cur_x < 5)
          {
            minimap_dx += 20;
            draw_back = 1;
          }
        }
        break;
      case 2:
        if (minimap_cur_y > 0)
        {
          minimap_cur_y = Math.max(
              minimap_cur_y - (canv.key_count != 0 ? 2 : 1), 0);

          if (minimap_dy > 0 && minimap_cur_y - minimap_dy < 5)
          {
            minimap_dy -= 20;
            draw_back = 2;
          }
        }
        break;
      case 8:
        if (minimap_cur_y < ai.map_h - 1)
        {
          minimap_cur_y = Math.min(
              minimap_cur_y + (canv.key_count != 0 ? 2 : 1), ai.map_h - 1);
          if (minimap_dy < ai.map_h - minimap_h / minimap_scale
              && minimap_dy + minimap_h / minimap_scale - minimap_cur_y < 5)
          {
            minimap_dy += 20;
            draw_back = 3;
          }
        }
        break;
      default:
        break;
    }
  }

  boolean performKeyMenuHC()
  {
    boolean bHandled = false;
    // Process new intro menu items
    if (menu_curr == 0)
    {
      // Each optional entry that is shown shifts the later entries down by one, so menu_pos is
      // moved back by one for each of them to match the base menu.
      int menu_pos_add = 0;
      if (Porting.strWapUrl != null)
      {
        if (menu_pos == iHCMenuMoreGamesPos)
        {
          bHandled = true;
          Porting.gc();
          Log.i("34343434343434", "3434343434343434");
        }
        else if (menu_pos > iHCMenuMoreGamesPos)
          --menu_pos_add;
      }
      if (Porting.strTellAFriendSMSText != null)
      {
        if (menu_pos == iHCMenuTellAFriendPos)
        {
          bHandled = true;
          toSMSDialog(DrawText.textsAll[3][1], "",
              Porting.strTellAFriendSMSText, 2);
        }
        else if (menu_pos > iHCMenuTellAFriendPos)
          --menu_pos_add;
      }
      if (YourCraft.enabled())
      {
        if (menu_pos == iHCMenuAchievementsPos)
        {
          bHandled = true;
          // Call achievements menu
          YCAction(2);
        }
        else if (menu_pos > iHCMenuAchievementsPos)
          menu_pos_add--;
      }
      if (!bHandled)
      {
        // last item: step past it
        if (menu_pos == menu_count - 1)
          ++menu_pos_add;
        menu_pos += menu_pos_add;
      }
    }
    if (bHandled)
      canv.key_code = -1;
    return bHandled;
  }

  private int iHCMenuMoreGamesPos;
  private int iHCMenuTellAFriendPos;
  private int iHCMenuAchievementsPos;
}
