package txke.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import txke.entity.Evaluation;
import txke.entity.GeoInfo;
import txke.imageManager.ImageManager;
import txke.speciality.R;
import txke.tools.UiUtils;

/**
 * Rows for evaluations: score, time, tagged text, author and place. getView needs setList first.
 */
public class EvaluationAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Evaluation> mList;
	private ImageManager mImgManager;

	public EvaluationAdapter(Context context) {
		mContext = context;
	}

	public void setImgManager(ImageManager imgManager) {
		mImgManager = imgManager;
	}

	public void setList(ArrayList<Evaluation> list) {
		mList = list;
	}

	public int getCount() {
		int length = 0;
		if (mList != null)
			length = mList.size();
		return length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.item_evaluation, null);
		RatingBar rat_score = (RatingBar) view.findViewById(R.id.rat_score);
		TextView txt_created = (TextView) view.findViewById(R.id.txt_created);
		TextView txt_content = (TextView) view.findViewById(R.id.txt_content);
		ImageView img_eva = (ImageView) view.findViewById(R.id.img_eva);
		TextView txt_nickname = (TextView) view.findViewById(R.id.txt_nickname);
		TextView txt_location = (TextView) view.findViewById(R.id.txt_location);
		Evaluation eva = mList.get(position);
		rat_score.setRating(eva.getScore());
		String created = UiUtils.formatBlogListTime(eva.getCreated());
		txt_created.setText(created);
		// begin and end bracket only the evaluation text. For example, special name "AB" and
		// content "xyz" give "#AB#" with begin 4 and end 7. A reply count of 3 appends "（3条回复）"
		// after index 7, outside the black span.
		String content = "#" + eva.getSpecialName() + "#";
		int begin = content.length();
		content += eva.getContent();
		int end = content.length();
		if (eva.getCommentCnt() > 0) {
			content += "（" + eva.getCommentCnt() + "条回复）";
		}
		// SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing over text inserted at its edges.
		SpannableStringBuilder str = new SpannableStringBuilder(content);
		str.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(
				R.color.black)), begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		txt_content.setText(str);
		String name = eva.getNickName();
		// Unlike the comment rows, a blank or whitespace-only nickname also falls back to the user
		// name.
		if (name == null || name.trim().length() < 1)
			name = eva.getUserName();
		txt_nickname.setText(name);
		String location = "";
		GeoInfo geoinfo = eva.getGeoInfo();
		if (geoinfo != null) {
			location = geoinfo.getLocation();
			if (location == null || location.length() < 1)
				location = geoinfo.getCity();
		}
		// The location is shown here without a prefix, and a null city becomes empty text.
		if (location == null)
			location = "";
		txt_location.setText(location);
		String imgUrl = eva.getImgUrl();
		// Without a URL or an image manager, the image is removed from the layout. Each call
		// inflates a fresh row, so it never has to be made visible again.
		if (imgUrl != null
				&& mImgManager != null) {
			mImgManager.fetchDrawableOnThread(imgUrl, img_eva);
		} else
			img_eva.setVisibility(ImageView.GONE);
		return view;

	}
}
