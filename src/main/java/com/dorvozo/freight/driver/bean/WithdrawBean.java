package com.dorvozo.freight.driver.bean;

/**
 * Withdrawal data; WithdrawCard is one bank card a withdrawal can go to (the JAdapter wheel).
 */
public class WithdrawBean {

	/**
	 * Static, so a card exists without a WithdrawBean. With no setters or constructor its fields
	 * stay null unless something fills them by reflection.
	 */
	public static class WithdrawCard {
		private String id;
		private String bankname;
		private String cardno;
		private String banklogo;

		public String getId() {
			return id;
		}

		public String getBankname() {
			return bankname;
		}

		/** "0" when the entry has no card number. */
		public String getCardno() {
			return cardno;
		}

		public String getBanklogo() {
			return banklogo;
		}
	}
}
