/*
 * Plays the crossword screen through real taps under Robolectric. setUp writes setting.dat,
 * baselist.txt and optional user rows before play walks the menu into the game. tap and type turn
 * grid cells and keyboard keys into screen coordinates from the view's offsets MX and MY and its
 * scale, and the popup helpers find QuickAction rows by title. Private state of LowView and
 * private methods of CrosswordView are reached by reflection, so the tests rest on the field names
 * cellState, userGrid, offscreen and mRedrawHandler.
 */
package com.draneren.android.crosswordplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The game screen: play, game menu, finished grid, Random and Continue, and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameTest {
	static final Charset D = Charset.defaultCharset();
	/**
	 * These are the two bands of the menu's second level used here: the first continues the
	 * remembered map and the second picks one at random.
	 */
	static final double CONTINUE = TestApp.FIRST, RANDOM = TestApp.SECOND;
	/**
	 * 33 keys in three rows of 11, the last being backspace. A key's index gives its column (index
	 * % 11) and its row (index / 11).
	 */
	static final String KEYS = "йцукенгшщзхфывапролджэъячсмитьбю.";
	Crossword a;
	CrosswordView v;

	/** First start, then the remembered map, its user rows (null: as bundled) and the keyboard flag. */
	void setUp(String map, String rows, int syskey) {
		TestApp.launch();
		// setting.dat has seven lines: skin, remembered map, then five more. Line index 4 holds
		// the rating total that the tests read, and index 6 holds the keyboard flag.
		TestApp.write("setting.dat", "0\n" + map + "\n0\n \n0\n \n" + syskey + "\n", D);
		TestApp.write("baselist.txt", "T_" + map + "_6_0_0\n", D);
		if (rows != null) {
			// Splitting with -1 keeps trailing empty strings, so the join restores the file
			// exactly. Three header lines come first, so user row k is line k + 3.
			String[] l = TestApp.read(map, D).split("\n", -1), r = rows.split(" ");
			System.arraycopy(r, 0, l, 3, r.length);
			TestApp.write(map, String.join("\n", l), D);
		}
	}

	/** Main menu, Play, then Continue or Random; a first tap off the grid settles the pan. */
	void play(double band) {
		a = TestApp.launch();
		TestApp.tapMenu(a, TestApp.FIRST);
		TestApp.tapMenu(a, band);
		v = (CrosswordView) a.findViewById(R.id.crossword);
		touch(240, 5);
	}

	/** A tap at view coordinates. */
	void touch(double x, double y) {
		int[] o = new int[2];
		v.getLocationInWindow(o);
		// Sends down (action 0) then up (action 1) at one point, with the view's window offset
		// added so x and y are view-relative.
		TestApp.touch(a, 0, (float) x + o[0], (float) y + o[1]);
		TestApp.touch(a, 1, (float) x + o[0], (float) y + o[1]);
	}

	void open(String rows, int syskey) {
		setUp("a1.woc", rows, syskey);
		play(CONTINUE);
	}

	void tap(int row, int col) {
		double c = 54 / v.getScale();
		// A cell is 54 / scale pixels wide, so at scale 1 the centre of row 2, column 0 is (27 -
		// MX, 135 - MY).
		touch((col + .5) * c - v.MX, (row + .5) * c - v.MY);
	}

	/** Taps keys of the built-in keyboard: 11 columns, three rows, '.' is backspace. */
	void type(String s) {
		// For 'л', at index 18, this taps column 7 of row 1: x = 44 * 7 + 20 = 328, and y =
		// keyboard top + 28 + 55.
		for (char ch : s.toCharArray())
			touch(44 * (KEYS.indexOf(ch) % 11) + 20, v.getkeyboardheight() + 28 + 55 * (KEYS.indexOf(ch) / 11));
	}

	String question() {
		return ((TextView) a.findViewById(R.id.question)).getText().toString();
	}

	Object field(String name) throws Exception {
		Field f = LowView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(v);
	}

	byte state(int row, int col) throws Exception {
		return ((byte[][]) field("cellState"))[row][col];
	}

	String user(int row) throws Exception {
		return new String(((char[][]) field("userGrid"))[row]);
	}

	void call(String name, Object... args) throws Exception {
		for (Method m : CrosswordView.class.getDeclaredMethods())
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(v, args);
			}
	}

	/** Top-left corner where the view last drew a cell image: the legacy canvas records each draw. */
	int[] drawn(String image) throws Exception {
		String d = shadowOf((Bitmap) field("offscreen")).getDescription();
		// lastIndexOf finds the latest draw of that image, and the 5 skips " at (". For example,
		// "x at (12,34)" gives 12 and 34.
		String[] xy = d.substring(d.lastIndexOf(image + " at (") + image.length() + 5).split("\\)")[0].split(",");
		return new int[] { Integer.parseInt(xy[0]), Integer.parseInt(xy[1]) };
	}

	static PopupWindow win() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static ViewGroup popup() {
		return (ViewGroup) win().getContentView().findViewById(R.id.tracks);
	}

	static String titles() {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < popup().getChildCount(); i++)
			b.append(((TextView) popup().getChildAt(i).findViewById(R.id.title)).getText()).append('|');
		return b.toString();
	}

	static void click(String title) {
		popup().getChildAt(Arrays.asList(titles().split("\\|")).indexOf(title)).performClick();
		ShadowLooper.idleMainLooper();
	}

	void menu(String item) {
		a.findViewById(R.id.gamebutton).performClick();
		click(item);
	}

	static String answer(int i) {
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getView(i, null, null)).getText().toString();
	}

	static String line(String file, int n) {
		return TestApp.read(file, D).split("\n")[n];
	}

	@Test
	public void playSelectTypePanZoom() throws Exception {
		open(null, 0);
		// Repeated taps on one cell cycle through the across word with its question, then the down
		// word, then no selection, then the across word again.
		tap(2, 0);
		assertEquals("Царь зверей", question());
		int[] p = drawn("drawable/lightich");
		double c = 54 / v.getScale();
		assertEquals(-v.MX, p[0], c / 2);
		assertEquals(2 * c - v.MY, p[1], c / 2);
		tap(2, 0);
		assertEquals("Рыжий зверек с пушистым хвостом", question());
		tap(2, 0);
		assertEquals("", question());
		tap(2, 0);
		// The '.' erases the 'к', leaving "лев". The whole word is right, so its three cells take
		// state 3.
		type("лк.ев");
		assertEquals("лев...", user(2));
		assertEquals("3 3 3", state(2, 0) + " " + state(2, 1) + " " + state(2, 2));
		int mx = v.MX, my = v.MY;
		TestApp.touch(a, 0, 200, 300);
		TestApp.touch(a, 2, 230, 320);
		TestApp.touch(a, 1, 230, 320);
		// A drag of (30, 20) pixels shifts the view's offsets by the same amount with the opposite
		// sign.
		assertEquals(mx - 30, v.MX);
		assertEquals(my - 20, v.MY);
		((SeekBar) a.findViewById(R.id.SeekBar01)).setProgress(0);
		assertEquals(v.maxzoom, v.getScale(), 1e-9);
	}

	@Test
	public void gameMenu() throws Exception {
		open("барсук", 0);
		a.findViewById(R.id.gamebutton).performClick();
		assertEquals("Игровое меню||Продолжить||Показать зум||Ответы||Выйти в главное меню|", titles());
		click("Продолжить");
		assertFalse(win().isShowing());
		menu("Показать зум");
		assertEquals(View.VISIBLE, a.findViewById(R.id.SeekBar01).getVisibility());
		menu("Ответы");
		click("Да");
		assertEquals("10", line("setting.dat", 4));
		// Showing the answers adds 10 to the rating total and sets the base's flag to 1.
		assertEquals("T_a1.woc_6_0_1", line("baselist.txt", 0));
		assertEquals("Царь зверей - лев", answer(0));
		tap(2, 0);
		type("л");
		a.findViewById(R.id.gamebutton).performClick();
		assertTrue(TestApp.exits(() -> click("Выйти в главное меню")));
		// Leaving through the menu saves the typed 'л' into user row 2 and writes the new solved
		// share, 33, to the list.
		assertEquals("л.....", line("a1.woc", 5));
		assertEquals("T_a1.woc_6_33_1", line("baselist.txt", 0));
		assertEquals(Crossword.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void finishedGridCreditsOnceAndShowsAnswers() throws Exception {
		// These rows leave one wrong answer. Typing 'к' at row 5, column 2 completes the grid, and
		// the next tap shows the finish popup and adds 50 to the rating total.
		open("барсук е..... лев.р. к.о.ы. а.лисо ....ь.", 0);
		tap(5, 2);
		type("к");
		tap(0, 0);
		assertEquals("50", line("setting.dat", 4));
		assertEquals("T_a1.woc_6_0_1", line("baselist.txt", 0));
		assertEquals("Вы полностью заполнили карту, ответив неправильно на 1 вопрос. Показать ответы?|Да||Нет|", titles());
		tap(0, 0);
		assertEquals("50", line("setting.dat", 4));
		click("Да");
		assertEquals("Рыжая плутовка из сказок - лиса", answer(0));
	}

	@Test
	public void randomSkipsSolvedAndContinueReopens() throws Exception {
		setUp("a1.woc", null, 0);
		// With the only base 100% solved, Random still opens it. Once an unsolved base is listed,
		// Random picks that one.
		TestApp.write("baselist.txt", "S_a1.woc_6_100_0\n", D);
		play(RANDOM);
		assertEquals("a1.woc", v.BASENAME);
		TestApp.write("baselist.txt", "S_a1.woc_6_100_0\nU_a2.woc_6_0_0\n", D);
		play(RANDOM);
		assertEquals("a2.woc", v.BASENAME);
		// Random stores its pick as the remembered map, so Continue later reopens a2.woc with the
		// saved 'г'.
		assertEquals("a2.woc", line("setting.dat", 1));
		tap(0, 2);
		type("г");
		assertTrue(TestApp.exits(() -> menu("Выйти в главное меню")));
		play(CONTINUE);
		assertEquals("..г...", user(0));
	}

	@Test
	public void wordSelectionStages() throws Exception {
		open("барсук", 0);
		tap(0, 1);
		assertEquals("", question());
		tap(2, 0);
		assertEquals("Царь зверей", question());
		// State 2 marks the tapped cell, 1 the rest of the selected word, and 0 the cells outside
		// it.
		assertEquals("2 1 1 0", state(2, 0) + " " + state(2, 1) + " " + state(2, 2) + " " + state(2, 3));
		tap(3, 0);
		assertEquals("Рыжий зверек с пушистым хвостом", question());
		tap(3, 0);
		assertEquals("", question());
		tap(3, 0);
		assertEquals("Рыжий зверек с пушистым хвостом", question());
	}

	@Test
	public void letterEntrySkipsSolvedCellsWithBackspace() throws Exception {
		open(null, 1);
		EditText et = (EditText) a.findViewById(R.id.forKeyboard);
		tap(2, 0);
		// With keyboard flag 1, letters come through the hidden EditText, and an upper-case 'Л' is
		// stored lower-case.
		et.setText("Л");
		et.setText("");
		assertEquals("л.....", user(2));
		assertEquals(2, state(2, 0));
		a.findViewById(R.id.gamebutton).performClick();
		assertTrue(titles().contains("|Способ ввода|"));
		open("барсук ...... лев... ...... ..лиса", 0);
		tap(1, 0);
		type("ека");
		// Typing "ека" from row 1 of column 0 skips the solved 'л' at row 2 and completes the down
		// word, whose cells take state 3.
		assertEquals(3, state(4, 0));
		tap(2, 4); // the stage of the solved down word: this tap only clears
		tap(2, 4);
		type("рх");
		assertEquals(2, state(5, 4));
		type(".");
		// Backspace also skips cells of solved words: from row 5 it lands on row 3, past the
		// solved letter at row 4.
		assertEquals(2, state(3, 4));
		type(".");
		assertEquals("лев.р.", user(2));
		assertEquals("к.....", user(3));
		type("рыь");
		// Typing from row 2 of column 4 again passes the solved letter at row 4 and completes the
		// down word, so its last cell takes state 3.
		assertEquals(3, state(5, 4));
	}

	@Test
	public void selrightTakesYoAsYe() throws Exception {
		setUp("y.woc", null, 1);
		// A grid 3 wide and 2 high with two questions, whose answers hold 'ё'. The header lines
		// give the width, the height and the question count.
		TestApp.write("y.woc", "3\n2\n2\n...\n...\nёже\n..ж\n1 1 0 \n0 0 0 \n0 0 2 \n0 0 2 \nЗверь\nЖук\n", D);
		play(CONTINUE);
		EditText et = (EditText) a.findViewById(R.id.forKeyboard);
		tap(0, 0);
		// Typing 'е' where the answer has 'ё' counts as right, and the grid keeps the typed 'е'.
		et.setText("е");
		et.setText("ж");
		assertEquals(3, state(0, 0));
		tap(0, 2);
		et.setText("ё");
		assertEquals(2, state(1, 2));
		et.setText("ж");
		assertEquals(3, state(1, 2));
		assertEquals("еже", user(0));
	}

	@Test
	public void verificationCountsAndAnswers() throws Exception {
		open("барсук е..... лев.р. к.а.ы. а.писа ..к...", 0);
		assertEquals(85, v.verification());
		assertEquals(3, v.VerCountVopr());
		assertEquals(30, v.RatingVer());
		v.VerifOtv();
		assertEquals(3, v.getNegOtvC());
		assertEquals("лиса волк рысь", v.getNegOtvO(0) + " " + v.getNegOtvO(1) + " " + v.getNegOtvO(2));
		assertEquals("Серый хищник, воет на луну", v.getNegOtvV(1));
	}

	@Test
	public void saveBaseWritesWhatReadtextbaseReads() throws Exception {
		open(null, 0);
		String[] l = TestApp.read("a1.woc", D).split("\n", -1);
		tap(2, 0);
		type("л");
		// SaveBase writes the whole map in the format the game reads, so only user row 2 differs
		// from a1.woc.
		assertTrue(v.SaveBase("b.woc"));
		l[5] = "л.....";
		assertEquals(String.join("\n", l), TestApp.read("b.woc", D));
	}

	@Test
	public void listRefreshBlockMapAndAddRating() throws Exception {
		open("барсук", 0);
		TestApp.write("baselist.txt", "A_a2.woc_6_10_0\nT_a1.woc_6_0_0\nB_a3.woc_6_0_1\n", D);
		call("ListRefresh");
		call("BlockMap");
		// With only the first row solved, the map's line gets 28 and flag 1, and the other lines
		// keep their place.
		assertEquals("A_a2.woc_6_10_0\nT_a1.woc_6_28_1\nB_a3.woc_6_0_1\n", TestApp.read("baselist.txt", D));
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < 6; j++)
				v.setMatrCellU(j, i, v.matrr[i][j]);
		call("ListRefresh");
		// Once every user cell holds the answer, the share is 100 and that line moves to the end
		// of the list.
		assertEquals("A_a2.woc_6_10_0\nB_a3.woc_6_0_1\nT_a1.woc_6_100_1\n", TestApp.read("baselist.txt", D));
		TestApp.write("setting.dat", "2\nзвери.woc\n0\nlogin\n15\npass\n0\n", D);
		call("AddRating", 25);
		// AddRating adds to the total at line index 4: 15 + 25 = 40.
		assertEquals("2\nзвери.woc\n0\nlogin\n40\npass\n0\n", TestApp.read("setting.dat", D));
		// a line that can't be parsed: the list is left as it was
		String bad = "A_a2.woc_6_10_0\n\nT_a1.woc_6_0_0\n";
		TestApp.write("baselist.txt", bad, D);
		call("ListRefresh");
		call("BlockMap");
		assertEquals(bad, TestApp.read("baselist.txt", D));
	}

	@Test
	public void updateLoopStopsWhenTheViewLeaves() throws Exception {
		open(null, 0);
		Handler loop = (Handler) field("mRedrawHandler");
		// While the view is attached, a message 0 is queued for the redraw loop, and detaching the
		// view removes it.
		assertTrue(loop.hasMessages(0));
		((ViewGroup) v.getParent()).removeView(v);
		assertFalse(loop.hasMessages(0));
	}

	@Test
	public void pluralEndingOfWrongAnswers() throws Exception {
		// Builds a map of one column, 111 rows and 111 questions, so each cell is a one-letter
		// word. Each cell has user letter 'х' and answer 'а', the words are numbered 1 to 111, and
		// every question is '?'.
		StringBuilder b = new StringBuilder("1\n111\n111\n");
		for (int i = 0; i < 111 * 5; i++)
			b.append(i < 111 ? "х" : i < 222 ? "а" : i < 333 ? (i - 221) + " " : i < 444 ? "0 " : "?").append('\n');
		setUp("p.woc", null, 0);
		TestApp.write("p.woc", b.toString(), D);
		play(CONTINUE);
		String ends = "";
		for (int n : new int[] { 1, 2, 5, 11, 12, 21, 22, 111, 0 }) {
			// The first n cells get the wrong letter, so the finish popup counts n wrong answers.
			for (int i = 0; i < 111; i++)
				v.setMatrCellU(0, i, i < n ? 'х' : 'а');
			touch(240, 5);
			ends += titles().replaceAll("^.*?на \\d+ вопрос(\\S*)\\. .*", "$1") + " ";
		}
		// The Russian endings by count are: none for 1 and 21, "а" for 2 and 22, and "ов" for 5,
		// 11, 12 and 111. With 0 wrong answers, the congratulation title passes through the regex
		// unchanged.
		assertEquals(" а ов ов ов  а ов Поздравляем! Вы правильно решили кроссворд!| ", ends);
	}

	/** The glide runs on the app's own clock reads, so the app is instrumented to use the test clock. */
	@Test
	@Config(instrumentedPackages = "com.draneren.android.crosswordplus")
	public void moveToCenterGlidesSelectedCellToMiddle() throws Exception {
		open(null, 0);
		tap(0, 0);
		// Ten seconds on the test clock let the glide finish. The centre of cell (0,0) then lies
		// within 15 pixels of the view's centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		double half = 27 / v.getScale();
		assertEquals(v.getWidth() / 2, half - v.MX, 15);
		assertEquals(v.getHeight() / 2, half - v.MY, 15);
	}
}
