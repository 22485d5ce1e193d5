package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The info box: feed, blog, notification and promo items per language (en when the language has
 * none) from infobox.json beside this file, where "{base}" stands for the server's base URL. An
 * item the user has read (infobox/readit) is no longer answered to that user. Item pages and
 * the plain pictures the items name are served here too.
 */
class InfoBox {
    static final File DATA = new File("stubs/server/infobox.json");
    private static final String[] PARTS = {"feed", "blog", "notification", "promo"};
    private final JSONObject content;
    private final Map<Accounts.User, Set<String>> read = new HashMap<>();

    InfoBox(String base) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(DATA.getAbsoluteFile().toPath()), UTF_8);
        content = new JSONObject(text.replace("{base}", base));
    }

    private static String kind(String part) {
        return part.equals("feed") || part.equals("blog") ? "news" : part;
    }

    JSONObject online(Accounts.User u, String language) throws JSONException {
        JSONObject items = content.has(language) ? content.getJSONObject(language) : content.getJSONObject("en");
        Set<String> seen = read.computeIfAbsent(u, k -> new HashSet<>());
        JSONObject data = new JSONObject();
        for (String part : PARTS) {
            JSONArray all = items.optJSONArray(part), left = new JSONArray();
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject item = all.getJSONObject(i);
                if (!seen.contains(kind(part) + " " + item.getString("id"))) left.put(item);
            }
            data.put(part, left);
        }
        return data;
    }

    JSONObject readIt(Accounts.User u, Request r) {
        String type = r.get("type");
        if (!type.equals("news") && !type.equals("promo") && !type.equals("notification")) {
            throw new ApiError(2, "type must be news, promo or notification");
        }
        read.computeIfAbsent(u, k -> new HashSet<>()).add(type + " " + r.get("id"));
        return new JSONObject();
    }

    /** GET infobox/page/{id}: the item's title and text as a web page, or null. */
    String page(String id) throws JSONException {
        for (Iterator<String> languages = content.keys(); languages.hasNext(); ) {
            JSONObject items = content.getJSONObject(languages.next());
            for (String part : PARTS) {
                JSONArray all = items.optJSONArray(part);
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject item = all.getJSONObject(i);
                    if (!item.getString("id").equals(id)) continue;
                    String text = item.has("content") ? item.getString("content") : item.getString("description");
                    return "<html><body><h1>" + html(item.getString("title")) + "</h1><p>" + html(text)
                            + "</p></body></html>";
                }
            }
        }
        return null;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** GET infobox/art/{RRGGBB}.png: a plain picture of that colour, or null. */
    static byte[] art(String name) throws IOException {
        if (!name.matches("[0-9A-Fa-f]{6}\\.png")) return null;
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(name.substring(0, 6), 16);
        for (int x = 0; x < image.getWidth(); x++) for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
