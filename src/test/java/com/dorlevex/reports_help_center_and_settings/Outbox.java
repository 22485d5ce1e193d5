package com.dorlevex.reports_help_center_and_settings;

import android.app.Activity;
import android.widget.EditText;

import com.dorlevex.AppRunner;
import com.dorlevex.Fresh;
import com.dorlevex.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The mails of the stand-in server: NNNN-kind.txt in its outbox. */
class Outbox {

    /** Types message into an e-mail form, taps done, and answers the one mail of kind it caused. */
    static String send(AppRunner app, Activity form, String message, String kind) throws IOException {
        ((EditText) form.findViewById(R.id.message)).setText(message);
        int last = last();
        form.findViewById(R.id.done).performClick();
        app.run(2000);
        return since(last, kind);
    }

    /** The number of the newest mail, 0 when there is none. */
    static int last() {
        int last = 0;
        for (File f : mails(0)) last = Math.max(last, Integer.parseInt(f.getName().substring(0, 4)));
        return last;
    }

    /** The text of the one mail written after mail number `after`, which must be of this kind. */
    static String since(int after, String kind) throws IOException {
        List<File> mails = mails(after);
        assertEquals("mails since " + after, 1, mails.size());
        assertEquals(kind + ".txt", mails.get(0).getName().substring(5));
        return new String(Files.readAllBytes(mails.get(0).toPath()), StandardCharsets.UTF_8);
    }

    private static List<File> mails(int after) {
        List<File> mails = new ArrayList<File>();
        File[] files = Fresh.OUTBOX.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName();
            if (name.matches("\\d{4}-.*") && Integer.parseInt(name.substring(0, 4)) > after) mails.add(files[i]);
        }
        return mails;
    }
}
