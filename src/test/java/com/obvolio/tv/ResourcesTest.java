/*
 * Checks the app's static wiring under Robolectric: the launcher activity and Application class
 * from the manifest, that resource ids written as number literals in main sources name resources
 * of the right type, and that every layout XML inflates. The last two read the source tree through
 * paths relative to the working directory, so they must run from the module directory.
 */
package com.obvolio.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void manifestStartsThePermissionScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PermissionActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(app instanceof BaseApplication);
    }

    /** Every number the code writes as a resource id is a resource of the type its type byte names. */
    @Test
    public void numericIdsResolveToTheirTypes() throws Exception {
        // Indexed by an id's type byte; empty entries are types no literal is expected to use, so
        // such ids are reported. E.g. a type byte of 8 must name a drawable.
        String[] types = {"", "", "", "", "", "", "color", "dimen", "drawable", "id", "", "", "layout", "", "", "string"};
        // Word boundaries keep matches out of longer numbers; only ten-digit literals with this
        // prefix are checked.
        Pattern number = Pattern.compile("\\b(213\\d{7})\\b");
        List<String> wrong = new ArrayList<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            // Files whose path contains youtube are skipped.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java") && !p.toString().contains("youtube"))::iterator) {
                Matcher m = number.matcher(new String(Files.readAllBytes(f), "UTF-8"));
                while (m.find()) {
                    int id = Integer.parseInt(m.group(1));
                    // Bits 16 to 23 of an id hold its type byte.
                    String type = types[(id >> 16) & 0xff];
                    // getResourceTypeName throws for an unknown id, failing the test outright
                    // instead of adding to wrong.
                    if (!type.equals(app.getResources().getResourceTypeName(id))) wrong.add(f.getFileName() + ":" + id);
                }
            }
        }
        // All mismatches are reported together as file:id.
        assertTrue(wrong.toString(), wrong.isEmpty());
    }

    /** Every layout of the app inflates under the app theme with the view classes it names. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // A themed context so theme attributes in the layouts resolve.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        try (Stream<Path> files = Files.list(Paths.get("src/main/res/layout"))) {
            for (Path f : (Iterable<Path>) files::iterator) {
                // The file name minus .xml is the R.layout field name, and reflection reads its
                // id.
                String name = f.getFileName().toString().replace(".xml", "");
                try {
                    // A parent supplies layout params but the view is not attached.
                    assertNotNull(inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(app), false));
                } catch (Throwable e) {
                    // Any failure, a missing R field included, is collected so one run lists every
                    // broken layout.
                    failed.add(name + ": " + e);
                }
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
