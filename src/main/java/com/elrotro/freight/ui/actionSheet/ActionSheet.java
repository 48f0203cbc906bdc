/*
 * Starts ActionSheetActivity for a host activity or fragment. The host stores the listener and
 * returns a request code, and the sheet is launched with that code so the host's onActivityResult
 * can find the listener again.
 */
package com.elrotro.freight.ui.actionSheet;

import android.content.Intent;

import java.util.ArrayList;

public class ActionSheet {
    public static void popup(ActionSheetReceiverActivity activity, ActionSheetListener listener, String title, ArrayList<ActionSheetItem> items) {
        int requestCode = activity.addActionSheetListener(listener);
        Intent intent = new Intent(activity, ActionSheetActivity.class);
        intent.putExtra("title", title);
        // The list goes as a Serializable extra, so ActionSheetItem must stay Serializable.
        intent.putExtra("items", items);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void popup(ActionSheetReceiverFragment fragment, ActionSheetListener listener, String title, ArrayList<ActionSheetItem> items) {
        int requestCode = fragment.addActionSheetListener(listener);
        Intent intent = new Intent(fragment.getActivity(), ActionSheetActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("items", items);
        fragment.startActivityForResult(intent, requestCode);
    }

    public interface ActionSheetListener {
        void onClickItem(int itemId);
    }
}
