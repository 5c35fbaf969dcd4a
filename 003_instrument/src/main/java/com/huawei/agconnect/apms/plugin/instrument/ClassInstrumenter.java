package com.huawei.agconnect.apms.plugin.instrument;

import com.huawei.agconnect.apms.plugin.APMSGradlePlugin;
import com.huawei.agconnect.apms.plugin.instrument.exception.InstrumentException;
import com.huawei.agconnect.apms.plugin.instrument.model.ClassData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Task action that instruments, in place, the class files a task wrote, with the activity and
 * application names of an Android manifest.
 */
public class ClassInstrumenter implements Action<Task> {

    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private static final Logger logger = APMSGradlePlugin.getLogger();

    private final File manifest;

    /**
     * The manifest may be missing; then no activity or application is instrumented.
     */
    public ClassInstrumenter(File manifest) {
        this.manifest = manifest;
    }

    @Override
    public void execute(Task task) {
        try {
            readManifest(manifest);
            List<Path> classFiles = new ArrayList<>();
            for (File output : task.getOutputs().getFiles()) {
                if (output.isDirectory()) {
                    try (Stream<Path> paths = Files.walk(output.toPath())) {
                        paths.filter(path -> path.toString().endsWith(".class")).forEach(classFiles::add);
                    }
                }
            }
            logger.lifecycle("[instrument] instrumented {} classes of {}", instrument(classFiles), task.getPath());
        } catch (Exception e) {
            throw new InstrumentException("[instrument] " + task.getPath() + ": " + e.getMessage(), e);
        }
    }

    /**
     * Sets Instrument's lists from the manifest, in internal names: the application's and each
     * activity's android:name, a name starting with '.' or without a package taken in the
     * manifest's package.
     */
    static void readManifest(File manifest) throws Exception {
        Instrument.activityList.clear();
        Instrument.fragmentList.clear();
        Instrument.applicationClassName = "";
        if (!manifest.isFile()) {
            return;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element root = factory.newDocumentBuilder().parse(manifest).getDocumentElement();
        String packageName = root.getAttribute("package");
        NodeList applications = root.getElementsByTagName("application");
        if (applications.getLength() > 0) {
            Instrument.applicationClassName = internalName(packageName, (Element) applications.item(0));
        }
        NodeList activities = root.getElementsByTagName("activity");
        for (int i = 0; i < activities.getLength(); i++) {
            Instrument.activityList.add(internalName(packageName, (Element) activities.item(i)));
        }
    }

    private static String internalName(String packageName, Element element) {
        String name = element.getAttributeNS(ANDROID_NAMESPACE, "name");
        if (name.startsWith(".")) {
            name = packageName + name;
        } else if (!name.isEmpty() && !name.contains(".")) {
            name = packageName + "." + name;
        }
        return name.replace('.', '/');
    }

    /**
     * Rewrites each class that Instrument modifies and returns their count; excluded and unmodified
     * classes keep their bytes. A first pass records the fragments before any class is instrumented.
     */
    static int instrument(List<Path> classFiles) throws IOException {
        Instrument instrument = new Instrument();
        for (Path file : classFiles) {
            instrument.visitClassBytes(Files.readAllBytes(file));
        }
        int count = 0;
        for (Path file : classFiles) {
            ClassData classData = instrument.visitClassBytes(Files.readAllBytes(file));
            if (classData != null && classData.isModified()) {
                Files.write(file, classData.getMainClassBytes());
                count++;
            }
        }
        return count;
    }
}
