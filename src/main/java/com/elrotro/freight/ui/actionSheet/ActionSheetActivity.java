/*
 * Builds the sheet from its launching intent: the title, plus one button per ActionSheetItem in
 * list order. Tapping a button returns RESULT_OK with that item's id under "item_id" and finishes.
 * clickCancel finishes with no result, so the caller's item listener never fires.
 */
package com.elrotro.freight.ui.actionSheet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotro.freight.utils.ResourceHelper;
import com.elrotro.freight.utils.UIHelper;

import java.util.ArrayList;

public class ActionSheetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.resourceIdByName(this, "layout", "fc_activity_action_sheet"));

        // Stretches the window to match the screen in both directions, overriding the size it
        // would otherwise take.
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.height = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(wl);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        ArrayList<ActionSheetItem> items = (ArrayList<ActionSheetItem>) intent.getSerializableExtra("items");

        TextView titleTextView = (TextView)findViewById(ResourceHelper.resourceIdByName(this, "id", "action_sheet_title"));
        LinearLayout buttonLayout = (LinearLayout)findViewById(ResourceHelper.resourceIdByName(this, "id", "action_sheet_button_layout"));
        Button button = (Button)buttonLayout.findViewById(ResourceHelper.resourceIdByName(this, "id", "action_sheet_cancel_button"));
        // One LayoutParams is shared by every item button: full width, 10dp side margins and a 4dp
        // top gap.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.leftMargin = UIHelper.dip2px(this, 10);
        buttonLayoutParams.rightMargin = UIHelper.dip2px(this, 10);
        buttonLayoutParams.topMargin = UIHelper.dip2px(this, 4);

        titleTextView.setText(title);
        int i = 0;
        for (ActionSheetItem item : items) {
            button = new Button(this);
            button.setLayoutParams(buttonLayoutParams);
            button.setBackgroundResource(ResourceHelper.resourceIdByName(this, "drawable", "fc_actionsheet_button"));
            button.setTextColor(Color.WHITE);
            button.setTextSize(18);
            button.setText(item.getItemTitle());
            // Copied to a final local so each click listener returns its own item's id.
            final int itemId = item.getItemId();
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("item_id", itemId);
                    ActionSheetActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            // Pre-increment inserts at 1, 2, 3 and so on. Three items therefore land at indices 1
            // to 3 in list order, after the child at index 0, and children that were at index 1 or
            // later move below them.
            buttonLayout.addView(button, ++i);
        }
    }

    /**
     * No setResult here, so the caller receives RESULT_CANCELED and its receiver skips the item
     * listener.
     */
    public void clickCancel(View view) {
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
