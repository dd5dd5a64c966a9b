/*
 * Checks that TypeUtils lookups reading resource arrays and strings by position or code land on
 * the entries the screens show. Also checks that TimeUtils and YStatus fill their text templates
 * as expected. Everything runs against the application context's resources. The date helper builds
 * midnight timestamps in the default time zone.
 */
package com.calvitro.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.content.res.Resources;

import com.calvitro.R;
import com.calvitro.entity.YStatus;
import com.calvitro.entity.YUser;
import com.calvitro.entity.YWhat;
import com.calvitro.utils.TimeUtils;
import com.calvitro.utils.TypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The code reads some resources by number: they must be the ones its named screens use. */
@RunWith(RobolectricTestRunner.class)
public class NumericResourcesTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final Resources res = context.getResources();

	@Test
	public void profileCodePickedByNameReadsBackByNumber() {
		// MyInfoFragment stores the picked position of R.array.X; the profile shows it through
		// TypeUtils, which reads the array by number.
		int last = res.getStringArray(R.array.blood).length - 1;
		assertEquals(res.getStringArray(R.array.blood)[last], TypeUtils.bloodType(context, last));
		last = res.getStringArray(R.array.consumptionView).length - 1;
		assertEquals(res.getStringArray(R.array.consumptionView)[last],
				TypeUtils.consumptionView(context, last));
		// 5 January falls in Capricorn, which runs from 22 December to 19 January.
		assertEquals("Capricorn", TypeUtils.constellation(context, date(1990, Calendar.JANUARY, 5)));
		// Tag codes come back as the names PickTagsActivity shows for them.
		assertEquals("Interests", TypeUtils.tags(context, new int[] { 1300 })[0]);
	}

	@Test
	public void everyRegionNamesItsDistrictArray() {
		String[] provinces = res.getStringArray(R.array.provinces);
		assertEquals(provinces.length, res.getStringArray(R.array.array_province).length);
		// Province ids start at 1, and TypeUtils.citys turns each into the resource id of that
		// province's district array; 0 would mean none was found.
		for (int provinceId = 1; provinceId <= provinces.length; provinceId++) {
			int districts = TypeUtils.citys(context, provinceId);
			assertNotEquals(0, districts);
			// City number 2 reads index 1 of the array, so district numbers are one-based as well.
			assertEquals(res.getStringArray(districts)[1], TypeUtils.city(context, provinceId, 2));
		}
	}

	@Test
	public void fuzzyTimeAndFeedLineUseTheirTemplates() {
		// now is 10 May at 20:00; 150000 ms earlier is 2.5 minutes, shown as 2 min, so the minutes
		// are rounded down.
		long now = date(2024, Calendar.MAY, 10) + 20 * 3600000L;
		assertEquals("2 min ago", TimeUtils.formatTimeFuzzy(context, now - 150000, false, null, now));
		// 9 May at 15:00 is the day before now and in the afternoon, so the day and the part of
		// the day are both named.
		long yesterdayAfternoon = date(2024, Calendar.MAY, 9) + 15 * 3600000L;
		assertEquals("Yesterday afternoon",
				TimeUtils.formatTimeFuzzy(context, yesterdayAfternoon, true, null, now));

		YUser followed = new YUser();
		followed.setNickName("Lin");
		YStatus status = new YStatus();
		// A type 11 status reads as following its receiver, whose nickname fills the template.
		status.setWhat(new YWhat.Builder().setType(11).build());
		status.setReceiver(followed);
		assertEquals("Followed Lin", status.getContent(context, YStatus.PERSPECTIVE_THIRD_PERSON));
	}

	private static long date(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear() zeroes every field, so the result is exactly midnight with no leftover time of
		// day or milliseconds.
		cal.clear();
		cal.set(year, month, day);
		return cal.getTimeInMillis();
	}
}
