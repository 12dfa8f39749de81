/*
 * Wraps the tickydb SQLite database, which holds playlist rows and click-count rows. The
 * constructor opens one writable handle through SqliteHelperFile, and the other methods use that
 * handle until close is called. Before insertPlaylist or updateList store the categories and
 * videos JSON text, each category and each video gets a fresh "id": a parent id followed by a
 * suffix from generateRandomUID, which never repeats within the process. The three click-counter
 * methods raise the in-memory counter of an ItemLatest and insert one row tagged with a type code:
 * 1 for playlist, 2 for category, 3 for video.
 */
package com.example.util.tickydb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.item.ItemLatest;
import com.example.util.tickydb.PlaylistContract.ClickCounterEntry;
import com.example.util.tickydb.PlaylistContract.PlayListEntry;
import com.velsarex.player.MainActivity;

import org.json.JSONArray;

public class MyDB
{
	private SQLiteDatabase database;

	/**
	 * If the helper cannot open the database, the exception is printed and database stays null for
	 * this instance.
	 */
	public MyDB(Context context)
	{
		SqliteHelperFile helper;

		try
		{
			helper = new SqliteHelperFile(context);
			database = helper.getWritableDatabase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Last value handed out by generateRandomUID. It is shared by every MyDB instance and is only
	 * read and written inside that synchronized method.
	 */
	private static long lastUID;

	/**
	 * Current time in milliseconds as decimal text, e.g. 1234 gives "1234". A call within the same
	 * millisecond as an earlier one gets the next number up instead, so no two calls return the
	 * same text.
	 */
	private static synchronized String generateRandomUID()
	{
		long currentTimeMillis = lastUID = Math.max(System.currentTimeMillis(), lastUID + 1);
		return currentTimeMillis + "";

	}


	/**
	 * Returns the new row id from insert, or -1 when the insert fails or any JSON step throws; in
	 * that case no row is written.
	 */
	public long insertPlaylist(String uid, String name, String desc, String countVideos, String avatar, String videos, String categories,String url, boolean hasUrl , int pwd_protect, String version)
	{
		String categoryId, videoId;
		long id = -1;
		try
		{
			if (categories != null && categories.length() > 0)
			{
				// Example: uid "p7" with suffix "1000" gives category id "p71000". Its first video
				// then gets "p71000" plus the next suffix, such as "p710001001".
				JSONArray array = new JSONArray(categories);

				for (int i = 0; i < array.length(); i++) {
					String randomId = generateRandomUID();
					categoryId = uid + randomId;
					array.getJSONObject(i).put("id", categoryId);

					if (array.getJSONObject(i).has("videos"))
					{
						JSONArray vids = array.getJSONObject(i).optJSONArray("videos");
						if (vids != null && vids.length() > 0)
						{
							for (int j = 0; j < vids.length(); j++)
							{
								String vRandId = generateRandomUID();
								videoId = categoryId + vRandId;
								vids.getJSONObject(j).put("id", videoId);
							}
							// The nested videos array is written back as JSON string text, not as
							// an array, so it needs a second parse when read from the stored
							// categories.
							array.getJSONObject(i).put("videos", vids.toString());
						}
					}
				}
				categories = array.toString();
			}

			// Top-level videos get the playlist uid as their prefix directly, not a category id.
			if (videos != null && videos.length() > 0) {
				JSONArray array = new JSONArray(videos);

				for (int j = 0; j < array.length(); j++)
				{
					String vRandId = generateRandomUID();
					videoId = uid + vRandId;
					array.getJSONObject(j).put("id", videoId);
				}
				videos = array.toString();
			}

			ContentValues values = new ContentValues();
			values.put(PlayListEntry.UID, uid);
			values.put(PlayListEntry.NAME, name);
			values.put(PlayListEntry.DESCRIPTION, desc);
			values.put(PlayListEntry.COUNT_VIDEOS, countVideos);
			values.put(PlayListEntry.AVATAR_URI, avatar);
			values.put(PlayListEntry.URL, url);
			values.put(PlayListEntry.CATEGORIES, categories);
			values.put(PlayListEntry.VIDEOS, videos);
			// SQLite has no boolean type, so hasUrl is stored as 1 or 0 in the INT column.
			values.put(PlayListEntry.HASURL, hasUrl ? 1 : 0);
			values.put(PlayListEntry.VERSION, version);

			id = database.insert(PlaylistContract.PlayListEntry.TABLE_NAME, null, values);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return id;
	}

	
	public Cursor getVideoLists()
	{
		// Runs a distinct query over all columns. The cursor is moved to the first row before it
		// is returned; on an empty table moveToFirst returns false and there is no row to read.
		// The caller owns the cursor and closes it.
		Cursor cursor = database.query(true, PlayListEntry.TABLE_NAME, null, null, null, null, null, null, null);

		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	
	public Cursor getVideoLists(String url)
	{
		String where = PlayListEntry.URL + "=?";
		String[] selectionArgs = { url };
		Cursor cursor = null;
		// Same query, limited to rows whose url column equals the argument. The url is passed as a
		// bound argument, so quotes in it never enter the SQL text.
		cursor = database.query(true, PlayListEntry.TABLE_NAME, null, where, selectionArgs, null, null, null, null);
		
		if (cursor != null)
		{
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public Cursor getStarPerEntry(int type,String identifier)
	{
		String where = ClickCounterEntry.IDENTIFIER +"=? and "+ ClickCounterEntry.TYPE + "=?";
		// type is converted to text to match the TEXT column. Because each click inserts one row,
		// the number of rows matched is the number of clicks recorded for that identifier and
		// type.
		String[] selectionArgs = { identifier, String.valueOf(type) };
		Cursor cursor = null;
		cursor = database.query(true, ClickCounterEntry.TABLE_NAME, null, where, selectionArgs, null, null, null, null);
		
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	

	
	public int deletePlaylist(String uid)
	{
		String where = PlayListEntry.UID+ " =?";
		String[] playlistUID = { uid }; 
		
		// Returns the number of rows deleted, which is 0 when no playlist has that uid.
		return database.delete(PlaylistContract.PlayListEntry.TABLE_NAME, where, playlistUID);
	}
	
	 public void addPlayListClickCounter(ItemLatest item)
	    {
	        try 
	        {
	        	// The counter is raised on the item before the insert. Insert reports failure by
	        	// returning -1 rather than throwing, so the raised counter is kept either way.
	        	double stars = item.getCounter() + 1;
	            item.setCounter(stars);
	            ContentValues values = new ContentValues();
	            values.put("type", 1);
	            values.put("identifier", item.getId());
	            database.insert(PlaylistContract.ClickCounterEntry.TABLE_NAME, null, values);
	            
	            // Refreshes the list only at exactly 10, 25, 50, 100 or 150. Example: a counter of
	            // 9 becomes 10 and triggers a refresh; a move from 10 to 11 does not.
	            if (item.getCounter() == 10 || item.getCounter() == 25 || item.getCounter() == 50 || item.getCounter() == 100 || item.getCounter() == 150)
	            {
	                 MainActivity.latestFragment.refresh();
	            }

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 
	 /**
	  * Same steps as addPlayListClickCounter with type 2, and no refresh.
	  */
	 public void addCategoryClickCounter(ItemLatest item)
	    {
	        try 
	        {
	        	double stars = item.getCounter() + 1;
	            item.setCounter(stars);
	            ContentValues values = new ContentValues();
	            values.put("type", 2);
	            values.put("identifier", item.getId());
	            database.insert(PlaylistContract.ClickCounterEntry.TABLE_NAME, null, values);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	 
	 
	 /**
	  * Same steps as addPlayListClickCounter with type 3, and no refresh.
	  */
	 public void addVideoClickCounter(ItemLatest item)
	    {
	        try 
	        {
	        	double stars = item.getCounter() + 1;
	            item.setCounter(stars);
	            ContentValues values = new ContentValues();
	            values.put("type", 3);
	            values.put("identifier", item.getId());
	            database.insert(PlaylistContract.ClickCounterEntry.TABLE_NAME, null, values);

	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	 /**
	  * Builds ids the same way as insertPlaylist, but the prefix is the numeric row id instead of
	  * the uid. Every id already present in the JSON is replaced, so ids change on each update. It
	  * then rewrites the avatar, videos, name and categories of the row whose _id equals id.
	  */
	 public void updateList(int id, String avatar, String videos, String name, String categories) {

		String videoId, playListId;
		try {

			if (categories != null && categories.length() > 0) {
				JSONArray array = new JSONArray(categories);

				for (int i = 0; i < array.length(); i++) {
					String randomId = generateRandomUID();
					playListId = id + randomId;
					array.getJSONObject(i).put("id", playListId);

					if (array.getJSONObject(i).has("videos")) {
						JSONArray vids = array.getJSONObject(i).optJSONArray("videos");
						if (vids != null && vids.length() > 0) {
							for (int j = 0; j < vids.length(); j++) {
								String vRandId = generateRandomUID();
								videoId = playListId + vRandId;
								vids.getJSONObject(j).put("id", videoId);
							}

							array.getJSONObject(i).put("videos", vids.toString());
						}
					}
				}
				categories = array.toString();
			}

			if (videos != null && videos.length() > 0) {
				JSONArray array = new JSONArray(videos);

				for (int j = 0; j < array.length(); j++) {
					String vRandId = generateRandomUID();
					videoId = id + vRandId;
					array.getJSONObject(j).put("id", videoId);
				}
				videos = array.toString();
			}

			ContentValues values = new ContentValues();

			values.put(PlayListEntry.AVATAR_URI, avatar);
			values.put(PlayListEntry.VIDEOS, videos);
			values.put(PlayListEntry.NAME, name);
			values.put(PlayListEntry.CATEGORIES, categories);

			// id is an int, so concatenation yields plain digits in the where clause. If no row
			// has that id, nothing is updated, and the result is not checked.
			database.update(PlayListEntry.TABLE_NAME, values, "_id=" + id, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Closes this instance's connection; it cannot be used afterwards.
	 */
	public void close()
	{
		database.close();
	}

}
