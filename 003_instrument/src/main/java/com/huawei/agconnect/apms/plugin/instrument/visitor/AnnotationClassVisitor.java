/*
 * Adds code to methods whose annotations have a registered factory, and tags changed classes. Each
 * method not skipped by the context is wrapped in a visitor that records the simple element values
 * of every annotation. When the context returns a factory for an annotation descriptor, the method
 * gains an adapter whose enter and exit code is emitted at the start of the body and before each
 * return or throw. The shared context's modified flag decides at visitEnd whether the class
 * receives the instrumented annotation.
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.APMSGradlePlugin;
import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.annotation.AnnotatedMethodAdapter;
import com.huawei.agconnect.apms.plugin.instrument.annotation.AnnotatedMethodFactory;
import com.huawei.agconnect.apms.plugin.instrument.annotation.Annotations;
import com.huawei.agconnect.apms.plugin.instrument.model.AnnotationInfo;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.gradle.api.logging.Logger;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;

public class AnnotationClassVisitor extends ClassVisitor {

    private final InstrumentationContext context;

    private static final Logger logger = APMSGradlePlugin.getLogger();

    public AnnotationClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(Opcodes.ASM5, cv);
        this.context = context;
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, sig, exceptions);

        if (context.isSkippedMethod(name, desc)) {
            return mv;
        }

        return new AnnotationMethodVisitor(Opcodes.ASM5, mv, access, name, desc, context);
    }

    @Override
    public void visitEnd() {
        // Methods are visited before visitEnd, so any markModified from a factory match has
        // already been recorded here.
        if (context.isClassModified()) {
            context.addUniqueTag(Annotations.INSTRUMENTED);
            // The tag is written with visible set to false, so it is stored in the class file but
            // is not visible at run time.
            super.visitAnnotation(Annotations.INSTRUMENTED,
                    false);
            logger.info(MessageFormat.format("[AnnotationClassVisitor] tagging {0} as instrumented.", context.getFriendlyClassName()));
        }

        super.visitEnd();
    }

    private static class AnnotationMethodVisitor extends AdviceAdapter {

        /**
         * One adapter per matched annotation, in the order the annotations are visited; enter and
         * exit code is emitted in that order.
         */
        private List<AnnotatedMethodAdapter> annotatedMethodAdapters = new ArrayList<AnnotatedMethodAdapter>();

        private InstrumentationContext context;

        AnnotationMethodVisitor(int api, MethodVisitor methodVisitor, int access, String name, String desc, InstrumentationContext context) {
            super(api, methodVisitor, access, name, desc);
            this.context = context;
        }

        @Override
        public AnnotationVisitor visitAnnotationDefault() {
            AnnotationVisitor annotationVisitor = super.visitAnnotationDefault();
            return new APMSAnnotationVisitor(Opcodes.ASM5, annotationVisitor, new AnnotationInfo());
        }

        @Override
        public AnnotationVisitor visitAnnotation(String classDesc, boolean visible) {
            AnnotationVisitor annotationVisitor = super.visitAnnotation(classDesc, visible);

            // The AnnotationInfo goes to the factory before its values are filled. ASM visits the
            // annotation's elements next, and all annotations before the method code, so the map
            // is complete by onMethodEnter.
            AnnotationInfo annotationInfo = new AnnotationInfo();
            annotationVisitor = new APMSAnnotationVisitor(Opcodes.ASM5, annotationVisitor, annotationInfo);

            AnnotatedMethodFactory annotatedMethodFactory = context.getAnnotatedMethodFactory(classDesc);
            // Annotations without a factory are still passed through and recorded, but they add no
            // code.
            if (null == annotatedMethodFactory) {
                return annotationVisitor;
            }

            logger.info(MessageFormat.format("[AnnotationClassVisitor][AddCustomTrace] tagging {0} as add trace.", classDesc));
            context.markModified();
            annotatedMethodAdapters.add(annotatedMethodFactory.createAnnotatedMethodInstrumentation(this, annotationInfo));

            return annotationVisitor;
        }

        @Override
        protected void onMethodEnter() {
            super.onMethodEnter();
            for (AnnotatedMethodAdapter annotationInstr : annotatedMethodAdapters) {
                annotationInstr.onMethodEnter();
            }
        }

        @Override
        protected void onMethodExit(int opcode) {
            super.onMethodExit(opcode);

            for (AnnotatedMethodAdapter annotationInstr : annotatedMethodAdapters) {
                annotationInstr.onMethodExit();
            }
        }
    }

    private static class APMSAnnotationVisitor extends AnnotationVisitor {

        private AnnotationInfo annotationInfo;

        APMSAnnotationVisitor(int api, AnnotationVisitor annotationVisitor, AnnotationInfo annotationInfo) {
            super(api, annotationVisitor);
            this.annotationInfo = annotationInfo;
        }

        /**
         * Only plain values reach this method; enum, array and nested annotation elements arrive
         * through callbacks not overridden here and are not recorded. A repeated name overwrites
         * the earlier value.
         */
        @Override
        public void visit(String name, Object value) {
            annotationInfo.values.put(name, value);
            super.visit(name, value);
        }
    }
}
