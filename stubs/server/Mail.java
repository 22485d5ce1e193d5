package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The mails the backend would send, written as text files into the outbox folder:
 * NNNN-kind.txt, numbered on from the highest number there. Report and export mails list the
 * user's stored records in the units the app asks for.
 */
class Mail {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** Report sections ("get" keys), the record kinds each lists, and their titles. */
    private static final String[][] SECTIONS = {
            {"blood-sugar", "blood-sugar", "Blood glucose"},
            {"blood-pressure", "blood-pressure", "Blood pressure"},
            {"body-stat", "body-stat", "Weight and height"},
            {"medication", "medicine-diary recall", "Medication"},
            {"lab-results", "lab-result", "Lab results"},
            {"visit", "visit", "Visits"},
            {"reminder", "reminder", "Reminders"}};

    private final File outbox;

    Mail(File outbox) {
        this.outbox = outbox;
    }

    synchronized void write(String kind, String from, String to, String subject, String body) {
        outbox.mkdirs();
        int last = 0;
        for (String name : outbox.list()) {
            if (name.matches("\\d+-.*")) last = Math.max(last, Integer.parseInt(name.substring(0, name.indexOf('-'))));
        }
        String text = "From: " + from + "\nTo: " + to + "\nSubject: " + subject + "\n\n" + body + "\n";
        try {
            Files.write(new File(outbox, String.format("%04d-%s.txt", last + 1, kind)).toPath(), text.getBytes(UTF_8));
        } catch (IOException e) {
            throw new ApiError(666, "outbox: " + e);
        }
    }

    /** import and help-center: the user's message to the support team. */
    JSONObject toSupport(String kind, Accounts.User u, Request r) {
        write(kind, r.get("email"), "support", r.get("subject"),
                r.get("message") + "\n\n-- " + u.name() + ", user id " + u.id);
        return new JSONObject();
    }

    /** report/email (the asked sections and dates) and export (every record). */
    JSONObject report(String kind, Accounts.User u, JSONObject json, List<JSONObject> records) throws JSONException {
        JSONObject email = json.getJSONObject("email"), settings = json.getJSONObject("settings");
        JSONObject get = json.optJSONObject("get");
        long timezone = json.getLong("timezone");
        Map<String, String> medicines = new HashMap<>();
        for (JSONObject e : records) {
            if (e.getString("for").equals("medicine")) medicines.put(e.getString("guid"), e.getString("name"));
        }
        StringBuilder body = new StringBuilder(email.getString("message")).append("\n\n")
                .append(kind.equals("export") ? "All records" : "Report").append(" of ").append(u.name())
                .append(String.format(", times at UTC%s%02d:%02d", timezone < 0 ? "-" : "+",
                        Math.abs(timezone) / 3600, Math.abs(timezone) % 3600 / 60))
                .append(json.has("lang") ? ", language " + json.getString("lang") : "").append("\n");
        for (String[] section : SECTIONS) {
            JSONObject range = get == null ? new JSONObject() : get.optJSONObject(section[0]);
            if (range == null) continue;
            String from = range.optString("from"), to = range.optString("to");
            body.append("\n").append(section[2]).append(from.isEmpty() ? "" : ", from " + from)
                    .append(to.isEmpty() ? "" : " to " + to).append("\n");
            TreeMap<String, String> lines = new TreeMap<>();
            for (JSONObject e : records) {
                String of = e.getString("for");
                if (!e.getString("action").equals("save") || !Arrays.asList(section[1].split(" ")).contains(of)) {
                    continue;
                }
                String first = local(firstDate(e), timezone);
                String last = of.equals("medicine-diary") ? local(e.optString("end"), timezone) : first;
                if (!to.isEmpty() && first.compareTo(to + "~") > 0) continue;
                if (!from.isEmpty() && !last.isEmpty() && !last.equals("null") && last.compareTo(from) < 0) continue;
                String line = line(e, settings, medicines, timezone).trim();
                lines.put(first + " " + e.getString("guid"), first + "  " + line);
            }
            for (String line : lines.values()) body.append(line).append("\n");
            if (lines.isEmpty()) body.append("(no records)\n");
        }
        write(kind, "stand-in server", email.getString("to"), email.getString("subject"), body.toString());
        return new JSONObject();
    }

    private static String firstDate(JSONObject e) {
        switch (e.optString("for")) {
            case "medicine-diary": return e.optString("start");
            case "recall": return e.optString("recalled_at");
            case "visit": return e.optString("appointment");
            default: return e.optString("recorded_at");
        }
    }

    /** A UTC timestamp shown at the user's time zone; text that is no timestamp stays as it is. */
    private static String local(String stamp, long timezone) {
        try {
            return LocalDateTime.parse(stamp, STAMP).plusSeconds(timezone).format(SHOWN);
        } catch (RuntimeException e) {
            return stamp;
        }
    }

    private static String number(String text, double factor, int places) {
        try {
            return new BigDecimal(Double.parseDouble(text) * factor).setScale(places, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    private static String pick(String[] names, int index) {
        return index > 0 && index < names.length ? names[index] : "";
    }

    private static String part(String label, String value, String after) {
        return value.isEmpty() || value.equals("null") ? "" : "  " + label + value + after;
    }

    private static String line(JSONObject e, JSONObject settings, Map<String, String> medicines, long timezone)
            throws JSONException {
        JSONObject v = e.optJSONObject("values");
        String comment = part("", v != null ? v.optString("comment") : e.optString("comment"), "");
        switch (e.getString("for")) {
            case "blood-sugar":
                boolean mmol = settings.optInt("metricGlucose") == 2;
                String[] used = {"", "fasting", "before meal", "after meal", "other"};
                String[] insulin = {"", " rapid", " long", " mixed"};
                return number(v.getString("blood_sugar"), mmol ? 1 : 1 / 0.05555555, mmol ? 1 : 0)
                        + (mmol ? " mmol/L  " : " mg/dL  ") + pick(used, v.optInt("used"))
                        + part("insulin ", v.optString("insulin"), " U" + pick(insulin, v.optInt("insulin_type")))
                        + part("carb ", v.optString("carb"), " g") + comment;
            case "blood-pressure":
                return v.optString("high_value") + "/" + v.optString("low_value") + " mmHg"
                        + part("pulse ", v.optString("pulse"), "") + comment;
            case "body-stat":
                boolean lbs = settings.optInt("metricWeight") == 2, feet = settings.optInt("metricHeight") == 2;
                String weight = number(v.optString("weight"), lbs ? 1 / 0.45359237 : 1, 1);
                String height = number(v.optString("height"), feet ? 1 / 30.48 : 1, feet ? 2 : 0);
                return part("", weight, lbs ? " lbs" : " kg") + part("", height, feet ? " ft" : " cm")
                        + part("BMI ", number(v.optString("bmi"), 1, 1), "") + comment;
            case "medicine-diary":
                String end = local(e.optString("end"), timezone);
                return "until " + (end.isEmpty() || end.equals("null") ? "now" : end) + "  "
                        + name(e.optString("medicine"), medicines)
                        + part("", number(e.optString("pill_count"), 1, 1), " pills a day") + comment;
            case "recall":
                String[] action = {"", "taken", "snoozed", "skipped"};
                return name(e.optString("medicine"), medicines) + "  " + pick(action, e.optInt("status"));
            case "lab-result":
                List<String> labs = new ArrayList<>();
                for (Iterator<String> it = v.keys(); it.hasNext(); ) {
                    String lab = it.next();
                    JSONObject value = v.getJSONObject(lab);
                    labs.add("lab test " + lab + ": " + value.get("value") + " (unit " + value.get("unit") + ")");
                }
                return String.join(", ", labs);
            case "visit":
                return "visit type " + e.optString("visit_type")
                        + part("reminder at ", local(e.optString("reminder_at"), timezone), "") + comment;
            default: // reminder
                JSONObject times = e.optJSONObject("time");
                JSONArray at = times == null ? null : times.names();
                List<String> list = new ArrayList<>();
                for (int i = 0; at != null && i < at.length(); i++) list.add(times.getString(at.getString(i)));
                return name(e.getJSONArray("medicine").getString(0), medicines) + "  at " + String.join(", ", list)
                        + (e.optInt("active") == 1 ? "  active" : "  paused") + comment;
        }
    }

    private static String name(String guid, Map<String, String> medicines) {
        return medicines.containsKey(guid) ? medicines.get(guid) : "medicine " + guid;
    }
}
