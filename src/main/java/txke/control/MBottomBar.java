/*
 * A bar inflated from bottombar with five tab views, each using this object as its click listener.
 * setParent records which tab the hosting screen is and marks that tab selected when flag is true.
 * onClick maps the tapped view back to its tab number, ignores the current tab, and starts the
 * matching activity.
 */
package txke.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import txke.speciality.HomepageAct;
import txke.speciality.MoreAct;
import txke.speciality.PersonalCenterAct;
import txke.speciality.R;
import txke.speciality.SpecialMainTypeAct;
import txke.speciality.SpecialRecAct;

/**
 * The five main tabs, numbered 1 to 5 as in setParent. HomepageAct stays at the bottom of the
 * stack: going home clears what is above it, and any other screen the bar opens replaces the
 * current one.
 */
public class MBottomBar extends LinearLayout implements View.OnClickListener {
	private Context mContext;
	private View[] mTabs;
	private int mParent = 0;

	public MBottomBar(Context context) {
		super(context);
		init(context);
	}

	public MBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.bottombar, this, true);
		mTabs = new View[5];
		mTabs[0] = findViewById(R.id.inc_menu_home);
		mTabs[1] = findViewById(R.id.inc_menu_specialrec);
		mTabs[2] = findViewById(R.id.inc_menu_specialsort);
		mTabs[3] = findViewById(R.id.inc_menu_mycenter);
		mTabs[4] = findViewById(R.id.inc_menu_more);
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setOnClickListener(this);
		}
	}

	public void setParent(int index, boolean flag) {
		mParent = index;
		for (int i = 0; i < mTabs.length; i++) {
			// Tab numbers start at 1 and the array starts at 0, so index 3 selects mTabs[2]. With
			// flag false, or index 0, no tab is selected.
			mTabs[i].setSelected(flag && i == index - 1);
		}
	}

	public void onClick(View v) {
		int index = 0;
		for (int i = 0; i < mTabs.length; i++) {
			if (v == mTabs[i])
				index = i + 1;
		}
		// Tapping the current screen's own tab, or a view that is not a tab, does nothing. mParent
		// stays 0 until setParent is called.
		if (index == 0 || index == mParent)
			return;
		Intent intent = new Intent();
		switch (index) {
		case 1:
			intent.setClass(mContext, HomepageAct.class);
			// With SINGLE_TOP added, the HomepageAct already on the stack receives the intent
			// through onNewIntent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			break;
		case 2:
			intent.setClass(mContext, SpecialRecAct.class);
			break;
		case 3:
			intent.setClass(mContext, SpecialMainTypeAct.class);
			break;
		case 4:
			intent.setClass(mContext, PersonalCenterAct.class);
			break;
		case 5:
			intent.setClass(mContext, MoreAct.class);
			break;
		}
		mContext.startActivity(intent);
		// HomepageAct is never finished here, which keeps it under the other screens. A Context
		// that is not an Activity only starts the new screen.
		if (mContext instanceof Activity && !(mContext instanceof HomepageAct)) {
			((Activity) mContext).finish();
		}
	}
}
