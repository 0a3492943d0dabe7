/*
 * Feeds the sticker gallery one image view per entry of AppUtils.ghostImageIds. It reuses a
 * recycled view when that view is an ImageView and creates a new one otherwise.
 */
package com.pelsadex.ghostinphoto.photoeffecteditor.photoghostcreator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/** Lists AppUtils.ghostImageIds in order, since MasterActivity.onItemClick indexes it by position. */
public class TemplateAdapter extends BaseAdapter {

	private final Context context;

	public TemplateAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return AppUtils.ghostImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		return AppUtils.ghostImageIds[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids run from 0 to the count minus one.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		imageView.setImageResource(AppUtils.ghostImageIds[position]);
		return imageView;
	}
}
