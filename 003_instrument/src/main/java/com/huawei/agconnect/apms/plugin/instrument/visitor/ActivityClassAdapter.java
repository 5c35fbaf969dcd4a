/*
 * Rewrites an Android component class during an ASM pass so that chosen lifecycle methods call
 * static tracking hooks on entry and exit. visit uses the subclass's filter to decide whether the
 * class is handled. visitMethod wraps each declared lifecycle method and removes it from a
 * per-instance table. visitEnd then adds a super-calling override for each lifecycle method still
 * left. Subclasses supply the hook bytecode, the access flags and the filter, so one instance
 * serves one class in ASM's visit, visitMethod, visitEnd order.
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.APMSGradlePlugin;
import com.huawei.agconnect.apms.plugin.instrument.Instrument;
import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import java.util.HashMap;
import java.util.Map;

import org.gradle.api.logging.Logger;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Class is adapted for the specific requirements for instrumenting Android Activities.
 */
public abstract class ActivityClassAdapter extends ClassVisitor {

    final static Type APP_INSTRUMENTATION_TYPE = Type
            .getObjectType("com/huawei/agconnect/apms/instrument/AppInstrumentation");

    final static Type FRAGMENT_INSTRUMENTATION_TYPE = Type
            .getObjectType("com/huawei/agconnect/apms/instrument/FragmentInstrumentation");

    final static Type TRACE_MANAGER_TYPE = Type
            .getObjectType("com/huawei/agconnect/apms/instrument/TraceManager");

    final static Logger logger = APMSGradlePlugin.getLogger();

    /**
     * Index 0 names the application kind and index 1 the activity kind; visitEnd compares
     * activityType with index 0, ignoring case.
     */
    final static String[] ACTIVITY_TYPE = new String[] {"Application", "Activity", "Fragment"};

    private final InstrumentationContext context;

    /**
     * Set in visit and false until then, so no method is wrapped before the class header is seen.
     */
    private boolean instrument;

    /**
     * Keyed by name plus descriptor, with entries removed as matching methods are met. What
     * remains at visitEnd are the lifecycle methods the class does not declare.
     */
    private Map<Method, MethodVisitorFactory> methodVisitors;

    private String superName;

    private String activityType;

    public abstract void onMethodEnter(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod);

    public abstract void onMethodExit(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod);

    public abstract int provideAccessForMethod(Method method);

    public abstract boolean shouldInstrumentClass(String name, String superName);

    ActivityClassAdapter(ClassVisitor cv, InstrumentationContext context, Map<Method, LifecycleMethod> lifecycleMethodMap, String activityType) {
        super(Opcodes.ASM5, cv);
        this.context = context;
        this.instrument = false;
        this.activityType = activityType;
        initMethodVisitors(lifecycleMethodMap);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        this.superName = superName;
        this.instrument = shouldInstrumentClass(name, superName);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);

        // only classes accepted by shouldInstrumentClass are instrumented
        if (!this.instrument) {
            return mv;
        }

        // ASM's Method equality compares name and descriptor, so an entry for
        // onCreate(Landroid/os/Bundle;)V matches only that overload.
        Method oldMethod = new Method(name, desc);
        if (context.isSkippedMethod(name, desc)) {
            // a skipped method is still declared, so no override is generated for it
            methodVisitors.remove(oldMethod);
            return mv;
        }

        // A declared lifecycle method keeps its own body and only gains the hooks, with callSuper
        // false. Its entry is dropped so visitEnd does not add a second method with the same
        // signature.
        if (methodVisitors.containsKey(oldMethod)) {
            MethodVisitor newMv = methodVisitors.get(oldMethod).createMethodVisitor(access, oldMethod, mv, false);
            methodVisitors.remove(oldMethod);
            return newMv;
        }

        return mv;
    }

    @Override
    public void visitEnd() {
        if (!this.instrument) {
            super.visitEnd();
            return;
        }

        // The class is marked changed whenever it was accepted, even when the check below skips
        // adding overrides.
        context.markModified();
        // For the application kind, no overrides are generated while
        // Instrument.applicationClassName is empty; declared methods were already wrapped in
        // visitMethod.
        if (ACTIVITY_TYPE[0].equalsIgnoreCase(activityType) && Instrument.applicationClassName.equalsIgnoreCase("")) {
            super.visitEnd();
            return;
        }
        // generate overrides calling super for lifecycle methods the class does not declare
        for (Map.Entry<Method, MethodVisitorFactory> entry : this.methodVisitors.entrySet()) {
            String methodName = entry.getKey().getName();
            String methodDesc = entry.getKey().getDescriptor();
            int access = provideAccessForMethod(entry.getKey());

            MethodVisitor mv = super.visitMethod(access, methodName, methodDesc, null, null);
            mv = entry.getValue().createMethodVisitor(access, entry.getKey(), mv, true);

            // Through the adapter, visitCode emits the enter hook first and then the call to the
            // superclass method with this and every argument.
            mv.visitCode();
            // The super call's result is still on the stack and is returned as is, with the return
            // instruction of its type.
            mv.visitInsn(entry.getKey().getReturnType().getOpcode(Opcodes.IRETURN));

            mv.visitMaxs(0, 0);
            mv.visitEnd();
        }

        super.visitEnd();
    }

    protected class MethodVisitorFactory {

        private LifecycleMethod lifecycleMethod;

        MethodVisitorFactory(LifecycleMethod lifecycleMethod) {
            this.lifecycleMethod = lifecycleMethod;
        }

        /**
         * Wraps mv in an AdviceAdapter that puts the subclass's enter code at the start of the
         * body and its exit code before each return or throw; callSuper adds the delegating super
         * call.
         */
        MethodVisitor createMethodVisitor(int access, final Method method, MethodVisitor mv, final boolean callSuper) {
            return new AdviceAdapter(Opcodes.ASM5, mv, access, method.getName(), method.getDescriptor()) {
                @Override
                public void visitCode() {
                    super.visitCode();
                    if (callSuper) {
                        loadThis();
                        // loadArg picks the load opcode and slot for each argument type, so
                        // two-slot long and double arguments are handled.
                        for (int ii = 0; ii < method.getArgumentTypes().length; ii++) {
                            loadArg(ii);
                        }
                        // Calls the direct superclass's version non-virtually; a virtual call here
                        // would dispatch back into this override.
                        visitMethodInsn(Opcodes.INVOKESPECIAL, superName, method.getName(), method.getDescriptor(), false);
                    }
                }

                @Override
                protected void onMethodEnter() {
                    super.onMethodEnter();
                    ActivityClassAdapter.this.onMethodEnter(this, method, lifecycleMethod);
                }

                @Override
                protected void onMethodExit(int opcode) {
                    super.onMethodExit(opcode);
                    ActivityClassAdapter.this.onMethodExit(this, method, lifecycleMethod);
                }
            };
        }

    }

    private void initMethodVisitors(Map<Method, LifecycleMethod> methodMappings) {
        methodVisitors = new HashMap<Method, MethodVisitorFactory>();
        for (Map.Entry<Method, LifecycleMethod> methodEntry : methodMappings.entrySet()) {
            methodVisitors.put(methodEntry.getKey(), new MethodVisitorFactory(methodEntry.getValue()));
        }
    }

}
