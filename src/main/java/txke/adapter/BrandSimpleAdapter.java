package txke.adapter;

import android.content.Context;

import txke.entity.Brand;

/**
 * Text rows of brands, showing the brand name.
 */
public class BrandSimpleAdapter extends TextAdapter<Brand> {
	public BrandSimpleAdapter(Context context) {
		super(context);
	}

	protected String getText(Brand item) {
		return item.getName();
	}
}
