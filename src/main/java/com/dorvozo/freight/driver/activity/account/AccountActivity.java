/*
 * Shows whether the account has a bound bank card and leads to the bind, unbind, transaction and
 * payment screens. The card comes from launch extras when bank_card_count is present, and
 * otherwise from a GET_BANK_CARD request. Both paths end in showCard or showNoCard, which toggle
 * the two buttons so only one is visible. cardId links the fetch to the unbind screen: an unbind
 * tap with no known id fetches first and opens the screen from the callback. Bind and unbind
 * results update the display in place.
 */
package com.dorvozo.freight.driver.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.bean.BankCard;
import com.dorvozo.freight.driver.util.SpUtil;
import com.dorvozo.freight.http.HttpBase;
import com.dorvozo.freight.http.HttpData;
import com.dorvozo.freight.utils.RpcResult;
import com.dorvozo.freight.utils.ToastUtils;
import com.dorvozo.freight.widget.Contants;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的账户: the bound bank card, and the way to binding, unbinding, 交易明细 and 支付管理.
 * Login_Activity passes the card in extras (bank_card_count 0/1); otherwise it is fetched.
 */
public class AccountActivity extends Activity implements View.OnClickListener {

	/**
	 * The two request codes let onActivityResult tell a bind result from an unbind result.
	 */
	private static final int REQUEST_BIND = 1;
	private static final int REQUEST_UNBIND = 2;

	@ViewInject(R.id.left_btn)
	private ImageView left_btn;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.tv_bank_card)
	private TextView tv_bank_card;
	@ViewInject(R.id.btn_bind_card)
	private Button btn_bind_card;
	@ViewInject(R.id.btn_unbind_card)
	private Button btn_unbind_card;
	@ViewInject(R.id.rl_jiaoyi)
	private RelativeLayout rl_jiaoyi;
	@ViewInject(R.id.rl_paymanager)
	private RelativeLayout rl_paymanager;

	/** The card's server id (bank_card_id), -1 until fetched. */
	private long cardId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		ViewUtils.inject(this);
		title.setText("我的账户");
		left_btn.setOnClickListener(this);
		btn_bind_card.setOnClickListener(this);
		btn_unbind_card.setOnClickListener(this);
		rl_jiaoyi.setOnClickListener(this);
		rl_paymanager.setOnClickListener(this);
		Intent intent = getIntent();
		// Extras take priority over the network. A launch with bank_card_count never fetches, so
		// cardId stays -1 until an unbind tap fetches it.
		if (intent.hasExtra("bank_card_count")) {
			if (intent.getIntExtra("bank_card_count", 0) > 0) {
				showCard(intent.getStringExtra("bank_name"),
						intent.getStringExtra("card_type"),
						intent.getStringExtra("bank_card_code"));
			} else {
				showNoCard();
			}
		} else {
			loadCard(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Maps card_type "1" and "2" to labels and keeps only the last four characters of the number.
	 * For example, "6222021234567890" is shown as bank name, label and "尾号7890". Other type codes
	 * are shown unchanged, and a number of four or fewer characters is shown whole.
	 */
	private void showCard(String bankName, String cardType, String cardCode) {
		// card_type is 1 for a debit card and 2 for a credit card, as in BankCard
		if ("1".equals(cardType)) {
			cardType = "储蓄卡";
		} else if ("2".equals(cardType)) {
			cardType = "信用卡";
		}
		if (cardCode != null && cardCode.length() > 4) {
			cardCode = cardCode.substring(cardCode.length() - 4);
		}
		tv_bank_card.setText(bankName + " " + cardType + " 尾号" + cardCode);
		btn_bind_card.setVisibility(View.GONE);
		btn_unbind_card.setVisibility(View.VISIBLE);
	}

	private void showNoCard() {
		// Resetting the id makes the next unbind tap fetch again instead of reusing an old id.
		cardId = -1;
		tv_bank_card.setText("未绑定银行卡");
		btn_unbind_card.setVisibility(View.GONE);
		btn_bind_card.setVisibility(View.VISIBLE);
	}

	/** Fetches the bound card; thenUnbind opens the unbind screen once its id is known. */
	private void loadCard(final boolean thenUnbind) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SpUtil.getString("user_id", ""));
		params.put("access_token", SpUtil.getString("access_token", ""));
		HttpData httpData = new HttpData(this);
		httpData.initRequest(HttpRequest.HttpMethod.POST, Contants.GET_BANK_CARD,
				new HttpBase.HttpCallBack() {

					@Override
					public void onSuccess(RpcResult rpcResult) {
						Map<String, Object> card = rpcResult.getDatabody();
						// as in Login_Activity: no body means no card
						if (card == null || card.size() == 0) {
							showNoCard();
							return;
						}
						showCard(card.get("bank_name").toString(),
								card.get("card_type").toString(),
								card.get("bank_card_code").toString());
						// The card is shown even without an id. The pending unbind goes on only
						// once an id is parsed; otherwise the user is told the card could not be
						// read.
						if (card.get("bank_card_id") != null) {
							cardId = Long.parseLong(card.get("bank_card_id").toString());
							if (thenUnbind) {
								openUnbind();
							}
						} else if (thenUnbind) {
							ToastUtils.showToast("未获取到银行卡信息");
						}
					}

					@Override
					public void onError(RpcResult rpcResult) {
						// A server-side error is treated the same as having no bound card.
						showNoCard();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A transport failure is only logged and leaves the display as it was.
						LogUtils.e(msg);
					}
				});
		httpData.doSend(params, true, false);
	}

	private void openUnbind() {
		Intent intent = new Intent(this, UnbindCardActivity.class);
		// one card per account: it is row 0
		intent.putExtra("position", 0);
		intent.putExtra("cardId", cardId);
		startActivityForResult(intent, REQUEST_UNBIND);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.btn_bind_card:
			startActivityForResult(new Intent(this, BindCardActivity.class), REQUEST_BIND);
			break;
		case R.id.btn_unbind_card:
			// A negative cardId means the id is not known yet, as after the extras path or a bind.
			// In that case loadCard(true) opens the unbind screen once the id arrives.
			if (cardId < 0) {
				loadCard(true);
			} else {
				openUnbind();
			}
			break;
		case R.id.rl_jiaoyi:
			startActivity(new Intent(this, JiaoYiActivity.class));
			break;
		case R.id.rl_paymanager:
			startActivity(new Intent(this, PayManagerActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled child screen changes nothing here.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_UNBIND) {
			// A confirmed unbind leaves no card, so the bind button comes back and cardId is
			// cleared.
			showNoCard();
		} else if (requestCode == REQUEST_BIND) {
			// The bind screen may return the new card as a serialized BankCard under newCard; if
			// it does not, the card is fetched again. Appending "" turns the int type 1 or 2 into
			// the "1" or "2" that showCard maps to a label.
			BankCard card = data == null ? null : (BankCard) data.getSerializableExtra("newCard");
			if (card == null) {
				loadCard(false);
			} else {
				// its id comes with the next fetch
				cardId = -1;
				showCard(card.getBankName(), card.getCardType() + "", card.getCardNum());
			}
		}
	}
}
