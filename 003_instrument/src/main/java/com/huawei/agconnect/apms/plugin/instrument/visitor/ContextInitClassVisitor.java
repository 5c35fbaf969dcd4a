package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * First visitor of every instrumented class. No rule is configured for it, so it passes the class on unchanged.
 */
public class ContextInitClassVisitor extends ClassVisitor {

    public ContextInitClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(Opcodes.ASM9, cv);
    }
}
