package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Wraps methods of application classes. No rule is configured for it, so it passes the class on unchanged.
 */
public class WrapMethodClassVisitor extends ClassVisitor {

    public WrapMethodClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(Opcodes.ASM9, cv);
    }
}
