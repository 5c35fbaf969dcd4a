/*
 * Reads a class without rewriting it. It stores the class's internal name in the shared
 * InstrumentationContext, along with the descriptor of each class annotation that Annotations
 * accepts, so later visitors can consult them.
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.annotation.Annotations;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Attribute pass: records in the context the class name and the class's annotations of the
 * instrument package.
 */
public class BaseClassVisitor extends ClassVisitor {

    private final InstrumentationContext context;

    public BaseClassVisitor(InstrumentationContext context) {
        // No delegate visitor is passed, so every event not overridden here is dropped and this
        // pass produces no class bytes.
        super(Opcodes.ASM9);
        this.context = context;
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        context.setClassName(name);
    }

    @Override
    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
        if (Annotations.isAPMSAnnotation(descriptor)) {
            context.addUniqueTag(descriptor);
        }
        // Returning null skips the annotation's element values; only its descriptor is recorded.
        return null;
    }
}
