/*
 * A LinearLayout that inflates galleryview and keeps three column layouts, a running height per
 * column and the specials already placed. setList chooses between appending and rebuilding, then
 * calls addItem for each new index. addItem picks a column, sizes the picture frame, fills an
 * item_special view and adds its height. Columns, heights and mShowList change only together, so
 * they stay in step.
 */
package txke.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Special;
import txke.imageManager.ImageManager;
import txke.speciality.R;

/**
 * Specials in three columns, each new one under the shortest column, its picture kept at the
 * special's own aspect ratio. setList takes the same list again after every load: items already
 * shown stay and the rest are added, unless the list was refilled with other items, which
 * rebuilds the columns. Clicks report the index in that list.
 */
public class GalleryView extends LinearLayout {
	private Context mContext;
	private LinearLayout[] mColumns;
	private int[] mHeights;
	private ArrayList<Special> mShowList;
	private ImageManager mImgManager;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	public GalleryView(Context context) {
		super(context);
		init(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.galleryview, this, true);
		mColumns = new LinearLayout[3];
		mColumns[0] = (LinearLayout) findViewById(R.id.list1);
		mColumns[1] = (LinearLayout) findViewById(R.id.list2);
		mColumns[2] = (LinearLayout) findViewById(R.id.list3);
		mHeights = new int[3];
		mShowList = new ArrayList<Special>();
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setList(ArrayList<Special> list) {
		int size = 0;
		// A null list counts as empty: if anything is shown it fails the append test and clears
		// every column.
		if (list != null)
			size = list.size();
		// Appending holds only when the new list is at least as long and begins with the very same
		// objects, compared by reference. With [a,b] shown, [a,b,c] adds c alone, while [a,x,c]
		// rebuilds.
		boolean isAppend = size >= mShowList.size();
		for (int i = 0; isAppend && i < mShowList.size(); i++) {
			if (list.get(i) != mShowList.get(i))
				isAppend = false;
		}
		if (!isAppend) {
			for (int i = 0; i < mColumns.length; i++) {
				mColumns[i].removeAllViews();
				mHeights[i] = 0;
			}
			mShowList.clear();
		}
		for (int i = mShowList.size(); i < size; i++) {
			addItem(i, list.get(i));
		}
	}

	private void addItem(final int index, Special special) {
		// Picks the shortest column; on a tie the leftmost wins, since only a strictly smaller
		// height replaces the choice.
		int column = 0;
		for (int i = 1; i < mColumns.length; i++) {
			if (mHeights[i] < mHeights[column])
				column = i;
		}
		int width = mColumns[column].getWidth();
		// Before layout a column reports width 0, so the width falls back to this view's width,
		// then the screen's, divided by three: a 1080-pixel screen gives 360.
		if (width <= 0) {
			width = getWidth();
			if (width <= 0)
				width = getResources().getDisplayMetrics().widthPixels;
			width = width / mColumns.length;
		}

		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_special, null);
		width -= view.getPaddingLeft() + view.getPaddingRight();
		int height = width;
		if (special.getSmallImgWidth() > 0 && special.getSmallImgHeight() > 0) {
			// Integer math keeps the picture's aspect ratio: a 300-pixel width and a 400 by 600
			// image give a height of 450. Missing sizes leave a square.
			height = width * special.getSmallImgHeight()
					/ special.getSmallImgWidth();
		}
		FrameLayout frame = (FrameLayout) view.findViewById(R.id.frame);
		ImageView img_special = (ImageView) view.findViewById(R.id.img_special);
		TextView txt_tag = (TextView) view.findViewById(R.id.txt_tag);
		TextView txt_num = (TextView) view.findViewById(R.id.txt_num);
		ImageView img_actiontype = (ImageView) view
				.findViewById(R.id.img_actiontype);
		TextView txt_name = (TextView) view.findViewById(R.id.txt_name);

		ViewGroup.LayoutParams params = frame.getLayoutParams();
		params.height = height;
		frame.setLayoutParams(params);

		txt_name.setText(special.getTitle());
		String imgUrl = special.getSmallImg();
		if (imgUrl != null && imgUrl.length() > 0 && mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_special);
		}
		String tag = special.getTag();
		if (tag != null && tag.length() > 0) {
			txt_tag.setText(tag);
		} else {
			txt_tag.setVisibility(View.GONE);
		}
		// The number shown is the favour count, not a rank as in the rank cells.
		txt_num.setText(String.valueOf(special.getFavorCnt()));
		int actionRes = getActionRes(special.getActionType());
		if (actionRes != 0) {
			img_actiontype.setImageResource(actionRes);
		} else {
			img_actiontype.setVisibility(View.GONE);
		}

		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No AdapterView is passed, so a listener cannot use the parent argument. Position
				// and id both carry the index into the list given to setList.
				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(null, v, index, index);
			}
		});
		mColumns[column].addView(view);
		// Only the frame height is added, not the title under it, so columns are balanced by
		// picture height.
		mHeights[column] += height;
		mShowList.add(special);
	}

	private int getActionRes(String actionType) {
		if ("browse".equals(actionType))
			return R.drawable.tag_browse;
		if ("buy".equals(actionType))
			return R.drawable.tag_buy;
		if ("evaluation".equals(actionType))
			return R.drawable.tag_evaluation;
		if ("favor".equals(actionType))
			return R.drawable.tag_favor;
		if ("recommend".equals(actionType))
			return R.drawable.tag_recommend;
		// A null or unknown action type returns 0, which hides the icon.
		return 0;
	}
}
