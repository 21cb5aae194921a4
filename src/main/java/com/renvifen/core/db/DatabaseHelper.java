/*
 * Owns the SQLite file core.db through OrmLite and hands out one cached DAO for each of Game,
 * User, DiceGameSummary, DiceGame and PhoneContact. onCreate makes the five tables. onUpgrade
 * drops and rebuilds them, so any version change erases stored rows. resetTables empties them but
 * keeps the schema. Each DAO getter builds its DAO on first call and reuses it after that; on a
 * SQLException it logs and returns null, and the next call tries again.
 */
package com.renvifen.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.api.v2.DiceGameSummary;
import com.renvifen.core.modules.home.api.v3.User;
import com.renvifen.core.modules.invite.contacts.PhoneContact;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "com.renvifen.core.db.DatabaseHelper";
	private static final String DATABASE_NAME = "core.db";
	/**
	 * Raising this number makes the open helper call onUpgrade on existing installs, which wipes
	 * all five tables.
	 */
	private static final int DATABASE_VERSION = 41;

	private Dao<Game, Long> gameDao = null;
	private Dao<User, Long> userDao = null;
	private Dao<DiceGameSummary, Long> diceGameSummaryDao = null;
	private Dao<DiceGame, Long> diceGameDao = null;
	private Dao<PhoneContact, Long> phoneContactDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Takes a caller-chosen name, cursor factory and version; onUpgrade still rebuilds the same
	 * five tables whatever versions are given.
	 */
	public DatabaseHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// Tables are made in this order; if one fails, the later ones are skipped and the error is
		// only logged, so the database can open with some tables absent.
		try {
			TableUtils.createTable(connectionSource, Game.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, DiceGameSummary.class);
			TableUtils.createTable(connectionSource, DiceGame.class);
			TableUtils.createTable(connectionSource, PhoneContact.class);

		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to create databases", e);
		}
	}

	// Drops the old tables and creates new ones.
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors such as a missing table, so the drops go on and
			// onCreate is still reached.
			TableUtils.dropTable(connectionSource, Game.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, DiceGameSummary.class, true);
			TableUtils.dropTable(connectionSource, DiceGame.class, true);
			TableUtils.dropTable(connectionSource, PhoneContact.class, true);
			// onCreate catches its own SQLException, so a create failure is logged there and not
			// by the catch below.
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVersion + " to new " + newVersion, e);
		}
	}

	/**
	 * Deletes every row but keeps the tables and the cached DAOs; a failure stops at that table
	 * and leaves the later ones untouched.
	 */
	public void resetTables() {
		try {
			TableUtils.clearTable(getConnectionSource(), Game.class);
			TableUtils.clearTable(getConnectionSource(), User.class);
			TableUtils.clearTable(getConnectionSource(), DiceGameSummary.class);
			TableUtils.clearTable(getConnectionSource(), DiceGame.class);
			TableUtils.clearTable(getConnectionSource(), PhoneContact.class);
		} catch (SQLException e) {
		}
	}

	public Dao<Game, Long> getGameDao() {
		// Built lazily; a null return means getDao threw, and the next call retries. The other
		// getters follow the same pattern.
		if (null == gameDao) {
			try {
				gameDao = getDao(Game.class);
			} catch (SQLException e) {
				Log.e(TAG, "Problem opening game summary database");
			}
		}
		return gameDao;
	}

	public Dao<User, Long> getUserDao() {
		if (null == userDao) {
			try {
				userDao = getDao(User.class);
			} catch (SQLException e) {
				Log.e(TAG, "Problem opening user data database", e);
			}
		}
		return userDao;
	}

	public Dao<DiceGameSummary, Long> getDiceGameSummaryDao() {
		if (null == diceGameSummaryDao) {
			try {
				diceGameSummaryDao = getDao(DiceGameSummary.class);
			} catch (SQLException e) {
				Log.e(TAG, "Problem opening dice game summary database", e);
			}
		}
		return diceGameSummaryDao;
	}

	public Dao<DiceGame, Long> getDiceGameDao() {
		if (null == diceGameDao) {
			try {
				diceGameDao = getDao(DiceGame.class);
			} catch (SQLException e) {
				Log.e(TAG, "Problem opening dice game database", e);
			}
		}
		return diceGameDao;
	}

	public Dao<PhoneContact, Long> getPhoneContactDao() {
		if (null == phoneContactDao) {
			try {
				phoneContactDao = getDao(PhoneContact.class);
			} catch (SQLException e) {
				Log.e(TAG, "Problem opening phone database", e);
			}
		}
		return phoneContactDao;
	}
}
