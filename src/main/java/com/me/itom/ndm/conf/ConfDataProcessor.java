package com.me.itom.ndm.conf;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;
import java.util.logging.Level;

/**
 * Runs a column's data-processor: a public static method named as fully.qualified.Class.method,
 * for example java.lang.Long.decode, which turns "0x1F" into "31".
 */
public class ConfDataProcessor {

    private static final ConfDataProcessor confDataProcessor = new ConfDataProcessor();

    private ConfDataProcessor() {
    }

    public static ConfDataProcessor getInstance() {
        return confDataProcessor;
    }

    /**
     * Invokes the method of that name that takes as many parameters as args. Returns its result as
     * a String, or null when it cannot run.
     */
    public String processData(String name, Object[] args, String dataProcessor) {
        try {
            int index = dataProcessor.lastIndexOf('.');
            String methodName = dataProcessor.substring(index + 1);
            for (Method method : Class.forName(dataProcessor.substring(0, index)).getMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length && Modifier.isStatic(method.getModifiers())) {
                    return Objects.toString(method.invoke(null, args), null);
                }
            }
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataProcessor.processData() :: No method {0} for {1}", new Object[] { dataProcessor, name });
        } catch (Exception e) {
            ConfConstants.LOGERR.log(Level.SEVERE, "ConfDataProcessor.processData() :: Exception while processing " + name + " with " + dataProcessor, e);
        }
        return null;
    }
}
