/*
 * Binds a list of Category entries into a RecyclerView, one main_category_item row per entry. Each
 * row shows the name and, when imageUrl is non-empty, an image loaded with Glide. The list is held
 * by reference, so the RecyclerView sees changes to it only after the adapter is notified.
 */
package app.ui.channels;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.t4w.smartv.MainActivity;
import com.t4w.smartv.R;

import java.util.ArrayList;

public class MainCategoryAdapter extends RecyclerView.Adapter<MainCategoryAdapter.MainCategoryViewHolder> {

	public MainActivity activity;
	public ArrayList<Category> items;

	public class MainCategoryViewHolder extends RecyclerView.ViewHolder {
		public TextView nameView;
		public ImageView imageView;

		public MainCategoryViewHolder(View itemView) {
			super(itemView);
			nameView = itemView.findViewById(R.id.category_name);
			imageView = itemView.findViewById(R.id.cat_img);
		}
	}

	public MainCategoryAdapter(MainActivity activity, ArrayList<Category> items) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public MainCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_category_item, parent, false);
		return new MainCategoryViewHolder(v);
	}

	@Override
	public void onBindViewHolder(MainCategoryViewHolder holder, int position) {
		Category category = this.items.get(position);
		holder.nameView.setText(category.name);
		// Visibility is set in both branches because holders are recycled. A row without an image
		// must hide a view that an earlier row made visible.
		if (!category.imageUrl.isEmpty()) {
			holder.imageView.setVisibility(View.VISIBLE);
			Glide.with(activity).load(category.imageUrl).into(holder.imageView);
		} else {
			holder.imageView.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}
}
