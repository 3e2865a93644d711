/*
 * Rewrites the ID3 tags of an existing MP3 file for a StreamInfo item. The constructor checks that
 * the file exists. applyTags moves the file aside and strips any ID3v1 and ID3v2 tags. It then
 * builds a new ID3v2.4 tag with a fixed comment, an optional title and artist taken from the item
 * title, and optional artwork, and saves the result under the original path. If anything fails
 * after the move, the backup is moved back.
 */
package com.media.player;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Normalizer;

class MediaTagger {
    private StreamInfo item;
    private File file;
    private Context context;
    private boolean embedImage;
    private boolean splitArtist;

    MediaTagger(StreamInfo item, File file, Context context, boolean embedImage, boolean splitArtist) throws Exception {
        this.item = item;
        this.file = file;
        this.context = context;
        this.embedImage = embedImage;
        this.splitArtist = splitArtist;
        // Fails early with a resolved message rather than leaving applyTags to find no file.
        if (!this.file.exists()) {
            throw new Exception(Strings.resolve(context, R.string.PlaceMakassarTenggara));
        }
    }

    void applyTags() {
        File parent = new File(file.getParent());
        // The backup path joins the parent directory path, a resolved string and the file name
        // directly, with no separator added.
        File backup = new File(parent.getAbsolutePath() + Strings.resolve(context, R.string.TangerangMarriageClimateUsurped) + file.getName());

        try {
            // The original is moved aside, then the tagged copy is saved under the original path.
            if (file.exists()) {
                // If the rename fails, nothing is changed and no tag is written.
                if (file.renameTo(backup)) {
                    com.mpatric.mp3agic.Mp3File mp3File = new com.mpatric.mp3agic.Mp3File(backup);
                    com.mpatric.mp3agic.ID3v2 id3tag = new com.mpatric.mp3agic.ID3v24Tag();
                    if (mp3File.hasId3v1Tag()) {
                        mp3File.removeId3v1Tag();
                    }
                    if (mp3File.hasId3v2Tag()) {
                        mp3File.removeId3v2Tag();
                    }
                    mp3File.setId3v2Tag(id3tag);
                    id3tag.setComment(Strings.resolve(context, R.string.NearlyCentralTigers));
                    if (splitArtist) {
                        // Only a title with exactly one separator is split. With zero or several,
                        // the whole title is kept, accents removed, and the artist is left blank.
                        if (org.apache.commons.lang3.StringUtils.countMatches(item.title, Strings.resolve(context, R.string.SignificantRobertTopography)) == 1) {
                            String[] titleParts = item.title.split(Strings.resolve(context, R.string.SignificantRobertTopography));
                            // For a title "X<sep>Y", the title tag becomes Y and the artist tag
                            // becomes X.
                            String artistName = titleParts[1];
                            String songTitle = titleParts[0];
                            id3tag.setTitle(stripAccents(artistName));
                            id3tag.setArtist(stripAccents(songTitle));
                            id3tag.setAlbum(Strings.emptyString());
                        } else {
                            id3tag.setTitle(stripAccents(item.title));
                            id3tag.setArtist(Strings.emptyString());
                            id3tag.setAlbum(Strings.emptyString());
                        }
                    } else {
                        // Without splitArtist, title, artist and album are all blank.
                        id3tag.setTitle(Strings.emptyString());
                        id3tag.setArtist(Strings.emptyString());
                        id3tag.setAlbum(Strings.emptyString());
                    }
                    if (embedImage) {
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Loads the thumbnail synchronously; a failure here only drops the
                            // artwork, and tagging continues.
                            Bitmap artwork = ImageLoaderHolder.getInstance(context).load(this.item.thumbnailUrl).get();
                            artwork.compress(Bitmap.CompressFormat.PNG, 80, stream);
                            id3tag.setAlbumImage(stream.toByteArray(), Strings.resolve(context, R.string.GrownPrincipalitiesHdiCloseRemain));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Saving to the original path recreates the file, and the backup is deleted
                    // only after that save succeeds.
                    mp3File.save(file.getAbsolutePath());
                    backup.delete();
                }
            }
        } catch (Exception e) {
            // Restores the untouched original when the move succeeded but reading or saving
            // failed.
            if (backup.exists()) {
                backup.renameTo(file);
            }
            e.printStackTrace();
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, which the regex then
     * removes, so "Café" becomes "Cafe".
     */
    private static String stripAccents(String text) {
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
