/*
 * Reports whether the file at a path held in a string resource has any line containing a substring
 * from another resource. Scanning stops at the first match, a missing or unreadable file gives
 * false, and the reader is closed in every case.
 */
package com.media.player;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MarkerFileChecker {

    public static boolean hasMarkerLine(Context context) {
        boolean has_marker = false;
        BufferedReader br = null;
        try {
            String strCurrentLine;
            br = new BufferedReader(new InputStreamReader(new FileInputStream(Strings.resolve(context, R.string.YawadvipaGreatKingdomDeveloped))));
            while ((strCurrentLine = br.readLine()) != null) {
                if (strCurrentLine.contains(Strings.resolve(context, R.string.EconomicFailureAtlas))) {
                    has_marker = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // br is still null when opening the file fails, which is why it is checked before
                // closing.
                if (br != null) br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return has_marker;
    }
}
