package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users and their sessions: guests, e-mail accounts, Facebook / Google identities, the profile
 * and its picture, and password resets.
 */
class Accounts {
    /** The password the app sends for every guest. */
    static final String GUEST_PASSWORD = "12345678";
    private static final SecureRandom random = new SecureRandom();

    static class User {
        final String id;
        String guestName; // set while the user is a guest
        String email = "", password = "", firstname = "", lastname = "", birthdate = "";
        String picture = "", lastlogin = "", country = "", language = "", version = "";
        int gender = 3;

        User(String id) {
            this.id = id;
        }

        String name() {
            String name = (firstname + " " + lastname).trim();
            return name.isEmpty() ? "user " + id : name;
        }
    }

    private final StandInServer server;
    private final String guestHash;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, User> identities = new HashMap<>();
    private final Map<String, User> resets = new HashMap<>();

    Accounts(StandInServer server, String guestHash) {
        this.server = server;
        this.guestHash = guestHash;
    }

    static String randomText(int length) {
        String letters = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) s.append(letters.charAt(random.nextInt(letters.length())));
        return s.toString();
    }

    /** The user of a session token, or an error answer (code 7). */
    User user(String token) {
        User u = sessions.get(token);
        if (u == null) throw new ApiError(7, "unknown or expired token");
        return u;
    }

    private User newUser() {
        User u = new User(Integer.toString(1001 + users.size()));
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    /** A new session: the account object the app reads, lastlogin "" the first time. */
    private JSONObject signIn(User u) throws JSONException {
        String token = randomText(32);
        sessions.put(token, u);
        JSONObject o = new JSONObject().put("token", token).put("id", u.id)
                .put("username", u.guestName != null ? u.guestName : u.email)
                .put("firstname", u.firstname).put("lastname", u.lastname).put("email", u.email)
                .put("birthdate", u.birthdate).put("gender", u.gender).put("picture", u.picture)
                .put("lastlogin", u.lastlogin);
        u.lastlogin = StandInServer.now();
        return o;
    }

    JSONObject registerGuest(Request r) throws JSONException {
        if (!guestHash.equals(r.opt("hash"))) throw new ApiError(9, "invalid guest hash");
        User u = newUser();
        u.guestName = "guest" + u.id + "-" + randomText(8);
        u.password = GUEST_PASSWORD;
        return signIn(u);
    }

    JSONObject login(Request r) throws JSONException {
        String provider = r.opt("oauth_provider");
        User u = null;
        if (provider.isEmpty()) {
            u = byEmail(r.get("username"));
        } else if (provider.equals("guest")) {
            for (User g : users.values()) if (r.get("username").equals(g.guestName)) u = g;
        } else if (provider.equals("facebook") || provider.equals("googleplus")) {
            String token = r.opt("access_token");
            if (token.isEmpty()) throw new ApiError(7, "no " + provider + " access token");
            u = identities.get(provider + " " + token);
            if (u == null) identities.put(provider + " " + token, u = newUser());
            return signIn(u);
        } else {
            throw new ApiError(2, "unknown oauth_provider " + provider);
        }
        if (u == null || !u.password.equals(r.get("password"))) throw new ApiError(1, "wrong user or password");
        return signIn(u);
    }

    /** A new e-mail account, or with the token of a guest: that guest, keeping its id and records. */
    JSONObject register(Request r) throws JSONException {
        String email = r.get("username").trim(), password = r.get("password");
        if (email.isEmpty() || password.isEmpty()) throw new ApiError(2, "e-mail and password are needed");
        User taken = byEmail(email);
        User u;
        if (r.opt("token").isEmpty()) {
            if (taken != null) throw new ApiError(8, "this e-mail already has an account");
            u = newUser();
        } else {
            u = user(r.opt("token"));
            if (u.guestName == null || taken != null) throw new ApiError(11, "already a registered user");
            // The device keeps the guest's login: it now signs in to a new, empty guest.
            User guest = newUser();
            guest.guestName = u.guestName;
            guest.password = GUEST_PASSWORD;
            u.guestName = null;
        }
        u.email = email;
        u.password = password;
        return signIn(u);
    }

    JSONObject lostPassword(Request r) throws JSONException {
        User u = byEmail(r.get("username").trim());
        if (u == null) throw new ApiError(1, "no account with this e-mail");
        String key = randomText(24);
        resets.put(key, u);
        server.mail.write("lost-password", "stand-in server", u.email, "Your password",
                "Open this link to get a new password:\n" + server.base + "reset-password/" + key);
        return new JSONObject();
    }

    /** GET of the link in the lost-password mail: sets and shows a new password, once. */
    String resetPassword(String key) {
        User u = resets.remove(key);
        if (u == null) return null;
        u.password = randomText(10);
        return "The new password of " + u.email + " is " + u.password + "\n";
    }

    JSONObject logout(Request r) {
        sessions.remove(r.opt("token"));
        return new JSONObject();
    }

    JSONObject save(Request r) throws JSONException {
        User u = user(r.opt("token"));
        String email = r.get("email").trim();
        User taken = byEmail(email);
        if (taken != null && taken != u) throw new ApiError(8, "this e-mail already has an account");
        int gender;
        try {
            gender = Integer.parseInt(r.get("gender"));
        } catch (NumberFormatException e) {
            gender = 0;
        }
        if (gender < 1 || gender > 3) throw new ApiError(2, "gender must be 1, 2 or 3");
        if (!email.isEmpty()) u.email = email;
        u.firstname = r.get("firstname");
        u.lastname = r.get("lastname");
        u.birthdate = r.get("birthdate");
        u.gender = gender;
        return new JSONObject();
    }

    JSONObject updatePicture(Request r) throws JSONException {
        User u = user(r.opt("token"));
        byte[] picture = r.file("picture");
        server.drop(u.picture);
        u.picture = server.keep(picture);
        return new JSONObject().put("picture", u.picture);
    }

    JSONObject removePicture(Request r) {
        User u = user(r.opt("token"));
        server.drop(u.picture);
        u.picture = "";
        return new JSONObject();
    }

    JSONObject country(Request r) {
        User u = user(r.opt("token"));
        u.country = r.opt("country");
        u.language = r.opt("language");
        u.version = r.opt("version");
        return new JSONObject();
    }
}
