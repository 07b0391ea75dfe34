/*
 * Shows each CategoryItem title as a tile and reports a tap by its position only. The listener
 * therefore maps positions back to actions using the list's order. The list reference is kept as
 * given.
 */
package com.mobile.kseb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.R;

import java.util.List;

/**
 * The tiles of the login screen's grid; a tap hands the tile's position to the listener.
 */
public final class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    public interface ProductClickListener {
        void onProductClick(int position);
    }

    /**
     * Public and not set by the constructor; while it is null, taps do nothing.
     */
    public ProductClickListener listener;
    private final List<CategoryItem> items;

    public ProductAdapter(List<CategoryItem> items) {
        this.items = items;
    }

    public final class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView titleText;

        ProductViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            titleText = itemView.findViewById(R.id.category_title);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position is read at tap time and passed as is, including
                // RecyclerView.NO_POSITION (-1) when the holder has no current position.
                listener.onProductClick(getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates from the parent's context, since this adapter keeps none. attachToRoot is
        // false, so RecyclerView attaches the tile itself.
        return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        holder.titleText.setText(items.get(position).title);
    }
}
