/*
 * Holds one video's listing data (title, channel, thumbnail, URLs) together with download and
 * playback state, and is Serializable. Files are found lazily: getFile checks the stored audio or
 * video File, then falls back to DatabaseHelper.findPath and stores any file it finds through
 * setFile. getDisplayDate shows the timestamp as a time of day, or falls back to a label such as
 * the duration that VideoLoader sets.
 */
package com.media.player;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StreamInfo implements Serializable {

    public int id;
    public String title;
    public String channelName;
    public String thumbnailUrl;
    public String videoUrl;
    public String videoId;
    public File audioFile;
    public File videoFile;
    public String streamUrl = null;
    public int retryCount = 0;
    public int audioProgress = 0;
    public int videoProgress = 0;
    public int fps = 0;
    public int audioState = 0;
    public int videoState = 0;
    public int playState = 0;
    public String subtitle = null;
    public ArrayList<Integer> itags = new ArrayList<>();
    /**
     * -1 means no timestamp, and getDisplayDate then shows the label or a resolved default.
     */
    public long timestamp = -1;
    public String author = "";
    public String description = "";
    public int type;
    public boolean audioDownloaded;
    public boolean videoDownloaded;
    public String label;

    public StreamInfo(Context context, String title, String channelName, String thumbnailUrl, String videoUrl, String videoId, boolean audioDownloaded, boolean videoDownloaded) {
        // Derived from videoId.hashCode, so two different ids can share an id, and a null videoId
        // throws NullPointerException here.
        this.id = videoId.hashCode();
        this.title = title;
        this.channelName = channelName;
        this.thumbnailUrl = thumbnailUrl;
        this.videoUrl = videoUrl;
        this.videoId = videoId;
        this.audioDownloaded = audioDownloaded;
        this.videoDownloaded = videoDownloaded;
    }

    /**
     * Keeps itags free of duplicates; contains boxes the int and compares by value.
     */
    public void addItag(int itag) {
        if (!this.itags.contains(itag)) this.itags.add(itag);
    }

    /**
     * Replaces the list instead of clearing it, so a list obtained earlier keeps its old contents.
     */
    public void clearItags() {
        this.itags = new ArrayList<>();
    }

    public String getDisplayDate(Context context) {
        if (this.timestamp == -1) {
            if (this.label != null) {
                return label;
            }
            return Strings.resolve(context, R.string.ReligionsImpactRefinedSettlersCash);
        }
        // The timestamp is in milliseconds. The calendar is reset to midnight today and its
        // seconds field is set to timestamp/1000, which the lenient Calendar rolls into minutes
        // and hours. For example, 5,400,000 ms becomes 5,400 s, which is 01:30:00.
        final Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 0);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.MILLISECOND, 0);
        time.set(Calendar.SECOND, (int) (this.timestamp / 1000L));
        // Values above DateUtils.HOUR_IN_MILLIS (3,600,000 ms) use one resolved pattern, and
        // shorter ones use the other.
        final SimpleDateFormat format = new SimpleDateFormat(Strings.resolve(context, this.timestamp > DateUtils.HOUR_IN_MILLIS ? R.string.EthnicMaleEconomyTimes : R.string.ClassicalProperTerritoryEncouragedPut), Locale.US);
        return format.format(time.getTime());
    }

    /**
     * Returns null whenever getFile finds no existing file.
     */
    public String getFilePath(Context context, int type) {
        File f = getFile(context, type);
        if (f != null)
            return f.getAbsolutePath();
        return null;
    }

    /**
     * Type 0 is audio and 1 is video. Otherwise the path is looked up in the database and stored
     * on success. With no row, new File(null) throws, which is caught and gives null.
     */
    public File getFile(Context context, int type) {
        try {
            if (type == 0 && audioFile != null && audioFile.exists()) {
                return audioFile;
            } else if (type == 1 && videoFile != null && videoFile.exists()) {
                return videoFile;
            } else {
                DatabaseHelper db = DatabaseHelper.getInstance(context);
                String path = db.findPath(videoId, type);
                File file = new File(path);
                if (file.exists()) {
                    setFile(file, type);
                    return file;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setFile(File file, int type) {
        // Any type other than 0 is stored as the video file.
        if (type == 0) audioFile = file;
        else videoFile = file;
    }

    public boolean isAudioDownloaded() {
        return audioDownloaded;
    }

    public boolean isVideoDownloaded() {
        return videoDownloaded;
    }

    public void setLabel(String s) {
        this.label = s;
    }
}
