/*
 * Checks that ConstItemsManager shows a saved copy of the city and make-up type lists until a
 * fetch from the server succeeds, that it then keeps the fetched lists, and that its finders
 * answer from those lists. The server is chosen through the "lezhur.base_uri" system property
 * followed by setServerEnv. A server started and stopped in setUp leaves an address that refuses
 * connections. tearDown points the property back at the shared server.
 */
package com.app.lezhur.constitem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.lezhur.LeZhurApp;
import com.app.lezhur.domain.web.LzServerUriConfig;
import com.app.lezhur.domain.web.LzStore;
import com.app.testing.AppSteps;
import com.app.testing.AppTestRunner;
import com.app.testing.MainLooper;
import com.app.testing.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.server.StubServer;

@RunWith(AppTestRunner.class)
public class ConstItemsManagerTest extends ServerTest {
    /**
     * The shared server's lists in the format of names(): the cities' List.toString followed
     * directly by the types'.
     */
    private static final String SERVED = "[全国, 北京, 上海, 广州, 深圳, 其他城市][不限, 新娘妆, 日常妆, 晚宴妆]";

    private LeZhurApp mApp;
    private String mDeadUri;

    @Before
    public void setUp() throws Exception {
        mApp = AppSteps.waitForApp();
        // Port 0 takes any free port; stopping the server at once leaves an address nothing
        // listens on, so fetches there fail.
        StubServer dead = new StubServer(0).start();
        mDeadUri = dead.getBaseUri();
        dead.stop();
    }

    @After
    public void tearDown() {
        // the next test's app asks the shared server again
        System.setProperty("lezhur.base_uri", server().getBaseUri());
    }

    private static void useServer(String baseUri) {
        System.setProperty("lezhur.base_uri", baseUri);
        LzServerUriConfig.get().setServerEnv(1);
    }

    private static String names(ConstItemsManager manager) {
        List<String> cities = new ArrayList<>(), types = new ArrayList<>();
        for (MzCity each : manager.getMzCities()) {
            cities.add(each.getName());
        }
        for (MzType each : manager.getMzTypes()) {
            types.add(each.getName());
        }
        // Joining the two List.toString forms gives, for example, "[全国, 杭州, 其他城市][不限, 舞台妆]".
        return cities + "" + types;
    }

    private ConstItemsManager fetched() throws Exception {
        useServer(server().getBaseUri());
        final ConstItemsManager manager = new ConstItemsManager(mApp);
        // More than three cities means the fetch landed: the saved copy gives three (全国, 杭州,
        // 其他城市), while the server's lists give six.
        MainLooper.idleUntil("const items", () -> manager.getMzCities().size() > 3);
        return manager;
    }

    @Test
    public void listsComeFromSavedCopyUntilAFetchSucceeds() throws Exception {
        // commit writes synchronously, so the manager constructed below reads this copy; it holds
        // one type and one city.
        mApp.getSharedPreferences("constItem", 0).edit().putString("constItem",
                "{\"mztypes\":[{\"id\":\"7\",\"name\":\"舞台妆\"}],\"mzcities\":[{\"id\":\"9\",\"name\":\"杭州\"}]}").commit();
        useServer(mDeadUri);
        ConstItemsManager failed = new ConstItemsManager(mApp);
        // The saved city is wrapped between 全国 and 其他城市, and the types start with 不限, even though
        // the saved copy lists neither.
        assertEquals("[全国, 杭州, 其他城市][不限, 舞台妆]", names(failed));
        // the store runs its sessions in turn: once this one fails, the manager's has failed too
        final boolean[] done = {false};
        LzStore.get().FetchConstItems(new LzStore.FetchConstItemsHandler() {
            @Override
            public void onFetchConstItemsOk(ConstItem[] items) {}

            @Override
            public void onFetchConstItemsError(String reason) {
                done[0] = true;
            }
        });
        MainLooper.idleUntil("failed fetch", () -> done[0]);
        // The lists are unchanged after the failed fetch.
        assertEquals("[全国, 杭州, 其他城市][不限, 舞台妆]", names(failed));

        assertEquals(SERVED, names(fetched()));
        useServer(mDeadUri);
        // A new manager with no reachable server shows the served lists, so the successful fetch
        // replaced the saved copy.
        assertEquals(SERVED, names(new ConstItemsManager(mApp)));
    }

    @Test
    public void findersAnswerFromTheLists() throws Exception {
        ConstItemsManager manager = fetched();
        assertEquals("2", manager.findCityId("上海"));
        // An unknown city gets id "0", and an unknown type below does too.
        assertEquals("0", manager.findCityId("杭州"));
        assertTrue(manager.isAvailableCity("北京"));
        // 其他城市 is in the list but does not count as an available city.
        assertFalse(manager.isAvailableCity("其他城市"));
        assertEquals("深圳", manager.findCityNameLike("深圳市").getName());
        assertEquals("广州", manager.findCityNameLike("广").getName());
        // No city name matches, so the result falls back to 全国; 深圳市 and 广 above match by shared
        // prefix.
        assertEquals("全国", manager.findCityNameLike("杭州市").getName());
        assertEquals("3", manager.findMzTypeId("晚宴妆"));
        assertEquals("0", manager.findMzTypeId("舞台妆"));
        assertEquals("日常妆", manager.findMzTypeName("2"));
        // An unknown type id gives 不限.
        assertEquals("不限", manager.findMzTypeName("9"));
    }
}
