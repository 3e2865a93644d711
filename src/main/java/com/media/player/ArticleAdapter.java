package com.media.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter to handle the ArrayList "items" and populate the list.
 */
public class ArticleAdapter extends RecyclerView.Adapter<ArticleAdapter.ArticleViewHolder> {
    /**
     * The listener names do not follow the button order. firstButton triggers onSecondAction,
     * secondButton triggers onThirdAction, thirdButton triggers onFirstAction, and fourthButton
     * triggers onFourthAction.
     */
    private final View.OnClickListener firstClickListener = new ActionBListener();
    private final View.OnClickListener thirdClickListener = new ActionCListener();
    private final View.OnClickListener fourthClickListener = new ActionAListener();
    private final View.OnClickListener secondClickListener = new ActionDListener();
    private final View.OnClickListener openLinkListener = new OpenLinkListener();
    private ArrayList<StreamInfo> items;
    private Context context;
    private int imageSizePx;
    private ArticleActionListener listener;
    private boolean compactMode;

    public ArticleAdapter(ArrayList<StreamInfo> items, Context context, ArticleActionListener actionListener, boolean compactMode) {
        this.items = items;
        this.context = context;
        // Pixel size passed to RoundedCornerTransform for every thumbnail.
        imageSizePx = dpToPx(4);
        this.listener = actionListener;
        this.compactMode = compactMode;
    }

    @Override
    public void onBindViewHolder(ArticleViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Stores the caller's list itself rather than a copy, so appendItems later adds to that same
     * list.
     */
    public void setItems(ArrayList<StreamInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void appendItems(ArrayList<StreamInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Assigns a fresh list, so a list given earlier through setItems or the constructor is left
     * intact.
     */
    public void clearItems() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Uses xdpi, the physical horizontal density, not the density bucket. For example, with xdpi
     * 320 → 4 dp = round(4 × 2) = 8 px.
     */
    public int dpToPx(int dp) {
        return Math.round((float) dp * (context.getResources()
                .getDisplayMetrics().xdpi / 160f));
    }

    /**
     * Linear search that returns the first match, or null when no item matches.
     */
    public StreamInfo findItemByKey(String key) {
        for (StreamInfo item : items) {
            if (item.videoId.equals(key)) {
                return item;
            }
        }
        return null;
    }

    public StreamInfo findItemById(int id) {
        for (StreamInfo item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public StreamInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Updates every item with this id, not only the first. pos counts list order, so it equals the
     * adapter position.
     */
    public void setItemSubtitle(int id, String subtitle) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                item.subtitle = subtitle;
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Flag 0 drives the first button through audioState, and any other flag drives the second button
     * through videoState. Status 0 must also clear audioDownloaded or videoDownloaded, because
     * bindItem tests "3 || audioDownloaded" before "0". Without clearing, a downloaded item would
     * keep its old label.
     */
    public void setItemStatus(int id, int status, int flag) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                if (flag == 0) {
                    item.audioState = status;
                    if (status == 0) item.audioDownloaded = false;
                } else {
                    item.videoState = status;
                    if (status == 0) item.videoDownloaded = false;
                }
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * playState selects the state of the third button.
     */
    public void setItemProgress(int id, int progress) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                item.playState = progress;
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Flag 0 sets audioProgress, which the first button shows when audioState is 4. Any other flag
     * sets videoProgress, which the second button shows when videoState is 4.
     */
    public void setItemCount(int id, int count, int flag) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                if (flag == 0) item.audioProgress = count;
                else item.videoProgress = count;
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Same as setItemStatus, but matches items by videoId instead of id.
     */
    public void setItemStatusByKey(String key, int status, int flag) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.videoId.equals(key)) {
                if (flag == 0) {
                    item.audioState = status;
                    if (status == 0) item.audioDownloaded = false;
                } else {
                    item.videoState = status;
                    if (status == 0) item.videoDownloaded = false;
                }
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    public ArticleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (compactMode)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.droppedflatterjambireportedpercent, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mountprecolonialmaintenanceparissarong, parent, false);
        ArticleViewHolder articleViewHolder = new ArticleViewHolder(itemView);

        // Typeface and click listeners are set once per holder, not on every bind. Compact rows
        // get only the row listener.
        if (!compactMode) {
            articleViewHolder.firstButton.setTypeface(FontCache.getTypeface(articleViewHolder.firstButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.secondButton.setTypeface(FontCache.getTypeface(articleViewHolder.firstButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.thirdButton.setTypeface(FontCache.getTypeface(articleViewHolder.firstButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.fourthButton.setTypeface(FontCache.getTypeface(articleViewHolder.firstButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));

            articleViewHolder.firstButton.setOnClickListener(firstClickListener);
            articleViewHolder.secondButton.setOnClickListener(thirdClickListener);
            articleViewHolder.thirdButton.setOnClickListener(fourthClickListener);
            articleViewHolder.fourthButton.setOnClickListener(secondClickListener);
        } else {
            articleViewHolder.containerLayout.setOnClickListener(openLinkListener);
        }
        return articleViewHolder;
    }

    public void bindItem(ArticleViewHolder holder, int position) {
        StreamInfo item = items.get(position);
        holder.titleView.setText(item.title);
        holder.summaryView.setText(item.channelName);
        holder.subtitleView.setText(item.getDisplayDate(context));
        ImageLoaderHolder.getInstance(context).load(item.thumbnailUrl)
                .transform(new RoundedCornerTransform(imageSizePx, 0))
                .fit()
                .centerCrop()
                .tag(Strings.resolve(context, R.string.QueenRecognisesMeltingPreviouslyPantura))
                .into(holder.thumbnailView);

        // Each button's tag is the item id. The listeners look the item up again by that id, so a
        // click after the item has left the list does nothing.
        if (!compactMode) {
            holder.firstButton.setTag(item.id);
            holder.secondButton.setTag(item.id);
            holder.thirdButton.setTag(item.id);
            holder.fourthButton.setTag(item.id);
            // The fourth button is always tinted grey.
            holder.fourthButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_400)));

            // Branch order matters: 7/5 gives a dimmed button, 4 shows audioProgress, then 3 or
            // audioDownloaded, 0, -1 and 2. Any other value leaves the text, tint and alpha of the
            // item previously bound to this recycled view.
            if (item.audioState == 7 || item.audioState == 5) {
                holder.firstButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.firstButton, 0.6f);
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.blue_500))));
            } else if (item.audioState == 4) {
                holder.firstButton.setText(String.format(Strings.resolve(context, R.string.SilverIncreasingHelpedInternal), item.audioProgress));
                setViewAlpha(holder.firstButton, 1.0f);
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.blue_700))));
            } else if (item.audioState == 3 || item.audioDownloaded) {
                holder.firstButton.setText(Strings.resolve(context, R.string.ReadingSevereEastwestSeems));
                setViewAlpha(holder.firstButton, 1.0f);
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.blue_800))));
            } else if (item.audioState == 0) {
                holder.firstButton.setText(Strings.resolve(context, R.string.TerritoryProducedGrpHefner));
                setViewAlpha(holder.firstButton, 1.0f);
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.blue_500))));
            } else if (item.audioState == -1) {
                setViewAlpha(holder.firstButton, 1.0f);
                holder.firstButton.setText(Strings.resolve(context, R.string.PreachingLikelyHatley));
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.red_500))));
            } else if (item.audioState == 2) {
                setViewAlpha(holder.firstButton, 1.0f);
                holder.firstButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                holder.firstButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.red_500))));
            }

            // Same order as the first button, using videoState, videoProgress and videoDownloaded.
            if (item.videoState == 7 || item.videoState == 5) {
                holder.secondButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.secondButton, 0.6f);
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.purple_500))));
            } else if (item.videoState == 4) {
                holder.secondButton.setText(String.format(Strings.resolve(context, R.string.SilverIncreasingHelpedInternal), item.videoProgress));
                setViewAlpha(holder.secondButton, 1.0f);
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.purple_700))));
            } else if (item.videoState == 3 || item.videoDownloaded) {
                holder.secondButton.setText(Strings.resolve(context, R.string.ReadingSevereEastwestSeems));
                setViewAlpha(holder.secondButton, 1.0f);
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.purple_800))));
            } else if (item.videoState == 0) {
                holder.secondButton.setText(Strings.resolve(context, R.string.DominantBangkaDroppedHence));
                setViewAlpha(holder.secondButton, 1.0f);
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.purple_500))));
            } else if (item.videoState == -1) {
                holder.secondButton.setText(Strings.resolve(context, R.string.PreachingLikelyHatley));
                setViewAlpha(holder.secondButton, 1.0f);
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.red_500))));
            } else if (item.videoState == 2) {
                setViewAlpha(holder.secondButton, 1.0f);
                holder.secondButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                holder.secondButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.red_500))));
            }

            // 3 or 1 gives a dimmed button, then 2 and 0. Other values leave the previous state.
            if (item.playState == 3 || item.playState == 1) {
                holder.thirdButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.thirdButton, 0.6f);
                holder.thirdButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.green_500))));
            } else if (item.playState == 2) {
                holder.thirdButton.setText(Strings.resolve(context, R.string.ProducedSystemPortionAristocracyDisambiguation));
                setViewAlpha(holder.thirdButton, 1.0f);
                holder.thirdButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.green_800))));
            } else if (item.playState == 0) {
                holder.thirdButton.setText(Strings.resolve(context, R.string.OrderMacmillanWasImmigrants));
                setViewAlpha(holder.thirdButton, 1.0f);
                holder.thirdButton.setSupportBackgroundTintList(ColorStateList.valueOf((context.getResources().getColor(R.color.green_500))));
            }
        } else {
            // We only need the ID for the open link listener, so set it directly
            holder.containerLayout.setTag(item.id);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static void setViewAlpha(View view, float alpha) {
        // View.setAlpha exists from API 11, and earlier versions skip the dimming.
        if (Build.VERSION.SDK_INT >= 11) {
            view.setAlpha(alpha);
        }
    }

    public interface ArticleActionListener {
        void onFirstAction(StreamInfo item);

        void onSecondAction(StreamInfo item);

        void onThirdAction(StreamInfo item);

        void onFourthAction(StreamInfo item);
    }

    private class ActionBListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onSecondAction(item);
            }
        }
    }

    private class ActionCListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onThirdAction(item);
            }
        }
    }

    private class ActionAListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onFirstAction(item);
            }
        }
    }

    private class ActionDListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onFourthAction(item);
            }
        }
    }

    private class OpenLinkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                // Opens the fixed prefix plus videoId with ACTION_VIEW. This needs an installed
                // activity that handles that URI.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Strings.resolve(context, R.string.MedangUseBetween) + item.videoId)));
            }
        }
    }

    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public TextView subtitleView;
        public ImageView thumbnailView;
        public AppCompatButton firstButton;
        public AppCompatButton secondButton;
        public AppCompatButton thirdButton;
        public AppCompatButton fourthButton;
        public RelativeLayout containerLayout;

        public ArticleViewHolder(View view) {
            super(view);
            containerLayout = (RelativeLayout) view.findViewById(R.id.sabaisolatedmetropolitansoeriaatmadjahotter);
            titleView = (TextView) view.findViewById(R.id.historyeditdespiteleopardusespercent);
            subtitleView = (TextView) view.findViewById(R.id.regardedbeginningsubsistencebetawis);
            thumbnailView = (ImageView) view.findViewById(R.id.everywithinprovinceamongfourth);
            summaryView = (TextView) view.findViewById(R.id.creoleregionbpsgoid);
            // Compact layouts have no buttons, so findViewById returns null and
            // fourthButton.setText throws. The catch leaves the buttons null, which is harmless
            // because they are used only when compactMode is false.
            try {
                firstButton = (AppCompatButton) view.findViewById(R.id.sultanateseditbeattyagriculturaldevelopment);
                secondButton = (AppCompatButton) view.findViewById(R.id.resulteffectpopulationbroughtbuddhist);
                thirdButton = (AppCompatButton) view.findViewById(R.id.originategodbirdwatchersindias);
                fourthButton = (AppCompatButton) view.findViewById(R.id.havingindependentbyrnesumarahchildren);
                fourthButton.setText(Strings.resolve(fourthButton.getContext(), R.string.MuslimsWetComposition));
            } catch (Exception e) {
            }
        }
    }
}
