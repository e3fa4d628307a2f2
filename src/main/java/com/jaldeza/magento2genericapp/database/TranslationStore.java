package com.jaldeza.magento2genericapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaldeza.magento2genericapp.models.language.Translated_texts;

import java.util.HashSet;

/**
 * The app texts downloaded from the store, per language, keyed by string resource name (SQLite).
 * AppUtils reads them for the current language and falls back to the app's own strings.
 */
public class TranslationStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "translations.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "translated_texts";

    private static TranslationStore instance;
    // Language the next saveTranslations stores entries without their own iso code under
    private static String loadingLanguage = "";

    private final Context appContext;

    private TranslationStore(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    private static synchronized TranslationStore get(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new TranslationStore(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (iso_code TEXT NOT NULL, name TEXT NOT NULL, value TEXT, "
                + "PRIMARY KEY (iso_code, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Names the language whose texts are about to be saved.
     */
    public static void setLanguage(Context context, String isoCode) {
        loadingLanguage = isoCode == null ? "" : isoCode;
    }

    /**
     * Replaces the stored texts of each language present in the given entries.
     */
    public static void saveTranslations(Context context, Translated_texts[] texts) {
        SQLiteDatabase db = get(context).getWritableDatabase();
        db.beginTransaction();
        try {
            HashSet<String> cleared = new HashSet<>();
            for (Translated_texts text : texts) {
                if (text.getName() == null || text.getName().isEmpty()) {
                    continue;
                }
                String iso = text.getIso_code() != null && !text.getIso_code().isEmpty()
                        ? text.getIso_code() : loadingLanguage;
                if (cleared.add(iso)) {
                    db.delete(TABLE, "iso_code = ?", new String[]{iso});
                }
                ContentValues values = new ContentValues();
                values.put("iso_code", iso);
                values.put("name", text.getName());
                values.put("value", text.getValue());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The stored text for a string resource name in a language, or null when there is none.
     */
    public static String getText(Context context, String isoCode, String name) {
        SQLiteDatabase db = get(context).getReadableDatabase();
        Cursor cursor = db.query(TABLE, new String[]{"value"}, "iso_code = ? AND name = ?",
                new String[]{isoCode, name}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
