/*
 * These tests open the action sheet with ActionSheet.popup from an activity or a fragment. The
 * pick helper then takes the intent the receiver started for a result, builds the sheet activity
 * from that intent and clicks an item or cancel. It hands the sheet's result code and intent back
 * to the receiver. The shared listener stores every item id it gets in picked, so each test checks
 * how many callbacks arrived and with which id. JUnit 4 makes a new test instance for each test,
 * so picked starts empty every time.
 */
package com.elrotro.freight.ui.actionSheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.freight.utils.ResourceHelper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionSheetTest {

	/**
	 * Two items with ids 1 and 2. When pick does not cancel, it clicks the second one, so id 2 is
	 * the expected result.
	 */
	private static ArrayList<ActionSheetItem> items() {
		ArrayList<ActionSheetItem> items = new ArrayList<ActionSheetItem>();
		items.add(new ActionSheetItem(1, "拍照"));
		items.add(new ActionSheetItem(2, "从相册选择"));
		return items;
	}

	/** On the sheet popped up from this activity (or a fragment of it), picks the second item or cancels. */
	private ShadowActivity pick(Activity receiver, boolean cancel) {
		ShadowActivity shadowReceiver = shadowOf(receiver);
		ShadowActivity.IntentForResult started = shadowReceiver.getNextStartedActivityForResult();
		assertEquals(ActionSheetActivity.class.getName(), started.intent.getComponent().getClassName());

		// Building the sheet from the started intent gives it the title and items that popup put
		// into that intent.
		ActionSheetActivity sheet = Robolectric.buildActivity(ActionSheetActivity.class, started.intent).setup().get();
		TextView title = (TextView) sheet.findViewById(ResourceHelper.resourceIdByName(sheet, "id", "action_sheet_title"));
		assertEquals("选择图片", title.getText().toString());
		LinearLayout buttons = (LinearLayout) sheet.findViewById(ResourceHelper.resourceIdByName(sheet, "id", "action_sheet_button_layout"));
		if (cancel) {
			sheet.findViewById(ResourceHelper.resourceIdByName(sheet, "id", "action_sheet_cancel_button")).performClick();
		} else {
			// The second item's button sits at child index 2 of this layout. The assert below
			// checks its text, so it fails if the layout order changes.
			Button second = (Button) buttons.getChildAt(2);
			assertEquals("从相册选择", second.getText().toString());
			second.performClick();
		}
		// The click must finish the sheet before its result code and intent can be read below.
		assertTrue(sheet.isFinishing());
		ShadowActivity shadowSheet = shadowOf(sheet);
		// Robolectric does not pass results between activities by itself. Any listener call the
		// tests check can only come from the receiver handling this result.
		shadowReceiver.receiveResult(started.intent, shadowSheet.getResultCode(), shadowSheet.getResultIntent());
		return shadowReceiver;
	}

	/**
	 * Item ids in the order the listener got them. An empty list means no callback came.
	 */
	private final ArrayList<Integer> picked = new ArrayList<Integer>();
	private final ActionSheet.ActionSheetListener listener = new ActionSheet.ActionSheetListener() {
		@Override
		public void onClickItem(int itemId) {
			picked.add(itemId);
		}
	};

	@Test
	public void pickedItemReachesTheListenerOnce() {
		ActionSheetReceiverActivity receiver = Robolectric.buildActivity(ActionSheetReceiverActivity.class).setup().get();
		ActionSheet.popup(receiver, listener, "选择图片", items());
		pick(receiver, false);
		assertEquals(1, picked.size());
		assertEquals(2, picked.get(0).intValue());
	}

	@Test
	public void cancelReachesNoListener() {
		ActionSheetReceiverActivity receiver = Robolectric.buildActivity(ActionSheetReceiverActivity.class).setup().get();
		ActionSheet.popup(receiver, listener, "选择图片", items());
		pick(receiver, true);
		// Cancelling must give no callback at all, not a callback with some id.
		assertEquals(0, picked.size());
	}

	@Test
	public void aFragmentGetsThePickedItem() {
		Activity host = Robolectric.buildActivity(ActionSheetReceiverActivity.class).setup().get();
		ActionSheetReceiverFragment fragment = new ActionSheetReceiverFragment();
		// commitNow attaches the fragment at once, so the popup call on the next line can already
		// use it.
		host.getFragmentManager().beginTransaction().add(fragment, "receiver").commitNow();
		ActionSheet.popup(fragment, listener, "选择图片", items());
		// The host is passed because the sheet started through the fragment is looked up on the
		// host activity's shadow, and the result is delivered there.
		pick(host, false);
		assertEquals(1, picked.size());
		assertEquals(2, picked.get(0).intValue());
	}
}
