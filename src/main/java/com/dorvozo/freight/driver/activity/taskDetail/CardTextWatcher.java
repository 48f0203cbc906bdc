package com.dorvozo.freight.driver.activity.taskDetail;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * Bank-card number field: keeps at most 19 digits shown in groups of four ("6222 0212 3456 7890"),
 * shows the clear button while there is text, and lets "下一步" be tapped from 15 digits on.
 */
public class CardTextWatcher implements TextWatcher {

	private static final int MAX_DIGITS = 19;
	private static final int MIN_DIGITS = 15;

	private EditText cardField;
	private Button deleteButton;
	private Button nextButton;
	/** True while this watcher rewrites the text itself. */
	private boolean formatting;
	/** Where a backspace removed a group space, or -1. */
	private int deletedSpaceAt = -1;

	public CardTextWatcher(EditText cardField, Button deleteButton, Button nextButton) {
		this.cardField = cardField;
		this.deleteButton = deleteButton;
		this.nextButton = nextButton;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!formatting) {
			// Records only a single-character deletion of a space. The watcher's own rewrites are
			// skipped so they do not reset this.
			deletedSpaceAt = count == 1 && after == 0 && s.charAt(start) == ' ' ? start : -1;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (formatting) {
			return;
		}
		// The flag is set before editing, because s.delete and s.replace call this watcher again.
		formatting = true;
		// Backspace over a group space removes the digit before it.
		if (deletedSpaceAt > 0) {
			s.delete(deletedSpaceAt - 1, deletedSpaceAt);
		}
		deletedSpaceAt = -1;
		int cursor = cardField.getSelectionEnd();
		if (cursor < 0) {
			cursor = s.length();
		}
		int digitsBeforeCursor = 0;
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Non-digits are dropped, and so is any digit after the 19th.
			if (c >= '0' && c <= '9' && digits.length() < MAX_DIGITS) {
				digits.append(c);
				if (i < cursor) {
					digitsBeforeCursor++;
				}
			}
		}
		StringBuilder grouped = new StringBuilder();
		for (int i = 0; i < digits.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				grouped.append(' ');
			}
			grouped.append(digits.charAt(i));
		}
		if (!grouped.toString().equals(s.toString())) {
			s.replace(0, s.length(), grouped);
			// The cursor is restored after the same count of digits. E.g. 6 digits before it gives
			// 6 + 5/4 = 7, i.e. "1234 56|". 4 digits gives 4, placing the cursor before the space.
			int position = digitsBeforeCursor == 0 ? 0 : digitsBeforeCursor + (digitsBeforeCursor - 1) / 4;
			cardField.setSelection(Math.min(position, s.length()));
		}
		formatting = false;

		deleteButton.setVisibility(digits.length() > 0 ? View.VISIBLE : View.INVISIBLE);
		boolean complete = digits.length() >= MIN_DIGITS;
		// Only clickable from 15 digits on; the color change signals the same state.
		nextButton.setClickable(complete);
		nextButton.setBackgroundColor(complete ? Color.rgb(224, 73, 72) : Color.rgb(162, 162, 162));
	}
}
