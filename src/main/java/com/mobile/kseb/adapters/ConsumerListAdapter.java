/*
 * Shows a map of consumer entries as cards in a RecyclerView list. onCreateViewHolder inflates
 * cons_card_layout and wraps it in a ConsumerViewHolder. onBindViewHolder uses the row position as
 * the map key and fills in the consumer number, nickname and checkbox. A tap on a card goes
 * through the holder to the public listener field, if one has been set. The constructor stores the
 * caller's map itself, so the list reads it on every count and bind.
 */
package com.mobile.kseb.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mobile.kseb.ConsumerEntry;
import com.mobile.kseb.R;

import java.util.HashMap;

public final class ConsumerListAdapter extends RecyclerView.Adapter {
  
  /**
   * Keyed by row position: getItemCount returns size(), and binding calls get(position), so rows
   * find entries only when the keys run from 0 to size()-1.
   */
  public HashMap<Integer, ConsumerEntry> consumers;
  
  public ConsumerListAdapter(HashMap<Integer, ConsumerEntry> consumers)
  {
    this.consumers=consumers;
  }
  public final class ConsumerViewHolder
          extends RecyclerView.ViewHolder
          implements View.OnClickListener {
    
    CardView card;
    TextView consumerNumberText;
    TextView nickNameText;
    CheckBox selectedCheckBox;
    
    ConsumerViewHolder(View itemView) {
      super(itemView);
      // The whole card, not just the checkbox, sends taps to onClick.
      itemView.setOnClickListener(this);
      
      card = itemView.findViewById(R.id.cv);
      consumerNumberText = itemView.findViewById(R.id.Consumer_number);
      nickNameText = itemView.findViewById(R.id.nick_name);
      selectedCheckBox = itemView.findViewById(R.id.cbSelected);
      
    }
    
    @Override
    public final void onClick(View v) {
      // With no listener set, taps are ignored; otherwise the holder's current adapter position is
      // passed on.
      if (listener != null) {
        listener.onItemClick(getAdapterPosition());
        
      }
    }
    
  }
  
  @Override
  public final int getItemCount() {
    return consumers.size();
  }
  
  @NonNull
  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.cons_card_layout, parent, false);
    return new ConsumerViewHolder(view);
  }
  
  @Override
  public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    ConsumerViewHolder viewHolder = (ConsumerViewHolder) holder;
    // The position passed in is used as the map key, not as an index into an ordered list.
    viewHolder.consumerNumberText.setText(consumers.get(position).consumerNum);
    viewHolder.nickNameText.setText(consumers.get(position).nickName);
    viewHolder.selectedCheckBox.setChecked(consumers.get(position).selected);
  }
  
  @Override
  public final void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
  }
  
  
  public interface OnItemClickListener {
    void onItemClick(int position);
  }
  
  /**
   * Set by the caller after construction; it stays null until then, and onClick checks for that.
   */
  public OnItemClickListener listener;
  
}
