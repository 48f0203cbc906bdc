package com.dorvozo.freight.driver.activity.account;

import com.dorvozo.freight.driver.R;
import com.dorvozo.freight.driver.activity.Register_agreement_Activity;

/**
 * 用户协议 of the bank-card binding: the bank-card agreement, shown like the registration terms.
 */
public class XieYi extends Register_agreement_Activity {

	/**
	 * Only the layout differs; back handling and analytics come from the parent.
	 */
	@Override
	protected int layout() {
		return R.layout.activity_xieyi;
	}
}
