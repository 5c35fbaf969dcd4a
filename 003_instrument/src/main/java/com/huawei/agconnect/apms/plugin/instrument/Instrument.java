/*
 * Rewrites one class's bytecode with ASM for APMS monitoring. A first, cheap pass with
 * BaseClassVisitor fills the shared InstrumentationContext, and the context then decides the
 * route. Classes already tagged as instrumented come back as they were, APMS SDK classes get
 * APMSClassVisitor, classes under excluded prefixes yield null, and all other classes run through
 * a chain of visitors that ends in ContextInitClassVisitor. If the rewrite throws under
 * COMPUTE_FRAMES it is retried once with COMPUTE_MAXS, and any other failure returns the original
 * bytes marked unmodified.
 */
package com.huawei.agconnect.apms.plugin.instrument;

import com.huawei.agconnect.apms.plugin.APMSGradlePlugin;
import com.huawei.agconnect.apms.plugin.instrument.annotation.Annotations;
import com.huawei.agconnect.apms.plugin.instrument.config.InstrumentationConfig;
import com.huawei.agconnect.apms.plugin.instrument.exception.InstrumentException;
import com.huawei.agconnect.apms.plugin.instrument.model.ClassData;
import com.huawei.agconnect.apms.plugin.instrument.visitor.APMSClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.ActivityClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.AnnotationClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.ApplicationClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.BaseClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.CallReplacementVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.ContextInitClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.FragmentClassVisitor;
import com.huawei.agconnect.apms.plugin.instrument.visitor.WrapMethodClassVisitor;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.gradle.api.logging.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;

/**
 * Instrument is used to instrument class bytecode according to
 * InstrumentationContext and InstrumentationConfig.
 */
public class Instrument {

    public static Set<String> activityList = new HashSet<>();

    public static Set<String> fragmentList = new HashSet<>();

    public static String applicationClassName = "";

    private static final Logger logger = APMSGradlePlugin.getLogger();

    /**
     * Serves twice: as an exclusion prefix, and, because it is checked first when routing, as the
     * marker for SDK classes that go to APMSClassVisitor instead of being skipped.
     */
    private static final String APMS_AGENT_PACKAGE = "com/huawei/agconnect/apms";

    /**
     * Prefixes in slash-separated internal-name form, matched with startsWith against the
     * lowercased class name, so no separator is needed after an entry.
     */
    private static final HashSet<String> EXCLUDED_PACKAGES = new HashSet<String>() {
        {
            // sdk packages
            add(APMS_AGENT_PACKAGE);
            add("com/huawei/agconnect");
            add("com/huawei/hms");
            add("com/huawei/hianalytics");
            add("com/huawei/updatesdk");
            add("com/newrelic/agent/android");
            add("com/newrelic/mobile");
            add("com/newrelic/com");
            add("com/google/firebase/perf/network");
            add("com/here/sdk/hacwrapper");
            add("org/greenrobot/greendao");
        }
    };

    /**
     * Entries here override EXCLUDED_PACKAGES: com/huawei/agconnect/cloud/storage/X starts with
     * com/huawei/agconnect, yet it is not excluded because this check runs first.
     */
    private static final HashSet<String> INCLUDED_PACKAGES = new HashSet<String>() {
        {
            add("androidx/appcompat/app/AppCompatActivity");
            add("androidx/core/app/ActivityCompat");
            add("androidx/fragment/app/");
            add("androidx/fragment/app/Fragment");
            add("androidx/fragment/app/FragmentActivity");
            add("androidx/leanback/app/Fragment");
            add("androidx/legacy/app/ActivityCompat");
            add("androidx/legacy/app/FragmentCompat");
            add("androidx/preference/Fragment");
            add("androidx/sqlite/");
            add("com/google/gson/");
            add("org.json");
            add("com/huawei/agconnect/cloud/storage");
        }
    };

    private final InstrumentationConfig config;

    /**
     * One context per instance, reused for every class this instance visits, so visits share its
     * state and depend on the reset at the start of each one.
     */
    private final InstrumentationContext context;

    Instrument() {
        config = new InstrumentationConfig();
        context = new InstrumentationContext(config);
    }

    /**
     * Starts with COMPUTE_FRAMES, so ASM recomputes stack map frames and max sizes; the fallback
     * to COMPUTE_MAXS happens inside visitClassBytesWithOptions.
     */
    ClassData visitClassBytes(byte[] originalBytecode) {
        return visitClassBytesWithOptions(originalBytecode, ClassWriter.COMPUTE_FRAMES);
    }

    private boolean isIncludedPackage(String packageName) {
        String lowercasePackageName = packageName.toLowerCase(Locale.ENGLISH);
        for (String includedPackage : INCLUDED_PACKAGES) {
            if (lowercasePackageName.startsWith(includedPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when no included prefix matches and some excluded prefix does: com/huawei/hms/Foo
     * lowercases to com/huawei/hms/foo, matches no included entry, and matches com/huawei/hms.
     */
    private boolean isExcludedPackage(String packageName) {
        if (isIncludedPackage(packageName)) {
            return false;
        }
        String lowercasePackageName = packageName.toLowerCase(Locale.ENGLISH);
        for (String excludedPackage : EXCLUDED_PACKAGES) {
            if (lowercasePackageName.startsWith(excludedPackage)) {
                return true;
            }
        }
        return false;
    }

    private ClassData visitClassBytesWithOptions(byte[] originalBytecode, int writerOptions) {
        // Used in log messages when a failure occurs before the context supplies the real name.
        String className = "an unknown class";
        try {
            ClassReader classReader = new ClassReader(originalBytecode);
            ClassWriter classWriter = new ClassWriter(classReader, writerOptions);

            // Without this reset, tags and the name gathered for the previous class would carry
            // over into this one.
            context.reset(); // reset context before visiting new class bytecode
            // collect class attributes such as super classes, class inheritance, etc...
            classReader.accept(new BaseClassVisitor(context),
                    ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);

            className = context.getClassName();
            // A class carrying the INSTRUMENTED annotation gets its original bytes back marked
            // unmodified, so it is never rewritten a second time.
            if (context.hasTag(Annotations.INSTRUMENTED)) {
                logger.debug(MessageFormat.format(
                        "[Instrument] class {0} has already been instrumented, skipping it.",
                        context.getFriendlyClassName()));
                return new ClassData(originalBytecode, false);
            } else {
                // Each visitor below wraps the previous one, so in ASM's delegation model events
                // reach ContextInitClassVisitor first and classWriter last; reordering these lines
                // changes which visitor sees another's output.
                ClassVisitor adapter = classWriter;
                // A case-sensitive check made before the exclusion test, so SDK classes reach
                // APMSClassVisitor even though their prefix is also in EXCLUDED_PACKAGES.
                if (className.startsWith(APMS_AGENT_PACKAGE)) {
                    // instrument APMS sdk classes
                    adapter = new APMSClassVisitor(adapter, context);
                } else {
                    if (isExcludedPackage(className)) {
                        // Excluded classes return null rather than a ClassData, so callers must
                        // treat null as a skip.
                        return null;
                    }
                    adapter = new AnnotationClassVisitor(adapter, context);
                    adapter = new ApplicationClassVisitor(adapter, context);
                    adapter = new ActivityClassVisitor(adapter, context);
                    adapter = new FragmentClassVisitor(adapter, context);
                    adapter = new CallReplacementVisitor(adapter, context);
                    adapter = new WrapMethodClassVisitor(adapter, context);
                }
                // Added on both routes, so it is the outermost visitor for SDK and application
                // classes alike.
                adapter = new ContextInitClassVisitor(adapter, context);

                try {
                    classReader.accept(adapter, ClassReader.EXPAND_FRAMES | ClassReader.SKIP_FRAMES);
                } catch (Exception e) {
                    // The recursive call passes COMPUTE_MAXS, so a second failure lands in the
                    // else branch and the retry happens at most once; it restarts from
                    // originalBytecode and resets the context.
                    if (writerOptions != ClassWriter.COMPUTE_MAXS) {
                        logger.debug(String.format(Locale.ENGLISH, "[Instrument] [%s] %s", className, e.getLocalizedMessage()));
                        logger.debug("[Instrument] retry with COMPUTE_MAXS");
                        // set ClassWriter.COMPUTE_MAXS to try again !
                        return visitClassBytesWithOptions(originalBytecode, ClassWriter.COMPUTE_MAXS);
                    } else {
                        logger.warn(String.format(Locale.ENGLISH, "[Instrument] [%s], failed: %s", className, e.getLocalizedMessage()));
                        return new ClassData(originalBytecode, false);
                    }
                }
                // Only reports a change in size; equal lengths go unreported even if the bytes
                // differ.
                if (context.isClassModified()) {
                    int oldLength = originalBytecode.length;
                    int newLength = classWriter.toByteArray().length;
                    if (oldLength != newLength) {
                        logger.debug(String.format(Locale.ENGLISH,
                                "[Instrument] instrument class %s, before[%d] after[%d].",
                                className, oldLength, newLength));
                    }
                }
            }
            // Returns the writer's output even when isClassModified is false, not
            // originalBytecode.
            return context.newClassData(classWriter.toByteArray());
        } catch (InstrumentException e) {
            logger.debug(String.format(Locale.ENGLISH, "[Instrument] %s", e.getLocalizedMessage()));
        } catch (Throwable e) {
            logger.warn(String.format(Locale.ENGLISH,
                    "[Instrument] an error occurred while instrumenting %s, skipping it: %s",
                    className, e.getMessage()));
        }
        return new ClassData(originalBytecode, false);
    }
}
