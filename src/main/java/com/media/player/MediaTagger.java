package com.media.player;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.Normalizer;

/**
 * Rewrites tags on an existing file by moving it to a backup path, reading the backup and saving
 * the result under the original path.
 */
class MediaTagger {
    private StreamInfo item;
    private File file;
    private Context context;
    private boolean embedImage;
    private boolean splitArtist;

    /**
     * Throws when the file is missing, so a tagger only exists for a path that was present at
     * construction.
     */
    MediaTagger(StreamInfo item, File file, Context context, boolean embedImage, boolean splitArtist) throws Exception {
        this.item = item;
        this.file = file;
        this.context = context;
        this.embedImage = embedImage;
        this.splitArtist = splitArtist;
        if (!this.file.exists()) {
            throw new Exception(Strings.resolve(context, R.string.PlaceMakassarTenggara));
        }
    }

    /**
     * If the rename fails nothing is changed. Any exception moves the backup back to the original
     * name; errors are printed, never thrown.
     */
    void applyTags() {
        File parent = new File(file.getParent());
        File backup = new File(parent.getAbsolutePath() + Strings.resolve(context, R.string.TangerangMarriageClimateUsurped) + file.getName());

        try {
            // The original is moved aside, then the tagged copy is saved under the original path.
            if (file.exists()) {
                if (file.renameTo(backup)) {
                    com.c.a.v mp3File = new com.c.a.v(backup);
                    com.c.a.i id3tag = new com.c.a.m();
                    if (mp3File.c()) {
                        mp3File.d();
                    }
                    if (mp3File.e()) {
                        mp3File.f();
                    }
                    mp3File.a(id3tag);
                    id3tag.d(Strings.resolve(context, R.string.NearlyCentralTigers));
                    if (splitArtist) {
                        // Only when this check gives 1 is the title split; index 1 and index 0 of
                        // the split are then used. String.split reads the separator as a regular
                        // expression.
                        if (org.apache.a.a.d.a(item.title, Strings.resolve(context, R.string.SignificantRobertTopography)) == 1) {
                            String[] titleParts = item.title.split(Strings.resolve(context, R.string.SignificantRobertTopography));
                            String artistName = titleParts[1];
                            String songTitle = titleParts[0];
                            id3tag.b(stripAccents(artistName));
                            id3tag.a(stripAccents(songTitle));
                            id3tag.c(Strings.emptyString());
                        } else {
                            id3tag.b(stripAccents(item.title));
                            id3tag.a(Strings.emptyString());
                            id3tag.c(Strings.emptyString());
                        }
                    } else {
                        id3tag.b(Strings.emptyString());
                        id3tag.a(Strings.emptyString());
                        id3tag.c(Strings.emptyString());
                    }
                    if (embedImage) {
                        // Artwork failures are caught here, so the tags are still saved without an
                        // image. PNG is lossless, so the quality of 80 has no effect.
                        try {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            Bitmap artwork = ImageLoaderHolder.getInstance(context).a(this.item.uploader).d();
                            artwork.compress(Bitmap.CompressFormat.PNG, 80, stream);
                            id3tag.a(stream.toByteArray(), Strings.resolve(context, R.string.GrownPrincipalitiesHdiCloseRemain));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mp3File.a(file.getAbsolutePath());
                    // The backup is deleted only after the write has returned.
                    backup.delete();
                }
            }
        } catch (Exception e) {
            if (backup.exists()) {
                backup.renameTo(file);
            }
            e.printStackTrace();
        }
    }

    /**
     * NFD splits an accented letter into its base letter and combining marks, which the pattern
     * then strips: "é" becomes "e".
     */
    private static String stripAccents(String text) {
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFD);
        return normalized.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
