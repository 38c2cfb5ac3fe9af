package com.jalrorel.game.artofwar2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the game and plays an input script (see GameDriver.run); not part of the plain test run.
 * mvn test -Dtest=GameStart -Dplay.size=320x480 -Dplay.script=src/test/scripts/menu.txt -Dplay.out=target/frames/s1
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {
	@Test
	public void play() throws Exception {
		String[] size = System.getProperty("play.size", "320x480").split("x");
		String script = System.getProperty("play.script", "src/test/scripts/menu.txt");
		File out = new File(System.getProperty("play.out", "target/frames"));
		List<String> lines = Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
		GameDriver game = GameDriver.start(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
		game.run(lines, out);
		System.out.println("frames posted: " + game.frames() + ", shots in " + out.getAbsolutePath());
	}
}
