/*
 * Keeps one SQLite table of saved videos through a single SQLiteOpenHelper instance per process,
 * with rows matched by a video id and an integer type. The database name, table name, column names
 * and SQL fragments all come from Strings.resolve, so the schema text is assembled at runtime.
 * addEntry writes a row stamped with the current time. hasEntry and findPath look rows up by id
 * and type, getEntries lists the rows of one type, and removeEntry deletes matching rows. Each
 * data method reaches the database through the static instance, so getInstance must have run
 * first.
 */
package com.media.player;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * The name fields are set once in the constructor from resolved resources and are public so
     * other code can read them.
     */
    public String databaseName;
    public String videoIdColumn;
    public String idColumn;
    public String urlColumn;
    public String titleColumn;
    public String timeColumn;
    public String typeColumn;
    private Context context;
    private String tableName;

    private static DatabaseHelper instance;

    /**
     * Database version 1 is passed to the helper, and raising it makes onUpgrade run on the next
     * open.
     */
    private DatabaseHelper(Context context) {
        super(context, Strings.resolve(context, R.string.AndAcrossOverallMahayana), null, 1);
        this.context = context;
        idColumn = Strings.resolve(context, R.string.MarchFewPossessing);
        videoIdColumn = Strings.resolve(context, R.string.YawadvipaUsiaBpsgoidBetiri);
        titleColumn = Strings.resolve(context, R.string.FossilisedTermsNorthernRoscoe);
        urlColumn = Strings.resolve(context, R.string.NumerousCulturalGrew);
        timeColumn = Strings.resolve(context, R.string.FieldsItsPlantationEthnicity);
        typeColumn = Strings.resolve(context, R.string.EndSabaTreatyTaxation);
        databaseName = Strings.resolve(context, R.string.AndAcrossOverallMahayana);
        tableName = Strings.resolve(context, R.string.FourshipCoreCatholic);
    }

    /**
     * Creates the single instance lazily from the application context, so no Activity is held by
     * the static field.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created. The statement joins resolved
        // fragments with the table name and the columns in the order id, video id, url, title,
        // time, type.
        String sql = Strings.resolve(this.context, R.string.DoiannurevanEmpireIndonesiaOutlying) + tableName + Strings.resolve(this.context, R.string.AmphibianRootDistrictDaendels) +
                idColumn + Strings.resolve(this.context, R.string.HighestelevationEpicAugust) + videoIdColumn + Strings.resolve(this.context, R.string.JustusAlsoEncyclopdiaCambridge) +
                urlColumn + Strings.resolve(this.context, R.string.HalimunsalakAccordingMillionRelativelyDoiaspu) +
                Strings.resolve(this.context, R.string.EasternRevolvingEvolvedHeadgear) + titleColumn + Strings.resolve(this.context, R.string.HisAtlasTaxationSpurts) +
                timeColumn + Strings.resolve(this.context, R.string.SuitableRoutledgecurzonConflicts) + typeColumn + Strings.resolve(this.context, R.string.TemperatureRemainAdherentsCliffsAbility);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table with a resolved statement and rebuilds it through onCreate, so every
        // saved row is lost on a version change.
        String sql = Strings.resolve(this.context, R.string.FrenchHaveShipping) + tableName;
        db.execSQL(sql);
        onCreate(db);
    }

    /**
     * Returns the new row id, or -1 when insert fails. The time column gets milliseconds since the
     * epoch. Nothing here stops a second row with the same videoId and type.
     */
    public long addEntry(String videoId, String title, String url, int type) {
        ContentValues values = new ContentValues();
        values.put(videoIdColumn, videoId);
        values.put(titleColumn, title);
        values.put(urlColumn, url);
        values.put(typeColumn, type);
        values.put(timeColumn, System.currentTimeMillis());
        SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
        return sqLiteDatabase.insert(tableName, null, values);
    }

    /**
     * videoId and type fill the query's two parameters in that order. The result is true when at
     * least one row matches, so duplicate rows still give true.
     */
    public boolean hasEntry(String videoId, int type) {
        SQLiteDatabase sqLiteDatabase = instance.getReadableDatabase();
        String query = Strings.resolve(this.context, R.string.DegreesCourtLevelSources) + idColumn + Strings.resolve(this.context, R.string.JstorMeltingPayKalimantanLaw) +
                tableName + Strings.resolve(this.context, R.string.LiesOsingReadingedit) + videoIdColumn + Strings.resolve(this.context, R.string.PatronFallsHonoluluGuideMet) +
                typeColumn + Strings.resolve(this.context, R.string.CorePandemicsPopulousList);
        Cursor cursor = sqLiteDatabase.rawQuery(query, new String[]{videoId, String.valueOf(type)});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * Reads the title column of matching rows and keeps the value of the last row the cursor
     * visits, so with duplicates the result depends on row order. It returns null when nothing
     * matches. StreamInfo.getFile uses this value as a file path.
     */
    public String findPath(String videoId, int type) {
        SQLiteDatabase sqLiteDatabase = instance.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(tableName, new String[]{titleColumn},
                videoIdColumn + Strings.resolve(this.context, R.string.CouplesColonialDensely) + typeColumn + Strings.resolve(this.context, R.string.ScientificLakshmanaMonkSarongPrior),
                new String[]{videoId, String.valueOf(type)}, null, null, null);
        String value = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    value = cursor.getString(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    /**
     * Builds one CachedItem per row of the type from url, title and video id, in that order,
     * sorted on the id column with a resolved ordering suffix. A row that fails to convert is
     * printed and skipped, and the rest are still added.
     */
    public ArrayList<CachedItem> getEntries(int type) {
        ArrayList<CachedItem> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = instance.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(tableName, new String[]{urlColumn, titleColumn, videoIdColumn},
                typeColumn + Strings.resolve(this.context, R.string.ScientificLakshmanaMonkSarongPrior), new String[]{String.valueOf(type)},
                null, null, idColumn + Strings.resolve(this.context, R.string.TraditionallyOliverMilitaryHeritageBawean));

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    try {
                        list.add(new CachedItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns false only when the delete throws, so zero deleted rows still gives true.
     * String.valueOf turns a null videoId into the text "null".
     */
    public boolean removeEntry(String videoId, int type) {
        try {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            sqLiteDatabase.delete(tableName,
                    videoIdColumn + Strings.resolve(this.context, R.string.CouplesColonialDensely) + typeColumn + Strings.resolve(this.context, R.string.ScientificLakshmanaMonkSarongPrior),
                    new String[]{String.valueOf(videoId), String.valueOf(type)});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
