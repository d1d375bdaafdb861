package com.zalrevo.app.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevo.app.R;

/**
 * Base of the paged list adapters used with SwipeRecyclerView. The list always has one row more
 * than the data: the last position is the loading footer while the rows fill the screen
 * (isFullScreen, kept by SwipeRecyclerView), an empty row otherwise. Subclasses give their row
 * count in GetItemCount and build rows in onCreateItemViewHolder/onBindItemViewHolder.
 */
public abstract class SwipeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True while the rows are taller than the list, so the last row is the footer.
     */
    public boolean isFullScreen = false;

    /**
     * True once every page is loaded (SwipeRecyclerView.completeAllLoad); the footer stops.
     */
    public boolean isComplete = false;

    /**
     * The footer row last created, for SwipeRecyclerView to stop its spinner.
     */
    public FooterViewHolder footerHolder;

    public abstract int GetItemCount();

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return GetItemCount() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindItemViewHolder(holder, position);
    }

    /**
     * The footer row (layout refresh_footer) with its spinning icon.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public RotateImageView footerRiv;

        public FooterViewHolder(View itemView) {
            super(itemView);
            footerRiv = (RotateImageView) itemView.findViewById(R.id.riv_footer_load);
        }
    }

    /**
     * The empty last row used while the list does not fill the screen.
     */
    public static class NullViewHolder extends RecyclerView.ViewHolder {
        public NullViewHolder(View itemView) {
            super(itemView);
        }
    }
}
