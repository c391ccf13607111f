/*
 * Checks the Settings screen against setting.dat: a skin choice repaints every part of the screen,
 * the keyboard row toggles and reports its state, and leaving writes the file back. The file is
 * read by position, skin on the first line and the keyboard flag on the seventh, and the tests
 * feed short or non-numeric files to see what is shown and saved. Skins are compared by the
 * drawable resource a background was built from, not by pixels.
 */
package com.draneren.android.crosswordplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class SettingTest {

	private static int bg(Activity a, int id) {
		// getCreatedFromResId is Robolectric's record of the resource the drawable came from, so
		// skins compare as R.drawable ids.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static void tapRow(Activity a, int row) {
		shadowOf((ListView) a.findViewById(R.id.setlist)).performItemClick(row);
		// Item clicks post their effects (dialogs, toasts, activity starts); idling runs them
		// before the test looks.
		ShadowLooper.idleMainLooper();
	}

	private static String rowText(Activity a, int row) {
		ListView list = (ListView) a.findViewById(R.id.setlist);
		// A view built anew from the adapter shows the row's current label, so a toggle's new text
		// is visible here.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(R.id.skininmenutext)).getText().toString();
	}

	/** Settings from the menu, Red skin and the system keyboard, Back saves and shows them. */
	@Test
	public void changeSkinAndKeyboardThenBack() {
		Crossword menu = TestApp.launch();
		// SECOND is 0.56 of the menu's height, the band that the instanceof check below shows to
		// open Setting.
		TestApp.tapMenu(menu, TestApp.SECOND);
		Activity set = TestApp.next(menu);
		assertTrue(set instanceof Setting);
		assertEquals(R.drawable.lightfon, bg(set, R.id.settinglayout));
		// Row 0 picks the skin, row 2 leads to DeleteMaps and row 3 switches the keyboard.
		assertEquals(4, ((ListView) set.findViewById(R.id.setlist)).getAdapter().getCount());

		tapRow(set, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(5, dialog.getListView().getAdapter().getCount());
		// Item 3 of the five skins is the red one; every repainted part below must use its red
		// drawable, the list divider too.
		shadowOf(dialog).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.redfon, bg(set, R.id.settinglayout));
		assertEquals(R.drawable.redsettingtext, bg(set, R.id.settingtext));
		assertEquals(R.drawable.redpanel, bg(set, R.id.settingpanel));
		assertEquals(R.drawable.redbackbutton, bg(set, R.id.settingbuttonback));
		assertEquals(R.drawable.reddiv,
				shadowOf(((ListView) set.findViewById(R.id.setlist)).getDivider()).getCreatedFromResId());

		tapRow(set, 3);
		// The toast names the new state, and the row then offers the opposite choice.
		assertEquals("Используется системная клавиатура", ShadowToast.getTextOfLatestToast());
		assertEquals("Использовать встроенную клавиатуру", rowText(set, 3));

		set.findViewById(R.id.settingbuttonback).performClick();
		// Skin 3 lands on the first line and keyboard flag 1 on the seventh; the other lines hold
		// 0 or a single space.
		assertEquals("3\n \n0\n \n0\n \n1\n", TestApp.read("setting.dat"));
		Crossword next = (Crossword) TestApp.next(set);
		assertEquals(R.drawable.redmain1, bg(next, R.id.mainlayout));
		// The main menu reads the saved file: red background and the system keyboard flag set.
		assertTrue(next.syskey);
	}

	/** A short or broken setting.dat: the screen takes the first line's skin, the rest fall back to defaults. */
	@Test
	public void badFileFallsBackToDefaults() {
		TestApp.write("setting.dat", "2\nmap\n5\n");
		Activity set = TestApp.start(new Intent(TestApp.context(), Setting.class));
		// Skin 2 from the first line shows classikfon; with the later lines missing, the keyboard
		// row offers the system keyboard, so the flag reads as off.
		assertEquals(R.drawable.classikfon, bg(set, R.id.settinglayout));
		assertEquals("Использовать системную клавиатуру", rowText(set, 3));
		// true means the screen handled Back itself; the file it writes is seven lines of zeros
		// and empty lines, without map or 5.
		assertTrue(set.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		assertEquals("0\n\n0\n\n0\n\n0\n", TestApp.read("setting.dat"));

		TestApp.write("setting.dat", "x\nmap\n5\nlogin\n7\npass\n1\n");
		set = TestApp.start(new Intent(TestApp.context(), Setting.class));
		// A non-numeric first line falls back to lightfon.
		assertEquals(R.drawable.lightfon, bg(set, R.id.settinglayout));
		tapRow(set, 2);
		// Tapping the maps row writes the same defaults before starting DeleteMaps; the login and
		// rating 7 are not kept.
		assertEquals("0\n\n0\n\n0\n\n0\n", TestApp.read("setting.dat"));
		assertEquals(DeleteMaps.class.getName(),
				shadowOf(set).getNextStartedActivity().getComponent().getClassName());
	}

	/** The extras that ClearMaps and DeleteMaps send back show their toasts. */
	@Test
	public void successExtrasShowToasts() {
		// The value under the empty extra key picks the toast: C for cleared maps, D for deleted
		// ones.
		TestApp.start(new Intent(TestApp.context(), Setting.class).putExtra("", "C"));
		assertEquals("Карты успешно очищены", ShadowToast.getTextOfLatestToast());
		TestApp.start(new Intent(TestApp.context(), Setting.class).putExtra("", "D"));
		assertEquals("Карты успешно удалены", ShadowToast.getTextOfLatestToast());
	}
}
