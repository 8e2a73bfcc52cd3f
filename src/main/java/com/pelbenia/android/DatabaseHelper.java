/*
 * Opens the SQLite file Sunmonitor.db at schema version 1 and creates its single sunlog table,
 * which holds a day and a dose per row under an integer _id key.
 */
package com.pelbenia.android;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper 
{
	final DoseRepository repository;

	public DatabaseHelper(DoseRepository doseRepository, Context context) 
	{
		super(context, "Sunmonitor.db", null, 1);
		repository = doseRepository;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String query = "CREATE TABLE sunlog(_id INTEGER PRIMARY KEY,";
		query += "day DATE, dose FLOAT)";

		try
		{
			// A failed create is swallowed here, so the error would only surface later, when
			// queries touch sunlog.
			db.execSQL(query);
		}
		catch(SQLException e)
		{
			// failure is ignored
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
	{
		try
		{
			// Any version change, up or down, drops sunlog and recreates it empty, so every stored
			// dose is lost.
			db.execSQL("DROP TABLE IF EXISTS sunlog");
		}
		catch(SQLException e)
		{
			// failure is ignored
		}
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldV, int newV)
	{
		onUpgrade(db, oldV, newV);
	}

}
