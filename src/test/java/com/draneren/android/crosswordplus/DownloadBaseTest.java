/*
 * Checks DownloadBase against CrosswordServers, run locally. Opening the screen sends a statistics
 * line and lists the bases the device lacks. Downloading the checked ones stores them and puts
 * them first in baselist.txt. The second test stops the servers to check the error path and starts
 * them again afterwards.
 */
package com.draneren.android.crosswordplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import crosswordservers.CrosswordServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class DownloadBaseTest {
	/** The stand-in of the outside servers, started once a JVM (start does nothing while it runs). */
	static void servers() throws Exception {
		CrosswordServers.start();
	}

	/** Lets background threads post to the main looper until the condition holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Waits at most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper
		// so results posted by background threads get handled, and the final assert fails the test
		// if the condition never held.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	@Before
	public void setUp() throws Exception {
		// Runs before each test, since serverDownShowsToastAndEmptyList stops the servers.
		servers();
	}

	/** Play, then Download on the second level. */
	static DownloadBase openDownload() {
		Crossword menu = TestApp.launch();
		TestApp.tapMenu(menu, TestApp.FIRST);
		// FIRST moves to the second level, where FOURTH opens DownloadBase.
		TestApp.tapMenu(menu, TestApp.FOURTH);
		return (DownloadBase) TestApp.next(menu);
	}

	static String row(ListView list, int i) {
		// A fresh row comes from the adapter, so any position can be read whether or not it is on
		// screen.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(R.id.downbasename)).getText() + "|"
				+ ((TextView) v.findViewById(R.id.downcountvopr)).getText();
	}

	@Test
	public void downloadsCheckedBasesAndPutsThemFirst() throws Exception {
		// The log's length before opening marks where this test's statistics line starts.
		long logged = CrosswordServers.STAT_LOG.length();
		DownloadBase down = openDownload();

		// the statistics line arrived whole, '<' and all
		byte[] log = Files.readAllBytes(CrosswordServers.STAT_LOG.toPath());
		String stat = new String(log, (int) logged, log.length - (int) logged, StandardCharsets.UTF_8);
		assertTrue(stat, stat.startsWith(TestApp.read("id").trim() + "<deviceinfo>"));
		// setting.dat's seven lines come through with each newline turned into a comma, so "0\n
		// \n0\n \n0\n \n0\n" reads as "0, ,0, ,0, ,0,".
		assertTrue(stat, stat.contains("<setting.dat>0, ,0, ,0, ,0,</setting.dat>"));

		ListView list = down.findViewById(R.id.downlist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Фрукты|Вопросов: 4", row(list, 0));
		assertEquals("Музыкальные инструменты|Вопросов: 3", row(list, 2));
		((CheckBox) list.getChildAt(0).findViewById(R.id.DownCheck)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(R.id.DownCheck)).performClick();
		down.findViewById(R.id.BDownListDown).performClick();
		// DownloadBase finishes itself when the download ends, and a ProgressDialog is shown
		// meanwhile.
		await(down::isFinishing);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// Each stored base equals the server's file read as CP1251, so the download re-encodes it
		// as UTF-8.
		for (String name : new String[] { "frukty.woc", "muzyka.woc" })
			assertEquals(new String(Files.readAllBytes(new File(CrosswordServers.DIR, name).toPath()), TestApp.CP1251),
					TestApp.read(name, StandardCharsets.UTF_8));
		String[] bases = TestApp.read("baselist.txt", StandardCharsets.UTF_8).split("\n");
		assertEquals("Фрукты_frukty.woc_4_0_0", bases[0]);
		assertEquals("Музыкальные инструменты_muzyka.woc_3_0_0", bases[1]);
		assertTrue(bases[2].startsWith("Звери леса_a1.woc_"));
		// The two new lines come first with 0 solved and flag 0, followed by the 50 bases of the
		// first start, for 52 lines in all.
		assertEquals(52, bases.length);

		// back on the second level, Download lists only the base not yet held
		Crossword menu = (Crossword) TestApp.next(down);
		// Finishing DownloadBase leads back to the menu's second level, so FOURTH opens Download
		// again there.
		TestApp.tapMenu(menu, TestApp.FOURTH);
		list = ((DownloadBase) TestApp.next(menu)).findViewById(R.id.downlist);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Реки России|Вопросов: 4", row(list, 0));
	}

	@Test
	public void serverDownShowsToastAndEmptyList() throws Exception {
		CrosswordServers.stop();
		try {
			DownloadBase down = openDownload();
			assertEquals("Не удалось подключиться к серверу", ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) down.findViewById(R.id.downlist)).getAdapter().getCount());
		} finally {
			// The servers are restarted even when an assert fails, so later tests find them up.
			servers();
		}
	}
}
