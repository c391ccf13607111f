/*
 * Drives BaseList, ClearMaps and DeleteMaps through their own widgets under Robolectric, after
 * TestApp.launch has run the first start that writes the bundled bases. Most tests then overwrite
 * baselist.txt or a .woc file and reach a screen through the menu, settingRow or a direct intent.
 * They tap rows and buttons with row, tapRow and check, then assert on the rewritten files, the
 * next activity and the latest toast.
 */
package com.draneren.android.crosswordplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Select a base, clear maps, delete maps, and the baselist.txt lines they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BaseListsTest {
	// baselist.txt and the base files are written in the platform charset, UTF-8 on Android
	static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Three bases with 6 questions each. A is 50% solved with flag 1, and B and C have flag 0, so
	 * a test can tell a cleared share from a kept one.
	 */
	static final String LIST = "A_a1.woc_6_50_1\nB_a2.woc_6_30_0\nC_a3.woc_6_20_0\n";

	/** The shown row of the list at position i (the screen's own layout, no extra measuring). */
	static View row(Activity a, int list, int i) {
		ListView lv = (ListView) a.findViewById(list);
		// Only on-screen rows are children of a ListView, so position i is shifted by the first
		// visible position. A row scrolled off screen gives null.
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static void tapRow(Activity a, int list, int i) {
		((ListView) a.findViewById(list)).performItemClick(row(a, list, i), i, i);
		// Idling the main looper runs what the click posted before the test reads files or
		// intents.
		ShadowLooper.idleMainLooper();
	}

	static void check(Activity a, int i) {
		row(a, R.id.downlist, i).findViewById(R.id.DelCheck).performClick();
	}

	/** Settings from the main menu, then its row i (Setting's list is tapped by position). */
	static Activity settingRow(int i) {
		Crossword menu = TestApp.launch();
		TestApp.tapMenu(menu, TestApp.SECOND);
		Activity setting = TestApp.next(menu);
		ListView lv = (ListView) setting.findViewById(R.id.setlist);
		// The row view is built from the adapter, so the click works without a laid-out list. Row
		// 1 opens ClearMaps and row 2 opens DeleteMaps in the tests below.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return TestApp.next(setting);
	}

	@Test
	public void selectOpensTheTappedBase() {
		Crossword menu = TestApp.launch();
		// FIRST moves the menu to its second level, where THIRD opens BaseList.
		TestApp.tapMenu(menu, TestApp.FIRST);
		TestApp.tapMenu(menu, TestApp.THIRD);
		Activity list = TestApp.next(menu);
		View r = row(list, R.id.list, 2);
		TextView name = (TextView) r.findViewById(R.id.basename);
		assertEquals("Рыбы", name.getText().toString());
		assertEquals("Вопросов: 6", ((TextView) r.findViewById(R.id.countvopr)).getText().toString());
		assertEquals(Color.argb(255, 173, 195, 210), name.getCurrentTextColor());
		tapRow(list, R.id.list, 2);
		// Selecting a base writes the chosen file to the second line of setting.dat and keeps the
		// other six first-start lines.
		assertEquals("0\na3.woc\n0\n \n0\n \n0\n", TestApp.read("setting.dat"));
		Intent game = shadowOf(list).getNextStartedActivity();
		assertEquals("a3.woc", game.getStringExtra(""));
		Activity play = TestApp.start(game);
		assertEquals("a3.woc", ((CrosswordView) play.findViewById(R.id.crossword)).BASENAME);
	}

	@Test
	public void clearMapsBlanksCheckedGrids() {
		TestApp.launch();
		String a2 = TestApp.read("a2.woc", UTF8);
		// The first run of six dots is the first user row. A's first user row gets the letters its
		// first answer row holds, and B's gets other letters.
		TestApp.write("a1.woc", TestApp.read("a1.woc", UTF8).replaceFirst("\\.{6}", "барсук"), UTF8);
		TestApp.write("a2.woc", a2.replaceFirst("\\.{6}", "абвгде"), UTF8);
		TestApp.write("baselist.txt", LIST, UTF8);
		Activity clear = settingRow(1);
		check(clear, 0);
		check(clear, 1);
		clear.findViewById(R.id.BDownListDown).performClick();
		// Clearing A turns all six user rows back to dots, so the answer rows follow unchanged. B
		// comes back exactly as it was before the write.
		assertTrue(TestApp.read("a1.woc", UTF8).startsWith("6\n6\n6\n" + "......\n".repeat(6) + "барсук\n"));
		assertEquals(a2, TestApp.read("a2.woc", UTF8));
		// Checked lines get a solved share of 0 but keep their flag, so A's 50 becomes 0 with flag
		// 1 kept. The unchecked C line is copied as it was.
		assertEquals("A_a1.woc_6_0_1\nB_a2.woc_6_0_0\nC_a3.woc_6_20_0\n", TestApp.read("baselist.txt", UTF8));
		assertTrue(TestApp.next(clear) instanceof Setting);
		assertEquals("Карты успешно очищены", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteMapsRemovesCheckedBases() {
		TestApp.launch();
		TestApp.write("baselist.txt", LIST, UTF8);
		Activity del = settingRow(2);
		check(del, 0);
		// Rows 0 and 2 are a1.woc and a3.woc, so both files go and only B's line is left in the
		// list.
		check(del, 2);
		del.findViewById(R.id.BDownListDown).performClick();
		assertFalse(TestApp.file("a1.woc").exists());
		assertTrue(TestApp.file("a2.woc").exists());
		assertFalse(TestApp.file("a3.woc").exists());
		assertEquals("B_a2.woc_6_30_0\n", TestApp.read("baselist.txt", UTF8));
		assertTrue(TestApp.next(del) instanceof Setting);
		assertEquals("Карты успешно удалены", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backReturnsToMenuOrSettings() {
		TestApp.launch();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		Activity list = TestApp.start(new Intent(TestApp.context(), BaseList.class));
		list.findViewById(R.id.basebuttonback).performClick();
		Intent menu = shadowOf(list).getNextStartedActivity();
		// BaseList's back sends "-", unlike the empty name Help sends, and finishes the list.
		assertEquals("-", menu.getStringExtra(""));
		assertTrue(list.isFinishing());
		// Both screens share the back button id, and each returns to Setting by that button and by
		// the Back key alike.
		for (Class<?> c : new Class<?>[] { ClearMaps.class, DeleteMaps.class }) {
			Activity a = TestApp.start(new Intent(TestApp.context(), c));
			a.findViewById(R.id.BDownListBack).performClick();
			assertTrue(TestApp.next(a) instanceof Setting);
			a = TestApp.start(new Intent(TestApp.context(), c));
			a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(TestApp.next(a) instanceof Setting);
		}
	}

	/** When baselist.txt can't be rewritten, it stays as it was and so does the screen. */
	@Test
	public void listThatCantBeRewrittenIsKept() {
		TestApp.launch();
		TestApp.write("baselist.txt", LIST, UTF8);
		assertTrue(TestApp.file("temp.tmp").mkdir()); // a folder stands where temp.tmp is written
		Activity clear = TestApp.start(new Intent(TestApp.context(), ClearMaps.class));
		clear.findViewById(R.id.BDownListDown).performClick();
		assertEquals(LIST, TestApp.read("baselist.txt", UTF8));
		assertEquals("Ошибка при работе с файловой системой, ClearMaps", ShadowToast.getTextOfLatestToast());
		// No activity is started, so the screen stays and the list keeps all three lines.
		assertNull(shadowOf(clear).getNextStartedActivity());
		// Removing the folder lets the later writes reach temp.tmp again.
		assertTrue(TestApp.file("temp.tmp").delete());

		// An empty line between B and C makes DeleteMaps leave the file unchanged and start
		// nothing, even with a row checked.
		String blank = "A_a1.woc_6_50_1\nB_a2.woc_6_30_0\n\nC_a3.woc_6_20_0\n";
		TestApp.write("baselist.txt", blank, UTF8);
		Activity del = TestApp.start(new Intent(TestApp.context(), DeleteMaps.class));
		check(del, 0);
		del.findViewById(R.id.BDownListDown).performClick();
		assertEquals(blank, TestApp.read("baselist.txt", UTF8));
		assertNull(shadowOf(del).getNextStartedActivity());
	}

	/** Title_file_questions_solved_flag, flag '0' while rating is open; a bad count ends the list, rows before it stay. */
	@Test
	public void listLinesFlagsAndABadLine() {
		TestApp.launch();
		// The count "six" is not a number, so reading stops on the third line and only A and B
		// become items.
		TestApp.write("baselist.txt", "A_a1.woc_6_50_0\nB_a2.woc_7_30_1\nBad_x.woc_six_0_0\n", UTF8);
		BaseList list = (BaseList) TestApp.start(new Intent(TestApp.context(), BaseList.class));
		assertEquals(2, list.items.size());
		assertEquals("B", list.items.get(1).text);
		assertEquals("a2.woc", list.items.get(1).file);
		assertEquals(7, (int) list.items.get(1).Ques);
		assertEquals(30, (int) list.items.get(1).Sol);
		assertTrue(list.items.get(0).rat);
		assertFalse(list.items.get(1).rat);
		// The leading spaces are part of the percent text.
		assertEquals("      Решено: 30%", ((TextView) row(list, R.id.list, 1).findViewById(R.id.countproc)).getText().toString());

		// unchecked lines keep their solved share and flag, rated or not
		Activity clear = TestApp.start(new Intent(TestApp.context(), ClearMaps.class));
		assertEquals(2, ((ListView) clear.findViewById(R.id.downlist)).getCount());
		clear.findViewById(R.id.BDownListDown).performClick();
		// ClearMaps with nothing checked rewrites the file from its two items, so the bad line is
		// dropped.
		assertEquals("A_a1.woc_6_50_0\nB_a2.woc_7_30_1\n", TestApp.read("baselist.txt", UTF8));

		// OnDelete keeps the unchecked lines as they were
		Activity del = TestApp.start(new Intent(TestApp.context(), DeleteMaps.class));
		check(del, 0);
		del.findViewById(R.id.BDownListDown).performClick();
		assertFalse(TestApp.file("a1.woc").exists());
		// Deleting A removes its file and its line, and B keeps its 30 and flag 1.
		assertEquals("B_a2.woc_7_30_1\n", TestApp.read("baselist.txt", UTF8));
	}
}
