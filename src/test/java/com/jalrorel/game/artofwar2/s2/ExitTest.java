/*
 * Starts the game, leaves the music prompt and picks main menu item 5. With the exit prompt open,
 * it taps the prompt's bottom strip. It then expects a WebActivity on top with a URL loaded in its
 * web view, and Back there to exit with status 0 and finish the game activity.
 */
package com.jalrorel.game.artofwar2.s2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalrorel.game.artofwar2.ExitTrap;
import com.jalrorel.game.artofwar2.GameDriver;
import com.jalrorel.game.artofwar2.R;
import com.jalrorel.game.artofwar2.chinaMobile.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main menu Exit, then the bottom strip of the exit prompt: the web page, and Back there ends the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {
	@Test
	public void exitPromptOpensWebPage() {
		GameDriver game = GameDriver.start(480, 800);
		assertTrue("music prompt", game.waitUntil(() -> GreatCanvas.g10086_state == GreatCanvas.g10086_logo1, 60000));
		game.tap(-25, -25);
		assertTrue("main menu", game.waitUntil(MainMenuTest::atMainMenu, 120000));
		MainMenuTest.moveTo(game, 5);
		// Success is read from the static exit flag, not from a menu number.
		assertTrue("exit prompt", game.press(23, () -> GreatCanvas.g10086_exitstate));
		game.tap(100, -25);
		assertTrue("web page", game.waitUntil(() -> game.top() instanceof WebActivity, 10000));
		WebView web = game.top().findViewById(R.id.web_view_id);
		assertNotNull("page loading", shadowOf(web).getLastLoadedUrl());
		// ExitTrap returns the status that the Back key's handling exits with.
		assertEquals("Back ends the app", Integer.valueOf(0), ExitTrap.exitStatus(() -> game.key(4)));
		assertTrue("game finished", game.activity.isFinishing());
	}
}
