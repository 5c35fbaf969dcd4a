package com.huawei.agconnect.apms.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.util.CheckClassAdapter;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Test helper: compiles small app sources against android-all and reads the classes back with ASM.
 */
public final class Fixtures {

    private Fixtures() {
    }

    /**
     * Compiles sources, given as pairs of class name and code, at release 8 into classes and returns
     * the class files written.
     */
    public static List<Path> compile(File root, File classes, String... sources) throws IOException {
        List<String> args = new ArrayList<>();
        String androidAll = Activity.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        args.addAll(List.of("--release", "8", "-nowarn", "-cp", androidAll, "-d", classes.getPath()));
        for (int i = 0; i < sources.length; i += 2) {
            Path source = root.toPath().resolve("src/" + sources[i].replace('.', '/') + ".java");
            Files.createDirectories(source.getParent());
            Files.write(source, sources[i + 1].getBytes(StandardCharsets.UTF_8));
            args.add(source.toString());
        }
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));
        List<Path> files = new ArrayList<>();
        for (int i = 0; i < sources.length; i += 2) {
            files.add(classes.toPath().resolve(sources[i].replace('.', '/') + ".class"));
        }
        return files;
    }

    public static ClassNode read(Path classFile) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(classFile)).accept(node, 0);
        return node;
    }

    /**
     * The method the class declares, or null.
     */
    public static MethodNode method(ClassNode node, String name, String desc) {
        for (MethodNode method : node.methods) {
            if (method.name.equals(name) && method.desc.equals(desc)) {
                return method;
            }
        }
        return null;
    }

    /**
     * The method's instructions as ASM prints them, one a line.
     */
    public static String code(MethodNode method) {
        Textifier textifier = new Textifier();
        method.accept(new TraceMethodVisitor(textifier));
        StringWriter text = new StringWriter();
        textifier.print(new PrintWriter(text));
        return text.toString();
    }

    /**
     * ASM's verifier output for the class, with the other classes of the folder loadable: empty when
     * every method is valid.
     */
    public static String verify(Path classFile, File classes) throws IOException {
        StringWriter errors = new StringWriter();
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes.toURI().toURL()},
                Fixtures.class.getClassLoader())) {
            CheckClassAdapter.verify(new ClassReader(Files.readAllBytes(classFile)), loader, false,
                    new PrintWriter(errors));
        }
        return errors.toString();
    }
}
