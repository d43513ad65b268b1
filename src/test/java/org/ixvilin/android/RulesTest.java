/*
 * Checks, without any activity, how PlaylistService parses M3U playlists and archive JSON, and how
 * durations are formatted.
 */
package org.ixvilin.android;

import static org.junit.Assert.*;

import java.util.List;

import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;
import org.ixvilin.android.utils.PlaylistService;
import org.ixvilin.android.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void playlistAndArchiveParsing() throws Exception {
        PlaylistService s = PlaylistService.getInstance();
        // The input mixes a byte-order mark, CRLF and LF endings. Groups follow first appearance
        // (B, then C), channel 3 joins the existing group B, and the display name keeps every text
        // after the first comma, as in "Two, x".
        List<ChannelGroup> g = s.parsePlaylist("\uFEFF#EXTM3U url-epg=\"http://e\" url-logo=\"http://l/\"\r\n"
                + "#EXTINF:-1 tvg-id=\"1\" tvg-name=\"A\" tvg-logo=\"1.png\" group-title=\"B\" tvg-adult=\"1\",A\r\n"
                + "http://s/1/{KEY}.m3u8\r\n#EXTINF:-1 tvg-id=\"2\" group-title=\"C\",Two, x\nhttp://s/2\n"
                + "#EXTINF:-1 tvg-id=\"3\" group-title=\"B\",Three\nhttp://s/3\n");
        assertEquals(2, g.size());
        assertEquals("B", g.get(0).getTitle());
        assertEquals("C", g.get(1).getTitle());
        assertEquals("http://s/1/{KEY}.m3u8", g.get(0).getChannels().get(0).getTvgUrl());
        assertEquals("Two, x", g.get(1).getChannels().get(0).getTvgName());
        assertEquals("3", g.get(0).getChannels().get(1).getTvgId());
        try {
            // #EXTM3U that is not at the start is rejected with IncorrectFormatException; fail()
            // runs only if parsing returns.
            s.parsePlaylist("<html>#EXTM3U</html>");
            fail();
        } catch (PlaylistService.IncorrectFormatException expected) {
        }

        // The second entry lacks descr and img and still parses. 100 to 3700 is 3600 seconds,
        // shown as "1:00" in hours:minutes.
        List<ArchiveEntry> a = s.parseChannelArchive("[{\"name\":\"N\",\"time\":100,\"time_to\":3700,"
                + "\"descr\":\"D\",\"img\":\"i.png\"},{\"name\":\"M\",\"time\":3700,\"time_to\":4000}]");
        assertEquals(2, a.size());
        ArchiveEntry e = a.get(0);
        assertEquals("N|D|i.png|100|3700", e.getName() + "|" + e.getDescr() + "|" + e.getImg() + "|"
                + e.getTimeFrom() + "|" + e.getTimeTo());
        assertEquals("1:00", e.getDurationString());
        assertEquals("M", a.get(1).getName());
        // Malformed JSON gives an empty list, not an exception.
        assertTrue(s.parseChannelArchive("{oops").isEmpty());
    }

    @Test
    public void durationAndSeekLabels() {
        // 3900 seconds is 1 hour 5 minutes, shown as "1:05". The seconds format drops the hour
        // below one hour (300 gives "5:00") and keeps it above (3723 gives "1:02:03").
        assertEquals("1:05", Channel.getDurationString(3900));
        assertEquals("5:00", Utils.timeFormattedWithSeconds(300));
        assertEquals("1:02:03", Utils.timeFormattedWithSeconds(3723));
    }
}
