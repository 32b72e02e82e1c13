/*
 * Checks how SQLiteHelper combines a SQLiteCreator for new databases with a chain of SQLiteUpdater
 * steps for existing ones. Each updater takes the previous one in its constructor, and every
 * callback appends to steps so the test can verify which callbacks ran and with which old version.
 * Opening version 1 and then version 3 of the same file must run the creator once and then the v2
 * and v3 steps in order, keeping the existing rows.
 */
package com.lorrirex.common.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrirex.common.app.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * SQLiteHelper：新建时只调用SQLiteCreator，升级时按顺序调用SQLiteUpdater链中高于旧版本的各步
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class SQLiteHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test, so each test starts with an empty list.
	 */
	private final List<String> steps = new ArrayList<String>();

	private SQLiteCreator creator(final String name, final int version) {
		return new SQLiteCreator(context) {

			@Override
			public void onCreate(SQLiteDatabase db) {
				steps.add("create v" + version);
				// The square brackets are SQLite identifier quoting.
				db.execSQL("CREATE TABLE [T_Car] ([VIN] VARCHAR(17))");
			}

			@Override
			public int getVersion() {
				return version;
			}

			@Override
			public String getName() {
				return name;
			}
		};
	}

	/** 第2版加列COLOR，第3版加列PLATE */
	private SQLiteUpdater updaters() {
		// v2 is built on the context and passed into v3's constructor, making v3 the head of a
		// chain that reaches back to v2.
		SQLiteUpdater v2 = new SQLiteUpdater(context) {

			@Override
			public int getVersion() {
				return 2;
			}

			@Override
			public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				steps.add("v2 from " + oldVersion);
				db.execSQL("ALTER TABLE [T_Car] ADD COLUMN [COLOR] VARCHAR(10)");
				// Each step returns the version it reached, which becomes the next step's
				// oldVersion, so upgrading from 1 to 3 records "v2 from 1" and then "v3 from 2".
				return getVersion();
			}
		};
		return new SQLiteUpdater(v2) {

			@Override
			public int getVersion() {
				return 3;
			}

			@Override
			public int onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				steps.add("v3 from " + oldVersion);
				db.execSQL("ALTER TABLE [T_Car] ADD COLUMN [PLATE] VARCHAR(10)");
				return getVersion();
			}
		};
	}

	@Test
	public void createsThenUpgradesStepByStep() {
		// Version 1 creates the table and inserts one VIN; dispose closes the database so the next
		// helper reopens the same file.
		SQLiteHelper v1 = new SQLiteHelper(context, null, creator("car.db", 1), updaters());
		v1.getWritableDatabase().execSQL("INSERT INTO [T_Car] VALUES ('LVSHCAMB1CE000001')");
		v1.dispose();

		// Opening the same file at version 3 upgrades from 1, so only the steps above 1 run.
		SQLiteHelper v3 = new SQLiteHelper(context, null, creator("car.db", 3), updaters());
		SQLiteDatabase db = v3.getWritableDatabase();
		assertEquals(3, db.getVersion());
		assertEquals(Arrays.asList("create v1", "v2 from 1", "v3 from 2"), steps);
		// Selecting the two added columns fails if either ALTER step was skipped.
		Cursor cursor = db.rawQuery("SELECT [VIN], [COLOR], [PLATE] FROM [T_Car]", null);
		try {
			cursor.moveToFirst();
			assertEquals(1, cursor.getCount());
			assertEquals("LVSHCAMB1CE000001", cursor.getString(0));
		} finally {
			cursor.close();
			v3.dispose();
		}
	}

	@Test
	public void newDatabaseIsOnlyCreated() {
		// A database created directly at version 3 runs only onCreate; no updater is called
		// because there is no older version.
		SQLiteHelper helper = new SQLiteHelper(context, null, creator("fresh.db", 3), updaters());
		assertEquals(3, helper.getWritableDatabase().getVersion());
		helper.dispose();
		assertEquals(Arrays.asList("create v3"), steps);
	}
}
