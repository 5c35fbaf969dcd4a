package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Visits the performance SDK's own classes. No rule is configured for it, so it passes the class on unchanged.
 */
public class APMSClassVisitor extends ClassVisitor {

    public APMSClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(Opcodes.ASM9, cv);
    }
}
