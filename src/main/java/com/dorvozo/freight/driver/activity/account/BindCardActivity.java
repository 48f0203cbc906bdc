/*
 * Walks a driver through binding a bank card in four panels of one layout, shown one at a time:
 * payment password check, card number entry, holder details, and SMS code confirmation. initViews
 * hides every panel, then shows and wires the one asked for. Each panel's server request moves to
 * the next panel from its onSuccess callback, so the server's responses fix the order. The shared
 * mBankCard gathers data across the steps, and the orderId and bank_card_id returned by the bind
 * request are needed by the SMS and confirm requests, which return the card to the caller through
 * setResult.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.taskDetail.CardTextWatcher;
import com.dorvozo.freight.driver.bean.BankCard;
import com.dorvozo.freight.driver.security.RSAHelper;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase.HttpCallBack;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView;
import com.dorvozo.freight.thirdpart.gridpassword.GridPasswordView.OnPasswordChangedListener;
import com.dorvozo.freight.utils.RegExpUtil;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object acts as the click, checkbox and password-change listener for every panel; onClick
 * dispatches on the view id, so each clickable view must have its id listed there.
 */
public class BindCardActivity extends Activity implements OnClickListener, OnCheckedChangeListener, OnPasswordChangedListener {

  @ViewInject(R.id.title) private TextView title;
  @ViewInject(R.id.left_btn) private ImageView left_btn;

  /*验证支付密码页面*/
  @ViewInject(R.id.ll_password_valid) private LinearLayout ll_password_valid;
  /**
   * Its private cell array is read by reflection in requestFocus, so renaming that field inside
   * GridPasswordView silently stops the autofocus.
   */
  @ViewInject(R.id.grid_password) private GridPasswordView grid_password;
  @ViewInject(R.id.btn_valid_pwd) private Button btn_valid_pwd;

  /*填写卡号页面*/
  @ViewInject(R.id.ll_valid_cardnum) private LinearLayout ll_valid_cardnum;
  @ViewInject(R.id.et_cardnum) private EditText et_cardnum;
  @ViewInject(R.id.btn_delete_card_num) private Button btn_delete_card_num;
  @ViewInject(R.id.btn_valid_cardnum) private Button btn_valid_cardnum;

  /*填写持卡人信息页面*/
  @ViewInject(R.id.ll_card_info) private LinearLayout ll_card_info;
  @ViewInject(R.id.tv_card_type) private TextView tv_card_type;
  @ViewInject(R.id.et_username) private EditText et_username;
  @ViewInject(R.id.et_phone) private EditText et_phone;
  @ViewInject(R.id.ll_id_num) private LinearLayout ll_id_num;
  @ViewInject(R.id.et_id_num) private EditText et_id_num;
  @ViewInject(R.id.ll_valid_date) private LinearLayout ll_valid_date;
  @ViewInject(R.id.tv_valid_date) private TextView tv_valid_date;
  @ViewInject(R.id.ll_cvv2) private LinearLayout ll_cvv2;
  @ViewInject(R.id.et_cvv2) private EditText et_cvv2;
  @ViewInject(R.id.tv_contract) private TextView tv_contract;
  @ViewInject(R.id.cb_contract) private CheckBox cb_contract;
  /**
   * Injected from R.id.btn_check_info, so onClick handles this button under that id, not under its
   * field name.
   */
  @ViewInject(R.id.btn_check_info) private Button btn_bind_card;

  /*填写验证码页面*/
  @ViewInject(R.id.ll_validcode) private LinearLayout ll_validcode;
  @ViewInject(R.id.et_validcode) private EditText et_validcode;
  @ViewInject(R.id.tv_validcode_tip) private TextView tv_validcode_tip;
  @ViewInject(R.id.btn_get_validcode) private Button btn_get_validcode;
  @ViewInject(R.id.btn_valid) private Button btn_valid;
  /**
   * Counts down 60 seconds in 1-second ticks while relabelling the resend button; a successful
   * send and a manual resend click both start it.
   */
  private CountDownTimer mTimer;

  private String userId;
  private String access_token;
  private HttpData mHttpData;
  /**
   * Set only when the bind request succeeds; sendSms and checkVerificationCode send it, so they
   * are reached only from the code panel that the bind success opens.
   */
  private String orderId;
  private String bank_card_id;
  /**
   * Built lazily on the first showAlertDialog call and reused afterwards; tv_content points into
   * its view.
   */
  private AlertDialog mAlertDialog;
  private TextView tv_content;
  private BankCard mBankCard;
  /**
   * Rebuilt on each back press made past the first panel; clicking btn_cancel dismisses it in
   * onClick.
   */
  private AlertDialog mCancelDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bindcard);
    // Fills every @ViewInject field, so it must run before any of them is used below.
    ViewUtils.inject(this);
    mHttpData = new HttpData(getApplicationContext());
    mBankCard = new BankCard();
    left_btn.setOnClickListener(this);
    tv_contract.setOnClickListener(this);
    // Read once from shared preferences with an empty default and sent with every request this
    // screen makes.
    userId = SpUtil.getString("user_id", "");
    access_token = SpUtil.getString("access_token", "");
    // The label uses integer division, e.g. 45,300 ms left shows 45 seconds; onFinish makes the
    // button clickable again.
    mTimer = new CountDownTimer(60*1000, 1000){
      @Override
      public void onTick(long millisUntilFinished) {
        btn_get_validcode.setText("获取验证码("+millisUntilFinished/1000+"秒)");
      }

      @Override
      public void onFinish() {
        btn_get_validcode.setClickable(true);
        btn_get_validcode.setText("重新发送");
      }
    };
    // checkBankCode removes spaces before checking the length, so spaces in this field do not
    // count toward the 15-digit minimum.
    et_cardnum.addTextChangedListener(new CardTextWatcher(et_cardnum, btn_delete_card_num,btn_valid_cardnum));
    cb_contract.setOnCheckedChangeListener(this);
    // Every bind flow starts on the password panel; back pressed there closes the screen without
    // asking.
    initViews(R.id.ll_password_valid);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    btn_bind_card.setClickable(isChecked);
    btn_bind_card.setBackgroundColor(isChecked ? Color.rgb(224,73,72):Color.rgb(162,162,162));
  }

  private void setAllVisibleGone(){
    if (ll_password_valid!=null) {ll_password_valid.setVisibility(View.GONE);}
    if (ll_valid_cardnum!=null) {ll_valid_cardnum.setVisibility(View.GONE);}
    if (ll_card_info!=null) {ll_card_info.setVisibility(View.GONE);}
    if (ll_validcode!=null) {ll_validcode.setVisibility(View.GONE);}
  }

  /**
   * Reads the grid's private viewArr field, focuses the first cell, and blocks click, long click
   * and the text selection menu, since each callback returning false means no action mode is
   * created. Any exception, such as a missing field, is only printed, leaving the grid unfocused.
   */
  private void requestFocus() {
    Class c = grid_password.getClass();
    try {
      Field field = c.getDeclaredField("viewArr");
      field.setAccessible(true);
      final TextView[] viewArr = (TextView[]) field.get(grid_password);
      viewArr[0].setFocusable(true);
      viewArr[0].setFocusableInTouchMode(true);
      viewArr[0].requestFocus();
      viewArr[0].setClickable(false);
      viewArr[0].setLongClickable(false);
      viewArr[0].setCustomSelectionActionModeCallback(new Callback(){
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {return false;}
        @Override
        public void onDestroyActionMode(ActionMode mode) {}
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {return false;}
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {return false;}
      });
      // The keyboard request waits 500 ms on a java.util.Timer, so it runs on that timer's thread
      // rather than on the UI thread.
      new Timer().schedule(new TimerTask() {
        @Override
        public void run() {
          InputMethodManager inputManager =
              (InputMethodManager) BindCardActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
          inputManager.showSoftInput(viewArr[0], 0);
        }
      }, 500);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @SuppressWarnings("deprecation")
  private void initViews(int viewId){
    setAllVisibleGone();
    switch (viewId) {
      case R.id.ll_password_valid:
        title.setText("绑定银行卡");
        ll_password_valid.setVisibility(View.VISIBLE);
        btn_valid_pwd.setOnClickListener(this);
        // Starts unclickable; onChanged makes it clickable once six characters are entered.
        btn_valid_pwd.setClickable(false);
        grid_password.setOnPasswordChangedListener(this);
        requestFocus();
        break;
      case R.id.ll_valid_cardnum:
        title.setText("添加银行卡");
        ll_valid_cardnum = (LinearLayout) findViewById(R.id.ll_valid_cardnum);
        btn_valid_cardnum.setOnClickListener(this);
        btn_valid_cardnum.setClickable(false);
        btn_delete_card_num.setOnClickListener(this);
        ll_valid_cardnum.setVisibility(View.VISIBLE);
        et_cardnum.setFocusable(true);
        et_cardnum.requestFocus();
        break;
      case R.id.ll_card_info:
        title.setText("填写银行卡信息");
        //保存，提交信息，确认有效后跳入验证码
        btn_bind_card.setOnClickListener(this);
        ll_card_info.setVisibility(View.VISIBLE);
        // Card type 1 is labelled as a debit card and shows the ID number row; any other type is
        // labelled as a credit card and shows the CVV2 and expiry rows.
        String cardType = mBankCard.getCardType()==1?"储蓄卡":"信用卡";
        // Takes the last four characters of the number the lookup returned, so a value shorter
        // than four characters would make substring throw.
        String cardNum = mBankCard.getCardNum().substring(mBankCard.getCardNum().length()-4);
        tv_card_type.setText(mBankCard.getBankName() + " "+cardType + " 尾号" +cardNum);
        // Rejects the whole inserted chunk if any character is not a letter or digit, since
        // returning an empty string drops it and null accepts it as typed.
        // Character.isLetterOrDigit accepts CJK characters, so Chinese names pass, while spaces
        // and dots are dropped.
        et_username.setFilters(new InputFilter[]{new InputFilter() {
          @Override
          public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
              if (!Character.isLetterOrDigit(source.charAt(i))) {
                return "";
              }
            }
            return null;
          }}});
        tv_valid_date.setOnClickListener(this);
        if (mBankCard.getCardType()==1) {
          ll_id_num.setVisibility(View.VISIBLE);
          ll_cvv2.setVisibility(View.GONE);
          ll_valid_date.setVisibility(View.GONE);
        } else {
          ll_id_num.setVisibility(View.GONE);
          ll_cvv2.setVisibility(View.VISIBLE);
          ll_valid_date.setVisibility(View.VISIBLE);
        }
        break;
      case R.id.ll_validcode:
        title.setText("验证手机号");
        ll_validcode = (LinearLayout) findViewById(R.id.ll_validcode);
        tv_validcode_tip = (TextView) findViewById(R.id.tv_validcode_tip);
        // Keeps the first three digits and everything from index 7, e.g. 13800001234 becomes
        // 138****1234; the phone was already checked by RegExpUtil.checkMobile in checkCardInfo.
        String phoneStar = mBankCard.getPhone().substring(0, 3)+"****"+mBankCard.getPhone().substring(7);
        tv_validcode_tip.setText("绑定银行卡需要短信确认，验证码已发送至手机："+phoneStar+"，请按提示操作");
        btn_get_validcode = (Button) findViewById(R.id.btn_get_validcode);
        btn_valid = (Button) findViewById(R.id.btn_valid);
        btn_valid.setOnClickListener(this);
        btn_get_validcode.setOnClickListener(this);
        ll_validcode.setVisibility(View.VISIBLE);
        // The first code is sent as soon as this panel opens; the resend button is used only for
        // later codes.
        sendSms();
        et_validcode = (EditText) findViewById(R.id.et_validcode);
        et_validcode.requestFocus();
        break;
      default:
        break;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_contract:
        //进入协议界面
        Intent intent = new Intent(this,XieYi.class);
        startActivity(intent);
        break;
      case R.id.btn_get_validcode:
        // The countdown starts at once, and a successful send calls start again, which restarts
        // the 60 seconds.
        btn_get_validcode.setClickable(false);
        mTimer.start();
        sendSms();
        break;
      case R.id.btn_valid:
        checkVerificationCode();//调用确认接口确认该验证码，成功后将银行卡信息回传
        break;
      case R.id.tv_valid_date:
        setValidDate();
        break;
      case R.id.btn_check_info:
        checkCardInfo();
        break;
      case R.id.btn_delete_card_num:
        et_cardnum.setText("");
        btn_delete_card_num.setVisibility(View.INVISIBLE);
        break;
      case R.id.btn_valid_cardnum:
        checkBankCode();
        break;
      case R.id.btn_valid_pwd:
        checkPwd();
        break;
      case R.id.left_btn:
        onBackPressed();
        break;
      case R.id.btn_confirm:
        finish();
        break;
      case R.id.btn_cancel:
        mCancelDialog.dismiss();
        break;
    }
  }

  /**
   * Needs at least six characters, then sends the MD5 of the password with a fixed suffix
   * appended. A result_type of 0 opens the card number panel and any other value shows a toast;
   * onError does nothing.
   */
  private void checkPwd(){
    final String password = grid_password.getPassWord();
    if (!TextUtils.isEmpty(password)&&password.length()>=6) {
      mHttpData.initRequest(HttpMethod.POST, Contants.CHECK_PAY_PWD, new HttpCallBack() {
        @Override
        public void onSuccess(RpcResult rpcResult) {
          // Integer.parseInt throws if result_type is missing or not numeric, so the databody must
          // contain it.
          int resultType = Integer.parseInt(rpcResult.getDatabody().get("result_type").toString());
          if (resultType==0) {
            initViews(R.id.ll_valid_cardnum);
          } else {
            ToastUtils.showToast("支付密码输入错误");
          }
        }
        @Override
        public void onFailure(HttpException exception, String arg1) {
          LogUtils.e(exception.getMessage());
        }
        @Override
        public void onError(RpcResult rpcResult) {}
      });
      Map<String, String> params = new HashMap<String, String>();
      params.put("user_id", userId);
      params.put("access_token", access_token);
      params.put("pwd", SpUtil.MD5(password+"sfxd!@#$%^&*"));
      mHttpData.doSend(params, true, false);
    } else {
      ToastUtils.showToast("请输入6位支付密码");
    }
  }

  private void checkBankCode() {
    String cardNum = et_cardnum.getText().toString().replace(" ", "");
    // Only the lower bound of 15 digits is checked here; the card number is RSA-encoded before it
    // is sent.
    if (!TextUtils.isEmpty(cardNum)&&cardNum.length()>=15) {
      mHttpData.initRequest(HttpMethod.POST, Contants.BANK_CARD_INFO, new HttpCallBack() {
        @Override
        public void onSuccess(RpcResult rpcResult) {
          Map<String, Object> databody = rpcResult.getDatabody();
          // The server's cardinfo value replaces the typed number in mBankCard; it is later shown
          // as the tail digits and sent as cardno at bind time.
          mBankCard.setCardNum(databody.get("cardinfo").toString());
          mBankCard.setCardType(Integer.parseInt(databody.get("cardtype").toString()));
          mBankCard.setBankName(databody.get("bankname").toString());
          mBankCard.setBankCode(databody.get("bankcode").toString());
          initViews(R.id.ll_card_info);
        }
        @Override
        public void onFailure(HttpException exception, String arg1) {
          LogUtils.e(exception.getMessage());
        }
        @Override
        public void onError(RpcResult rpcResult) {
          // Server-side rejections show the server's message in the reusable dialog, while network
          // failures are only logged.
          showAlertDialog(rpcResult.getMessage());
        }
      });
      Map<String, String> params = new HashMap<String, String>();
      params.put("user_id", userId);
      params.put("access_token", access_token);
      params.put("cardno", RSAHelper.encode(cardNum));
      mHttpData.doSend(params, true, false);
    } else {
      ToastUtils.showToast("请输入15~19位的银行卡号");
    }
  }

  //设置有效日期，只选择月和年
  @SuppressWarnings("deprecation")
  private void setValidDate(){
    // The picker opens on today's date; only the month and year are used.
    Calendar cal= Calendar.getInstance();

    OnDateSetListener listener = new OnDateSetListener() {
      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so index 2 with a year ending in 27 gives 03/27.
        int month = monthOfYear+1;
        String day = (month<10?"0":"")+month + "/" +(year+"").substring(2);
        tv_valid_date.setText(day);
        mBankCard.setValidDay(day);
      }
    };
    // Overriding onDateChanged without calling super keeps the dialog's default handling from
    // running on each change.
    DatePickerDialog dialog = new DatePickerDialog(this, listener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)){
      @Override
      public void onDateChanged(DatePicker view, int year, int month, int day) {
      }
    };
    dialog.setTitle("选择有效期时间");
    dialog.show();
    // Looks up the picker's day field by the system id "day" and hides it; if no such view is
    // found, the full picker stays visible and the day is simply ignored.
    DatePicker dp = findDatePicker((ViewGroup) dialog.getWindow().getDecorView());
    View day = dp == null ? null : dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
    if(day != null) {
      day.setVisibility(View.GONE);
    }
  }

  //查找DatePicker控件
  private DatePicker findDatePicker(ViewGroup group) {
    if (group != null) {
      for (int i = 0, j = group.getChildCount(); i < j; i++) {
        View child = group.getChildAt(i);
        if (child instanceof DatePicker) {
          return (DatePicker) child;
        } else if (child instanceof ViewGroup) {
          DatePicker result = findDatePicker((ViewGroup) child);
          if (result != null)
            return result;
        }
      }
    }
    return null;
  }

  /**
   * Checks the fields in a fixed order: agreement box, name length of 2 to 20, mobile number, then
   * for type 2 the CVV2 and expiry, otherwise the ID number. The first failure shows a toast and
   * returns before any request is made, and an unchecked box returns silently.
   */
  private void checkCardInfo() {
    Map<String, String> params = new HashMap<String, String>();
    if (cb_contract.isChecked()) {
      String userName = et_username.getText().toString().trim();
      if (userName.length()>=2&&userName.length()<=20) {
        mBankCard.setUserName(userName);
        String phone = et_phone.getText().toString().trim();
        if (!RegExpUtil.checkMobile(phone)) {
          ToastUtils.showToast("请输入11位大陆手机号");
          return;
        } else {
          mBankCard.setPhone(phone);
        }
        if (mBankCard.getCardType()==2) {
          String cvv2 = et_cvv2.getText().toString().trim();
          // A CVV2 of three or more characters passes this check.
          if (TextUtils.isEmpty(cvv2)||cvv2.length()<3) {
            ToastUtils.showToast("请输入银行卡背面3位安全码");
            return;
          } else {
            mBankCard.setCvv2(cvv2);
          }
          String validDay = tv_valid_date.getText().toString();
          if (TextUtils.isEmpty(validDay)) {
            ToastUtils.showToast("请选择信用卡有效期");
            return;
          } else {
            mBankCard.setValidDay(validDay);
          }
          mBankCard.setCvv2(cvv2);
          mBankCard.setValidDay(validDay);
          params.put("cvv2", RSAHelper.encode(cvv2));
          // The slash is removed before sending, so 03/27 is sent as 0327.
          params.put("validthru", mBankCard.getValidDay().replace("/", ""));
        } else {
          String idCard = et_id_num.getText().toString().trim();
          // IDs shorter than 18 characters are rejected here; longer ones still have to pass
          // RegExpUtil.checkIDCard.
          if (TextUtils.isEmpty(idCard)||idCard.length()<18) {
            ToastUtils.showToast("请输入18位正确的身份证号码");
            return;
          } else {
            if (RegExpUtil.checkIDCard(idCard)) {
              mBankCard.setIDNum(idCard);
            } else {
              ToastUtils.showToast("请输入18位正确的身份证号码");
              return;
            }
          }
          params.put("idcard", RSAHelper.encode(idCard));
        }
        params.put("user_id", userId);
        params.put("access_token", access_token);
        // Name, card number, phone, bank name and the type-specific secrets are RSA-encoded, while
        // card type and bank code go as plain text.
        params.put("cardtype", mBankCard.getCardType()+"");
        params.put("username", RSAHelper.encode(mBankCard.getUserName()));
        params.put("cardno", RSAHelper.encode(mBankCard.getCardNum()));
        params.put("phone", RSAHelper.encode(mBankCard.getPhone()));
        params.put("bankname", RSAHelper.encode(mBankCard.getBankName()));
        params.put("bankcode", mBankCard.getBankCode());
        mHttpData.initRequest(HttpMethod.POST, Contants.BIND_CARD, new HttpCallBack() {
          @Override
          public void onSuccess(RpcResult rpcResult) {
            // Both ids are kept for the SMS and confirm requests; the databody must contain them
            // or toString throws.
            orderId = rpcResult.getDatabody().get("order_id").toString();
            bank_card_id = rpcResult.getDatabody().get("bank_card_id").toString();
            initViews(R.id.ll_validcode);
          }

          @Override
          public void onFailure(HttpException exception, String arg1) {
            LogUtils.e(exception.getMessage());
          }

          @Override
          public void onError(RpcResult rpcResult) {
            showAlertDialog(rpcResult.getMessage());
          }
        });
        mHttpData.doSend(params, true, false);
      } else {
        ToastUtils.showToast("请输入2-20位姓名");
      }
    }
  }

  /**
   * Disables the resend button before sending. sms_type "0" starts the countdown, so the button
   * stays disabled until onFinish; "1", onFailure and onError enable it again. Any other sms_type
   * leaves it disabled.
   */
  private void sendSms() {
    btn_get_validcode.setClickable(false);
    Map<String, String> params = new HashMap<String, String>();
    params.put("user_id", userId);
    params.put("access_token", access_token);
    params.put("order_id", orderId);
    mHttpData.initRequest(HttpMethod.POST, Contants.BANK_SEND_SMS, new HttpCallBack() {
      @Override
      public void onSuccess(RpcResult rpcResult) {
        String sms_type = rpcResult.getDatabody().get("sms_type").toString();
        if ("0".equals(sms_type)) {
          ToastUtils.showToast("发送短信成功");
          mTimer.start();
        } else if ("1".equals(sms_type)) {
          ToastUtils.showToast("发送短信失败");
          btn_get_validcode.setClickable(true);
        }
      }

      @Override
      public void onFailure(HttpException exception, String arg1) {
        LogUtils.e(exception.getMessage());
        btn_get_validcode.setClickable(true);
      }

      @Override
      public void onError(RpcResult rpcResult) {
        ToastUtils.showToast("发送短信失败");
        btn_get_validcode.setClickable(true);
      }
    });
    mHttpData.doSend(params, true, false);
  }

  private void checkVerificationCode() {
    // The code is sent even when empty, and the server decides whether it is valid.
    String smscode = et_validcode.getText().toString().trim();
    Map<String, String> params = new HashMap<String, String>();
    params.put("user_id", userId);
    params.put("access_token", access_token);
    params.put("order_id", orderId);
    params.put("bank_card_id", bank_card_id);
    params.put("smscode", smscode);
    mHttpData.initRequest(HttpMethod.POST, Contants.CONFIRM_BIND, new HttpCallBack() {
      @Override
      public void onSuccess(RpcResult rpcResult) {
        // On success, logs analytics event 301 and returns mBankCard to the caller under the
        // newCard extra with RESULT_OK before closing.
        MobclickAgent.onEvent(BindCardActivity.this, "301");
        ToastUtils.showToast("银行卡信息提交成功，请耐心等待");
        Intent data = new Intent();
        data.putExtra("newCard", mBankCard);
        setResult(RESULT_OK, data);
        finish();
      }

      @Override
      public void onFailure(HttpException exception, String arg1) {
        LogUtils.e(exception.getMessage());
      }

      @Override
      public void onError(RpcResult rpcResult) {
        // A wrong or expired code leaves the user on this panel with the server's message shown.
        showAlertDialog(rpcResult.getMessage());
      }
    });
    mHttpData.doSend(params, true, false);
  }

  /**
   * The dialog is built only once; later calls just replace its text before showing it again.
   */
  private void showAlertDialog(String message) {
    if (mAlertDialog==null) {
      View view = View.inflate(this, R.layout.dialog_common_without_title, null);
      tv_content = (TextView) view.findViewById(R.id.tv_content);
      Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
      Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
      btn_confirm.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          mAlertDialog.dismiss();
        }
      });
      // Only the confirm button is shown, and it only dismisses the dialog.
      btn_cancel.setVisibility(View.GONE);
      mAlertDialog = new AlertDialog.Builder(this).create();
      mAlertDialog.setView(view, 0, 0, 0, 0);
    }
    tv_content.setText(message);
    mAlertDialog.show();
  }

  @Override
  public void onBackPressed() {
    // isShown is true only while the password panel is visible, so back pressed on any later panel
    // asks for confirmation instead of closing.
    if (ll_password_valid.isShown()) {
      finish();
    } else {
      Builder builder = new AlertDialog.Builder(this);
      View view = View.inflate(getApplicationContext(),R.layout.dialog_common_without_title, null);
      TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
      Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
      Button btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
      tv_content.setText("是否放弃绑定银行卡？");
      // These buttons route through onClick: confirm finishes the activity and cancel dismisses
      // mCancelDialog.
      btn_confirm.setOnClickListener(this);
      btn_cancel.setOnClickListener(this);
      mCancelDialog = builder.create();
      mCancelDialog.setView(view, 0, 0, 0, 0);
      mCancelDialog.show();
    }
  }

  @Override
  public void onChanged(String psw) {
    // Any length below six makes the validate button grey and unclickable, and six or more makes
    // it red and clickable, matching the minimum that checkPwd requires.
    if (psw.length()<6) {
      btn_valid_pwd.setBackgroundColor(Color.rgb(162,162,162));
      btn_valid_pwd.setClickable(false);
    } else {
      btn_valid_pwd.setBackgroundColor(Color.rgb(224,73,72));
      btn_valid_pwd.setClickable(true);
    }
  }

  @Override
  public void onMaxLength(String psw) {
  }
}
