/*
 * Copies a bundled SQLite file from raw resources into the app's database directory the first time
 * the class is constructed, then opens it lazily and reads table t into Province and MzCity lists.
 * Every query method except queryMzCity opens mDb when it is still null; queryMzCity uses mDb as
 * it is, so another query has to run before it. Each method closes its cursor in finally, and on
 * an exception it prints the trace and returns the default or partial result.
 */
package com.app.lezhur.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.app.ilezhur.R;
import com.app.lezhur.constitem.MzCity;
import com.app.lezhur.domain.Province;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * A database util. This class manage city.db.
 */
public class DBManager {
	
	private static DBManager mSingleton = null;
	
	public static DBManager get(){
		assert mSingleton != null;
		return mSingleton;
	}
	
	public static void startup(Context context){
		assert mSingleton == null;
		mSingleton = new DBManager(context);
	}
	
	private final String DATABASE_PATH;
	private SQLiteDatabase mDb;
	private Context mContext;
	public static String dbName = "city.db";

	public DBManager(Context context) {
		mContext = context;
		// The file name is only a probe: its parent gives the databases directory.
		File f = context.getDatabasePath("name");
		File dataBaseDir = f.getParentFile();
		if (!dataBaseDir.exists()) {
			dataBaseDir.mkdir();
		}
		DATABASE_PATH = dataBaseDir.getAbsolutePath();
		File dbCity = new File(dataBaseDir, dbName);
		// The copy happens only when the file is missing, so an existing file is never overwritten
		// from the resource.
		if (!dbCity.exists()) {
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The second file, dbName plus "a", is opened and given an empty table t only on the call that
	 * first opens mDb; every call logs each row of the main table t.
	 */
	public void translateDb() {
		SQLiteDatabase dbBak = null;
		Cursor c = null;
		try {
			if (mDb == null) {
				mDb = SQLiteDatabase.openOrCreateDatabase(new File(
						DATABASE_PATH, dbName), null);

				dbBak = SQLiteDatabase.openOrCreateDatabase(new File(
						DATABASE_PATH, dbName + "a"), null);
				String createTable = "CREATE TABLE IF NOT EXISTS t ( f1 INTEGER,  f2 INTEGER,  f3 TEXT,  f4 INTEGER,  f5 DOUBLE,  f6 DOUBLE,  f7 INTEGER,  f8 TEXT );";
				dbBak.execSQL(createTable);
			}
			// The columns are read by position 0 to 7, matching the eight-column layout declared
			// above.
			c = mDb.rawQuery("select * from t", new String[] {});
			if (c.moveToFirst()) {
				do {
					Log.i("",
							"table: " + c.getInt(0) + " " + c.getInt(1) + " "
									+ c.getString(2) + " " + c.getInt(3) + " "
									+ c.getDouble(4) + " " + c.getDouble(5)
									+ " " + c.getInt(6) + " " + c.getString(7));
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
			if (dbBak != null)
				dbBak.close();
		}
	}

	public List<Province> queryProvince() {
		Cursor c = null;
		List<Province> provinceList = new LinkedList<Province>();
		try {
			if (mDb == null) {
				mDb = SQLiteDatabase.openOrCreateDatabase(new File(
						DATABASE_PATH, dbName), null);
			}
			// Each row with f4 = 1 becomes a Province built from columns 0 and 2, plus a flag that
			// is true when column 6 is null or empty.
			c = mDb.rawQuery("select * from t where f4 = 1", new String[] {});
			if (c.moveToFirst()) {
				do {
					provinceList.add(new Province(c.getString(0), c
							.getString(2), TextUtils.isEmpty(c.getString(6))));
					Log.i("",
							"table: " + c.getString(0) + " " + c.getString(1)
									+ " " + c.getString(2) + " "
									+ c.getString(3) + " " + c.getString(4)
									+ " " + c.getString(5) + " "
									+ c.getString(6));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return provinceList;
	}

	public MzCity queryMzCityByName(String city) {
		MzCity mzCity = new MzCity("", "");
		Cursor c = null;
		try {
			if (mDb == null) {
				mDb = SQLiteDatabase.openOrCreateDatabase(new File(
						DATABASE_PATH, dbName), null);
			}
			// The last occurrence of that character and everything after it are cut only when the
			// index is above 0; for a three-character name ending in it, index 2 leaves the first
			// two characters.
			int index = city.lastIndexOf("市");
			String shortName = city;
			if (index > 0) {
				shortName = city.substring(0, index);
			}
			// Substring match on f3, limited to rows whose f7 is null; only the first matching row
			// is used.
			String query = "select * from t where f3 like ? and f7 is null";
			c = mDb.rawQuery(query, new String[] { "%" + shortName + "%" });
			if (c.moveToFirst()) {
				mzCity = new MzCity(c.getString(2), c.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// When no row matches or an error occurs, the result is the placeholder city with an empty
		// name and an empty id.
		return mzCity;
	}

	public List<MzCity> queryMzCity(String id) {
		Cursor c = null;
		List<MzCity> mzCityList = new LinkedList<MzCity>();
		try {
			// Rows whose f2 equals the given id are returned, each as a city named by column 2
			// with its id from column 0.
			String query = "select * from t where f2 = ?";
			c = mDb.rawQuery(query, new String[] { id });
			if (c.moveToFirst()) {
				do {
					mzCityList.add(new MzCity(c.getString(2), c.getString(0)));
					Log.i("",
							"table: " + c.getString(0) + " " + c.getString(1)
									+ " " + c.getString(2) + " "
									+ c.getString(3) + " " + c.getString(4)
									+ " " + c.getString(5) + " "
									+ c.getString(6));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mzCityList;
	}

	private void copyDataBase() throws IOException {
		FileOutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(new File(DATABASE_PATH, dbName));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		InputStream cityDbIs = mContext.getResources().openRawResource(
				R.raw.city);

		// 从city.db省份数据库里读取字节数据到buffer
		byte[] buffer = new byte[8192];
		int cityLength = 0;
		try {
			// read returns -1 at end of stream, so the loop stops on any non-positive count; data
			// is copied in 8192-byte chunks.
			while ((cityLength = cityDbIs.read(buffer)) > 0) {
				// 将buffer中的字节数据写入到city.db数据库中
				myOutput.write(buffer, 0, cityLength);
				myOutput.flush();
			}
		} catch (IOException e) {
		}

		// A read or write error above is swallowed, so the streams are still closed here, and the
		// file can stay partly written; the constructor's exists check then skips the copy on
		// later starts.
		try {
			cityDbIs.close();
			myOutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
