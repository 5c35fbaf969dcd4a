/*
 * Adds fragment lifecycle hooks through ActivityClassAdapter, whose constructor here receives the
 * context's fragment methods. The overrides supply the code put at the entry and exit of each such
 * method, which are static calls on FRAGMENT_INSTRUMENTATION_TYPE. They also set the access given
 * to methods and decide which classes take part: only those listed in Instrument.fragmentList.
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.huawei.agconnect.apms.plugin.instrument.Instrument;
import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Class to visitor fragment classes: those in Instrument.fragmentList.
 */
public class FragmentClassVisitor extends ActivityClassAdapter {

    public FragmentClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(cv, context, context.getFragmentMethods(), ACTIVITY_TYPE[2]);
    }

    @Override
    public void onMethodEnter(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // Passes this.getClass().getName() to the enter hook.
        adapter.visitVarInsn(Opcodes.ALOAD, 0);
        // The getClass call resolves at run time, so a subclass reports its own name rather than
        // the declaring class's name.
        adapter.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
        adapter.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
        // The class-name String is on the stack when this call is made, so the enter method of
        // each LifecycleMethod has to take one String.
        adapter.invokeStatic(FRAGMENT_INSTRUMENTATION_TYPE, newMethod.getOnEnterMethod());
    }

    @Override
    public void onMethodExit(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // Nothing is pushed first, so the exit method takes no arguments.
        adapter.invokeStatic(FRAGMENT_INSTRUMENTATION_TYPE, newMethod.getOnExitMethod());
    }

    /**
     * Fragment lifecycle methods are public.
     */
    @Override
    public int provideAccessForMethod(Method method) {
        // Gives public access whatever the method is; InstrumentTest finds a generated onResume
        // with exactly ACC_PUBLIC.
        return Opcodes.ACC_PUBLIC;
    }

    @Override
    public boolean shouldInstrumentClass(String name, String superName) {
        // Only the name takes part and superName is ignored, so a subclass of a listed fragment is
        // chosen only if it is listed itself.
        return Instrument.fragmentList.contains(name);
    }
}
