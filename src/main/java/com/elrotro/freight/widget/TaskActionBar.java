/*
 * Shows, for one task, either action buttons or the server's state title, depending on the user's
 * role and the task's state code. initDriver or initShipper sets the task id and role and rebuilds
 * the children. A button click goes through postAction to the driver or shipper post method, which
 * sends a process_task request carrying the action code. A JSON object reply rebuilds the bar with
 * the returned state for the same role, then notifies the listener; a failure shows a toast. At
 * most one request is tracked: each post cancels the previous one, and detaching the view cancels
 * it too.
 */
package com.elrotro.freight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.elrotro.freight.auth.UserAuth;
import com.elrotro.freight.network.FreightResponseHandler;
import com.elrotro.freight.network.NetworkClient;
import com.elrotro.freight.network.ServerError;
import com.elrotro.freight.utils.UIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskActionBar extends LinearLayout {

    /**
     * Called after a successful process_task reply, once the bar has already been rebuilt with the
     * state the server returned.
     */
    public interface ProcessTaskListener {
        void onProcessTaskComplete(String taskId, int taskState, String taskStateTitle);
    }

    public enum UserType {
        UserTypeDriver,     //司机端
        UserTypeShipper     //货主端
    }

    /**
     * Set by the last init call; picks both the endpoint a click posts to and the mapping used to
     * rebuild after the reply.
     */
    private UserType mUserType;
    /**
     * Sent as task_id; replaced by the id from each successful reply through the init call.
     */
    private String mTaskId;
    private ProcessTaskListener mCallback;
    /**
     * Handle of the tracked request, or null; kept so it can be cancelled before a new post or on
     * detach.
     */
    private RequestHandle mProcessRequest;

    public TaskActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TaskActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskActionBar(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending request when the view leaves the window, since its reply handler
        // rebuilds this view and uses its context.
        cancelProcessRequest();
        super.onDetachedFromWindow();
    }

    public void setProcessTaskListener(ProcessTaskListener processTaskListener) {
        mCallback = processTaskListener;
    }

    /**
     * Clears the children, then maps the state code to the driver's buttons; states where the
     * shipper must act, and any unknown code, show the server title as text instead. State 1 adds
     * nothing, leaving the bar empty. Example: state 4 yields one TaskActionDriverLoadGoods button
     * that posts action_id 5.
     */
    public void initDriver(String taskId, int taskState, String taskStateTitle) {
        mTaskId = taskId;
        mUserType = UserType.UserTypeDriver;
        removeAllViews();
        switch (taskState) {
            case 1: {   //待货主支付
            } break;
            case 2: {   //待司机接单
                addActionButton(TaskAction.TaskActionDriverObtainOrder);
                addActionButton(TaskAction.TaskActionDriverRefuseTask);
            } break;
            case 3: {   //待货主确认司机
                addActionHint(taskStateTitle);
            } break;
            case 4: {   //待司机装货
                addActionButton(TaskAction.TaskActionDriverLoadGoods);
            } break;
            case 5: {   //待货主确认装货
                addActionHint(taskStateTitle);
            } break;
            case 6: {   //待司机卸货
                addActionButton(TaskAction.TaskActionDriverUnloadGoods);
            } break;
            case 7: {   //待货主确认收货
                addActionHint(taskStateTitle);
            } break;
            default: {
                addActionHint(taskStateTitle);
            }
        }
    }
    /**
     * Uses the same state codes as initDriver, so in states 1 and 3 to 7 only one side gets
     * buttons; in state 2 the driver can take or refuse while the shipper can still cancel. States
     * 4, 6 and unknown codes show the title text.
     */
    public void initShipper(String taskId, int taskState, String taskStateTitle) {
        mTaskId = taskId;
        mUserType = UserType.UserTypeShipper;
        removeAllViews();
        switch (taskState) {
            case 1: {   //待支付
                addActionButton(TaskAction.TaskActionShipperPay);
                addActionButton(TaskAction.TaskActionShipperCancelTask);
            } break;
            case 2: {   //待司机接单
                addActionButton(TaskAction.TaskActionShipperCancelTask);
            } break;
            case 3: {   //待确认司机
                addActionButton(TaskAction.TaskActionShipperComfirmDriver);
                addActionButton(TaskAction.TaskActionShipperRefuseDriver);
            } break;
            case 4: {   //待司机装货
                addActionHint(taskStateTitle);
            } break;
            case 5: {   //待确认装货
                addActionButton(TaskAction.TaskActionShipperComfirmLoad);
            } break;
            case 6: {   //待司机卸货
                addActionHint(taskStateTitle);
            } break;
            case 7: {   //待确认收货
                addActionButton(TaskAction.TaskActionShipperComfirmUnload);
            } break;
            default: {
                addActionHint(taskStateTitle);
            }
        }
    }

    /**
     * Appends a wrap-content button labelled with the action's title, with a 10dp left margin and
     * vertical centring; the click handler keeps the action it was built for.
     */
    private void addActionButton(final TaskAction action) {
        Button actionBtn = new Button(getContext());
        actionBtn.setFocusable(false);
        actionBtn.setTextSize(12);
        actionBtn.setText(action.title());
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnParams.leftMargin = UIHelper.dip2px(getContext(), 10);
        btnParams.gravity = Gravity.CENTER_VERTICAL;
        addView(actionBtn, btnParams);
        actionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the actions listed here post a request. The init methods never add
                // TaskActionShipperPublish or TaskActionDriverCancelOrder, so the empty branch is
                // not reached from their buttons.
                switch (action) {
                    case TaskActionShipperPay:
                    case TaskActionDriverObtainOrder:
                    case TaskActionShipperComfirmDriver:
                    case TaskActionDriverLoadGoods:
                    case TaskActionShipperComfirmLoad:
                    case TaskActionDriverUnloadGoods:
                    case TaskActionShipperComfirmUnload:
                    case TaskActionShipperCancelTask:
                    case TaskActionShipperRefuseDriver:
                    case TaskActionDriverRefuseTask: {
                        postAction(action);
                    } break;
                    case TaskActionShipperPublish:
                    case TaskActionDriverCancelOrder:
                    default: {
                    }
                }
            }
        });
    }

    /**
     * Adds non-clickable text with the same size, margin and centring as a button, so a hint lines
     * up where buttons would be.
     */
    private void addActionHint(String taskStateTitle) {
        TextView hintView = new TextView(getContext());
        hintView.setTextSize(12);
        hintView.setText(taskStateTitle);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = UIHelper.dip2px(getContext(), 10);
        hintParams.gravity = Gravity.CENTER_VERTICAL;
        addView(hintView, hintParams);
    }

    /**
     * mUserType is set by this point, because buttons are created only inside initDriver or
     * initShipper, and each of them sets the role first.
     */
    private void postAction(final TaskAction action) {
        switch (mUserType) {
            case UserTypeDriver: {
                postDriverAction(action);
            } break;
            case UserTypeShipper: {
                postShipperAction(action);
            } break;
        }
    }

    /**
     * cancel(true) may interrupt a running request; nulling the field makes repeated calls
     * harmless.
     */
    private void cancelProcessRequest() {
        if (mProcessRequest != null) {
            mProcessRequest.cancel(true);
            mProcessRequest = null;
        }
    }

    /**
     * Posts the logged-in user's id as driver_id, along with task_id and the action code, to
     * process_task under the driver base URL. Cancelling first means only the reply to the latest
     * click can rebuild the bar.
     */
    private void postDriverAction(final TaskAction action) {
        RequestParams params = new RequestParams();
        params.put("driver_id", UserAuth.getInstance(getContext()).getUserId());
        params.put("task_id", mTaskId);
        params.put("action_id", action.value());
        cancelProcessRequest();
        mProcessRequest = NetworkClient.shareInstance().post(null, NetworkClient.getDriverBaseUrl(), "process_task", params, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // If any of the three keys is missing, JSONException is caught and ignored: the
                // bar keeps its old buttons and the listener is not called.
                try {
                    String taskId = response.getString("task_id");
                    int taskState = response.getInt("task_state");
                    String taskStateTitle = response.getString("task_state_title");
                    // Example: tapping TaskActionDriverObtainOrder in state 2 posts action_id 3; a
                    // reply with task_state 3 leaves only the title hint while the shipper
                    // confirms.
                    initDriver(taskId, taskState, taskStateTitle);
                    if (mCallback != null) {
                        mCallback.onProcessTaskComplete(taskId, taskState, taskStateTitle);
                    }
                } catch (JSONException e) {
                }
            }

            // An array reply is ignored, leaving the bar unchanged.
            @Override
            public void onSuccess(JSONArray response) {
            }

            @Override
            public void onFailure(ServerError serverError) {
                // The bar and listener are left untouched, so the same buttons stay available to
                // try again.
                Toast.makeText(getContext(), serverError.getErrorMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as postDriverAction, but it sends user_id instead of driver_id, targets the
     * shipper base URL and rebuilds through initShipper.
     */
    private void postShipperAction(final TaskAction action) {
        RequestParams params = new RequestParams();
        params.put("user_id", UserAuth.getInstance(getContext()).getUserId());
        params.put("task_id", mTaskId);
        params.put("action_id", action.value());
        cancelProcessRequest();
        mProcessRequest = NetworkClient.shareInstance().post(null, NetworkClient.getShipperBaseUrl(), "process_task", params, new FreightResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String taskId = response.getString("task_id");
                    int taskState = response.getInt("task_state");
                    String taskStateTitle = response.getString("task_state_title");
                    // Example: TaskActionShipperComfirmLoad in state 5 posted action_id 6; the
                    // returned state now decides the shipper's next buttons.
                    initShipper(taskId, taskState, taskStateTitle);
                    if (mCallback != null) {
                        mCallback.onProcessTaskComplete(taskId, taskState, taskStateTitle);
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
            }

            @Override
            public void onFailure(ServerError serverError) {
                // Same handling as the driver side: a long toast with the server message and no
                // change to the bar.
                Toast.makeText(getContext(), serverError.getErrorMsg(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
