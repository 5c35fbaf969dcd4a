package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Replaces calls in application classes. No rule is configured for it, so it passes the class on unchanged.
 */
public class CallReplacementVisitor extends ClassVisitor {

    public CallReplacementVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(Opcodes.ASM9, cv);
    }
}
