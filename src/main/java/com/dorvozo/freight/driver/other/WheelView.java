/*
 * Draws the adapter's items in rows of itemHeight with currentItem centred and scrollOffset
 * shifting the rows, and turns touch input into scrolling through a GestureDetector. Drags call
 * doScroll directly; flings and the final snap run through the Scroller, which computeScroll polls
 * each frame and feeds into doScroll as differences in y. doScroll moves currentItem whenever the
 * offset reaches a whole row and clamps at both ends. When the scroller stops, justify snaps to
 * the nearest row. Changing listeners hear each item change; scrolling listeners hear a start when
 * motion begins and a finish once it settles.
 */
package com.dorvozo.freight.driver.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字滚轮：显示 WheelAdapter 的条目，当前项在中间；手指拖动或甩动滚动，停下时对齐到某一项。
 */
public class WheelView extends View {

	/**
	 * Number of rows in the measured height; onDraw paints one extra row on each side (i from -3
	 * to 3) so partly scrolled rows still appear.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/** 相对当前项的滚动距离（像素），正数表示向后面的条目滚 */
	private int scrollOffset;
	private boolean scrolling;
	/**
	 * True while the Scroller drives the motion (a fling or a snap); computeScroll does nothing
	 * otherwise.
	 */
	private boolean animating;
	/**
	 * Last scroller y already applied, so computeScroll passes only the new difference to
	 * doScroll.
	 */
	private int lastScrollY;
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, dm));
		paint.setTextAlign(Paint.Align.CENTER);
		// 40dp per row; it is also the snap unit and the extra width added in onMeasure.
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling or snap in place, so the finger takes over from
				// the current offset.
				scroller.forceFinished(true);
				animating = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is positive when the finger moves up, which scrolls toward later
				// items.
				doScroll(Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The velocity is negated so that an upward fling (negative velocityY) raises y
				// toward later items; the wide bounds leave doScroll's clamping to stop it at the
				// ends.
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				animating = true;
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Sets currentItem directly, so changing listeners are not told about the reset to the
		// first item.
		currentItem = 0;
		scrollOffset = 0;
		// Needed because the measured width depends on the adapter's longest item.
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An index out of range, or no adapter, leaves the wheel unchanged.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		scrollOffset = 0;
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		int old = currentItem;
		// The same index makes no listener call, so listeners see only real changes.
		if (index == old) {
			return;
		}
		currentItem = index;
		for (OnWheelChangedListener l : changingListeners) {
			l.onChanged(this, old, index);
		}
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrolling) {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	/** 滚动 dy 像素，越过半项以上时改变当前项；两端不能再滚 */
	private void doScroll(int dy) {
		scrollOffset += dy;
		// Example with itemHeight 40: at item 2 with offset 90, item becomes 2 + 90/40 = 4 and
		// offset drops to 10; division truncates toward zero, so an offset of -30 stays on item 2.
		int item = currentItem + scrollOffset / itemHeight;
		int last = count() - 1;
		item = Math.max(0, Math.min(item, last));
		// Removes only the rows actually moved, so after clamping the leftover stays in the offset
		// until the check below.
		scrollOffset -= (item - currentItem) * itemHeight;
		changeItem(item);
		// At the first or last item, offset pushing further outward is dropped and the scroller
		// stopped, so a fling ends at the edge.
		if ((item <= 0 && scrollOffset < 0) || (item >= last && scrollOffset > 0)) {
			scrollOffset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/** 停下后滚到最近的一项 */
	private void justify() {
		if (scrollOffset == 0) {
			finishScrolling();
			return;
		}
		int d = -scrollOffset;
		// Past half a row forward goes on to the next row, past half a row back goes to the
		// previous one, and anything else returns to zero; for example, offset 25 with itemHeight
		// 40 gives d = 15.
		if (scrollOffset > itemHeight / 2 && currentItem < count() - 1) {
			d = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2 && currentItem > 0) {
			d = -itemHeight - scrollOffset;
		}
		lastScrollY = 0;
		// A 300 ms animation that computeScroll applies through doScroll, which moves currentItem
		// once the offset reaches a whole row.
		scroller.startScroll(0, 0, 0, d, 300);
		animating = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!animating) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
		}
		// When the scroller finishes, justify runs again; with the offset now 0 it ends the scroll
		// and notifies the listeners.
		if (scroller.isFinished()) {
			animating = false;
			justify();
		} else {
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return true;
		}
		// Only an up event the detector did not handle (no fling) snaps here; after a fling,
		// computeScroll calls justify once the scroller stops.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && !animating) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
		// Width fits the longest item in '中'-width characters (at least 4) plus one row height of
		// padding.
		int width = (int) (Math.max(maxLength, 4) * paint.measureText("中")) + itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		float x = getWidth() / 2f;
		// 中间选中区的上下两条线
		paint.setColor(0xffcccccc);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Offset from a row's centre to the baseline that centres the glyphs vertically.
		float baseline = -(fm.ascent + fm.descent) / 2;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			// Rows move up as scrollOffset grows, consistent with a positive offset meaning later
			// items.
			float y = center + i * itemHeight - scrollOffset;
			paint.setColor(i == 0 ? 0xff333333 : 0xff999999);
			canvas.drawText(text, x, y + baseline, paint);
		}
	}
}
