/*
 * Checks end to end that applying the plugin to a plain Java project attaches an action to
 * compileJava. That action instruments an activity named in the project's manifest.
 */
package com.huawei.agconnect.apms.plugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.tasks.compile.JavaCompile;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class APMSGradlePluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appliedPluginInstrumentsClassesAfterJavaCompile() throws Exception {
        File dir = folder.getRoot();
        Path manifest = dir.toPath().resolve("src/main/AndroidManifest.xml");
        Files.createDirectories(manifest.getParent());
        // The activity name has neither a package nor a leading dot, so it can only match the
        // class once it is joined with the manifest's package com.example.shop.
        Files.write(manifest, ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.shop\"><application>"
                + "<activity android:name=\"CartActivity\"/></application></manifest>").getBytes(StandardCharsets.UTF_8));
        Project project = ProjectBuilder.builder().withProjectDir(dir).build();
        // The java plugin is applied first so that compileJava exists for the getByName call
        // below.
        project.getPluginManager().apply("java");
        project.getPluginManager().apply("com.huawei.agconnect.apms.plugin");

        JavaCompile compile = (JavaCompile) project.getTasks().getByName("compileJava");
        // The class is written straight into compileJava's own destination directory, so the
        // task's output already holds it.
        List<Path> files = Fixtures.compile(dir, compile.getDestinationDirectory().get().getAsFile(),
                "com.example.shop.CartActivity", "package com.example.shop;\n"
                        + "public class CartActivity extends android.app.Activity { }\n");
        List<Action<? super Task>> actions = compile.getActions();
        // Runs only the task's last action, which is expected to be the one the plugin appended,
        // without compiling again.
        actions.get(actions.size() - 1).execute(compile);

        // CartActivity declares no onStart, so finding the hook in onStart shows the method was
        // generated.
        String onStart = Fixtures.code(Fixtures.method(Fixtures.read(files.get(0)), "onStart", "()V"));
        assertTrue(onStart.contains("com/huawei/agconnect/apms/instrument/AppInstrumentation.activityStartBegin"));
    }
}
