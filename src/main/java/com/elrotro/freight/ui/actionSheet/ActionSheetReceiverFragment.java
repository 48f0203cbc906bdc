/*
 * Fragment counterpart of ActionSheetReceiverActivity: it stores action-sheet listeners under
 * request codes and dispatches results from onActivityResult, one use per code. Because
 * ActionSheet starts the sheet through the fragment itself, the result arrives in this fragment's
 * onActivityResult.
 */
package com.elrotro.freight.ui.actionSheet;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import java.util.Hashtable;
import java.util.Map;

public class ActionSheetReceiverFragment extends Fragment {
    public static final int ACTION_SHEET_MIN_ITEM_ID = 10000;
    public static final int ACTION_SHEET_MAX_ITEM_ID = 20000;

    private Map<Integer, ActionSheet.ActionSheetListener> _actionSheetListeners = new Hashtable<Integer, ActionSheet.ActionSheetListener>();
    private Map<Integer, ActivityResultListener> _activityResultListeners = new Hashtable<Integer, ActivityResultListener>();
    /**
     * Each fragment instance counts from 10001 on its own, so codes are unique only within one
     * fragment.
     */
    private int _curActionSheetListenerId = ACTION_SHEET_MIN_ITEM_ID;

    public int addActionSheetListener(ActionSheet.ActionSheetListener listener) {
        _actionSheetListeners.put(++_curActionSheetListenerId, listener);
        return _curActionSheetListenerId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Fragment has no RESULT_OK of its own, hence Activity.RESULT_OK; a cancelled sheet leaves
        // its listener stored.
        if (resultCode == Activity.RESULT_OK) {
            ActionSheet.ActionSheetListener actionSheetListener = _actionSheetListeners.get(requestCode);
            if (actionSheetListener != null) {
                // A missing extra reads as 0.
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
