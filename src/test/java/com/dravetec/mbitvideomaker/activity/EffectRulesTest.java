/*
 * Checks three rules kept inside screens: the more-than-a-day version check, the token expansion
 * of the filter script, and time formatting past an hour. Activities made with new borrow
 * accountProvider from a Robolectric-built host.
 */
package com.dravetec.mbitvideomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravetec.mbitvideomaker.fragment.AudioCutBottomFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectRulesTest {

    private static String hoursAgo(long hours) {
        // Subtracting one more minute puts the stamp strictly past the hour mark, so hoursAgo(24)
        // is just over 24 hours.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - hours * 3600 * 1000 - 60000));
    }

    @Test
    public void latestVersionIsCheckedOnlyAfterMoreThanADay() {
        SavedVideoActivity host = Robolectric.buildActivity(SavedVideoActivity.class).create().get();
        CreateVideoActivity activity = new CreateVideoActivity();
        activity.accountProvider = host.accountProvider;

        assertFalse(activity.checkLatestVersionTime());
        assertFalse(host.accountProvider.getCheckAppVersionTime().isEmpty());
        host.accountProvider.setCheckAppVersionTime(hoursAgo(24));
        // Just over 24 hours answers false and just over 25 true; a true answer restamps the time,
        // so an immediate repeat is false, as is an unparsable stamp.
        assertFalse(activity.checkLatestVersionTime());
        host.accountProvider.setCheckAppVersionTime(hoursAgo(25));
        assertTrue(activity.checkLatestVersionTime());
        assertFalse(activity.checkLatestVersionTime());
        host.accountProvider.setCheckAppVersionTime("not a time");
        assertFalse(activity.checkLatestVersionTime());
    }

    @Test
    public void mkStringExpandsEveryScriptToken() {
        assertEquals("-filter_complex alphamerge setsar zoompan fade concat overlay -map [v]",
                new EditVideoActivity().mkString("{system} {systembeta} {sarlog} {alphaversion} {scancode} {syscon} {logdash} {dashcode} [v]"));
    }

    @Test
    public void timesFormatPastAnHour() {
        assertEquals("62:05", MusicBitShareVideoActivity.formatTimeUnit(3725000));
        assertEquals("02:05", MusicBitSavedVideoActivity.formatTimeUnit(125000));
        AudioCutBottomFragment fragment = new AudioCutBottomFragment();
        assertEquals("59:58", fragment.makeTimeFormatFromSeconds(3598));
        // The fragment adds an hours field from 3599 s, a second before a full hour, while the
        // activities' formatters let minutes run past 59, as 3725000 ms gives 62:05.
        assertEquals("00:59:59", fragment.makeTimeFormatFromSeconds(3599));
        assertEquals("01:02:05", fragment.makeTimeFormatFromSeconds(3725));
    }
}
