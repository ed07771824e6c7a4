/*
 * Creates one processor instance per processor class and device type on the first request, using
 * its no-argument constructor, and wraps it in a JDK dynamic proxy. Later requests for the same
 * pair return that same proxy. The method is synchronized on the class, so two threads never build
 * two instances for one key. Different device types using one class get separate instances, and
 * calls through one proxy run one at a time.
 */
package com.me.itom.ndm.conf.server;

import com.me.itom.ndm.conf.ConfException;
import com.me.itom.ndm.conf.config.DeviceTemplateConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives a ConfDCProcessor whose every call runs synchronized on one instance of the processor
 * class, kept per class and device type, so the handlers' threads can share it.
 */
public class SynchronizedConfDCProxyFactory {

    /**
     * Reached only through the synchronized method. Entries are never removed, so each instance
     * lives as long as the class.
     */
    private static final Map<String, ConfDCProcessor> proxyMap = new HashMap<>();

    public static synchronized ConfDCProcessor createSynchronizedProxy(String processorClass, DeviceTemplateConfig deviceTemplateConfig) throws ConfException {
        // For example "com.me.itom.ndm.conf.server.DefaultConfDCProcessor:TestSwitch".
        String key = processorClass + ":" + deviceTemplateConfig.getDeviceType();
        ConfDCProcessor proxy = proxyMap.get(key);
        if (proxy == null) {
            Object processor;
            try {
                // A missing class, a missing or inaccessible no-argument constructor, or a
                // constructor that throws becomes a ConfException. Nothing is kept, so the next
                // request tries again.
                processor = Class.forName(processorClass).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new ConfException("Unable to create processor " + processorClass, e);
            }
            // Checked after construction; a class that does not implement the interface is
            // reported and not kept.
            if (!(processor instanceof ConfDCProcessor)) {
                throw new ConfException(processorClass + " is not a ConfDCProcessor");
            }
            // The handler ignores target, which is the proxy itself, and sends each call,
            // including toString and hashCode, to the processor under its lock.
            proxy = (ConfDCProcessor) Proxy.newProxyInstance(ConfDCProcessor.class.getClassLoader(), new Class[] { ConfDCProcessor.class }, (target, method, args) -> {
                synchronized (processor) {
                    try {
                        return method.invoke(processor, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the processor's own exception rather than the reflective
                        // wrapper. A checked one the interface method does not declare reaches the
                        // caller as UndeclaredThrowableException.
                        throw e.getCause();
                    }
                }
            });
            proxyMap.put(key, proxy);
        }
        return proxy;
    }
}
