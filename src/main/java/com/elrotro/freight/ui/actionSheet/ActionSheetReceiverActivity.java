/*
 * Base activity that keeps listeners keyed by request code and dispatches results to them.
 * addActionSheetListener stores a listener under a fresh code. onActivityResult gives the chosen
 * item id to the matching listener, then looks the same code up in a second map of
 * ActivityResultListener and hands it the raw result.
 */
package com.elrotro.freight.ui.actionSheet;

import android.app.Activity;
import android.content.Intent;

import java.util.Hashtable;
import java.util.Map;

public class ActionSheetReceiverActivity extends Activity {
    public static final int ACTION_SHEET_MIN_ITEM_ID = 10000;
    public static final int ACTION_SHEET_MAX_ITEM_ID = 20000;

    private Map<Integer, ActionSheet.ActionSheetListener> _actionSheetListeners = new Hashtable<Integer, ActionSheet.ActionSheetListener>();
    private Map<Integer, ActivityResultListener> _activityResultListeners = new Hashtable<Integer, ActivityResultListener>();
    /**
     * Pre-incremented before use, so the first code is 10001 and each later one is one higher.
     */
    private int _curActionSheetListenerId = ACTION_SHEET_MIN_ITEM_ID;

    public int addActionSheetListener(ActionSheet.ActionSheetListener listener) {
        _actionSheetListeners.put(++_curActionSheetListenerId, listener);
        return _curActionSheetListenerId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK consumes an action-sheet listener; after a cancel it stays stored under
        // its code.
        if (resultCode == RESULT_OK) {
            ActionSheet.ActionSheetListener actionSheetListener = _actionSheetListeners.get(requestCode);
            if (actionSheetListener != null) {
                // Reads as 0 if the extra is missing.
                int itemId = data.getIntExtra("item_id", 0);
                actionSheetListener.onClickItem(itemId);
                _actionSheetListeners.remove(requestCode);
            }
        }

        ActivityResultListener activityResultListener = _activityResultListeners.get(requestCode);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
            _activityResultListeners.remove(requestCode);
        }
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
