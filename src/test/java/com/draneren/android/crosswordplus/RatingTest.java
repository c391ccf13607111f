package com.draneren.android.crosswordplus;

import static com.draneren.android.crosswordplus.DownloadBaseTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import crosswordservers.CrosswordServers;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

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
public class RatingTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test; serverDownShowsToasts calls it again in its finally after
		// stopping the servers, so later tests start from what this sets up.
		DownloadBaseTest.servers();
	}

	/** From the main menu, Rating. */
	static Rating openRating(Crossword menu) {
		// THIRD is 0.68 of the menu's height; next then starts the activity that the tap asked
		// for.
		TestApp.tapMenu(menu, TestApp.THIRD);
		return (Rating) TestApp.next(menu);
	}

	/** Waits for the list the connectivity check's answer sets; its rows as "pos login rating", '*' on the own one. */
	static String rows(Rating rating, ListAdapter before) throws Exception {
		ListView list = rating.findViewById(R.id.ratinglist);
		// Comparing with before, not just with null, matters after a button press: an adapter
		// already set before the action would otherwise pass at once.
		await(() -> list.getAdapter() != null && list.getAdapter() != before);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// The own row is told only by its background colour, argb(75, 165, 165, 165); a row
			// whose background is not a ColorDrawable would fail this cast.
			boolean own = ((ColorDrawable) v.getBackground()).getColor() == Color.argb(75, 165, 165, 165);
			sb.append(((TextView) v.findViewById(R.id.ratingpos)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.ratinglogin)).getText()).append(' ')
					.append(((TextView) v.findViewById(R.id.ratingrating)).getText()).append(own ? "*\n" : "\n");
		}
		return sb.toString();
	}

	static ListAdapter adapter(Rating rating) {
		return ((ListView) rating.findViewById(R.id.ratinglist)).getAdapter();
	}

	/** The last login prompt shown (progress dialogs come between). */
	static AlertDialog latestPrompt() {
		AlertDialog prompt = null;
		// Dialogs come in the order they were shown, so the last one holding the prompt's edit
		// field wins; the result is null when none has been shown.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.promptEditTextControlId) != null)
				prompt = (AlertDialog) d;
		return prompt;
	}

	static AlertDialog prompt(String title, String typed) {
		AlertDialog dialog = latestPrompt();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		EditText edit = dialog.findViewById(R.id.promptEditTextControlId);
		// Appending one char at a time lets the field's input filters see each keystroke as typing
		// would; the test below expects '_' dropped and the login cut to 15 chars this way.
		for (char c : typed.toCharArray())
			edit.append(String.valueOf(c));
		return dialog;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The click's effects are posted work; idling runs them before the caller checks.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void newLoginTakenLoginTop10AndBack() throws Exception {
		for (int i = 1; i <= 14; i++)
			new URL("http://ratings.example/bases/ratings/?a=p" + i + "&b=x&c=" + i * 100).openStream().close();
		new URL("http://ratings.example/bases/ratings/?a=rival&b=x&c=50").openStream().close();
		// no login yet; games credited 450; the system keyboard is on
		TestApp.write("setting.dat", "0\n \n0\n \n450\n \n1\n");
		Rating rating = openRating(TestApp.launch());

		// behind the login prompt: the ten best
		String top10 = "1 p14 1400\n2 p13 1300\n3 p12 1200\n4 p11 1100\n5 p10 1000\n"
				+ "6 p9 900\n7 p8 800\n8 p7 700\n9 p6 600\n10 p5 500\n";
		// The top ten comes with no own row, since the list is shown before any login is entered.
		assertEquals(top10, rows(rating, null));
		// rival is already held with another password, so the server answers _taken and the app
		// asks again.
		ok(prompt("Введите логин:", "rival"));
		// only letters and digits, at most 15
		AlertDialog asked = prompt("Логин занят. Введите другой логин:", "Ivan_Petrov2024xyz");
		ListAdapter before = adapter(rating);
		ok(asked);
		// The own 450 ranks 11th of 16, between p5 at 500 and p4 at 400; the list covers places 6
		// to 16, five rows on each side, with rival's 50 last.
		assertEquals("6 p9 900\n7 p8 800\n8 p7 700\n9 p6 600\n10 p5 500\n11 IvanPetrov2024x 450*\n"
				+ "12 p4 400\n13 p3 300\n14 p2 200\n15 p1 100\n16 rival 50\n", rows(rating, before));

		before = adapter(rating);
		rating.findViewById(R.id.BRatingListTop10).performClick();
		assertEquals(top10, rows(rating, before));
		before = adapter(rating);
		rating.findViewById(R.id.BRatingListTopI).performClick();
		assertTrue(rows(rating, before).contains("11 IvanPetrov2024x 450*\n"));

		rating.findViewById(R.id.BRatingListBack).performClick();
		String[] setting = TestApp.read("setting.dat").split("\n");
		// Fields 3, 4 and 6 of setting.dat hold login, rating and the keyboard flag; field 5 must
		// have become digits.
		assertEquals("IvanPetrov2024x 450 1", setting[3] + " " + setting[4] + " " + setting[6]);
		assertTrue(setting[5].matches("\\d+"));

		// next time: the same login, no prompt, the rating a game credited since
		setting[4] = "1500";
		// Raising the stored rating to 1500 stands for points a game credited; the reopened screen
		// must send it under the saved login.
		TestApp.write("setting.dat", String.join("\n", setting) + "\n");
		rating = openRating((Crossword) TestApp.next(rating));
		// Still the same dialog object as the second prompt, so the reopened screen showed no new
		// login prompt.
		assertSame(asked, latestPrompt());
		// 1500 now beats p14's 1400, so the own row comes first.
		assertTrue(rows(rating, null).startsWith("1 IvanPetrov2024x 1500*\n2 p14 1400\n"));
	}

	/** The tables come over the network off the main thread; the main one only shows them. */
	@Test
	public void tablesAreFetchedOffTheMainThread() throws Exception {
		List<Thread> fetching = new CopyOnWriteArrayList<>();
		ProxySelector system = ProxySelector.getDefault();
		// The default selector is asked for each URL connection, so it records the thread that
		// opens every c.txt request without changing where the request goes.
		ProxySelector.setDefault(new ProxySelector() { // asked for every URL connection
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().equals("/bases/ratings/c.txt"))
					fetching.add(Thread.currentThread());
				return List.of(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			TestApp.write("setting.dat", "0\n \n0\nOlga\n450\n123\n0\n");
			Rating rating = openRating(TestApp.launch());
			assertTrue(rows(rating, null).contains(" Olga 450*\n"));
			assertFalse(fetching.isEmpty());
			// The test body runs on the main thread, so none of the recorded threads may be the
			// current one.
			assertFalse(fetching.contains(Thread.currentThread()));
		} finally {
			// Restored so later tests in this JVM use the system selector again.
			ProxySelector.setDefault(system);
		}
	}

	@Test
	public void serverDownShowsToasts() throws Exception {
		CrosswordServers.stop();
		try {
			Rating rating = openRating(TestApp.launch());
			// the connectivity check gives up after 30 s; interrupting its waiting thread (Rating$N, not the
			// request's Rating$N$M, whose hosts file lookup an interrupt would fail) ends the wait as that does
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t.getClass().getName().matches(Pattern.quote(Rating.class.getName()) + "\\$\\d+"))
					t.interrupt();
			await(() -> "Ошибка подключения к серверу.".equals(ShadowToast.getTextOfLatestToast()));
			ok(prompt("Введите логин:", "Ivan"));
			// Confirming a login then fails on the request itself with its own toast, and no list
			// is ever set.
			assertEquals("Не удалось подключиться к серверу", ShadowToast.getTextOfLatestToast());
			assertEquals(null, adapter(rating));
		} finally {
			DownloadBaseTest.servers();
		}
	}
}
