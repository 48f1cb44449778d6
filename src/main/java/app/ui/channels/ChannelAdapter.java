/*
 * Binds Category rows into a RecyclerView and exposes a ChannelFilter. The row layout is one of
 * three, chosen by the viewType given at construction. The displayed list is the categories field,
 * which the response listener and the filter replace directly before calling notifyDataSetChanged.
 * The static allCategories keeps the constructor's list as the filter's search source.
 */
package app.ui.channels;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.t4w.smartv.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChannelAdapter extends  RecyclerView.Adapter  implements Filterable {

	public List<Category> filteredCategories;
	public List<Category> categories;
	/**
	 * Because this is static, every adapter shares it and each new adapter overwrites it; the
	 * filter always searches this list.
	 */
	public static List<Category> allCategories;
	public Context context;
	/**
	 * Layout selector fixed at construction; onCreateViewHolder uses it instead of its own
	 * viewType argument, so all rows share one layout.
	 */
	public Integer viewType;
	public  class ChannelViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public TextView idView;
		public ImageView imageView;
		public TextView columnsView;

		public ChannelViewHolder(View itemView) {
			super(itemView);
			idView = itemView.findViewById(R.id.cid);
			nameView = itemView.findViewById(R.id.category_name);
			imageView = itemView.findViewById(R.id.cat_img);
			columnsView = itemView.findViewById(R.id.adp);

		}
	}
	public ChannelAdapter(Context context, List<Category> categories,Integer viewType) {
		this.context = context;
		this.viewType=viewType;
		this.categories = categories;
        allCategories = categories;
		}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChannelViewHolder vh;
		// Value 1 and any unlisted value use the same layout; 2 and 3 each have their own.
		if (this.viewType==1){
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e02c4227c4795df3891476970d3a513, parent, false);
			vh = new ChannelViewHolder(v);
		}else  if (this.viewType==2) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e02c4227c4795df3891476970d3a518, parent, false);
			vh = new ChannelViewHolder(v);
		}else  if (this.viewType==3) {
			// create a new view
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e02c4227c4795df3891476970d3a516, parent, false);
			vh = new ChannelViewHolder(v);
		}else {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.e02c4227c4795df3891476970d3a513, parent, false);
			vh = new ChannelViewHolder(v);
		}

		return vh;
	}




	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		ChannelViewHolder itemHolder = (ChannelViewHolder) holder;

		// This indexes categories, so position must stay within the size that getItemCount
		// reports.
		Category category = this.categories.get(position);
		itemHolder.idView.setText(category.id);
		itemHolder.columnsView.setText(category.columns);

		itemHolder.nameView.setText(category.name);
		itemHolder.nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Marquee scrolling only runs while the TextView is selected and single-line.
		itemHolder.nameView.setSelected(true);
		itemHolder.nameView.setSingleLine(true);
		// The image is shown only for a non-empty URL; otherwise the view is set to GONE so the
		// row collapses. A null imageUrl throws here.
		if (!category.imageUrl.isEmpty() && category.imageUrl!="") {
			itemHolder.imageView.setVisibility(View.VISIBLE);

			if (this.viewType==1 || this.viewType==2 ||this.viewType!=3) {
				Glide.with(context).load(category.imageUrl).into(itemHolder.imageView);
			}else{
				Glide.with(context).load(category.imageUrl).into(itemHolder.imageView);
			}


		}else {
			itemHolder.imageView.setVisibility(View.GONE);
		}

	}

	@Override
	public int getItemCount() {
		return this.categories.size();
	}

	@Override
	public Filter getFilter() {
		// Each call creates a new filter, which writes back into this adapter's fields.
		return new ChannelFilter(this);
	}
}
