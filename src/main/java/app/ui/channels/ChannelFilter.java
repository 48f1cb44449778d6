package app.ui.channels;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class ChannelFilter  extends Filter {
	private final ChannelAdapter adapter;

	public ChannelFilter(ChannelAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	@Override
	public FilterResults performFiltering(CharSequence constraint) {
		String charString = constraint.toString();

		// If there is no search query, the filtered categories will simply be all of the categories
		if (charString.isEmpty()) {
			adapter.filteredCategories = ChannelAdapter.allCategories;
		} else {
			// Otherwise, we will need to perform the filtering
			List<Category> filteredList = new ArrayList<>();

			for (Category category : ChannelAdapter.allCategories) {
				// This will check if each category contains the filter text anywhere inside of the name
				if (category.name.toLowerCase().contains(charString.toLowerCase())) {
					filteredList.add(category);
				}
			}

			adapter.filteredCategories = filteredList;
		}

		FilterResults filterResults = new FilterResults();
		filterResults.values = adapter.filteredCategories;
		return filterResults;
	}

	@Override
	public void publishResults(CharSequence constraint, FilterResults results) {
		// We will then update the list of visible categories and let the adapter know that we have changed the data set
		adapter.categories = (ArrayList<Category>) results.values;
		adapter.notifyDataSetChanged();
	}
}
