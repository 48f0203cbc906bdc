/*
 * Walks the user through changing a six-digit pay password on one screen in three stages: check
 * the old password, enter a new one that the server confirms differs from the old one, then type
 * it again. Each stage swaps the click listener on btn_check and the prompt in text_set, so the
 * same button runs dealForHttp, then dealForHttp_check, then CheckPassword, which ends in
 * dealForHttp_check_again. The password field carries the first new entry into the last stage.
 * Once the old password passes, isShowPopupwindow makes leaving ask for confirmation. A successful
 * reset returns RESULT_OK and finishes.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

/**
 * 第一步：验证老密码
 * @description:支付密码设置
 */
public class SetOldPasswordActivity extends Activity implements OnClickListener {

    @ViewInject(R.id.left_btn)
    private ImageView left_btn;//返回键
    @ViewInject(R.id.btn_check)
    private Button btn_check;//验证密码按钮
    @ViewInject(R.id.title)
    private TextView title;//title
    @ViewInject(R.id.text_set)
    private TextView text_set;
    @ViewInject(R.id.gpv_set)
    private GridPasswordView gpv_set;
    /**
     * Holds whichever popup was built last, either the quit confirmation or an error notice,
     * because initPopupWindow replaces it on every call.
     */
    private PopupWindow phonePopup;
    /**
     * Set to true in setNewPassword. From then on onBackPressed shows the quit confirmation
     * instead of finishing at once.
     */
    boolean isShowPopupwindow=false;//展示退出支付密码页面时的popupwindow
    /**
     * Holds the first new-password entry so that CheckPassword can compare the second entry
     * against it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword_newpassword);
        // Injection must run first, because initData and initListener dereference the @ViewInject
        // fields that it fills.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        left_btn.setOnClickListener(this);
        // The button starts disabled and only the password listener below enables it. That
        // listener stays attached through every stage, so each stage needs a full entry before the
        // button works.
        btn_check.setEnabled(false);
        btn_check.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                gpv_set.setLongClickable(false);
                // 请求服务器
                dealForHttp();
            }
        });
        gpv_set.setLongClickable(false);
        gpv_set.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {

            // 输入的长度达到最大值
            public void onMaxLength(String psw) {
            }

            // 输入改变
            @Override
            public void onChanged(String psw) {
                // Enables the button only at exactly six characters. For example, "12345" keeps it
                // disabled, and typing a sixth digit enables it.
                if (psw.length() == 6) {
                    btn_check.setEnabled(true);
                } else {
                    btn_check.setEnabled(false);
                }

            }
        });
    }

    private void initData() {
        // The caller supplies the screen title through the "title" intent extra.
        title.setText(getIntent().getStringExtra("title"));
        btn_check.setText("下一步");
        text_set.setText("输入旧的支付密码");
    }

    private void initView() {
        // Fills every @ViewInject field from the layout set just before in onCreate.
        ViewUtils.inject(this);
    }

    @Override
    public void onClick(View v) {
        // Serves left_btn until setNewPassword replaces its listener. It also serves the two
        // buttons of the quit popup, which showPopWindow routes here.
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.tv_popup_phone_sure:
                // phonePopup here is the quit popup that showPopWindow has just built, so "yes"
                // closes it and leaves the screen.
                phonePopup.dismiss();
                finish();
                break;
            case R.id.tv_popup_phone_cancel:
                phonePopup.dismiss();
                break;
            default:

                break;
        }

    }
    public void dealForHttp() {
        //接参
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        //封装参数
        String url = Contants.CHECK_PAY_PWD;
        HttpData httpData = new HttpData(SetOldPasswordActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("access_token", access_token);
        // The server never gets the raw digits. A fixed suffix is appended to the entry and the
        // result is passed through SpUtil.MD5, the same way as in the later stages.
        params.put("pwd", SpUtil.MD5(gpv_set.getPassWord()+"sfxd!@#$%^&*"));
        httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {
            @Override
            public void onSuccess(RpcResult rpcResult) {
                try {
                    // Only a positive code is handled. Any other code leaves the screen unchanged
                    // on the first stage.
                    if (rpcResult.getCode() > 0) {
                        // If the result_type entry is missing, toString throws a
                        // NullPointerException. A non-numeric value makes Integer.valueOf throw.
                        // Both fall into the catch below and show the data-error toast.
                        int result_type = Integer.valueOf(rpcResult.getDatabody().get("result_type").toString());
                        // A result_type of 0 means the server accepted the entry as the current
                        // pay password. The screen then moves to the new-password stage.
                        if(result_type==0){
                            //密码输入正确
                            gpv_set.clearPassword();
                            password = gpv_set.getPassWord();
                            // Rewires both the back arrow and btn_check, so the next button press
                            // runs dealForHttp_check.
                            setNewPassword();
                        }else{
                            ToastUtils.showLongToast("支付密码输入不正确，请重新输入!");
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showLongToast("返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onError(RpcResult rpcResult) {
            }
        });
        httpData.doSend(params, true);
    }
    public void dealForHttp_check() {
        //接参
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        //封装参数
        String url = Contants.CHECK_PAY_PWD;
        HttpData httpData = new HttpData(SetOldPasswordActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("access_token", access_token);
        params.put("pwd", SpUtil.MD5(gpv_set.getPassWord()+"sfxd!@#$%^&*"));
        httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {
            @Override
            public void onSuccess(RpcResult rpcResult) {
                try {
                    if (rpcResult.getCode() > 0) {
                        int result_type = Integer.valueOf(rpcResult.getDatabody().get("result_type").toString());
                        // For example, if the old password is 123456 and the user enters 123456
                        // again, result_type is 0 and the user must choose another password.
                        if(result_type==0){
                            ToastUtils.showLongToast("您设置的新密码与老密码相同，请重新输入");
                        }else{
                            //新密码与老密码不同
                            password = gpv_set.getPassWord();
                            //清空
                            gpv_set.clearPassword();
                            // Only reached after the entry was saved in password and the grid
                            // cleared, so the user types the new password a second time.
                            setPasswordAgain();
                        }
                    }
                } catch (Exception e) {
                    ToastUtils.showLongToast("返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onError(RpcResult rpcResult) {
            }
        });
        httpData.doSend(params, true);
    }
    public void dealForHttp_check_again(String passWord2,String passWord) {
        //接参
        String userId = SpUtil.getString("user_id", "");
        String access_token = SpUtil.getString("access_token", "");
        //封装参数
        String url = Contants.PAY_RESTPASSWORD;
        HttpData httpData = new HttpData(SetOldPasswordActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userId);
        params.put("access_token", access_token);
        // pwd_two is the hash of the second entry and pwd_one the hash of the first. CheckPassword
        // has already made sure they are equal.
        params.put("pwd_two", passWord2);
        params.put("pwd_one", passWord);
        httpData.initRequest(HttpRequest.HttpMethod.POST, url, new HttpBase.HttpCallBack() {
            @Override
            public void onSuccess(RpcResult rpcResult) {
                try {
                    if (rpcResult.getCode() > 0) {
                        //修改成功
                        ToastUtils.showLongToast(rpcResult.getMessage().toString());
                        jumpWhere();
                    }else{
                        // The class name is needed here because inside the callback a plain
                        // onError would resolve to the callback's own onError(RpcResult). This
                        // call reaches the activity's popup method instead.
                        SetOldPasswordActivity.this.onError(rpcResult.getMessage().toString());
                    }
                } catch (Exception e) {
                    ToastUtils.showLongToast("返回数据错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
            }

            @Override
            public void onError(RpcResult rpcResult) {
            }
        });
        httpData.doSend(params, true);
    }

    private void jumpWhere() {
        // Setting the result before finish lets a caller that started this screen for a result see
        // that the reset succeeded.
        setResult(RESULT_OK);
        finish();
    }

    //弹出窗口提示
    private void onError(String text) {
        // Shows the given text in a full-screen notice. Its confirm row only closes the popup and
        // keeps the user on the current stage.
        View view  = View.inflate(this, R.layout.popupwindow_notify, null);
        // Builds a new PopupWindow on each call and overwrites phonePopup with it.
        initPopupWindow(view);
        phonePopup.showAtLocation(btn_check, Gravity.CENTER_VERTICAL, 0, 0);
        TextView tv_popup_num = (TextView) view.findViewById(R.id.tv_popup_phone_num);
        tv_popup_num.setText(text);
        LinearLayout ll_popup_sure = (LinearLayout) view.findViewById(R.id.ll_popup_sure);
        ll_popup_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                phonePopup.dismiss();
            }
        });
    }

    //检查两次密码是否一致
    private void CheckPassword() {
        //如果两次的密码不一样直接报错
        if(!gpv_set.getPassWord().equals(password)) {
            // The raw digits are compared, before hashing. On a mismatch the user stays on the
            // repeat stage and can retype.
            onError("两次输入密码不一致，请重新输入");
        }else{
            // Both entries are hashed the same way as on the first stage before they are sent to
            // the reset endpoint.
            dealForHttp_check_again(SpUtil.MD5(gpv_set.getPassWord()+"sfxd!@#$%^&*"),
                    SpUtil.MD5(password+"sfxd!@#$%^&*"));
        }
    }

    //再次设置密码
    private void setPasswordAgain() {
        // The last stage. Changing the listener makes the next press run CheckPassword instead of
        // dealForHttp_check, while the back arrow keeps the handler that setNewPassword set.
        btn_check.setText("完成");
        text_set.setText("再次输入新的支付密码");
        //更改下一步的监听事件
        btn_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPassword();
            }
        });
    }
    //设置新密码
    private void setNewPassword() {
        // After this point both the hardware back key and the back arrow, which now calls
        // onBackPressed, ask before abandoning the change.
        isShowPopupwindow=true;
        text_set.setText("输入新的支付密码");
        //更改返回键监听事件
        left_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //更改下一步的监听事件
        btn_check.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dealForHttp_check();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Before the old password is verified, leaving loses nothing, so the screen simply
        // finishes.
        if (isShowPopupwindow){
            showPopWindow();
        }else{
            finish();
        }
    }
    //popupwindow展示可操作
    private void showPopWindow() {
        //初始化popupwindow
        View contentView = View.inflate(this, R.layout.popupwindow_receiver_order, null);
        // Builds the confirmation popup from its own layout over the whole screen, anchored to
        // btn_check.
        initPopupWindow(contentView);
        phonePopup.showAtLocation(btn_check, Gravity.CENTER_VERTICAL, 0, 0);
        //初始化控件
        TextView tv_popup_phone_num = (TextView) contentView.findViewById(R.id.tv_popup_phone_num);
        TextView tv_popup_phone_sure = (TextView) contentView.findViewById(R.id.tv_popup_phone_sure);
        TextView tv_popup_phone_cancel = (TextView) contentView.findViewById(R.id.tv_popup_phone_cancel);
        tv_popup_phone_sure.setText("是");
        tv_popup_phone_num.setText("是否放弃修改支付密码?");
        tv_popup_phone_cancel.setText("否");
        // 事件
        tv_popup_phone_sure.setOnClickListener(this);
        // Both buttons go to the activity's onClick, which matches them by id: "yes" closes the
        // popup and finishes, "no" only closes the popup.
        tv_popup_phone_cancel.setOnClickListener(this);
    }
    //初始化PopUpWindow
    @SuppressWarnings("deprecation")
    private void initPopupWindow(View contentView) {
        // The popup fills the whole window and is created focusable, so it takes input until it is
        // dismissed.
        phonePopup = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        // A semi-transparent black backdrop dims the screen behind the popup content.
        phonePopup.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

}
