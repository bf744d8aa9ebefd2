/*
 * Checks how Dresser, Blog and Order read the server's JSON: money fields arrive in hundredths,
 * flags arrive as numbers, and missing fields give empty values rather than nulls. Each test
 * builds an object from a JSON literal and reads it back through its getters.
 */
package com.app.lezhur.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.testing.AppTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The rules by which the domain classes read the server's JSON. */
@RunWith(AppTestRunner.class)
public class DomainParsingTest {

    @Test
    public void dresserReadsPriceFlagsStarAndPortrait() throws Exception {
        Dresser user = new Dresser(new JSONObject("{\"avg_price\":12345,\"renzhenging\":2,\"xingzuo\":\"leo\"}"));
        // 12345 is shown as "123": the price in whole units, with the fraction of 123.45 dropped.
        assertEquals("123", user.getAvgPrice());
        // A renzhenging value of 2 does not count as authenticating, while is_worker 1 below does.
        assertFalse(user.isAuthenticating());
        // "leo" maps to 狮子座; a sign name that is not known gives "".
        assertEquals("狮子座", user.getStar());
        // Without a portrait the picture object still exists, with an empty URI.
        assertEquals("", user.getCustomPic().getUriS());

        Dresser worker = new Dresser(new JSONObject("{\"is_worker\":1,\"xingzuo\":\"Ophiuchus\",\"portrait\":{\"s\":\"http://p/s\"}}"));
        assertTrue(worker.isAuthenticating());
        assertEquals("", worker.getStar());
        assertEquals("http://p/s", worker.getCustomPic().getUriS());
    }

    @Test
    public void blogTakesConsecutivePicturesAndKeepsItsLikeCount() throws Exception {
        Blog blog = new Blog(new JSONObject("{\"count_like\":3,\"like_byme\":true,\"z_t\":1500000000000,"
                + "\"user\":{\"nick_name\":\"阿丽\"},\"img0\":{\"l\":\"a\"},\"img1\":{\"l\":\"b\"},\"img3\":{\"l\":\"d\"}}"));
        // img0 and img1 are read; img2 is missing, so img3 is ignored, giving two pictures and
        // null at index 2.
        assertEquals(2, blog.getCustomPic().size());
        assertEquals("b", blog.getCustomPic(1).getUriL());
        assertNull(blog.getCustomPic(2));
        assertEquals("阿丽", blog.getDresser().getNiceName());
        assertEquals(1500000000000L, blog.getTime());

        // Clearing the liked flag leaves the count at 3.
        blog.changeLikeStatus(false);
        assertFalse(blog.isLiked());
        assertEquals(3, blog.getLikeNum());
    }

    @Test
    public void orderKeepsOrderAndPayIdsApartAndReadsItsActions() throws Exception {
        Order order = new Order(new JSONObject("{\"sid\":\"S1\",\"id\":\"P1\",\"real_price\":8850,\"canSellerConfirm\":0,"
                + "\"canPay\":2,\"fuwu\":{\"price\":2999},\"seller\":{},\"customer\":{}}"));
        // sid becomes the order id and id becomes the pay id.
        assertEquals("S1", order.getOrderId());
        assertEquals("P1", order.getPayId());
        // 8850 hundredths give 88.5, and the service price 2999 gives 29.99.
        assertEquals(88.5f, order.getRealPrice(), 0.001f);
        assertEquals(29.99f, order.getMzService().getPrice(), 0.001f);
        // canSellerConfirm 0 still shows the seller action, as action 0; canPay 2 is not payable,
        // and with no customer flag the customer action is hidden.
        assertTrue(order.showSellerAction());
        assertEquals(0, order.getSellerAction());
        assertFalse(order.showCustomAction());
        assertFalse(order.canPay());
    }
}
