/*
 * Applies the lifecycle adapter to activity classes listed in Instrument.activityList, passing
 * each activity's runtime class name to static hooks on TraceManager or AppInstrumentation.
 * Separately from that list, it adds to Instrument.fragmentList every non-android class that
 * declares a plain public onCreateView(LayoutInflater, ViewGroup, Bundle).
 */
package com.huawei.agconnect.apms.plugin.instrument.visitor;

import com.google.common.collect.ImmutableMap;
import com.huawei.agconnect.apms.plugin.instrument.Instrument;
import com.huawei.agconnect.apms.plugin.instrument.InstrumentationContext;
import com.huawei.agconnect.apms.plugin.instrument.model.LifecycleMethod;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.AdviceAdapter;
import org.objectweb.asm.commons.Method;

/**
 * Class to visitor activity related classes.
 */
public class ActivityClassVisitor extends ActivityClassAdapter {

    /**
     * All four names map to protected, and unlisted names also default to protected, so every
     * generated activity override is protected.
     */
    private static final Map<String, Integer> ACTIVITY_METHOD_ACCESS_MAP =
            ImmutableMap.of("onCreate", Opcodes.ACC_PROTECTED,
                    "onStart", Opcodes.ACC_PROTECTED,
                    "onResume", Opcodes.ACC_PROTECTED,
                    "onRestart", Opcodes.ACC_PROTECTED);

    private static final String FRAGMENT_METHOD_NAME = "onCreateView";

    private static final String FRAGMENT_METHOD_DESC =
            "(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;";

    private String className;

    /**
     * Matches internal names that start with android/ or androidx/. The name is lower-cased first,
     * so AndroidX/... matches too.
     */
    private Pattern androidPackagePattern = Pattern.compile("^android[x]{0,1}/.*");

    public ActivityClassVisitor(ClassVisitor cv, InstrumentationContext context) {
        super(cv, context, context.getActivityMethods(), ACTIVITY_TYPE[1]);
    }

    @Override
    public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
        super.visit(version, access, name, signature, superName, interfaces);
        // Stored after super.visit, so shouldInstrumentClass, which runs inside it, uses its
        // parameter rather than this field.
        this.className = name;
    }

    @Override
    public void onMethodEnter(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // Pushes this.getClass().getName(), the runtime class name, as the enter hook's argument;
        // for a subclass of an instrumented activity this is the subclass's name.
        adapter.visitVarInsn(Opcodes.ALOAD, 0);
        adapter.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Object", "getClass", "()Ljava/lang/Class;", false);
        adapter.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Class", "getName", "()Ljava/lang/String;", false);
        String oldMethodName = oldMethod.getName();
        // Names are compared ignoring case: onCreate goes to TraceManager, while onStart, onResume
        // and onRestart go to AppInstrumentation.
        if (oldMethodName.equalsIgnoreCase("onCreate")) {
            adapter.invokeStatic(TRACE_MANAGER_TYPE, newMethod.getOnEnterMethod());
        } else if (oldMethodName.equalsIgnoreCase("onStart") || oldMethodName.equalsIgnoreCase("onResume") || oldMethodName.equalsIgnoreCase("onRestart")) {
            adapter.invokeStatic(APP_INSTRUMENTATION_TYPE, newMethod.getOnEnterMethod());
        }
    }

    @Override
    public void onMethodExit(AdviceAdapter adapter, Method oldMethod, LifecycleMethod newMethod) {
        // The exit hook is invoked with nothing pushed here, the same for every lifecycle method.
        adapter.invokeStatic(APP_INSTRUMENTATION_TYPE, newMethod.getOnExitMethod());
    }

    @Override
    public int provideAccessForMethod(Method method) {
        return ACTIVITY_METHOD_ACCESS_MAP.get(method.getName()) != null ? ACTIVITY_METHOD_ACCESS_MAP.get(method.getName()) : Opcodes.ACC_PROTECTED;
    }

    @Override
    public boolean shouldInstrumentClass(String className, String superName) {
        // Membership is checked on the internal name, for example com/example/MainActivity, so
        // list entries must use that form to match.
        if (Instrument.activityList.contains(className)) {
            logger.info("className: " + className + " need to instrument, superName: " + superName + ", this: " + this.getClass().getSimpleName());
            return true;
        } else {
            logger.info("className: " + className + " does not need instrument, superName: " + superName + ", this: " + this.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
        MethodVisitor mv = super.visitMethod(access, name, desc, signature, exceptions);
        // Runs for every class this visitor sees, whether or not the class is in the activity
        // list.
        if (isFragmentInstrumented(access, name, desc)) {
            Instrument.fragmentList.add(className);
        }
        return mv;
    }

    @Override
    public void visitEnd() {
        super.visitEnd();
    }

    private boolean isFragmentInstrumented(int access, String name, String desc) {
        if (null == className) {
            return false;
        }

        if (androidPackagePattern.matcher(this.className.toLowerCase(Locale.ENGLISH)).matches()) {
            return false;
        }

        // access must equal ACC_PUBLIC exactly, so a public final or public synchronized
        // onCreateView is not counted; name and descriptor must also match exactly.
        return Opcodes.ACC_PUBLIC == access
                && FRAGMENT_METHOD_NAME.equals(name)
                && FRAGMENT_METHOD_DESC.equals(desc);
    }
}
