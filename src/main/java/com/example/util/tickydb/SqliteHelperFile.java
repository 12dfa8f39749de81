/*
 * Creates and upgrades the tickydb.db SQLite file at schema version 2. onCreate builds both tables
 * from the PlaylistContract names, including the version column. onUpgrade adds only that version
 * column to databases created at version 1, so fresh and upgraded databases have the same playlist
 * columns.
 */
package com.example.util.tickydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteHelperFile extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "tickydb.db";
	/**
	 * Raising this number makes existing databases run onUpgrade, so each new schema step needs
	 * its own branch there.
	 */
	public static final int DATABASE_VERSION = 2;

	public SqliteHelperFile(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row, so updates keyed by
		// _id cannot reach a later playlist.
		String playListTable = "CREATE TABLE " + PlaylistContract.PlayListEntry.TABLE_NAME +
				" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
				PlaylistContract.PlayListEntry.UID + " TEXT NOT NULL," +
				PlaylistContract.PlayListEntry.NAME + " TEXT NOT NULL," +
                PlaylistContract.PlayListEntry.DESCRIPTION + " TEXT," +
                PlaylistContract.PlayListEntry.COUNT_VIDEOS + " INT," +
                PlaylistContract.PlayListEntry.AVATAR_URI + " TEXT," +
                PlaylistContract.PlayListEntry.VIDEOS + " TEXT," +
                PlaylistContract.PlayListEntry.CATEGORIES + " TEXT," +
				PlaylistContract.PlayListEntry.URL + " TEXT," +
                PlaylistContract.PlayListEntry.VERSION + " VARCHAR," +
                PlaylistContract.PlayListEntry.HASURL + " INT)";

		
		 // type is declared TEXT, so the integers MyDB puts there are stored as text. This matches
		 // the string argument used when querying.
		 String clicksCounterTable = "CREATE TABLE " + PlaylistContract.ClickCounterEntry.TABLE_NAME +
		 		" (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		 		PlaylistContract.ClickCounterEntry.TYPE + " TEXT NOT NULL," +
	            PlaylistContract.ClickCounterEntry.IDENTIFIER + " TEXT)";
		
		db.execSQL(playListTable);
		db.execSQL(clicksCounterTable);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Example: a version 1 database opened at version 2 gains the version column with default
		// 0.0; an oldVersion of 2 or more skips this step.
		if(oldVersion < 2){
		String versionTable="ALTER TABLE " + PlaylistContract.PlayListEntry.TABLE_NAME + " ADD COLUMN "+PlaylistContract.PlayListEntry.VERSION+" VARCHAR DEFAULT 0.0";
				
		db.execSQL(versionTable);
		}
		

	}

}
