package com.dorvozo.freight.thirdpart.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：显示 WheelViewAdapter 给出的条目视图，当前项在中间；手指拖动或甩动滚动，
 * 停下时对齐到某一项；点中某项时通知 OnWheelClickedListener。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter adapter;
	private int currentItem;
	/** 相对当前项的滚动距离（像素），正数表示向后面的条目滚 */
	private int scrollOffset;
	private boolean scrolling;
	private boolean animating;
	private int lastScrollY;
	private int itemHeight;
	/** 按显示位置复用的条目视图 */
	private final View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final Paint linePaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (currentItem >= count()) {
				currentItem = Math.max(0, count() - 1);
			}
			scrollOffset = 0;
			itemHeight = 0;
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xffcccccc);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				animating = false;
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int item = currentItem + Math.round((e.getY() - getHeight() / 2f) / itemHeight);
				if (item >= 0 && item < count()) {
					for (OnWheelClickedListener l : clickingListeners) {
						l.onItemClicked(WheelView.this, item);
					}
				}
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				doScroll(Math.round(distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				animating = true;
				invalidate();
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(dataObserver);
		}
		adapter = viewAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		for (int i = 0; i < itemViews.length; i++) {
			itemViews[i] = null;
		}
		currentItem = 0;
		dataObserver.onChanged();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (index < 0 || index >= count()) {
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

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		int old = currentItem;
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

	/** 滚动 dy 像素，滚过整项时改变当前项；两端不能再滚 */
	private void doScroll(int dy) {
		if (itemHeight == 0) {
			return;
		}
		scrollOffset += dy;
		int item = currentItem + scrollOffset / itemHeight;
		int last = count() - 1;
		item = Math.max(0, Math.min(item, last));
		scrollOffset -= (item - currentItem) * itemHeight;
		changeItem(item);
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
		if (scrollOffset > itemHeight / 2 && currentItem < count() - 1) {
			d = itemHeight - scrollOffset;
		} else if (scrollOffset < -itemHeight / 2 && currentItem > 0) {
			d = -itemHeight - scrollOffset;
		}
		lastScrollY = 0;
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
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && !animating) {
			justify();
		}
		return true;
	}

	/** 量好并摆好一个条目视图，返回它的高度 */
	private int layoutItem(View view, int width) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, width, view.getMeasuredHeight());
		return view.getMeasuredHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (itemHeight == 0 && adapter != null) {
			View sample = count() > 0 ? adapter.getItem(0, null, null) : adapter.getEmptyItem(null, null);
			itemHeight = sample == null ? 0 : layoutItem(sample, width);
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (itemHeight == 0) {
			return;
		}
		int width = getWidth();
		float center = getHeight() / 2f;
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count()) {
				continue;
			}
			View view = adapter.getItem(index, itemViews[i + half], null);
			itemViews[i + half] = view;
			if (view == null) {
				continue;
			}
			layoutItem(view, width);
			canvas.save();
			canvas.translate(0, center + i * itemHeight - scrollOffset - view.getHeight() / 2f);
			view.draw(canvas);
			canvas.restore();
		}
		// 中间选中区的上下两条线
		canvas.drawLine(0, center - itemHeight / 2f, width, center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, width, center + itemHeight / 2f, linePaint);
	}
}
