/*
 * Feeds hand-written JSON responses to the static EntityFactory builders and checks the entities
 * they return; only an application context is needed from Robolectric. A club detail response
 * becomes one Club per entry of perlist, each carrying that entry's user together with the club's
 * own fields. A crowd object becomes a Group with its creator as the only member, and an order
 * object becomes an OrderInfo.
 */
package com.calvitro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import com.calvitro.entity.Club;
import com.calvitro.entity.EntityFactory;
import com.calvitro.entity.Group;
import com.calvitro.entity.OrderInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** EntityFactory turns server responses (shapes of server-api.md A.4) into entities. */
@RunWith(RobolectricTestRunner.class)
public class EntityFactoryTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void clubDetailGivesOneClubPerCheckin() throws Exception {
		JSONObject resp = new JSONObject("{\"id\":\"9\",\"name\":\"Bar\",\"lat\":31.2,\"lng\":121.4,\"perlist\":["
				+ "{\"uid\":\"1\",\"nickname\":\"a\",\"avatar\":\"http://x/1.jpg\",\"qdtime\":\"100\"},"
				+ "{\"uid\":\"2\",\"nickname\":\"b\",\"avatar\":\"http://x/2.jpg\",\"qdtime\":\"200\"}]}");
		List<Club> clubs = EntityFactory.createClubDetail(context, resp);
		assertEquals(2, clubs.size());
		// Each check-in must get its own Club object, not one shared instance.
		assertNotSame(clubs.get(0), clubs.get(1));
		assertEquals("1", clubs.get(0).getUserId());
		assertEquals("b", clubs.get(1).getNickname());
		// The club-level name is copied into every Club, not only the first.
		assertEquals("Bar", clubs.get(0).getName());
	}

	@Test
	public void groupInfoWithCreatorAndOrder() throws Exception {
		JSONObject crowd = new JSONObject("{\"id\":\"55\",\"name\":\"G\",\"mess\":\"hi\",\"crowd_number\":\"1005\","
				+ "\"nownum\":3,\"maxnum\":50,\"ctime\":1400000000,\"hasv\":1,\"club_id\":\"0\","
				+ "\"user\":{\"uid\":\"7\",\"nickname\":\"owner\"}}");
		Group group = EntityFactory.createGroup(context, crowd, true);
		assertEquals("55", group.getId());
		// ctime is in seconds and getCreateTime in milliseconds: 1400000000 × 1000 =
		// 1400000000000.
		assertEquals(1400000000000L, group.getCreateTime());
		// hasv of 1 is read as needing verification.
		assertEquals(true, group.isNeedVerify());
		// With the true flag and a user object, the member list holds exactly one entry, the
		// creator, tagged 1.
		assertEquals(1, group.getMember().size());
		assertEquals(1, group.getMember().get(0).getTag());
		assertEquals("7", group.getMember().get(0).user.getUid());

		OrderInfo order = EntityFactory.createOrderInfo(new JSONObject(
				"{\"order_id\":\"o1\",\"ordernumber\":\"N1\",\"sub_money\":600,\"gold_num\":60}"));
		assertEquals("N1", order.getOrderNumber());
		// sub_money 600 comes back unchanged as the recharge money.
		assertEquals(600, order.getRechargeMoney());
	}
}
