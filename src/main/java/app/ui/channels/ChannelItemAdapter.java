/*
 * Shows Channel entries in a RecyclerView, one inflated channel_item row each, and narrows them by
 * title through ItemFilter. The field items is what the list shows, and allItems is the full list
 * given at construction. The filter always scans allItems, so clearing the search text brings
 * every channel back. performFiltering builds a new list, then publishResults swaps it into items
 * and redraws every row.
 */
package app.ui.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.t4w.smartv.MainActivity;
import com.t4w.smartv.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelItemAdapter extends RecyclerView.Adapter<ChannelItemAdapter.ChannelItemViewHolder> {

	public MainActivity activity;
	public List<Channel> items;
	/**
	 * Starts as the same list object as items. Only publishResults later points items at a
	 * different list, so allItems stays the full set to filter from.
	 */
	public List<Channel> allItems;

	public class ChannelItemViewHolder extends RecyclerView.ViewHolder {
		public TextView idView, urlView, playerView, agentView, titleView;
		public ImageView imageView;

		public ChannelItemViewHolder(View itemView) {
			super(itemView);
			idView = itemView.findViewById(R.id.id);
			urlView = itemView.findViewById(R.id.url);
			playerView = itemView.findViewById(R.id.player);
			agentView = itemView.findViewById(R.id.agent);
			titleView = itemView.findViewById(R.id.category_name);
			imageView = itemView.findViewById(R.id.cat_img);
		}
	}

	/**
	 * Both fields point at the given list, so the adapter shows every channel until a filter
	 * result is published.
	 */
	public ChannelItemAdapter(MainActivity activity, ArrayList<Channel> items, int column) {
		this.activity = activity;
		this.items = items;
		this.allItems = items;
	}

	@Override
	public ChannelItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
		return new ChannelItemViewHolder(v);
	}

	@Override
	public void onBindViewHolder(ChannelItemViewHolder holder, int position) {
		// position indexes items, the possibly filtered list, which is also what getItemCount
		// counts.
		Channel channel = this.items.get(position);
		holder.idView.setText(channel.id);
		holder.urlView.setText(channel.url);
		holder.playerView.setText(channel.player);
		holder.agentView.setText(channel.agent);
		holder.titleView.setText(channel.title);
		// Visibility is set in both branches because holders are reused. A row with a thumbnail
		// must show the view again if an earlier row without one hid it.
		if (!channel.thumbnailUrl.isEmpty()) {
			holder.imageView.setVisibility(View.VISIBLE);
			Glide.with(activity).load(channel.thumbnailUrl).into(holder.imageView);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public class ItemFilter extends Filter {

		@Override
		public FilterResults performFiltering(CharSequence constraint) {
			// An empty constraint matches every title, since every string contains the empty
			// string, so all of allItems comes back.
			String charString = constraint.toString();
			List<Channel> filteredList = new ArrayList<>();
			for (Channel channel : allItems) {
				// Keep each channel whose title contains the search text, whatever its case
				if (channel.title.toLowerCase().contains(charString.toLowerCase())) {
					filteredList.add(channel);
				}
			}
			FilterResults filterResults = new FilterResults();
			filterResults.values = filteredList;
			return filterResults;
		}

		@Override
		public void publishResults(CharSequence constraint, FilterResults results) {
			// Replaces the shown list with the fresh filtered ArrayList and leaves allItems
			// untouched. For example, "WORLD" against "News One" and "World Report" leaves only
			// World Report shown.
			items = (List<Channel>) results.values;
			notifyDataSetChanged();
		}
	}
}
