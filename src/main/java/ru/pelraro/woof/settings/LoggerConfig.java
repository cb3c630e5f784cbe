/*
 * Holds one Logback logger context named "default" and the static context-selector binder, and
 * sets the binder up once when the class loads.
 */
package ru.pelraro.woof.settings;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextSelectorStaticBinder;
import ch.qos.logback.core.status.StatusUtil;
import ch.qos.logback.core.util.StatusPrinter;

import org.slf4j.helpers.Util;

/**
 * Special singleton holder of Logback logging configuration.
 */
public final class LoggerConfig {
    /**
     * Self instance. It is also used to create loggers on demand.
     */
    private static LoggerConfig INSTANCE = new LoggerConfig();
    /**
     * Declared after INSTANCE and before the static block, so it is already assigned when the
     * block passes it to init.
     */
    private static Object LOCK = new Object();

    private LoggerContext context;
    final ContextSelectorStaticBinder configurator;

    static {
        final LoggerConfig instance = LoggerConfig.getInstance();

        // Logback failures are reported instead of being rethrown
        try {
            // Status is printed only when no status listener is attached to the context, and then
            // only if errors or warnings were recorded.
            if (!StatusUtil.contextHasStatusListener(instance.context)) {
                StatusPrinter.printInCaseOfErrorsOrWarnings(instance.context);
            }

            instance.configurator.init(instance.context, LOCK);
        } catch (final Throwable e) {
            Util.report("Failed to instantiate [" + LoggerContext.class.getName() + "]", e);
        }
    }

    private LoggerConfig() {
        context = new LoggerContext();
        context.setName("default");
        configurator = ContextSelectorStaticBinder.getSingleton();
    }

    public static LoggerConfig getInstance() {
        return INSTANCE;
    }
}
