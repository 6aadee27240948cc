/*
 * Checks how PlaybackStatusBuilder maps an item's defaultStatus to a status code and two values.
 */
package com.bravano.vvportal.statistic.cache;

import static org.junit.Assert.assertEquals;

import com.bravano.vvportal.multimedia.player.HlsUrlBuilder;

import org.junit.Test;

public class PlaybackStatusBuilderTest {

    @Test
    public void eachStatusTypeGivesItsCodeAndValues() {
        // Expected entries follow the types by index. 204 gives primaryValue and secondaryValue,
        // 205 gives an empty string and primaryValue, and 207 gives alternateValue and
        // secondaryValue. All other types give two empty strings.
        int[] types = {204, 205, 207, 201, 202, 208, 203};
        String[][] expected = {{"204", "11", "22"}, {"205", "", "11"}, {"207", "33", "22"}, {"201", "", ""},
                {"202", "", ""}, {"208", "", ""}, {"203", "", ""}};
        for (int i = 0; i < types.length; i++) {
            // Only the four fields set below vary; the constructor arguments stay the same on each
            // pass.
            HlsUrlBuilder item = new HlsUrlBuilder(701, 7, 7, 1, "Foxes at home", "video/701.zip", "", 0, 0, 0, 0, 0, 0,
                    0, 1280, 720, -1, "", "", 0, -1, -1, -1, "", "", 0, 0, -1, "", 0, "", -1, "", "");
            item.defaultStatus = types[i];
            item.primaryValue = 11;
            item.secondaryValue = 22;
            item.alternateValue = 33;
            PlaybackStatusBuilder status = new PlaybackStatusBuilder(item).build();
            assertEquals(expected[i][0], status.getStatusCode());
            assertEquals(expected[i][1], status.getFirstValue());
            assertEquals(expected[i][2], status.getSecondValue());
        }
    }
}
