package com.eltario.dfnapp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eltario.dfnapp.AppFlow;
import com.eltario.dfnapp.DfnApplication;
import com.lorrirex.common.enums.CipherType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 本地数据：数据库的创建与升级（DfnappDatabaseCreator、DatabaseUpdaterV1/V2、CityDownloadUpdater）、
 * 密钥库（CipherKeyGeneraterHelper）、下载的城市数据。
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

	private final DfnApplication app = DfnApplication.getApp();

	@Before
	public void setUp() {
		// 启动时的经销商、城市下载先落地，不与下面换数据库文件交错
		assertTrue(AppFlow.waitFor(() -> !new DlrDownloadHelper(app).isEmptyTable() && !new CityDownloadHelper(app).isTableEmpty()));
	}

	@After
	public void tearDown() {
		// Closes the app's database, so the next test or file swap starts from a closed handle.
		app.disposeDatabase();
	}

	private List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		Cursor cursor = app.getSQLiteHelper().getReadableDatabase().rawQuery("PRAGMA table_info([" + table + "])", null);
		while (cursor.moveToNext()) names.add(cursor.getString(1));
		cursor.close();
		return names;
	}

	private int count(String table) {
		Cursor cursor = app.getSQLiteHelper().getReadableDatabase().rawQuery("SELECT COUNT(*) FROM [" + table + "]", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/** 换上一个旧版本的数据库文件，应用再打开它时升级 */
	private SQLiteDatabase oldDatabase(int version) {
		// The app's open handle is dropped first, so it does not keep using the file that is
		// deleted next.
		app.disposeDatabase();
		File path = app.getDatabasePath("Dfnapp.db");
		app.deleteDatabase("Dfnapp.db");
		path.getParentFile().mkdirs();
		// Seeds one transfer row and one AES key row so that later checks can see they survive the
		// upgrade. The returned handle is still open, and the caller must close it before the app
		// reopens the file.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.setVersion(version);
		db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_FILETRANSFER_HISTORY);
		db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_CIPHER_KEY_GENERATER);
		db.execSQL("INSERT INTO [T_File_Transfer] ([Guid], [Is_Download], [Block_Current_Size]) VALUES ('g1', 1, 2)");
		db.execSQL("INSERT INTO [T_Table_cipher_key_generater] ([Key_Type_Value], [Key_Type_Name], [Key]) VALUES ("
				+ CipherType.AES.value() + ", '" + CipherType.AES.getName() + "', 'b2xkLWtleS0xMjM0NTY3OA==')");
		return db;
	}

	@Test
	public void theStartCreatesVersion3WithOneKeyOfEachKindThatLaterStartsKeep() {
		assertEquals(3, app.getSQLiteHelper().getReadableDatabase().getVersion());
		for (String table : Arrays.asList("T_File_Transfer", "T_Table_cipher_key_generater", "T_Table_fours_download",
				"T_Table_city_download", "T_Table_carrentaldata_download")) {
			assertFalse(table, columns(table).isEmpty());
		}
		// A fresh start is expected to hold four default key rows.
		assertEquals(4, count("T_Table_cipher_key_generater"));

		// 登录信息以AES密钥加密保存；再次启动时的密钥初始化不换密钥，登录信息仍能读出
		AppFlow.login("100001", "MR20123456");
		assertTrue(AppFlow.waitFor(() -> app.isLoggedIn()));
		CipherKeyGeneraterHelper keys = new CipherKeyGeneraterHelper(app);
		String aes = keys.queryKey(CipherType.AES.value(), CipherType.AES.getName());
		// Inserting the defaults a second time must leave the four rows and the AES key unchanged.
		// The stored login can then still be decrypted, which the VIN check shows.
		keys.insertDefaultKeys();
		assertEquals(4, count("T_Table_cipher_key_generater"));
		assertEquals(aes, keys.queryKey(CipherType.AES.value(), CipherType.AES.getName()));
		assertEquals("LGBH52E02DY100001", app.getPersonalInfo().get("VIN"));
	}

	@Test
	public void upgradingFromVersion2RebuildsOnlyTheCityTable() {
		SQLiteDatabase db = oldDatabase(2);
		db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_FOURS_DOWNLOAD);
		db.execSQL(DfnappDatabaseCreator.SQL_CREATE_TABLE_CARRENTALDATA_DOWNLOAD);
		// Builds the city table in its older layout, which lacks the CITY_ATTRIBUTE and backup
		// columns.
		db.execSQL("CREATE TABLE [T_Table_city_download] ([ID] INTEGER PRIMARY KEY AUTOINCREMENT, [MAPPING_ID] VARCHAR(50),"
				+ " [HEAD_LETTER] VARCHAR(10), [PROVINCE_NAME] VARCHAR(50), [CITY_NAME] VARCHAR(50), [AREA_CODE] VARCHAR(50),"
				+ " [LAST_UPDATED_DATE] TIMESTAMP, [CACHE_FLAG] VARCHAR(10))");
		db.execSQL("INSERT INTO [T_Table_fours_download] ([DLR_CODE], [DLR_SHORT_NAME]) VALUES ('H2101', '武汉汉口')");
		db.execSQL("INSERT INTO [T_Table_city_download] ([MAPPING_ID], [CITY_NAME]) VALUES ('1701', '武汉市')");
		db.close();

		CityDownloadHelper cities = new CityDownloadHelper(app);
		// 城市表按新结构重建，下次启动重新下载全部城市
		assertTrue(cities.isTableEmpty());
		assertTrue(columns("T_Table_city_download").containsAll(Arrays.asList("CITY_ATTRIBUTE", "BACKUP1", "BACKUP2")));
		assertEquals(3, app.getSQLiteHelper().getReadableDatabase().getVersion());
		assertEquals(1, count("T_Table_fours_download"));
		assertEquals(1, count("T_File_Transfer"));
		assertEquals("b2xkLWtleS0xMjM0NTY3OA==",
				new CipherKeyGeneraterHelper(app).queryKey(CipherType.AES.value(), CipherType.AES.getName()));
	}

	@Test
	public void upgradingFromVersion1CreatesTheDownloadTablesAndKeepsTransfersAndKeys() {
		oldDatabase(1).close();

		// Upgrading from version 1 adds the download tables empty. The key table keeps its single
		// seeded row, so this upgrade path inserts no default keys.
		assertTrue(new DlrDownloadHelper(app).isEmptyTable());
		assertTrue(columns("T_Table_carrentaldata_download").contains("ATTR1"));
		assertTrue(columns("T_Table_city_download").contains("CITY_ATTRIBUTE"));
		assertEquals(1, count("T_File_Transfer"));
		assertEquals(1, count("T_Table_cipher_key_generater"));
	}

	@Test
	public void aChangedCityReplacesItsRowAndCitiesAreChosenByAttributeBits() {
		CityDownloadHelper cities = new CityDownloadHelper(app);
		int downloaded = count("T_Table_city_download");
		cities.saveAll(new ArrayList<HashMap<String, String>>(Arrays.asList(city("9701", "仙桃市", "4"),
				city("9702", "潜江市", "12"), city("9703", "天门市", "8"))));
		// 之后的增量下载带来改过的仙桃市
		cities.saveAll(new ArrayList<HashMap<String, String>>(Arrays.asList(city("9701", "仙桃市", "12"))));

		// The second save reuses mapping ID 9701, so it replaces that row: three rows are added,
		// not four.
		assertEquals(downloaded + 3, count("T_Table_city_download"));
		List<String> both = new ArrayList<String>();
		// Querying attribute 12, which is 8 + 4, is expected to return only rows that hold both
		// bits. The updated city and the one saved with 12 match, while the city saved with 8 is
		// left out.
		for (HashMap<String, String> row : cities.queryByAttribute(12)) both.add(row.get("CITY_NAME"));
		assertEquals(Arrays.asList("仙桃市", "潜江市"), both);
		both.clear();
		for (HashMap<String, String> row : cities.queryByAttribute(8)) both.add(row.get("CITY_NAME"));
		// Attribute 8 matches the two rows with 12 as well as the row with 8, which gives 3.
		assertEquals(3, both.size());
	}

	private static HashMap<String, String> city(String mappingId, String name, String attribute) {
		HashMap<String, String> city = new HashMap<String, String>();
		city.put("MAPPING_ID", mappingId);
		city.put("CITY_NAME", name);
		city.put("PROVINCE_NAME", "省");
		city.put("CITY_ATTRIBUTE", attribute);
		return city;
	}
}
