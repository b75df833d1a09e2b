// Stand-in for the host agent's transformer administrator: keeps the registered class transformers
// in order and hands them the bytes of every class the host loads, as the host does at class load.
package com.dorratra.introscope.agent.transformer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

public class TransformerAdministrator {

    private final List fTransformers = new ArrayList();

    public synchronized void registerTransformer(String pluginName, int order, IClassFileTransformer transformer) {
        // lower order runs first; equal orders keep their registration order
        int i = 0;
        while (i < fTransformers.size() && ((Integer) ((Object[]) fTransformers.get(i))[0]).intValue() <= order) {
            i++;
        }
        fTransformers.add(i, new Object[] {Integer.valueOf(order), transformer});
    }

    /** Runs the class bytes through the registered transformers. */
    public byte[] transform(ClassLoader loader, String className, byte[] classBytes) throws IllegalClassFormatException {
        List transformers;
        synchronized (this) {
            transformers = new ArrayList(fTransformers);
        }
        for (int i = 0; i < transformers.size(); i++) {
            IClassFileTransformer transformer = (IClassFileTransformer) ((Object[]) transformers.get(i))[1];
            byte[] result = transformer.transform(true, loader, className, null, null, classBytes);
            if (result != null) {
                classBytes = result;
            }
        }
        return classBytes;
    }

    /** A class loader of the host over the given class path that transforms each class it defines. */
    public ClassLoader createClassLoader(URL[] classPath, ClassLoader parent) {
        return new TransformingClassLoader(classPath, parent);
    }

    private final class TransformingClassLoader extends URLClassLoader {

        TransformingClassLoader(URL[] classPath, ClassLoader parent) {
            super(classPath, parent);
        }

        protected Class findClass(String name) throws ClassNotFoundException {
            String path = name.replace('.', '/') + ".class";
            InputStream in = getResourceAsStream(path);
            if (in == null) {
                throw new ClassNotFoundException(name);
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                byte[] bytes = transform(this, name.replace('.', '/'), out.toByteArray());
                return defineClass(name, bytes, 0, bytes.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            } catch (IllegalClassFormatException e) {
                throw new ClassNotFoundException(name, e);
            }
        }
    }
}
