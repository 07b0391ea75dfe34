/*
 * Shows one card per consumer, with the first name and the consumer number. The constructor stores
 * the list reference as given, so changes to that list appear after a notify call. Each card's
 * holder catches taps, looks up the consumer at its current adapter position and passes it to
 * listener, a public field that the caller sets.
 */
package com.mobile.kseb.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.R;
import com.mobile.kseb.model.ConsumerByMobileNum;

import java.util.List;

/**
 * The cards of the consumers found for a mobile number; a tap hands the consumer to the listener.
 */
public final class ConsumerAdapter extends RecyclerView.Adapter<ConsumerAdapter.ConsumerViewHolder> {

    public interface OnConsumerClickListener {
        void onConsumerClick(ConsumerByMobileNum consumer);
    }

    /**
     * Starts null and may stay so; while it is null, taps are ignored.
     */
    public OnConsumerClickListener listener;
    private final Context context;
    private final List<ConsumerByMobileNum> consumers;

    public ConsumerAdapter(Context context, List<ConsumerByMobileNum> consumers) {
        this.context = context;
        this.consumers = consumers;
    }

    public final class ConsumerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameText;
        final TextView numberText;

        ConsumerViewHolder(View itemView) {
            super(itemView);
            // The holder handles clicks on the whole card, so the listener is set once per holder
            // rather than on every bind.
            itemView.setOnClickListener(this);
            nameText = itemView.findViewById(R.id.consumer_name);
            numberText = itemView.findViewById(R.id.consumer_number);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time rather than bind time, so a row that has moved since binding still
            // maps to its current consumer. NO_POSITION means the holder has no current position,
            // as during a pending update, and the tap is dropped.
            int position = getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onConsumerClick(consumers.get(position));
            }
        }
    }

    @Override
    public int getItemCount() {
        return consumers.size();
    }

    @NonNull
    @Override
    public ConsumerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false: RecyclerView attaches the card itself, while parent
        // still supplies the layout params.
        return new ConsumerViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.consumer_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ConsumerViewHolder holder, int position) {
        ConsumerByMobileNum consumer = consumers.get(position);
        holder.nameText.setText(consumer.firstName);
        holder.numberText.setText(consumer.consumerNumber);
    }
}
