/*
 * Starts the app as the launcher would, through TestApp.launch. It checks the first start's files,
 * the two-level band menu, Help and the Exit popup. Each tap that opens a screen finishes the
 * menu, so tapped launches a fresh menu for every screen it checks.
 */
package com.draneren.android.crosswordplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** First start, the main menu's two levels, Help and the Exit popup, as the launcher starts the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainMenuTest {
	static final double FIRST = TestApp.FIRST, SECOND = TestApp.SECOND, THIRD = TestApp.THIRD,
			FOURTH = TestApp.FOURTH, FIFTH = TestApp.FIFTH;

	@Test
	public void firstStartWritesSettingsAndBasesAndShowsTheMenu() throws Exception {
		Crossword menu = TestApp.launch();

		// These are the seven default lines that BaseListsTest and DownloadBaseTest also expect.
		assertEquals("0\n \n0\n \n0\n \n0\n", TestApp.read("setting.dat"));
		assertTrue(TestApp.read("id").trim().matches("\\d{1,4}"));
		// Robolectric adds an instance field to Build, which ends the field list, so only the file is checked
		assertTrue(TestApp.file("deviceinfo").exists());
		String[] list = TestApp.read("baselist.txt", StandardCharsets.UTF_8).split("\n");
		assertEquals(50, list.length);
		// There are 50 bundled bases, each listed with 0 solved and flag 0, but only the first
		// line is matched against the pattern.
		assertTrue(list[0], list[0].matches("[^_]+_a1\\.woc_\\d+_0_0"));
		for (int i = 1; i <= 50; i++) {
			int raw = menu.getResources().getIdentifier("a" + i, "raw", menu.getPackageName());
			// Each a<i>.woc equals raw resource a<i> as read by Crossword.readRawTextFile, so the
			// copy changes nothing.
			assertEquals(Crossword.readRawTextFile(menu, raw), TestApp.read("a" + i + ".woc", StandardCharsets.UTF_8));
		}
		View main = menu.findViewById(R.id.mainlayout);
		// The first level under the light skin uses lightmain1.
		assertEquals(R.drawable.lightmain1, shadowOf(main.getBackground()).getCreatedFromResId());
	}

	@Test
	public void bandsMoveBetweenLevelsAndStartTheScreens() {
		Crossword menu = TestApp.launch();
		TestApp.tapMenu(menu, FIRST);
		// Moving between levels swaps the background through a TransitionDrawable.
		assertTrue(menu.findViewById(R.id.mainlayout).getBackground() instanceof TransitionDrawable);
		TestApp.tapMenu(menu, FIFTH); // Back to the first level, where the second band is Settings
		TestApp.tapMenu(menu, SECOND);
		assertStarted(menu, Setting.class);
		assertStarted(tapped(THIRD), Rating.class);
		assertStarted(tapped(FOURTH), Help.class);
		// FIRST followed by THIRD or FOURTH reaches BaseList or DownloadBase on the second level.
		assertStarted(tapped(FIRST, THIRD), BaseList.class);
		assertStarted(tapped(FIRST, FOURTH), DownloadBase.class);
	}

	private static Crossword tapped(double... bands) {
		Crossword menu = TestApp.launch();
		for (double band : bands)
			TestApp.tapMenu(menu, band);
		return menu;
	}

	@Test
	public void helpShowsItsTextAndBackReturnsToTheMenu() {
		Crossword menu = TestApp.launch();
		TestApp.tapMenu(menu, FOURTH);
		Activity help = TestApp.next(menu);
		assertTrue(help instanceof Help);
		TextView text = (TextView) help.findViewById(R.id.helptextview);
		assertEquals(help.getString(R.string.help), text.getText().toString());

		// Help handles Back without reading the event, so null is enough here.
		help.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(help.isFinishing());
		Intent back = shadowOf(help).getNextStartedActivity();
		assertEquals(Crossword.class.getName(), back.getComponent().getClassName());
		assertEquals("", back.getStringExtra(Crossword.BASENAME));
	}

	@Test
	public void exitAsksForAReviewOnceThenClosesAtOnce() {
		Crossword menu = TestApp.launch();
		// The first Exit does not end the app but shows the review popup.
		assertFalse(TestApp.exits(() -> TestApp.tapMenu(menu, FIFTH)));
		PopupWindow popup = shadowOf(menu.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		LinearLayout tracks = (LinearLayout) popup.getContentView().findViewById(R.id.tracks);
		String[] titles = { menu.getString(R.string.sendmarket1), "", menu.getString(R.string.sendmarket2),
				menu.getString(R.string.sendmarket3), "", menu.getString(R.string.sendmarket4) };
		// The popup has six rows, two of them empty spacers. The first row is only a title and has
		// no click listener.
		assertEquals(titles.length, tracks.getChildCount());
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], title(tracks.getChildAt(i)));
		assertFalse(tracks.getChildAt(0).hasOnClickListeners());

		// The review file starts with today's date in this format.
		String today = new SimpleDateFormat("dd-MMM-yy G").format(Calendar.getInstance().getTime());
		// Row 3 ends the app, writes the review file and opens the store page through ACTION_VIEW.
		assertTrue(TestApp.exits(() -> tracks.getChildAt(3).performClick()));
		assertTrue(TestApp.read("review").startsWith(today));
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.draneren.android.crosswordplus", store.getDataString());

		// With the review file present, the next Exit closes the app at once.
		Crossword again = TestApp.launch();
		assertTrue(TestApp.exits(() -> TestApp.tapMenu(again, FIFTH)));
	}

	private static String title(View item) {
		return ((TextView) ((ViewGroup) item).findViewById(R.id.title)).getText().toString();
	}

	private static void assertStarted(Activity from, Class<?> screen) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName(), started);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Starting a screen also finishes the menu.
		assertTrue(from.isFinishing());
	}
}
