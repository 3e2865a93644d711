/*
 * Feeds a RecyclerView with StreamInfo rows and keeps each row's buttons in step with per-item
 * state. Callers change state by item id or videoId through the setItem methods, which edit the
 * matching StreamInfo in place and call notifyItemChanged so bindItem redraws that row from its
 * fields. compactMode, fixed at construction, picks one of two layouts. The full layout gets four
 * tagged buttons wired to shared click listeners that pass the item to ArticleActionListener,
 * while the compact one only opens a view intent for the tapped row. Listeners find items by the
 * id stored in each view's tag, not by position.
 */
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
     * One instance of each listener is shared by every row; the row is told apart by the item id
     * that bindItem stores in the clicked view's tag.
     */
    private final View.OnClickListener audioClickListener = new AudioClickListener();
    private final View.OnClickListener videoClickListener = new VideoClickListener();
    private final View.OnClickListener playClickListener = new PlayClickListener();
    private final View.OnClickListener linkClickListener = new LinkClickListener();
    private final View.OnClickListener openLinkListener = new OpenLinkListener();
    /**
     * Held by reference: the list given to the constructor or setItems is the one appendItems adds
     * to, while clearItems swaps in a new list and leaves the old one untouched.
     */
    private ArrayList<StreamInfo> items;
    private Context context;
    /**
     * Corner radius for the thumbnail transform, converted once from 4 dp in the constructor.
     */
    private int imageSizePx;
    private ArticleActionListener listener;
    /**
     * Fixed for the adapter's life; inflateViewHolder and bindItem both branch on it, so the
     * binding always matches the layout the holders were built with.
     */
    private boolean compactMode;

    public ArticleAdapter(ArrayList<StreamInfo> items, Context context, ArticleActionListener actionListener, boolean compactMode) {
        this.items = items;
        this.context = context;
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

    public void setItems(ArrayList<StreamInfo> items) {
        this.items = items;
        // Redraws every row, since no per-row change set is known.
        notifyDataSetChanged();
    }

    /**
     * Adds to the end, so existing rows keep their positions, yet the whole list is still redrawn.
     */
    public void appendItems(ArrayList<StreamInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Scales by the screen's horizontal DPI over the 160 baseline: with xdpi 320, dpToPx(4) gives
     * round(4 × 2.0) = 8 px; with xdpi 240 it gives round(4 × 1.5) = 6 px.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (context.getResources()
                .getDisplayMetrics().xdpi / 160f));
    }

    /**
     * Linear scan that returns the first item whose videoId equals key, or null when none matches
     * or the list is empty.
     */
    public StreamInfo findItemByKey(String key) {
        for (StreamInfo item : items) {
            if (item.videoId.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same scan by numeric id; the click listeners rely on it, and a null result makes them ignore
     * the click.
     */
    public StreamInfo findItemById(int id) {
        for (StreamInfo item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
     */
    public StreamInfo getItem(int position) {
        return items.get(position);
    }

    public void setItemSubtitle(int id, String subtitle) {
        // pos counts every item, matching or not, so it equals the list index passed to
        // notifyItemChanged. The loop does not stop at the first match, so every item sharing the
        // id is updated and redrawn.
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
     * Type 0 drives the audio button through audioState, and any other type drives the video
     * button through videoState. Status 0 must also clear audioDownloaded or videoDownloaded,
     * because bindItem tests "3 || audioDownloaded" before "0". Without clearing, a downloaded
     * item would keep its old label.
     */
    public void setItemStatus(int id, int status, int type) {
        // Uses the same index tracking as setItemSubtitle, so every item with this id gets the new
        // status.
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                if (type == 0) {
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
     * playState selects the state of the play button.
     */
    public void setItemPlayState(int id, int state) {
        // Updates every item with this id and redraws each at its own index.
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                item.playState = state;
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Type 0 sets audioProgress, which the audio button shows when audioState is 4. Any other type
     * sets videoProgress, which the video button shows when videoState is 4.
     */
    public void setItemProgress(int id, int progress, int type) {
        // The value is stored as given; bindItem formats it into the label through a string
        // resource.
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.id == id) {
                if (type == 0) item.audioProgress = progress;
                else item.videoProgress = progress;
                notifyItemChanged(pos);
            }
            pos += 1;
        }
    }

    /**
     * Matches on videoId instead of id but follows the same rules as setItemStatus. For example,
     * type 1 with status 0 sets videoState to 0 and videoDownloaded to false, so bindItem shows
     * the status 0 label instead of the downloaded one.
     */
    public void setItemStatusByKey(String key, int status, int type) {
        int pos = 0;
        for (StreamInfo item : items) {
            if (item.videoId.equals(key)) {
                if (type == 0) {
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
        // Both layouts are inflated with attachToRoot false, leaving attachment to the
        // RecyclerView.
        if (compactMode)
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.droppedflatterjambireportedpercent, parent, false);
        else
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mountprecolonialmaintenanceparissarong, parent, false);
        ArticleViewHolder articleViewHolder = new ArticleViewHolder(itemView);

        // Only the full layout has buttons; in compact mode they stay null and the whole row
        // becomes the click target.
        if (!compactMode) {
            // All four buttons get the same typeface from FontCache, looked up with a name
            // resolved from a string resource; the audio button's context is used for each.
            articleViewHolder.audioButton.setTypeface(FontCache.getTypeface(articleViewHolder.audioButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.videoButton.setTypeface(FontCache.getTypeface(articleViewHolder.audioButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.playButton.setTypeface(FontCache.getTypeface(articleViewHolder.audioButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));
            articleViewHolder.linkButton.setTypeface(FontCache.getTypeface(articleViewHolder.audioButton.getContext(), Strings.resolve(context, R.string.BeginningRefersHighestpointCommunitiesHistorical)));

            // Listeners are set once per holder at creation rather than on every bind; bindItem
            // only has to refresh the tags.
            articleViewHolder.audioButton.setOnClickListener(audioClickListener);
            articleViewHolder.videoButton.setOnClickListener(videoClickListener);
            articleViewHolder.playButton.setOnClickListener(playClickListener);
            articleViewHolder.linkButton.setOnClickListener(linkClickListener);
        } else {
            articleViewHolder.containerLayout.setOnClickListener(openLinkListener);
        }
        return articleViewHolder;
    }

    public void bindItem(ArticleViewHolder holder, int position) {
        // Every field is written on each bind because holders are recycled; anything not set here
        // keeps the previous row's value.
        StreamInfo item = items.get(position);
        holder.titleView.setText(item.title);
        holder.summaryView.setText(item.channelName);
        holder.subtitleView.setText(item.getDisplayDate(context));
        // The thumbnail is fitted and center-cropped to the ImageView, and its corners are rounded
        // with radius imageSizePx.
        ImageLoaderHolder.getInstance(context).load(item.thumbnailUrl)
                .transform(new RoundedCornerTransform(imageSizePx, 0))
                .fit()
                .centerCrop()
                .tag(Strings.resolve(context, R.string.QueenRecognisesMeltingPreviouslyPantura))
                .into(holder.thumbnailView);

        if (!compactMode) {
            // Tags carry the item id, not the position, so a click still finds the right item
            // after rows are inserted or removed above it.
            holder.audioButton.setTag(item.id);
            holder.videoButton.setTag(item.id);
            holder.playButton.setTag(item.id);
            holder.linkButton.setTag(item.id);
            // The link button is always tinted grey.
            holder.linkButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_400)));

            // Branch order matters: 7/5 gives a dimmed button, 4 shows audioProgress, then 3 or
            // audioDownloaded, 0, -1 and 2. Any other value leaves the text, tint and alpha of the
            // item previously bound to this recycled view.
            if (item.audioState == 7 || item.audioState == 5) {
                holder.audioButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.audioButton, 0.6f);
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            } else if (item.audioState == 4) {
                holder.audioButton.setText(String.format(Strings.resolve(context, R.string.SilverIncreasingHelpedInternal), item.audioProgress));
                setViewAlpha(holder.audioButton, 1.0f);
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_700)));
            } else if (item.audioState == 3 || item.audioDownloaded) {
                holder.audioButton.setText(Strings.resolve(context, R.string.ReadingSevereEastwestSeems));
                setViewAlpha(holder.audioButton, 1.0f);
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_800)));
            } else if (item.audioState == 0) {
                holder.audioButton.setText(Strings.resolve(context, R.string.TerritoryProducedGrpHefner));
                setViewAlpha(holder.audioButton, 1.0f);
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            } else if (item.audioState == -1) {
                setViewAlpha(holder.audioButton, 1.0f);
                holder.audioButton.setText(Strings.resolve(context, R.string.PreachingLikelyHatley));
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            } else if (item.audioState == 2) {
                setViewAlpha(holder.audioButton, 1.0f);
                holder.audioButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                holder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            }

            // Same order as the audio button, using videoState, videoProgress and videoDownloaded.
            if (item.videoState == 7 || item.videoState == 5) {
                holder.videoButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.videoButton, 0.6f);
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
            } else if (item.videoState == 4) {
                holder.videoButton.setText(String.format(Strings.resolve(context, R.string.SilverIncreasingHelpedInternal), item.videoProgress));
                setViewAlpha(holder.videoButton, 1.0f);
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_700)));
            } else if (item.videoState == 3 || item.videoDownloaded) {
                holder.videoButton.setText(Strings.resolve(context, R.string.ReadingSevereEastwestSeems));
                setViewAlpha(holder.videoButton, 1.0f);
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_800)));
            } else if (item.videoState == 0) {
                holder.videoButton.setText(Strings.resolve(context, R.string.DominantBangkaDroppedHence));
                setViewAlpha(holder.videoButton, 1.0f);
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
            } else if (item.videoState == -1) {
                holder.videoButton.setText(Strings.resolve(context, R.string.PreachingLikelyHatley));
                setViewAlpha(holder.videoButton, 1.0f);
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            } else if (item.videoState == 2) {
                setViewAlpha(holder.videoButton, 1.0f);
                holder.videoButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                holder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            }

            // playState 3 or 1 gives a dimmed button with the same label as the dimmed audio and
            // video states, while 2 and 0 give two other labels at full opacity. As with the other
            // buttons, any other value keeps what the recycled view last showed.
            if (item.playState == 3 || item.playState == 1) {
                holder.playButton.setText(Strings.resolve(context, R.string.MedangsLargerOutskirtsBroadResi));
                setViewAlpha(holder.playButton, 0.6f);
                holder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
            } else if (item.playState == 2) {
                holder.playButton.setText(Strings.resolve(context, R.string.ProducedSystemPortionAristocracyDisambiguation));
                setViewAlpha(holder.playButton, 1.0f);
                holder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_800)));
            } else if (item.playState == 0) {
                holder.playButton.setText(Strings.resolve(context, R.string.OrderMacmillanWasImmigrants));
                setViewAlpha(holder.playButton, 1.0f);
                holder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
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

    /**
     * Alpha is applied only on API 11 (Honeycomb) and above; on older versions the button stays
     * fully opaque, so dimmed states show only through label and tint.
     */
    private static void setViewAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setAlpha(alpha);
        }
    }

    /**
     * Receives the StreamInfo behind a tapped button in full mode; compact mode never calls it.
     */
    public interface ArticleActionListener {
        void onPlayClicked(StreamInfo item);

        void onAudioClicked(StreamInfo item);

        void onVideoClicked(StreamInfo item);

        void onLinkClicked(StreamInfo item);
    }

    /**
     * The unboxing cast expects the Integer id set in bindItem. The item is looked up in the
     * current list, so a click on a row whose item has since been removed is dropped.
     */
    private class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onAudioClicked(item);
            }
        }
    }

    /**
     * Same lookup as the audio listener, forwarding to onVideoClicked.
     */
    private class VideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onVideoClicked(item);
            }
        }
    }

    /**
     * Same lookup, forwarding to onPlayClicked.
     */
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onPlayClicked(item);
            }
        }
    }

    /**
     * Same lookup, forwarding to onLinkClicked.
     */
    private class LinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                listener.onLinkClicked(item);
            }
        }
    }

    /**
     * Compact-mode handler that does not use ArticleActionListener. It builds a URI from a
     * string-resource prefix followed by the item's videoId and starts an ACTION_VIEW activity
     * from the clicked view's context.
     */
    private class OpenLinkListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int clickedId = (Integer) v.getTag();
            StreamInfo item = findItemById(clickedId);
            if (item != null) {
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Strings.resolve(context, R.string.MedangUseBetween) + item.videoId)));
            }
        }
    }

    /**
     * Looks up every child view once at creation, so bindItem can set them without further
     * searches.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public TextView subtitleView;
        public ImageView thumbnailView;
        public AppCompatButton audioButton;
        public AppCompatButton videoButton;
        public AppCompatButton playButton;
        public AppCompatButton linkButton;
        public RelativeLayout containerLayout;

        public ArticleViewHolder(View view) {
            super(view);
            containerLayout = view.findViewById(R.id.sabaisolatedmetropolitansoeriaatmadjahotter);
            titleView = view.findViewById(R.id.historyeditdespiteleopardusespercent);
            subtitleView = view.findViewById(R.id.regardedbeginningsubsistencebetawis);
            thumbnailView = view.findViewById(R.id.everywithinprovinceamongfourth);
            summaryView = view.findViewById(R.id.creoleregionbpsgoid);
            // Compact layouts have no buttons, so findViewById returns null and
            // linkButton.setText throws. The catch leaves the buttons null, which is harmless
            // because they are used only when compactMode is false.
            try {
                audioButton = view.findViewById(R.id.sultanateseditbeattyagriculturaldevelopment);
                videoButton = view.findViewById(R.id.resulteffectpopulationbroughtbuddhist);
                playButton = view.findViewById(R.id.originategodbirdwatchersindias);
                linkButton = view.findViewById(R.id.havingindependentbyrnesumarahchildren);
                linkButton.setText(Strings.resolve(linkButton.getContext(), R.string.MuslimsWetComposition));
            } catch (Exception e) {
            }
        }
    }
}
