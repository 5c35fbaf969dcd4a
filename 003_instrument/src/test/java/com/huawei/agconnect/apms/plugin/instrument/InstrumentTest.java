/*
 * Compiles a small app, points ClassInstrumenter at its manifest and instruments every class file
 * once in @BeforeClass. The app has an activity, an application, a fragment, a class with trace
 * annotations, a plain class, a manifest activity outside the app package and the annotation type.
 * Each test then reads one file back by its index in files and checks ASM's printed instructions
 * and verifier output. Because the indices follow the order of the compile arguments, 0 to 3 are
 * the classes expected to change and 4 onward the ones expected to stay as compiled.
 */
package com.huawei.agconnect.apms.plugin.instrument;

import static com.huawei.agconnect.apms.plugin.Fixtures.code;
import static com.huawei.agconnect.apms.plugin.Fixtures.method;
import static com.huawei.agconnect.apms.plugin.Fixtures.read;
import static com.huawei.agconnect.apms.plugin.Fixtures.verify;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.agconnect.apms.plugin.Fixtures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

public class InstrumentTest {
    /**
     * Internal-name prefix of the runtime hook classes. It is joined into the expected instruction
     * text, so it uses slashes.
     */
    private static final String APMS = "com/huawei/agconnect/apms/instrument/";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * The compile output folder is reused as the class path when verifying, so supertypes declared
     * in the app resolve.
     */
    private static File classes;

    private static List<Path> files;

    /**
     * Holds each file's bytes before instrumentation, at the same index as files.
     */
    private static List<byte[]> original = new ArrayList<>();

    /**
     * The count returned by the first instrument call, checked later against the four classes
     * expected to change.
     */
    private static int instrumented;

    @BeforeClass
    public static void instrumentApp() throws Exception {
        classes = folder.newFolder("classes");
        // MainActivity's onCreate has an early return and Repository.load has two returns. This
        // gives each of them two exits for the hooks and traces to cover.
        files = Fixtures.compile(folder.getRoot(), classes,
                "com.example.demo.MainActivity", "package com.example.demo;\n"
                        + "public class MainActivity extends android.app.Activity {\n"
                        + "    @Override protected void onCreate(android.os.Bundle state) {\n"
                        + "        super.onCreate(state);\n"
                        + "        if (state == null) { return; }\n"
                        + "        setTitle(\"restored\");\n"
                        + "    }\n"
                        + "}\n",
                "com.example.demo.MyApp", "package com.example.demo;\n"
                        + "public class MyApp extends android.app.Application {\n"
                        + "    @Override public void onCreate() { super.onCreate(); }\n"
                        + "}\n",
                "com.example.demo.MainFragment", "package com.example.demo;\n"
                        + "import android.os.Bundle; import android.view.*;\n"
                        + "public class MainFragment extends android.app.Fragment {\n"
                        + "    @Override public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle state) {\n"
                        + "        return new View(inflater.getContext());\n"
                        + "    }\n"
                        + "}\n",
                "com.example.demo.Repository", "package com.example.demo;\n"
                        + "import com.huawei.agconnect.apms.instrument.AddCustomTrace;\n"
                        + "public class Repository {\n"
                        + "    @AddCustomTrace(name = \"load\") public int load(int n) { if (n > 0) { return n; } return 0; }\n"
                        + "    @AddCustomTrace(name = \"off\", enabled = false) public void off() { }\n"
                        + "}\n",
                "com.example.demo.Helper", "package com.example.demo;\n"
                        + "public class Helper { int twice(int n) { return 2 * n; } }\n",
                "com.huawei.hms.HmsActivity", "package com.huawei.hms;\n"
                        + "public class HmsActivity extends android.app.Activity {\n"
                        + "    @Override protected void onCreate(android.os.Bundle state) { super.onCreate(state); }\n"
                        + "}\n",
                "com.huawei.agconnect.apms.instrument.AddCustomTrace", "package com.huawei.agconnect.apms.instrument;\n"
                        + "public @interface AddCustomTrace { String name(); boolean enabled() default true; }\n");
        // The bytes are captured before instrument runs, because a later test compares the files
        // on disk with these originals.
        for (Path file : files) {
            original.add(Files.readAllBytes(file));
        }
        File manifest = folder.newFile("AndroidManifest.xml");
        // MainActivity is given relative to the package, while HmsActivity is listed in full.
        // HmsActivity is still expected to keep its bytes, so being listed in the manifest is not
        // enough for a class to be chosen.
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"com.example.demo\">\n"
                + "  <application android:name=\"com.example.demo.MyApp\">\n"
                + "    <activity android:name=\".MainActivity\"/>\n"
                + "    <activity android:name=\"com.huawei.hms.HmsActivity\"/>\n"
                + "  </application>\n"
                + "</manifest>\n").getBytes(StandardCharsets.UTF_8));
        // The manifest is read before instrument is called, so MainActivity and MyApp can be
        // recognised when classes are picked.
        ClassInstrumenter.readManifest(manifest);
        instrumented = ClassInstrumenter.instrument(files);
    }

    private static int count(String text, String part) {
        // The limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
        // "aXbX" split on "X" gives three pieces, so the count is 2. The part is a regex, which is
        // why callers escape the parentheses.
        return text.split(part, -1).length - 1;
    }

    @Test
    public void activityGetsLifecycleHooksInDeclaredAndGeneratedMethods() throws Exception {
        ClassNode node = read(files.get(0));
        String onCreate = code(method(node, "onCreate", "(Landroid/os/Bundle;)V"));
        // The enter hook comes first, before super.onCreate, and passes the runtime class name
        // that getClass().getName() builds.
        assertTrue(onCreate, onCreate.startsWith("    ALOAD 0\n"
                + "    INVOKEVIRTUAL java/lang/Object.getClass ()Ljava/lang/Class;\n"
                + "    INVOKEVIRTUAL java/lang/Class.getName ()Ljava/lang/String;\n"
                + "    INVOKESTATIC " + APMS + "TraceManager.activityCreateBegin (Ljava/lang/String;)V\n"));
        // There is one end call before each RETURN: the early return taken when state is null and
        // the normal one.
        assertEquals(onCreate, 2, count(onCreate, "INVOKESTATIC " + APMS + "AppInstrumentation.activityCreateEnd \\(\\)V\n    RETURN"));
        // MainActivity declares none of these three methods, so all of them are generated.
        for (String name : new String[] {"onStart", "onResume", "onRestart"}) {
            MethodNode generated = method(node, name, "()V");
            assertEquals(Opcodes.ACC_PROTECTED, generated.access);
            // name.substring(2) turns "onStart" into "Start", which gives activityStartBegin and
            // activityStartEnd.
            String hook = APMS + "AppInstrumentation.activity" + name.substring(2);
            assertTrue(code(generated).contains("INVOKESTATIC " + hook + "Begin (Ljava/lang/String;)V\n"
                    + "    ALOAD 0\n"
                    + "    INVOKESPECIAL android/app/Activity." + name + " ()V\n"
                    + "    INVOKESTATIC " + hook + "End ()V\n"
                    + "    RETURN\n"));
        }
        // The marker is an invisible annotation and is first in the list, because the source class
        // has no class-retention annotations of its own.
        assertEquals("L" + APMS + "Instrumented;", node.invisibleAnnotations.get(0).desc);
        // An empty string means every method passes ASM's analyzer.
        assertEquals("", verify(files.get(0), classes));
    }

    @Test
    public void applicationGetsHooksWithItsContext() throws Exception {
        ClassNode node = read(files.get(1));
        String onCreate = code(method(node, "onCreate", "()V"));
        // The application's hook passes getApplicationContext() instead of a class name.
        assertTrue(onCreate, onCreate.startsWith("    ALOAD 0\n"
                + "    INVOKEVIRTUAL com/example/demo/MyApp.getApplicationContext ()Landroid/content/Context;\n"
                + "    INVOKESTATIC " + APMS + "AppInstrumentation.applicationCreateBegin (Landroid/content/Context;)V\n"));
        assertTrue(onCreate.contains("AppInstrumentation.applicationCreateEnd ()V\n    RETURN"));
        MethodNode attach = method(node, "attachBaseContext", "(Landroid/content/Context;)V");
        assertEquals(Opcodes.ACC_PROTECTED, attach.access);
        // The generated attachBaseContext passes its own argument, local 1, to the begin hook
        // before calling the superclass.
        assertTrue(code(attach).startsWith("    ALOAD 1\n"
                + "    INVOKESTATIC " + APMS + "AppInstrumentation.applicationAttachBegin (Landroid/content/Context;)V\n"
                + "    ALOAD 0\n"
                + "    ALOAD 1\n"
                + "    INVOKESPECIAL android/app/Application.attachBaseContext (Landroid/content/Context;)V\n"
                + "    INVOKESTATIC " + APMS + "AppInstrumentation.applicationAttachEnd ()V\n"));
        assertEquals("", verify(files.get(1), classes));
    }

    @Test
    public void fragmentDeclaringOnCreateViewGetsHooks() throws Exception {
        ClassNode node = read(files.get(2));
        String onCreateView = code(method(node, "onCreateView",
                "(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;"));
        // MainFragment declares onCreateView, so the hooks are put into the existing method. The
        // end call sits just before ARETURN, with the returned View left on the stack.
        assertTrue(onCreateView, onCreateView.contains("INVOKESTATIC " + APMS
                + "FragmentInstrumentation.fragmentCreateViewBegin (Ljava/lang/String;)V\n"));
        assertTrue(onCreateView.contains("INVOKESTATIC " + APMS + "FragmentInstrumentation.fragmentCreateViewEnd ()V\n"
                + "    ARETURN"));
        // This method is generated, and its access is the public value from FragmentClassVisitor.
        MethodNode onResume = method(node, "onResume", "()V");
        assertEquals(Opcodes.ACC_PUBLIC, onResume.access);
        assertTrue(code(onResume).contains("INVOKESPECIAL android/app/Fragment.onResume ()V\n"
                + "    INVOKESTATIC " + APMS + "FragmentInstrumentation.fragmentResumeEnd ()V\n"));
        assertEquals("", verify(files.get(2), classes));
    }

    @Test
    public void traceAnnotationStartsAndStopsATraceUnlessDisabled() throws Exception {
        ClassNode node = read(files.get(3));
        String load = code(method(node, "load", "(I)I"));
        // The trace lands in local 2 because slot 0 holds this and slot 1 holds n.
        assertTrue(load, load.contains("    LDC \"load\"\n"
                + "    INVOKESTATIC " + APMS + "TraceManager.startTrace (Ljava/lang/String;)Ljava/lang/Object;\n"
                + "    ASTORE 2\n"));
        // There is one stopTrace before each of load's two IRETURNs.
        assertEquals(load, 2, count(load, "ALOAD 2\n    INVOKESTATIC " + APMS
                + "TraceManager.stopTrace \\(Ljava/lang/Object;\\)V\n    IRETURN"));
        // Setting enabled = false leaves off without any trace calls.
        assertFalse(code(method(node, "off", "()V")).contains("TraceManager"));
        assertEquals("", verify(files.get(3), classes));
    }

    @Test
    public void excludedUnselectedAndInstrumentedClassesKeepTheirBytes() throws Exception {
        // The four changed classes are MainActivity, MyApp, MainFragment and Repository. Helper,
        // HmsActivity and AddCustomTrace must match their compiled bytes exactly.
        assertEquals(4, instrumented);
        for (int i = 4; i < files.size(); i++) {
            assertArrayEquals(files.get(i).toString(), original.get(i), Files.readAllBytes(files.get(i)));
        }
        List<byte[]> first = new ArrayList<>();
        for (Path file : files) {
            first.add(Files.readAllBytes(file));
        }
        // A second pass over files that are already instrumented reports 0 and leaves every byte
        // as it was.
        assertEquals(0, ClassInstrumenter.instrument(files));
        for (int i = 0; i < files.size(); i++) {
            assertArrayEquals(first.get(i), Files.readAllBytes(files.get(i)));
        }
    }
}
