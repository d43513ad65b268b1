package org.ixvilin.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ixvilin.android.OTTPApp;
import org.ixvilin.android.OTTPPrefs_;
import org.ixvilin.android.model.ArchiveEntry;
import org.ixvilin.android.model.Channel;
import org.ixvilin.android.model.ChannelGroup;

/**
 * Loads and parses the M3U playlist, and parses a channel's EPG list.
 */
public class PlaylistService {

    /**
     * The text is not an M3U playlist.
     */
    public static class IncorrectFormatException extends Exception {
        public IncorrectFormatException(String message) {
            super(message);
        }
    }

    // name="value" attributes of #EXTM3U and #EXTINF lines.
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)=\"([^\"]*)\"");

    private static PlaylistService mInstance;

    public static synchronized PlaylistService getInstance() {
        if (mInstance == null) {
            mInstance = new PlaylistService();
        }
        return mInstance;
    }

    /**
     * Downloads and parses the playlist. Blocks, so call it off the main thread.
     */
    public List<ChannelGroup> loadPlaylist(String url) throws IOException, IncorrectFormatException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return parsePlaylist(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Groups in the order they first appear, each with its channels in playlist order. The
     * header's url-epg and url-logo go to the urlEpg and urlLogo preferences.
     */
    public List<ChannelGroup> parsePlaylist(String text) throws IncorrectFormatException {
        // Drop a byte order mark and surrounding blanks.
        String playlist = text.replace("\uFEFF", "").trim();
        if (!playlist.startsWith("#EXTM3U")) {
            throw new IncorrectFormatException("No #EXTM3U header");
        }
        String[] lines = playlist.split("\r?\n");
        Map<String, String> header = attributes(lines[0]);
        OTTPPrefs_ prefs = new OTTPPrefs_(OTTPApp.get());
        prefs.urlEpg().put(value(header, "url-epg"));
        prefs.urlLogo().put(value(header, "url-logo"));

        Map<String, ChannelGroup> groups = new LinkedHashMap<>();
        Channel channel = null;
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXTINF")) {
                Map<String, String> attrs = attributes(line);
                // The name follows the first comma after the attributes.
                String name = line.substring(line.indexOf(',', Math.max(line.lastIndexOf('"'), 0)) + 1).trim();
                channel = new Channel();
                channel.setTvgId(value(attrs, "tvg-id"));
                channel.setTvgName(value(attrs, "tvg-name").length() > 0 ? value(attrs, "tvg-name") : name);
                channel.setTvgLogo(value(attrs, "tvg-logo"));
                channel.setTvgAdult(value(attrs, "tvg-adult"));
                channel.setGroupTitle(value(attrs, "group-title"));
            } else if (channel != null && line.length() > 0 && !line.startsWith("#")) {
                // The stream URL, {KEY} left in place.
                channel.setTvgUrl(line);
                ChannelGroup group = groups.get(channel.getGroupTitle());
                if (group == null) {
                    group = new ChannelGroup(channel.getGroupTitle());
                    groups.put(group.getTitle(), group);
                }
                group.getChannels().add(channel);
                channel = null;
            }
        }
        return new ArrayList<>(groups.values());
    }

    /**
     * The EPG list of a channel: a JSON array of {name, time, time_to, descr, img}, in the
     * server's order. Bad JSON gives an empty list.
     */
    public List<ArchiveEntry> parseChannelArchive(String json) {
        List<ArchiveEntry> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                ArchiveEntry entry = new ArchiveEntry();
                entry.setName(item.optString("name"));
                entry.setDescr(item.optString("descr"));
                entry.setImg(item.optString("img"));
                entry.setTimeFrom(item.getLong("time"));
                entry.setTimeTo(item.getLong("time_to"));
                items.add(entry);
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return items;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attrs = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line);
        while (matcher.find()) {
            attrs.put(matcher.group(1), matcher.group(2));
        }
        return attrs;
    }

    // The attribute's value, "" when it is missing.
    private static String value(Map<String, String> attrs, String name) {
        String value = attrs.get(name);
        return value != null ? value : "";
    }
}
