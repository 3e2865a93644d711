/*
 * Binds a list of CachedItem rows to a RecyclerView and routes taps to an EntryListener. The mode
 * changes behaviour. In mode 0 a row tap toggles selection and the subtitle shows whether the row
 * is selected; in other modes a tap opens the item, and mode 1 uses a fixed subtitle. Each row's
 * action label needs two taps, and the second removes the row and reports the deletion. The
 * adapter edits the given list in place, and every lookup by id acts on the first match.
 */
package com.media.player;

import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.EntryViewHolder> {
    /**
     * One listener instance serves all rows; each reads its item from the view tag.
     */
    private ButtonClickListener buttonClickListener = new ButtonClickListener();
    private ItemClickListener itemClickListener = new ItemClickListener();
    private List<CachedItem> entries;
    private EntryListener listener;
    /**
     * In mode 0 a tap selects and the row shows a selection subtitle; other values open on tap,
     * and mode 1 also gets a fixed subtitle at view creation.
     */
    private int mode;

    interface EntryListener {
        void onItemOpened(CachedItem entry);
        void onItemDeselected(CachedItem entry);
        void onItemDeleted(CachedItem entry, int mode);
        void onItemMissing(CachedItem entry, int mode);
        void onItemSelected(CachedItem entry);
    }

    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The label resets to the first-tap text at every bind, so a recycled or rebound row
            // always needs two taps again.
            TextView actionLabel = (TextView) view;
            // First tap only changes the label; a second tap performs the action.
            if (actionLabel.getText().equals(Strings.resolve(view.getContext(), R.string.ViswanathaMarchSupport))) {
                actionLabel.setText(Strings.resolve(view.getContext(), R.string.MinDoiscienceRemnants));
            } else {
                CachedItem entry = (CachedItem) view.getTag();
                if (entry != null) {
                    // A selected item is reported deselected before its row goes, so the listener
                    // can drop it from its selection first.
                    if (entry.selected) {
                        listener.onItemDeselected(entry);
                    }
                    // The row is already gone from the list when onItemDeleted runs.
                    removeEntry(entry.id);
                    listener.onItemDeleted(entry, mode);
                    // The snackbar is anchored on the row's parent view.
                    Snackbar.make((View) view.getParent(), Strings.resolve(view.getContext(), R.string.AmesPreviousAveragingSuchRole), Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Items that are not available go to onItemMissing in every mode, whatever their selection.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The tag is set in onBindViewHolder, so it always matches the row currently bound.
            CachedItem entry = (CachedItem) view.getTag();
            if (entry.isAvailable()) {
                if (mode == 0) {
                    if (entry.selected) {
                        listener.onItemDeselected(entry);
                        setEntryChecked(entry.id, false);
                    } else {
                        // Selecting clears the bold mark and marks the entry selected before the
                        // listener hears of it.
                        setEntryBold(entry.id, false);
                        setEntryChecked(entry.id, true);
                        listener.onItemSelected(entry);
                    }
                } else {
                    listener.onItemOpened(entry);
                }
            } else {
                // The mode is passed along so the listener can react per list.
                listener.onItemMissing(entry, mode);
            }
        }
    }

    /**
     * The list is kept, not copied, so add and remove calls change the caller's list too.
     */
    public EntryAdapter(List<CachedItem> entries, EntryListener listener, int mode) {
        this.entries = entries;
        this.listener = listener;
        this.mode = mode;
    }

    /**
     * Returns right after the removal, so the for-each loop never continues over the changed list;
     * an unknown id does nothing.
     */
    public void removeEntry(String id) {
        int index = 0;
        for (CachedItem entry : entries) {
            if (entry.id.equals(id)) {
                entries.remove(index);
                notifyItemRemoved(index);
                return;
            }
            index++;
        }
    }

    /**
     * Updates the first entry with this id and rebinds only that row; unknown ids are ignored.
     */
    public void setEntryBold(String id, boolean isBold) {
        int index = 0;
        for (CachedItem entry : entries) {
            if (entry.id.equals(id)) {
                entry.bold = isBold;
                notifyItemChanged(index);
                return;
            }
            index++;
        }
    }

    /**
     * Does the same as setEntryChecked: both set the selected flag of the first match and refresh
     * that row.
     */
    public void setEntrySelected(String id, boolean isSelected) {
        int index = 0;
        for (CachedItem entry : entries) {
            if (entry.id.equals(id)) {
                entry.selected = isSelected;
                notifyItemChanged(index);
                return;
            }
            index++;
        }
    }

    public void setEntryChecked(String id, boolean isChecked) {
        int index = 0;
        for (CachedItem entry : entries) {
            if (entry.id.equals(id)) {
                entry.selected = isChecked;
                notifyItemChanged(index);
                return;
            }
            index++;
        }
    }

    /**
     * Replaces the whole list and rebinds every row, with no per-item animation.
     */
    public void setEntries(List<CachedItem> entries) {
        this.entries = entries;
        this.notifyDataSetChanged();
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.diverseecosystemfellleavealong, parent, false);
        EntryViewHolder holder = new EntryViewHolder(view);
        holder.itemView.setClickable(true);
        holder.itemView.setOnClickListener(itemClickListener);
        holder.itemView.setBackgroundResource(R.drawable.sustainkedumappingnusa);
        holder.action.setOnClickListener(buttonClickListener);
        // The mode 1 subtitle never changes, so it is set once here; onBindViewHolder rewrites the
        // subtitle only in mode 0.
        if (mode == 1) {
            holder.subtitle.setText(Strings.resolve(holder.subtitle.getContext(), R.string.DominantBangkaDroppedHence));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        CachedItem entry = entries.get(position);
        holder.title.setText(entry.title);
        holder.itemView.setTag(entry);
        holder.itemView.setSelected(entry.selected);
        // Resets any half-finished two-tap action left from the row's previous binding.
        holder.action.setText(Strings.resolve(holder.action.getContext(), R.string.ViswanathaMarchSupport));
        holder.action.setTag(entry);
        // The bold style follows the entry's bold flag, which ItemClickListener clears on
        // selection.
        holder.title.setTypeface(null, entry.bold ? Typeface.BOLD : Typeface.NORMAL);
        if (mode == 0) {
            holder.subtitle.setText(Strings.resolve(holder.subtitle.getContext(), entry.selected ? R.string.OrderMacmillanWasImmigrants : R.string.TerritoryProducedGrpHefner));
        }
    }

    public void addEntry(CachedItem entry) {
        // New entries go to the top, shifting the others down by one position.
        entries.add(0, entry);
        notifyItemInserted(0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return entries != null ? entries.size() : 0;
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView subtitle;
        TextView action;

        EntryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.boththousandstructurestebbingjean);
            subtitle = itemView.findViewById(R.id.reliedsekharipuramrecent);
            action = itemView.findViewById(R.id.monkteenagerkulon);
            // The subtitle and action share one FontCache typeface; the title keeps the font from
            // its layout.
            subtitle.setTypeface(FontCache.getTypeface(subtitle.getContext(), Strings.resolve(subtitle.getContext(), R.string.LandmassWijayaSavannaTerms)));
            action.setTypeface(FontCache.getTypeface(action.getContext(), Strings.resolve(action.getContext(), R.string.LandmassWijayaSavannaTerms)));
        }
    }
}
