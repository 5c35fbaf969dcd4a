package com.huawei.agconnect.apms.plugin;

import com.huawei.agconnect.apms.plugin.instrument.ClassInstrumenter;

import java.io.File;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.tasks.compile.JavaCompile;

/**
 * Gradle plugin that instruments the classes of each Java compile of the project it is applied to.
 */
public class APMSGradlePlugin implements Plugin<Project> {

    private static final Logger LOGGER = Logging.getLogger(APMSGradlePlugin.class);

    /**
     * The plugin's logger; available before apply, as the instrument classes take it when they load.
     */
    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * After each Java compile task, instruments its output classes with the activity and application
     * names of the project's src/main/AndroidManifest.xml.
     */
    @Override
    public void apply(Project project) {
        final File manifest = project.file("src/main/AndroidManifest.xml");
        project.getTasks().withType(JavaCompile.class).all(task -> task.doLast(new ClassInstrumenter(manifest)));
    }
}
