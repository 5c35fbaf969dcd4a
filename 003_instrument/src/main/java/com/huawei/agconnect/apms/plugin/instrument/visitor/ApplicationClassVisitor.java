/*
 * Applies the lifecycle adapter to the single class whose internal name equals
 * Instrument.applicationClassName, ignoring case. It passes a Context to AppInstrumentation's
 * enter hooks for attachBaseContext and onCreate.
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.google.common.collect.ImmutableMap;
import com.huawei.agconnect.apms.plugin.instrument.Instrument;
import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import java.util.Map;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Class to visitor application class.
 */
public class ApplicationClassVisitor extends ActivityClassAdapter {

    /**
     * Generated attachBaseContext overrides are protected and onCreate overrides are public; any
     * other name defaults to protected.
     */
    private static final Map<String, Integer> APPLICATION_METHOD_ACCESS_MAP = ImmutableMap.of("attachBaseContext",
            Opcodes.ACC_PROTECTED,
            "onCreate", Opcodes.ACC_PUBLIC);


    public ApplicationClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(cv, context, context.getApplicationMethods(), ACTIVITY_TYPE[0]);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        return super.visitMethod(access, name, desc, signature, exceptions);
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
    }

    @Override
    public void onMethodEnter(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // Method names are matched ignoring case; other lifecycle names get no enter code but
        // still get the exit hook.
        if (oldMethod.getName().equalsIgnoreCase("attachBaseContext")) {
            // Local 1 is the method's first argument, which is passed unchanged to the enter hook.
            adapter.visitVarInsn(Opcodes.ALOAD, 1);
            adapter.invokeStatic(APP_INSTRUMENTATION_TYPE, newMethod.getOnEnterMethod());
        } else if (oldMethod.getName().equalsIgnoreCase("onCreate")) {
            adapter.visitVarInsn(Opcodes.ALOAD, 0);
            // Calls getApplicationContext on this, with Instrument.applicationClassName as the
            // owner, and passes the result to the hook. The name must therefore be in internal
            // form, which is also what shouldInstrumentClass matches against.
            adapter.visitMethodInsn(Opcodes.INVOKEVIRTUAL, Instrument.applicationClassName, "getApplicationContext", "()Landroid/content/Context;", false);
            adapter.invokeStatic(APP_INSTRUMENTATION_TYPE, newMethod.getOnEnterMethod());
        }
    }

    @Override
    public void onMethodExit(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // The exit hook is called with nothing pushed here, for both methods.
        adapter.invokeStatic(APP_INSTRUMENTATION_TYPE, newMethod.getOnExitMethod());
    }

    @Override
    public int provideAccessForMethod(Method method) {
        return APPLICATION_METHOD_ACCESS_MAP.get(method.getName()) != null ? APPLICATION_METHOD_ACCESS_MAP.get(method.getName()) : Opcodes.ACC_PROTECTED;
    }

    @Override
    public boolean shouldInstrumentClass(String name, String superName) {
        // The comparison ignores case, so com/example/App and com/example/app both match.
        return Instrument.applicationClassName.equalsIgnoreCase(name);
    }
}
