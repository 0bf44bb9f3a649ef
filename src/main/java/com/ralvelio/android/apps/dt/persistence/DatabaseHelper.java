/*
 * Opens the SQLite file through ORMLite, creates the frames table the first time the file is
 * opened, and hands out one lazily built DAO for Frame rows. init sets the singleton and get reads
 * it, so get returns null until init has run.
 */
package com.ralvelio.android.apps.dt.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvelio.android.apps.dt.domain.Frame;

import java.sql.SQLException;

/**
 * The app's one database; init runs from the Application before any caller of get().
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "dt.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;

	private RuntimeExceptionDao<Frame, Long> frames;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static void init(Context context) {
		// Keeping the application context rather than the caller's keeps the helper from holding
		// an activity alive.
		instance = new DatabaseHelper(context.getApplicationContext());
	}

	public static DatabaseHelper get() {
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Frame.class);
		} catch (SQLException e) {
			// Wraps the checked SQLException because onCreate can't declare it, so a failed table
			// creation still fails the open.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	/**
	 * Synchronized so that two threads asking at once get one DAO instead of each building their
	 * own.
	 */
	public synchronized RuntimeExceptionDao<Frame, Long> frames() {
		if (frames == null) {
			frames = getRuntimeExceptionDao(Frame.class);
		}
		return frames;
	}
}
