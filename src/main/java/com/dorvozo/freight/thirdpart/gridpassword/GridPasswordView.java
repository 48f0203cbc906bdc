/*
 * Shows a password of at most six characters, one per cell, typed through the first cell, an
 * EditText that keeps only the first character. Each change to the EditText's text goes to
 * onInput, which edits the StringBuilder holding the password. refresh then writes that password
 * back into every cell and tells the listener. setPassword and clearPassword replace the password
 * directly and also go through refresh.
 */
package com.dorvozo.freight.thirdpart.gridpassword;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 格子密码框：一排格子，每格一个字符。第一格是接收输入的 EditText，
 * 它只留住密码的第一个字符，多打的字符依次填入后面的格子，删除时去掉最后一个。
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	public interface OnPasswordChangedListener {
		/** 每次改变时回调，参数为当前密码 */
		void onChanged(String psw);

		/** 格子填满时回调 */
		void onMaxLength(String psw);
	}

	private static final int PASSWORD_LENGTH = 6;

	/** 各格子，[0] 为输入框 */
	private TextView[] viewArr;
	private final EditText inputView;
	private final StringBuilder password = new StringBuilder();
	private boolean passwordVisible;
	/**
	 * True only while refresh rewrites the cells; afterTextChanged skips onInput then, so
	 * refresh's own setText on the EditText does not feed back into the password.
	 */
	private boolean updating;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		viewArr = new TextView[PASSWORD_LENGTH];
		inputView = new EditText(context);
		inputView.setCursorVisible(false);
		inputView.setSingleLine();
		viewArr[0] = inputView;
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			if (i > 0) {
				viewArr[i] = new TextView(context);
			}
			TextView cell = viewArr[i];
			GradientDrawable border = new GradientDrawable();
			border.setColor(0xffffffff);
			border.setStroke(1, 0xffcccccc);
			cell.setBackgroundDrawable(border);
			cell.setPadding(0, 0, 0, 0);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(0xff333333);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			// Width 0 with weight 1 gives the six cells equal shares of the row.
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Number input by default; this also masks every cell.
		setPasswordType(PasswordType.NUMBER);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!updating) {
					onInput(s.toString());
				}
			}
		});
		// 点任意格子都把焦点交给输入框并弹出键盘
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
				InputMethodManager imm = (InputMethodManager) getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(inputView, 0);
			}
		});
	}

	/** 输入框文字变化：它原本只含密码的第一个字符 */
	private void onInput(String text) {
		String old = password.toString();
		// Empty text means the one shown character was deleted, so the last password character
		// goes, not the first: "1234" becomes "123".
		if (text.length() == 0) {
			if (password.length() > 0) {
				password.deleteCharAt(password.length() - 1);
			}
		} else if (password.length() == 0) {
			password.append(text);
		} else if (text.length() > 1) {
			password.append(text.substring(1));
		}
		// Password "123456" with text "17" appends "7" to seven characters, then is cut back to
		// "123456".
		if (password.length() > PASSWORD_LENGTH) {
			password.setLength(PASSWORD_LENGTH);
		}
		// Listeners hear only of real changes, so the cut-off keystroke above notifies nobody.
		refresh(!old.equals(password.toString()));
	}

	/** 把密码显示到各格子，notify 时通知监听 */
	private void refresh(boolean notify) {
		updating = true;
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			viewArr[i].setText(i < password.length() ? String.valueOf(password.charAt(i)) : "");
		}
		// Keeps the caret after the shown character, so the next keystroke lands second in the
		// EditText's text, where onInput looks for it.
		inputView.setSelection(inputView.length());
		updating = false;
		String psw = password.toString();
		if (notify && listener != null) {
			listener.onChanged(psw);
			// onMaxLength follows onChanged whenever a notified change leaves six characters,
			// setPassword included.
			if (psw.length() == PASSWORD_LENGTH) {
				listener.onMaxLength(psw);
			}
		}
	}

	@Override
	public void clearPassword() {
		password.setLength(0);
		refresh(true);
	}

	@Override
	public void setPassword(String pwd) {
		password.setLength(0);
		if (pwd != null) {
			// A longer value keeps its first six characters; null leaves the password empty.
			password.append(pwd.length() > PASSWORD_LENGTH ? pwd.substring(0, PASSWORD_LENGTH) : pwd);
		}
		refresh(true);
	}

	@Override
	public String getPassWord() {
		return password.toString();
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		passwordVisible = visible;
		for (TextView cell : viewArr) {
			cell.setTransformationMethod(visible ? null : PasswordTransformationMethod.getInstance());
		}
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		int type;
		switch (passwordType) {
		case TEXT:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			break;
		case TEXTVISIBLE:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
			break;
		case TEXTWEB:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
			break;
		default:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			break;
		}
		inputView.setInputType(type);
		// Runs after the input type is set; only TEXTVISIBLE shows the characters, and every other
		// type masks them in all cells.
		setPasswordVisibility(passwordType == PasswordType.TEXTVISIBLE);
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener onPasswordChangedListener) {
		listener = onPasswordChangedListener;
	}
}
