/*
 * Shows adapter items one at a time in a horizontally sliding gallery, with a strip of indicator
 * lights drawn into an ImageView. Three FlingGalleryView slots form a ring holding the previous,
 * current and next item; mCurrentViewNumber marks the middle slot, and each slot scrolls by its
 * ring offset plus one shared offset. Drags move all slots through scrolling, and on release
 * processScrollSnap picks a direction that processGesture applies by rotating the ring, reloading
 * the slot that left and starting FlingGalleryAnimation to settle. D-pad keys and the auto-switch
 * thread call moveNext or movePrevious, which step the slots through run() before processGesture.
 * A fling only sets the direction for the release to apply.
 */
package txke.flinggallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import txke.speciality.R;

public class FlingHomeGallery extends FrameLayout implements Runnable {
	/**
	 * Fling thresholds checked in onFling: horizontal travel from the down point must exceed 120
	 * px, vertical drift must stay within 250 px, and horizontal speed, in pixels per second as
	 * GestureDetector reports it, must exceed 400.
	 */
	private final int swipe_min_distance = 120;
	private final int swipe_max_off_path = 250;
	private final int swipe_threshold_veloicty = 400;

	/**
	 * Ring of three slots indexed 0 to 2 and walked with getPrevViewNumber and getNextViewNumber;
	 * which slot is previous or next depends only on mCurrentViewNumber.
	 */
	private FlingGalleryView[] mViews;
	private FlingGalleryAnimation mAnimation;
	private int mViewPaddingWidth = 0;
	private int mAnimationDuration = 250;
	/**
	 * Fraction of the gallery width a drag must cover before release moves to a neighbour; see
	 * processScrollSnap.
	 */
	private float mSnapBorderRatio = 0.5f;
	private Interpolator mDecelerateInterpolater;
	private boolean mIsGalleryCircular = true;
	private int mGalleryWidth = 0;
	private boolean mIsTouched = false;
	private boolean mIsDragging = false;
	/**
	 * Scroll X of the middle slot taken when a drag or stepped move begins; later offsets are
	 * applied relative to it.
	 */
	private float mCurrentOffset = 0;
	private long mScrollTimestamp = 0;
	/**
	 * 1 moves to the previous item, -1 to the next, 0 stays; processGesture consumes it and resets
	 * it to 0, and run() multiplies each step by it.
	 */
	private int mFlingDirection = 0;
	/**
	 * Adapter index on show; mCurrentViewNumber is the slot that holds it.
	 */
	private int mCurrentPosition = 0;
	private int mCurrentViewNumber = 0;
	private GestureDetector mGestureDetector;
	private Adapter mAdapter;

	private OnItemClickListener listener;
	private OnItemLongPressLinstener longPressListener;
	private OnViewShowedChangedListener viewChangedListener;

	private FrameLayout mParent;
	private Context mContext;

	private float currentTouchY;
	private float currentTouchX;
	private Bitmap background;
	private ImageView imageView;
	private Light mLight;
	private Handler handler = new Handler();
	private Bitmap lightOff;
	private Bitmap lightOn;
	/**
	 * Used both as the fill and as the border colour of the light strip background.
	 */
	private int backgroundColor = 16777215;

	boolean isAnimation;
	/**
	 * Cumulative scroll distances for each frame of a stepped move, built by
	 * setAutoSwitchAnimationNumbers.
	 */
	private float[] mAnimationValues;
	/**
	 * Milliseconds between stepped frames, animationLasting divided by the frame count.
	 */
	private long animationDelay;
	private long animationLasting;
	private int autoSwitchAnimationNumbers;
	private int oldLength;
	private long mSwitchDelay;
	private AutoSwitch autoSwitchRunnable;

	/**
	 * Set once a drag, fling or long press is seen in the current gesture; onTouchEvent reports an
	 * item click on release only while it is still false.
	 */
	private boolean isClick = false;
	private Thread switchThread;
	/**
	 * this.autoSwitch still holds its default false when this initializer runs, so the flag starts
	 * false until setAutoSwitch sets it.
	 */
	private AtomicBoolean isRunning = new AtomicBoolean(this.autoSwitch);
	private boolean autoSwitch;
	private boolean mSwitchNext;
	private boolean isFling;

	public int getAutoSwitchAnimationNumbers() {
		return autoSwitchAnimationNumbers;
	}

	/**
	 * @param autoSwitchAnimationNumbers
	 *            本属性决定了动画的流畅度，值越大动画越流畅，但资源消耗越大。
	 */
	public void setAutoSwitchAnimationNumbers(int autoSwitchAnimationNumbers) {
		// Frames are rebuilt only when the count changes, and the count must be at least 1 for the
		// last slot to exist. With 20 frames on a 480 px display, factor is 1.5, initValue is
		// 320/21 ≈ 15.24 and deltaValue is 16, so frame 0 is about 22.9 px, frame 18 about 454.9
		// px, and the last is pinned to 479. The context must be an Activity for the cast to
		// succeed.
		if (this.autoSwitchAnimationNumbers != autoSwitchAnimationNumbers) {
			int oldWidth = 320;
			WindowManager wm = ((Activity) mContext).getWindowManager();
			int mCurrentWidth = wm.getDefaultDisplay().getWidth();
			float factor = (float) mCurrentWidth / oldWidth;
			mAnimationValues = new float[autoSwitchAnimationNumbers];
			float initValue = oldWidth
					/ (float) (autoSwitchAnimationNumbers + 1);
			float deltaValue = oldWidth / (float) autoSwitchAnimationNumbers;
			for (int i = 0; i < autoSwitchAnimationNumbers - 1; i++) {
				mAnimationValues[i] = (initValue + i * deltaValue) * factor;
			}
			mAnimationValues[autoSwitchAnimationNumbers - 1] = mCurrentWidth - 1;
			// animationDelay is recomputed only here, so it uses whatever animationLasting was set
			// before this call.
			animationDelay = (animationLasting / ((long) autoSwitchAnimationNumbers));
			this.autoSwitchAnimationNumbers = autoSwitchAnimationNumbers;
		}
	}

	public int getCurrentViewPosition() {
		return mCurrentPosition;
	}

	public FlingHomeGallery(Context context) {
		super(context);
		init(context);
	}

	public FlingHomeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mAdapter = null;

		// With attachToRoot true the inflater returns this gallery itself, so the lookups search
		// the inflated children.
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fling_gallery,
				this, true);

		mParent = (FrameLayout) vg.findViewById(R.id.viewFrame);
		imageView = (ImageView) vg.findViewById(R.id.imageView);

		// Each slot adds its own inner layout to the viewFrame container, so all three are stacked
		// and told apart only by scrolling.
		mViews = new FlingGalleryView[3];
		mViews[0] = new FlingGalleryView(0, mParent);
		mViews[1] = new FlingGalleryView(1, mParent);
		mViews[2] = new FlingGalleryView(2, mParent);

		mAnimation = new FlingGalleryAnimation();

		mGestureDetector = new GestureDetector(new FlingGestureDetector());

		mDecelerateInterpolater = AnimationUtils.loadInterpolator(
				mContext, android.R.anim.decelerate_interpolator);

		initAutoSwitch();
	}

	private void initAutoSwitch() {
		// 设置动画持续时间 0.5秒,设置两次自动切换间隔 3秒
		setAnimationLasting(500);
		setSwitchDelay(3000);
		// Must follow setAnimationLasting, since animationDelay is derived from it here: 500 / 20
		// gives 25 ms per frame.
		setAutoSwitchAnimationNumbers(20);
	}

	public void setPaddingWidth(int paddingWidth) {
		mViewPaddingWidth = paddingWidth;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		this.listener = l;
	}

	public void setOnItemLongPressListener(OnItemLongPressLinstener l) {
		this.longPressListener = l;
	}

	public void setOnViewChangedListener(OnViewShowedChangedListener l) {
		this.viewChangedListener = l;
	}

	public void setAnimationDuration(int duration) {
		mAnimationDuration = duration;
	}

	public void setSnapBorderRatio(float ratio) {
		mSnapBorderRatio = ratio;
	}

	public void setGalleryCircular(boolean isCircular) {
		if (mIsGalleryCircular != isCircular) {
			mIsGalleryCircular = isCircular;

			// At either end the neighbour past the edge is reloaded, because the wrapped position
			// now differs: it becomes the item at the other end, or an out-of-range index that
			// recycleView shows as an empty layout.
			if (mCurrentPosition == getFirstPosition())
				mViews[getPrevViewNumber(mCurrentViewNumber)]
						.recycleView(getPrevPosition(mCurrentPosition));
			if (mCurrentPosition == getLastPosition())
				mViews[getNextViewNumber(mCurrentViewNumber)]
						.recycleView(getNextPosition(mCurrentPosition));
		}
	}

	public int getGalleryCount() {
		return (mAdapter == null) ? 0 : mAdapter.getCount();
	}

	private int getFirstPosition() {
		return 0;
	}

	private int getLastPosition() {
		// An empty or missing adapter yields 0, the same as a one-item gallery.
		return (getGalleryCount() == 0) ? 0 : getGalleryCount() - 1;
	}

	/**
	 * With 5 items, the previous of 0 is 4 when circular and -1 otherwise; recycleView turns -1
	 * into the empty layout. getNextPosition mirrors this, giving 0 or 5 after 4.
	 */
	private int getPrevPosition(int relativePosition) {
		int prevPosition = relativePosition - 1;
		if (prevPosition < getFirstPosition()) {
			prevPosition = getFirstPosition() - 1;
			if (mIsGalleryCircular) {
				prevPosition = getLastPosition();
			}
		}
		return prevPosition;
	}

	private int getNextPosition(int relativePosition) {
		int nextPosition = relativePosition + 1;
		if (nextPosition > getLastPosition()) {
			nextPosition = getLastPosition() + 1;
			if (mIsGalleryCircular) {
				nextPosition = getFirstPosition();
			}
		}
		return nextPosition;
	}

	private int getPrevViewNumber(int relativeViewNumber) {
		// Ring order: 0 follows 2, 1 follows 0 and 2 follows 1.
		return ((relativeViewNumber == 0) ? 2 : relativeViewNumber - 1);
	}

	private int getNextViewNumber(int relativeViewNumber) {
		return ((relativeViewNumber == 2) ? 0 : relativeViewNumber + 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Cached width drives every slot offset; slots are re-placed only when the bounds change.
		mGalleryWidth = right - left;
		if (changed) {
			mViews[0].setOffset(0, 0, mCurrentViewNumber);
			mViews[1].setOffset(0, 0, mCurrentViewNumber);
			mViews[2].setOffset(0, 0, mCurrentViewNumber);
		}
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		if (adapter != null) {
			// oldLength records the count refresh compares against; the light bitmaps must be
			// decoded before refreshBackground measures lightOn.
			oldLength = adapter.getCount();
			lightOn = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.p2);
			lightOff = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.p1);
			refreshBackground(oldLength);
		}
		// A new adapter always restarts at the first item in slot 0.
		mCurrentPosition = 0;
		mCurrentViewNumber = 0;
		refresh();
		mViews[0].setOffset(0, 0, mCurrentViewNumber);
		mViews[1].setOffset(0, 0, mCurrentViewNumber);
		mViews[2].setOffset(0, 0, mCurrentViewNumber);
	}

	private void refreshBackground(int length) {
		if (length > 0) {
			// Width fits one light per item plus 4 px gaps, and height adds 4 px above and below;
			// five 20 px lights give 100 + 16 = 116 px.
			background = Bitmap.createBitmap(lightOn.getWidth() * length
					+ (length - 1) * 4, lightOn.getHeight() + 8,
					Bitmap.Config.ARGB_8888);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setColor(backgroundColor);
			p.setStyle(Paint.Style.STROKE);

			Canvas canvas = new Canvas(background);
			canvas.drawColor(backgroundColor);
			canvas.drawRect(0f, 0f, (float) background.getWidth() - 1,
					(float) background.getHeight() - 1, p);
		} else {
			background = null;
		}
	}

	private void setImage() {

		// Each call draws onto a fresh copy of the background so earlier lights never remain.
		if (background == null) {
			imageView.setImageBitmap(null);
		} else {
			System.gc();
			Bitmap result = Bitmap.createBitmap(background.getWidth(),
					background.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			Paint p = new Paint();
			canvas.drawBitmap(background, 0f, 0f, p);
			// Each flag picks lightOn or lightOff; flag 2 with 20 px lights is drawn at x = 24 × 2
			// = 48, y = 4.
			boolean[] flags = mLight.getValues();
			Bitmap light;
			if (null != flags && flags.length > 0) {
				for (int i = 0; i < flags.length; i++) {
					if (flags[i]) {
						light = lightOn;
					} else {
						light = lightOff;
					}
					int left = (light.getWidth() + 4) * i;
					canvas.drawBitmap(light, left, 4, p);
				}
			}
			imageView.setImageBitmap(result);
		}
	}

	/**
	 * Reloads all three slots and rebuilds mLight from the current count; call it after the
	 * adapter's data changes.
	 */
	public void refresh() {
		int currentLength = getGalleryCount();
		if (currentLength != oldLength) {
			refreshBackground(currentLength);
		}
		// When the list shrank past the shown item, slots are reloaded around the new last item
		// and the position is clamped. With 5 items down to 3 at position 4, the previous and
		// middle slots get 1 and 2, the next slot gets 0 if circular or 3 otherwise, and position
		// becomes 2.
		if (currentLength < oldLength
				&& mCurrentPosition > getLastPosition()) {
			mViews[getPrevViewNumber(mCurrentViewNumber)]
					.recycleView(getPrevPosition(getLastPosition()));
			mViews[mCurrentViewNumber].recycleView(getLastPosition());
			mViews[getNextViewNumber(mCurrentViewNumber)]
					.recycleView(getNextPosition(mCurrentPosition));
			mCurrentPosition = getLastPosition();
			mLight = new Light(mContext, this.getGalleryCount());
			mLight.setPosition(mCurrentPosition);
			oldLength = currentLength;
			setImage();

		} else {

			mViews[getPrevViewNumber(mCurrentViewNumber)]
					.recycleView(getPrevPosition(mCurrentPosition));
			mViews[mCurrentViewNumber].recycleView(mCurrentPosition);
			mViews[getNextViewNumber(mCurrentViewNumber)]
					.recycleView(getNextPosition(mCurrentPosition));
			oldLength = currentLength;
			mLight = new Light(mContext, this.getGalleryCount());
			mLight.setPosition(mCurrentPosition);
			setImage();
		}
	}

	private int getViewOffset(int viewNumber, int relativeViewNumber) {
		// With a 480 px width and no padding the previous slot is scrolled to 480, which draws it
		// one width to the left, the next slot to -480, to the right, and the middle slot to 0.
		int offsetWidth = mGalleryWidth + mViewPaddingWidth;
		return (viewNumber == getPrevViewNumber(relativeViewNumber)) ? offsetWidth
				: (viewNumber == getNextViewNumber(relativeViewNumber)) ? offsetWidth * -1
						: 0;
	}

	public void movePrevious() {
		// Rewinding animationIndex restarts the stepped frames; during onFling isFling is set, so
		// nothing is posted and only the direction remains for the release to apply.
		mFlingDirection = 1;
		animationIndex = 0;
		if (!isFling) {
			handler.postDelayed(this, animationDelay);
		}
	}

	public void moveNext() {
		mFlingDirection = -1;
		animationIndex = 0;
		if (!isFling) {
			handler.postDelayed(this, animationDelay);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			movePrevious();
			handled = true;
			break;
		}
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			moveNext();
			handled = true;
			break;
		}
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	public boolean onGalleryTouchEvent(MotionEvent event) {
		// The detector runs first so that an onFling raised by this ACTION_UP has set the
		// direction before snapping and processGesture run; onDown's mIsTouched ensures every
		// release with a down reaches them.
		boolean handled = mGestureDetector.onTouchEvent(event);

		if ((event.getAction() == MotionEvent.ACTION_UP)
				&& (mIsTouched || mIsDragging)) {
			processScrollSnap();
			processGesture();
		}
		return handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is what onFling and scrolling measure from.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			currentTouchX = ev.getX();
			currentTouchY = ev.getY();
		}
		// Every move is taken from the children, so drags always reach this gallery's onTouchEvent
		// while taps still reach them.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Checked before the detector sees this release, so isClick reflects only earlier events
		// of the gesture; the position is passed as both position and id.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (null != listener) {
				if (!isClick) {
					listener.onItemClick(
							this,
							mViews[mCurrentViewNumber].mInternalLayout,
							mCurrentPosition, mCurrentPosition);
				}
			}
		}
		return onGalleryTouchEvent(event);
	}

	void processGesture() {
		int newViewNumber = mCurrentViewNumber;
		int nullViewNumber = 0;
		int nullViewPos = 0;

		mIsTouched = false;
		mIsDragging = false;

		int newPosition = mCurrentPosition;
		// Moving back is allowed unless already at the first item of a non-circular gallery; the
		// next-direction test below mirrors this at the last item.
		if ((mFlingDirection > 0)
				&& ((mCurrentPosition > getFirstPosition()) || mIsGalleryCircular)) {
			newViewNumber = getPrevViewNumber(mCurrentViewNumber);
			newPosition = getPrevPosition(mCurrentPosition);
			// The slot ahead of the old middle becomes the one behind the new middle and is
			// reloaded one beyond it. With middle slot 1 on item 3 of 5 moving next, slot 2
			// becomes the middle on item 4 and slot 0 is reloaded with item 0 when circular.
			nullViewNumber = getNextViewNumber(mCurrentViewNumber);
			nullViewPos = getPrevPosition(newPosition);
		}

		if ((mFlingDirection < 0)
				&& ((mCurrentPosition < getLastPosition()) || mIsGalleryCircular)) {
			newViewNumber = getNextViewNumber(mCurrentViewNumber);
			newPosition = getNextPosition(mCurrentPosition);
			nullViewNumber = getPrevViewNumber(mCurrentViewNumber);
			nullViewPos = getNextPosition(newPosition);
		}

		if (newViewNumber != mCurrentViewNumber) {
			mCurrentViewNumber = newViewNumber;
			mViews[nullViewNumber].recycleView(nullViewPos);
		}

		// Starts even when nothing moved, so a short drag springs back to the middle.
		mAnimation.prepareAnimation(mCurrentViewNumber);
		this.startAnimation(mAnimation);

		if (newPosition != mCurrentPosition) {
			int lastPosition = mCurrentPosition;
			mCurrentPosition = newPosition;
			mLight.setPosition(mCurrentPosition);
			setImage();
			if (viewChangedListener != null) {
				viewChangedListener.onViewShowChanged(lastPosition,
						mCurrentPosition);
			}
		}
		mFlingDirection = 0;
		isClick = false;
	}

	void processScrollSnap() {
		float bounds = mGalleryWidth * mSnapBorderRatio;
		// With 480 px and a ratio of 0.5 the edge is 240: a middle-slot scroll of -240 or less,
		// content dragged right, goes back, 240 or more goes forward. Past the edge this overrides
		// any fling direction.
		int offsetEdge = mGalleryWidth - (int) bounds;

		int currentViewOffset = mViews[mCurrentViewNumber].getCurrentOffset();

		if (currentViewOffset <= offsetEdge * -1)
			mFlingDirection = 1;

		if (currentViewOffset >= offsetEdge)
			mFlingDirection = -1;
	}

	/**
	 * Stepped move: scrollPosition is a signed total from run(), so moving next with direction -1
	 * raises scroll X and slides content left to reveal the next item.
	 */
	private void scrolling2(float scrollPosition) {
		isClick = true;
		if (!mIsDragging) {
			mIsTouched = true;
			mIsDragging = true;
			mScrollTimestamp = System.currentTimeMillis();
			mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
		}
		int scrollOffset = Math.round(mCurrentOffset - scrollPosition);
		mViews[0].setOffset(scrollOffset, 0, mCurrentViewNumber);
		mViews[1].setOffset(scrollOffset, 0, mCurrentViewNumber);
		mViews[2].setOffset(scrollOffset, 0, mCurrentViewNumber);

	}

	private void scrolling(float scrollPosition) {
		isClick = true;
		if (!mIsDragging) {
			mIsTouched = true;
			mIsDragging = true;
			mFlingDirection = 0;
			mScrollTimestamp = System.currentTimeMillis();
			mCurrentOffset = mViews[mCurrentViewNumber].getCurrentOffset();
		}

		// The drag may follow the finger only at one gallery width per mAnimationDuration: 480 px
		// in 250 ms gives 1920 px/s, so 100 ms into a drag it can be at most 192 px from where it
		// began.
		float maxScrollOffset = mGalleryWidth / (mAnimationDuration / (float) 1000);
		long scrollInterval = System.currentTimeMillis() - mScrollTimestamp;
		float maxScroll = maxScrollOffset * (scrollInterval / (float) 1000);
		float scrollOffset = currentTouchX - scrollPosition;
		if (scrollOffset < maxScroll * -1)
			scrollOffset = maxScroll * -1;
		if (scrollOffset > maxScroll)
			scrollOffset = maxScroll;
		// The result is also kept within one width either way, so a neighbour can at most fill the
		// view.
		int adjustedScroll = Math.round(mCurrentOffset + scrollOffset);
		if (adjustedScroll >= mGalleryWidth)
			adjustedScroll = mGalleryWidth;
		if (adjustedScroll <= mGalleryWidth * -1)
			adjustedScroll = mGalleryWidth * -1;
		mViews[0].setOffset(adjustedScroll, 0, mCurrentViewNumber);
		mViews[1].setOffset(adjustedScroll, 0, mCurrentViewNumber);
		mViews[2].setOffset(adjustedScroll, 0, mCurrentViewNumber);

	}

	/**
	 * Next frame of mAnimationValues for run(); the move methods reset it to 0.
	 */
	int animationIndex;
	int count;

	@Override
	public void run() {
		// Each call draws one frame and re-posts itself while frames remain; after the last,
		// processGesture rotates the ring and the settle animation covers the remaining pixel.
		try {
			if (animationIndex < mAnimationValues.length) {
				isAnimation = true;
				scrolling2(mAnimationValues[animationIndex] * mFlingDirection);
				animationIndex++;
			} else {
				isAnimation = false;
				count = 0;
				processGesture();
			}
		} finally {
			if (isAnimation) {
				handler.postDelayed(this, animationDelay);
			}
		}

	}

	private class FlingGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true keeps the detector delivering the rest of the gesture. A new touch
			// starts unsuppressed, also after a long press whose release ran no processGesture.
			mIsTouched = true;
			mFlingDirection = 0;
			isClick = false;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Vertical drift is measured from the down point recorded in onInterceptTouchEvent,
			// not from e1.
			if (Math.abs(currentTouchY - e2.getY()) <= swipe_max_off_path) {
				isClick = true;

				// Go previous...
				if (e2.getX() - currentTouchX > swipe_min_distance
						&& Math.abs(velocityX) > swipe_threshold_veloicty) {
					isFling = true;
					movePrevious();
					isFling = false;
				}
				// Go next...
				if (currentTouchX - e2.getX() > swipe_min_distance
						&& Math.abs(velocityX) > swipe_threshold_veloicty) {
					isFling = true;
					moveNext();
					isFling = false;
				}
				return false;
			}

			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Only move events drive the drag, with the absolute X passed on.
			if (e2.getAction() == MotionEvent.ACTION_MOVE) {
				scrolling(e2.getX());
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// The shown item is settled in place before the listener is told; isClick then
			// suppresses the item click on the later release.
			mFlingDirection = 0;
			processGesture();
			if (longPressListener != null) {
				isClick = true;
				longPressListener
						.onItemLongClick(FlingHomeGallery.this,
								mViews[mCurrentViewNumber].mInternalLayout,
								mCurrentPosition, mCurrentPosition);
			}
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A tap leaves no direction, so the release settles on the current item.
			mFlingDirection = 0;
			count = 0;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}
	}

	/**
	 * One ring slot: a LinearLayout in the shared container holding either one adapter view or
	 * this slot's empty layout, and placed only by scrolling.
	 */
	private class FlingGalleryView {

		private FrameLayout mInvalidLayout = null;
		private LinearLayout mInternalLayout = null;
		private View mExternalView = null;
		private int mViewNumber;
		private FrameLayout mParentLayout;

		public FlingGalleryView(int viewNumber, FrameLayout parentLayout) {
			mViewNumber = viewNumber;
			mParentLayout = parentLayout;

			mInvalidLayout = new FrameLayout(mContext);
			mInvalidLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));

			mInternalLayout = new LinearLayout(mContext);
			mInternalLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));

			mParentLayout.addView(mInternalLayout);
		}

		public void recycleView(int newPosition) {
			// The old view is always detached first; with no adapter the same view is removed and
			// added back.
			if (mExternalView != null)
				mInternalLayout.removeView(mExternalView);

			if (mAdapter != null) {
				// With no items getView(0) is still called and an IndexOutOfBoundsException from
				// it is ignored, then the empty layout is shown.
				if (mAdapter.getCount() == 0) {
					try {
						mAdapter.getView(0, null, FlingHomeGallery.this);
					} catch (IndexOutOfBoundsException ex) {

					}
					mExternalView = mInvalidLayout;
				} else {
					if ((newPosition < getFirstPosition())
							|| (newPosition > getLastPosition())) {
						mExternalView = mInvalidLayout;
					} else {
						// No convert view is passed, so the adapter builds a view on each reload.
						mExternalView = mAdapter.getView(newPosition, null,
								FlingHomeGallery.this);
					}
				}
			}

			if (mExternalView != null)
				mInternalLayout.addView(mExternalView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		public void setOffset(int offset, int offsetTop, int relativeViewNumber) {
			// Scroll is the ring offset plus the shared offset: the previous slot with a 480 px
			// width and a shared offset of 100 scrolls to 580.
			int off = getViewOffset(mViewNumber, relativeViewNumber);
			mInternalLayout.scrollTo(off + offset, offsetTop);
		}

		public int getCurrentOffset() {
			// Includes the ring offset, which is 0 for the middle slot, so reading the middle slot
			// yields the shared offset alone.
			return mInternalLayout.getScrollX();
		}
	}

	/**
	 * Slides the three slots from the middle slot's current scroll to its resting offset, which
	 * getViewOffset makes 0 for the middle slot, using the decelerate interpolator.
	 */
	private class FlingGalleryAnimation extends Animation {
		private boolean mIsAnimationInProgres = false;
		private int mRelativeViewNumber = 0;
		private int mInitialOffset = 0;
		private int mTargetOffset = 0;
		private int mTargetDistance = 0;

		public FlingGalleryAnimation() {
		}

		public void prepareAnimation(int relativeViewNumber) {
			// If the middle changes mid-animation in the same direction as the running slide, all
			// slots first jump to that slide's target under the old middle, so the new slide
			// starts from a finished position.
			if (mRelativeViewNumber != relativeViewNumber) {
				if (mIsAnimationInProgres) {
					int newDirection = (relativeViewNumber == getPrevViewNumber(mRelativeViewNumber)) ? 1
							: -1;
					int animDirection = (mTargetDistance < 0) ? 1 : -1;

					if (animDirection == newDirection) {
						mViews[0].setOffset(mTargetOffset, 0,
								mRelativeViewNumber);
						mViews[1].setOffset(mTargetOffset, 0,
								mRelativeViewNumber);
						mViews[2].setOffset(mTargetOffset, 0,
								mRelativeViewNumber);
					}
				}
				mRelativeViewNumber = relativeViewNumber;
			}

			mInitialOffset = mViews[mRelativeViewNumber].getCurrentOffset();
			mTargetOffset = getViewOffset(mRelativeViewNumber,
					mRelativeViewNumber);
			mTargetDistance = mTargetOffset - mInitialOffset;

			setDuration(mAnimationDuration);
			setInterpolator(mDecelerateInterpolater);

			mIsAnimationInProgres = true;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			if (interpolatedTime > 1.0f)
				interpolatedTime = 1.0f;
			int newOffset = mInitialOffset
					+ (int) (mTargetDistance * interpolatedTime);

			for (int i = 0; i < 3; i++) {
				// One neighbour is not moved during the slide: the next slot when the distance is
				// positive, the previous when negative. It is placed only when the animation ends.
				if (((mTargetDistance > 0) && (i != getNextViewNumber(mRelativeViewNumber)))
						|| ((mTargetDistance < 0) && (i != getPrevViewNumber(mRelativeViewNumber)))) {
					mViews[i].setOffset(newOffset, 0, mRelativeViewNumber);
				}
			}
		}

		@Override
		public boolean getTransformation(long currentTime, Transformation outTransformation) {
			boolean retValue = false;
			boolean isAnimationEnd = !super.getTransformation(currentTime,
					outTransformation);
			// On the final frame all three slots are placed exactly at the target, correcting the
			// integer rounding of the frames.
			if (isAnimationEnd) {
				mViews[0].setOffset(mTargetOffset, 0, mRelativeViewNumber);
				mViews[1].setOffset(mTargetOffset, 0, mRelativeViewNumber);
				mViews[2].setOffset(mTargetOffset, 0, mRelativeViewNumber);
				mIsAnimationInProgres = false;
			} else {
				// While a touch or drag is active this reports no further frames, so the finger
				// takes over from the slide.
				retValue = !mIsTouched && !mIsDragging;
			}
			return retValue;
		}
	}

	public void setSwitchDelay(long mSwitchDelay) {
		// Pause between automatic moves; the switch thread sleeps this plus animationLasting, 3000
		// + 500 = 3500 ms by default.
		this.mSwitchDelay = mSwitchDelay;
	}

	public long getSwitchDelay() {
		return mSwitchDelay;
	}

	/**
	 * @param autoSwitch
	 *            启用自动切换功能
	 */
	public void setAutoSwitch(boolean autoSwitch) {
		if (this.autoSwitch != autoSwitch) {
			if (autoSwitch) {
				isRunning.set(true);
				autoSwitchRunnable = new AutoSwitch();
				// Turning off clears switchThread, so a new Thread is made here each time; a
				// Thread can be started only once.
				if (switchThread == null) {
					switchThread = new Thread(autoSwitchRunnable);
				}
				switchThread.setDaemon(true);
				switchThread.start();
			} else {
				isRunning.set(false);
				// No thread runs while the gallery is detached.
				if (switchThread != null)
					switchThread.interrupt();
				switchThread = null;
			}
			this.autoSwitch = autoSwitch;
		}
	}

	public boolean isAutoSwitch() {
		return autoSwitch;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// autoSwitch is cleared first so setAutoSwitch sees a change and starts a new thread.
		if (autoSwitch && switchThread == null) {
			autoSwitch = false;
			setAutoSwitch(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (autoSwitch) {
			setAutoSwitch(false);
			// The wish is restored after stopping, so attaching again resumes switching.
			autoSwitch = true;
		}
	}

	/**
	 * 
	 * @param mSwitchNext
	 *            true时自动切换到上一项，false时自动切换到下一项
	 */
	public void setSwitchNext(boolean mSwitchNext) {
		this.mSwitchNext = mSwitchNext;
	}

	public boolean isSwitchNext() {
		return mSwitchNext;
	}

	private class AutoSwitch implements Runnable {
		@Override
		public void run() {
			while (isRunning.get()) {
				try {
					Thread.sleep(mSwitchDelay + animationLasting);
				} catch (InterruptedException e) {
					// Turning auto switch off interrupts this thread, so it ends even when the
					// switch is turned on again before it wakes.
					return;
				}
				// Stops without posting a move if switching was turned off during the sleep.
				if (!isRunning.get()) {
					break;
				}
				// The move runs on the UI thread, like touches and the animation frames.
				handler.post(new Runnable() {
					public void run() {
						if (!mSwitchNext) {
							moveNext();
						} else {
							movePrevious();
						}
					}
				});
			}
		};
	}

	/**
	 * @param animationLasting
	 *            设置动画持续时间
	 */
	public void setAnimationLasting(long animationLasting) {
		// animationDelay is not updated here; it changes only when setAutoSwitchAnimationNumbers
		// is called with a different count.
		this.animationLasting = animationLasting;
	}

	public long getAnimationLasting() {
		return animationLasting;
	}
}
