/*
 * Runs a splash animation with one frame per draw call. Each call raises tick, paints a black fill
 * and the centred background, then shows three fixed logos for ticks 1 to 4 and three bouncing
 * slots after that. Each slot shows a blurred image until its own settle time and then its final
 * image. draw returns 1 once tick passes 55, else 0, and init must run first because it sets
 * screen and loads the images.
 */
package com.jalrorel.game.artofwar2.chinaMobile;

import com.jalrorel.game.artofwar2.Application;
import com.jalrorel.game.artofwar2.Graphics;
import com.jalrorel.game.artofwar2.Image;
import com.jalrorel.game.artofwar2.Screen;

import java.io.IOException;

public class GjLogo {
	public Screen screen = null;
	public Image logo = null;
	public Image backGround = null;
	public Image cmcc1 = null;
	public Image cmcc2 = null;
	public Image fuzzy = null;
	public Image kongzhong = null;
	public Image MG = null;
	public Image exit = null;
	public int tick;

	public void init() {
		screen = new Screen() {
		};
		tick = 0;
		// Images load only while logo is null, so a repeated init keeps the loaded set and init
		// after destroy reloads them; an IOException stops loading at the failing file.
		if (logo == null) {
			try {
				logo = Image.createImage("/logo/GLOGO.png");
				backGround = Image.createImage("/logo/GBackGround.png");
				cmcc1 = Image.createImage("/logo/GCMCC1.png");
				cmcc2 = Image.createImage("/logo/GCMCC2.png");
				fuzzy = Image.createImage("/logo/GFUZZY.png");
				MG = Image.createImage("/logo/sp.png");
				kongzhong = Image.createImage("/logo/cp.png");
				exit = Image.createImage("/logo/exit.png");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void destroy() {
		logo = null;
		backGround = null;
		cmcc1 = null;
		cmcc2 = null;
		fuzzy = null;
		kongzhong = null;
		MG = null;
	}

	public void drawBackGround(Graphics g) {
		g.setClip(Application.SCREEN_X, Application.SCREEN_Y, screen.getWidth(),
				screen.getHeight());
		g.setColor(0);
		g.fillRect(Application.SCREEN_X, Application.SCREEN_Y, screen
				.getWidth(), screen.getHeight());
		g.drawImage(backGround, Application.SCREEN_X + screen.getWidth() / 2,
				Application.SCREEN_Y + screen.getHeight() / 2, Graphics.HCENTER
						| Graphics.VCENTER);
	}

	public int draw(Graphics g) {
		tick++;
		drawBackGround(g);
		if (tick >= 0 && tick < 5) {
			return drawPhase1(g);
		} else {
			return drawPhase2(g);
		}
	}

	private int drawPhase2(Graphics g) {
		// x坐标位置
		int logoCenterY = Application.SCREEN_Y + screen.getHeight() / 2;
		// This is the background's left edge rather than its centre, so the slot x values below
		// sit 49, 120 and 191 pixels into the background image.
		int logoCenterX = Application.SCREEN_X + screen.getWidth() / 2
				- backGround.getWidth() / 2;

		int logoX1 = logoCenterX + 49;
		int logoX2 = logoCenterX + 120;
		int logoX3 = logoCenterX + 191;
		// y坐标位置
		int speed1 = 30;
		int speed2 = 60;
		int speed3 = 45;
		int limit = 30 * 30;
		int logoY1 = logoCenterY
				+ getOffSet(speed1, tick - 10, limit, 60);
		int logoY2 = logoCenterY
				+ getOffSet(speed2, tick - 10, limit, 60);
		int logoY3 = logoCenterY
				+ getOffSet(speed3, tick - 10, limit, 60);
		Image img1, img2, img3;
		int logoW1, logoW2, logoW3;
		// A slot swaps the blurred image for its final one once (tick - 10) * speed reaches 900:
		// at tick 40 for speed 30, tick 25 for speed 60 and tick 30 for speed 45.
		if ((tick - 10) * speed1 >= limit) {
			img1 = MG;
			logoW1 = 100;
		} else {
			img1 = fuzzy;
			logoW1 = 60;
		}
		if ((tick - 10) * speed2 >= limit) {
			img2 = logo;
			logoW2 = 100;
		} else {
			img2 = fuzzy;
			logoW2 = 60;
		}
		if ((tick - 10) * speed3 >= limit) {
			img3 = kongzhong;
			logoW3 = 100;
		} else {
			img3 = fuzzy;
			logoW3 = 60;
		}
		// Each clip starts 40 pixels above centre and is 60 tall while blurred or 100 tall once
		// settled, cutting off whatever part of a bouncing image falls outside that band.
		g.setClip(Application.SCREEN_X, logoCenterY - 40, screen.getWidth(),
				logoW1);
		g.drawImage(img1, logoX1, logoY1, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(Application.SCREEN_X, logoCenterY - 40, screen.getWidth(),
				logoW2);
		g.drawImage(img2, logoX2, logoY2, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(Application.SCREEN_X, logoCenterY - 40, screen.getWidth(),
				logoW3);
		g.drawImage(img3, logoX3, logoY3, Graphics.HCENTER | Graphics.VCENTER);
		if (tick > 55) {
			return 1;
		}
		return 0;
	}

	private int drawPhase1(Graphics g) {
		// x坐标位置
		int logoCenterY = Application.SCREEN_Y + screen.getHeight() / 2;
		int logoCenterX = Application.SCREEN_X + screen.getWidth() / 2
				- backGround.getWidth() / 2;

		int logoX1 = logoCenterX + 49;
		int logoX2 = logoCenterX + 120;
		int logoX3 = logoCenterX + 191;
		g.drawImage(logo, logoX1, logoCenterY,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(cmcc1, logoX2, logoCenterY,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(cmcc2, logoX3, logoCenterY,
				Graphics.HCENTER | Graphics.VCENTER);

		return 0;
	}

	/**
	 * Returns a sawtooth offset that falls from maxOffSet and repeats every 2 * maxOffSet units of
	 * t * speed, or 0 once t * speed passes limit. For example, speed 30 and t 5 give 150 % 120 =
	 * 30, so the offset is 60 - 30 = 30. At exactly 900, 900 % 120 = 60 also gives 0, so the
	 * settled image lands centred.
	 */
	private int getOffSet(int speed, int t, int limit, int maxOffSet) {
		if (t * speed > limit) {
			return 0;
		} else {
			return maxOffSet - (t * speed) % (maxOffSet * 2);
		}
	}
}
