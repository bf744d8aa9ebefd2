/*
 * Checks DBManager's city database. A DBManager copies the database file into place only when the
 * file is missing, and the queries read provinces and cities from table t. The first test removes
 * a row from the existing file to show that a new DBManager keeps that file. It then deletes the
 * file to show that the next DBManager restores the row.
 */
package com.app.lezhur.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.app.lezhur.LeZhurApp;
import com.app.lezhur.constitem.MzCity;
import com.app.lezhur.domain.Province;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.ServerTest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DBManagerTest extends ServerTest {
    @Test
    public void cityDbIsCopiedOnlyWhenMissing() throws Exception {
        LeZhurApp app = AppSteps.waitForApp();
        File db = app.getDatabasePath(DBManager.dbName);
        assertTrue(db.exists());
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Removes the row with f1 "101", the id the later assertion expects for 杭州市.
        sql.delete("t", "f1 = ?", new String[] {"101"});
        sql.close();
        // An empty id means the city was not found, so the edited file was kept rather than copied
        // over.
        assertEquals("", new DBManager(app).queryMzCityByName("杭州市").getId());
        assertTrue(db.delete());
        // With the file gone, the new DBManager copies it afresh and the row is back.
        assertEquals("101", new DBManager(app).queryMzCityByName("杭州市").getId());
    }

    @Test
    public void queriesReadProvincesAndCities() throws Exception {
        AppSteps.waitForApp();
        DBManager manager = DBManager.get();
        List<String> provinces = new ArrayList<>();
        for (Province each : manager.queryProvince()) {
            // Each entry joins id, name and the has-city flag, as in "1浙江省true".
            provinces.add(each.mId + each.mName + each.mHasCity);
        }
        assertEquals("[1浙江省true, 2江苏省true, 3广东省true, 4上海市true, 5香港特别行政区false]", provinces.toString());

        MzCity city = manager.queryMzCityByName("杭州市");
        assertEquals("杭州市 101", city.getName() + " " + city.getId());
        assertEquals("上海市", manager.queryMzCityByName("上海市").getName());
        // a province with cities under it is not a city; an unknown name finds nothing
        assertEquals("", manager.queryMzCityByName("浙江省").getName());
        // An unknown name gives an empty result rather than null.
        assertEquals("", manager.queryMzCityByName("北京市").getId());

        List<String> cities = new ArrayList<>();
        for (MzCity each : manager.queryMzCity("2")) {
            cities.add(each.getName() + each.getId());
        }
        assertEquals("[南京市201, 苏州市202]", cities.toString());
    }
}
