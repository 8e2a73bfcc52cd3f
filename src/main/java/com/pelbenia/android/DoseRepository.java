/*
 * Reads and writes one dose value per day in the sunlog table through DatabaseHelper. Each call
 * opens the database and closes it before returning, and errors come back as sentinel return
 * values rather than exceptions.
 */
package com.pelbenia.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DoseRepository 
{

	private DatabaseHelper dbHelper;
	
	public DoseRepository(Context context)
	{
		dbHelper = new DatabaseHelper(this, context);
	}
	
	/**
	 * The day is matched as exact text, so the date must use the same format it was stored with.
	 * With no ordering, the first of several matching rows is whichever one SQLite yields first;
	 * -1 means no row or a failed query.
	 */
	float getDose(String date) 	// retrieve the first dose value for date
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String[] columns = {"dose"};
		String[] selectionArgs = {date};

		Cursor c;
		try
		{
			c = db.query("sunlog", columns, "day=?", selectionArgs, null, null, null);
		}
		catch(SQLException e)
		{
			db.close();
			return -1f;
		}

		float dose;
		if (c == null || c.getCount() <= 0) 
		{
			dose = -1f;
		}
		else
		{
			c.moveToFirst();
			dose = c.getFloat(0);
		}
		if (c != null)
			c.close();
		db.close();
		return dose;
	}



	long insertDose(String date, float dose)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("day", date);
		values.put("dose", dose);

		long rows;
		try
		{
		    // SQLiteDatabase.insert returns the new row ID, or -1 on its own failure; a thrown
		    // SQLException gives 0 instead.
		    rows = db.insert("sunlog", null, values);
			db.close();
		}
		catch(SQLException e)
		{
			db.close();
			return 0;
		}
		return rows;
	}



	int updateDose(String date, float dose)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("dose", dose);

		String[] args = {date}; // update row(s) with matching date
		int rows;
		try
		{
		    // Returns the count of changed rows, so 0 means no row had this date and nothing was
		    // inserted.
		    rows = db.update("sunlog", values, "day=?", args);
		    db.close();
		}
		catch(SQLException e)
		{
			db.close();
			return -1;
		}

		return rows;
	}

}
