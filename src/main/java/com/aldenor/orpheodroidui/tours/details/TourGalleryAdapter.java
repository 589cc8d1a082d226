/*
 * Feeds the tour gallery pager one page per Image and loads each picture with Picasso from the
 * local file at image.uri. setImages replaces the stored list reference and notifies a full data
 * change, so the pager rebinds every page.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidcontroller.Image;
import com.aldenor.orpheodroidui.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TourGalleryAdapter extends RecyclerView.Adapter<TourGalleryAdapter.TourImageViewHolder> {

	private List<Image> images;

	public TourGalleryAdapter(List<Image> images) {
		this.images = images;
	}

	@Override
	public TourImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View itemView = LayoutInflater.from(viewGroup.getContext())
				               .inflate(R.layout.view_tour_gallery_item, viewGroup, false);
		return new TourImageViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(TourImageViewHolder tourImageViewHolder, int position) {
		final Image image = images.get(position);
		// A null entry is skipped and no image load is started for it.
		if (image == null) return;

		// The URI is treated as a filesystem path, so it only resolves after the activity has
		// rewritten it to a local file path.
		Picasso.get().load(new File(image.uri)).into(tourImageViewHolder.imageView);

	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	public void setImages(List<Image> images) {
		this.images = images;
		// The whole set is invalidated because the new list can differ in both size and content.
		notifyDataSetChanged();
	}

	static class TourImageViewHolder extends RecyclerView.ViewHolder {

		ImageView imageView;

		TourImageViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.tour_gallery_item_img);
		}
	}
}
