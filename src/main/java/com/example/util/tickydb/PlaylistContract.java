/*
 * Table and column names shared by SqliteHelperFile, which creates the tables, and MyDB, which
 * reads and writes them, so both use the same strings.
 */
package com.example.util.tickydb;

import android.provider.BaseColumns;

public class PlaylistContract
{
	/**
	 * Columns of the playlist table. ID holds the same "_id" key that BaseColumns also names.
	 */
	public static abstract class PlayListEntry implements BaseColumns
	{
	    
		public static final String ID 		= "_id";
		public static final String TABLE_NAME 	= "playlistsv2";
		public static final String UID		= "uid";
        public static final String NAME 	= "name";
        public static final String DESCRIPTION 	= "description";
        public static final String COUNT_VIDEOS = "count_video";
        public static final String AVATAR_URI 	= "avatar";
        public static final String URL 		= "url";
        public static final String VIDEOS 		= "videos";
        public static final String CATEGORIES 	= "categories";
        public static final String HASURL       = "has_url";
        public static final String VERSION      = "version";

	}
	
	/**
	 * One row per recorded click. type holds the 1, 2 or 3 written by MyDB, and identifier holds
	 * the item id.
	 */
	public static  abstract class ClickCounterEntry implements BaseColumns
	{
		public static final String TABLE_NAME 	= "stars";
		public static final String TYPE 		= "type";
		public static final String IDENTIFIER 	= "identifier";
	}

}
