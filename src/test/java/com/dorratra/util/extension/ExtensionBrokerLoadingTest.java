/*
 * Tests extension loading end to end with real jars. The @Before step compiles a base class and a
 * subclass of it into temporary folders, and each test packs one of those class files into a jar
 * with a hand-written manifest. Brokers built by newBroker scan the extensions folder through a
 * ShallowJarExtensionLocator. The tests then check type filtering, plugin lookup, class loading
 * across a declared dependency, the eager loader's class list file, unloading, in-memory loading,
 * and how manifests give class paths and bundle requirements. fExtensions is shared state, and
 * newBroker reads it at call time, so reassigning it first points the next broker elsewhere.
 */
package com.dorratra.util.extension;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.IModuleFeedbackChannel;
import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.io.ExtendedFile;
import com.dorratra.util.text.StringLocalizerHandle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.ToolProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtensionBrokerLoadingTest {

    @Rule
    public TemporaryFolder fTemp = new TemporaryFolder();

    /**
     * Set to ERROR, so loading messages below that level are not printed during the tests.
     */
    private final IModuleFeedbackChannel fFeedback = new SystemOutFeedbackChannel("ExtensionTest", SeverityLevel.ERROR);
    private File fExtensions;
    private File fCoreClasses;
    private File fAppClasses;

    @Before
    public void buildClasses() throws Exception {
        // Entry is compiled against fCoreClasses because it extends Base; each jar later gets only
        // one of the two class files, so App can reach Base only through its Core dependency.
        fCoreClasses = compile("extest/core/Base.java",
            "package extest.core; public class Base { public String toString() { return \"core\"; } }", null);
        fAppClasses = compile("extest/app/Entry.java",
            "package extest.app; public class Entry extends extest.core.Base { public String toString() { return \"app+\" + super.toString(); } }",
            fCoreClasses);
        // A new folder per test, so jars and the app.cls file written by one test never reach
        // another.
        fExtensions = fTemp.newFolder("ext");
    }

    @Test
    public void loadsExtensionsInDependencyOrderAndTheirPlugins() throws Exception {
        writeJar("app.jar", fAppClasses, "extest/app/Entry.class", extension("App", "Agent")
            + "E-depends-on: Core\nE-Plugins-List: T\nE-Plugin-T-Name: Transformer\nE-Plugin-T-Type: CDTransformer\n"
            + "E-Plugin-T-Version: 1\nE-Plugin-T-Entry-Point-Class: extest.app.Entry\n");
        writeCoreJar();
        // server.jar has type Server and the broker is asked for Agent only, so App and Core make
        // the 2 below and Server the 0.
        writeJar("server.jar", fCoreClasses, "extest/core/Base.class", extension("Srv", "Server") + "E-Plugins-List: \n");

        ExtensionBroker broker = newBroker();
        broker.loadExtensions(new String[] { "Agent" });

        assertEquals(2, broker.IExtensionBroker_getFilteredExtensionList("Agent").length);
        assertEquals(0, broker.IExtensionBroker_getFilteredExtensionList("Server").length);
        // Only App's plugin T has type CDTransformer; Core's plugin B is a Library, so the
        // filtered list holds one entry.
        IPlugin[] plugins = broker.IExtensionBroker_getFilteredPluginList("Agent", "CDTransformer");
        assertEquals(1, plugins.length);
        // Loads the entry point by name through the owning extension's loader; "app+core" shows
        // that Base was resolved and that Entry's toString reached it through super.
        Class entry = plugins[0].IPlugin_getOwningExtension().IExtension_getClassLoader().loadClass(plugins[0].IPlugin_getEntryPointClassName());
        assertEquals("app+core", entry.newInstance().toString());
        // The dependency's own loader defines the superclass.
        assertSame(broker.findExtension("Core").IExtension_getClassLoader(), entry.getSuperclass().getClassLoader());
    }

    @Test
    public void eagerLoaderWritesItsClassListAndUnloadsCleanly() throws Exception {
        // App lists no plugins, asks for the Eager loader and depends on Core, which supplies
        // Base.
        writeJar("app.jar", fAppClasses, "extest/app/Entry.class", extension("App", "Agent")
            + "E-depends-on: Core\nE-Plugins-List: \nE-ClassLoader: Eager\n");
        writeCoreJar();
        for (int run = 0; run < 2; run++) {
            // The first run finds no class list and writes one; the second reads it back.
            ExtensionBroker broker = newBroker();
            broker.loadExtensions(new String[] { "Agent" });
            ClassLoader loader = broker.findExtension("App").IExtension_getClassLoader();
            assertTrue(loader instanceof EagerAllPermissionsClassLoader);
            assertEquals("app+core", loader.loadClass("extest.app.Entry").newInstance().toString());
            // After App is unloaded only Core is left of type Agent, while app.cls stays on disk
            // for the next run.
            broker.unloadExtensions(new String[] { "App" });
            assertEquals(1, broker.IExtensionBroker_getFilteredExtensionList("Agent").length);
            assertTrue(new File(fExtensions, "app.cls").exists());
        }
    }

    @Test
    public void unloadingANameGivenTwiceUnloadsItOnce() throws Exception {
        writeCoreJar();
        ExtensionBroker broker = newBroker();
        // With no argument every extension found is loaded; here the folder holds only core.jar.
        broker.loadExtensions();
        // The same name twice: the test expects no failure and Core to be gone afterwards.
        broker.unloadExtensions(new String[] { "Core", "Core" });
        assertNull(broker.findExtension("Core"));
    }

    @Test
    public void memoryExtensionLoadsClassesFromItsJarInMemory() throws Exception {
        ClassLoader parent = getClass().getClassLoader();
        // Reads core.jar directly, with no broker or locator; the test's own loader cannot see
        // extest.core.Base, so the assertSame below shows that the extension's loader defined it.
        MemoryExtension extension = new MemoryExtension(new JarFile(writeCoreJar()), fFeedback, parent);
        extension.IExtension_setParentClassLoader(parent);
        IPlugin[] plugins = extension.IExtension_getFilteredPluginList("Library");
        assertEquals(1, plugins.length);
        Class base = extension.IExtension_getClassLoader().loadClass(plugins[0].IPlugin_getEntryPointClassName());
        assertEquals("core", base.newInstance().toString());
        assertSame(extension.IExtension_getClassLoader(), base.getClassLoader());
    }

    @Test
    public void absoluteClassPathEntryResolvesToThatFile() throws Exception {
        // The library jar carries only the Manifest-Version line and lies outside the extensions
        // folder; app.jar's Class-Path names it by absolute path.
        File lib = writeJar(new File(fTemp.newFolder("lib"), "base.jar"), fCoreClasses, "extest/core/Base.class", "");
        writeJar("app.jar", fAppClasses, "extest/app/Entry.class", extension("App", "Agent")
            + "E-Plugins-List: \nClass-Path: " + lib.getAbsolutePath() + "\n");
        URL app = new File(fExtensions, "app.jar").toURI().toURL();
        // A single entry: the library's jar URL followed by "!/", in the brackets that
        // Arrays.toString adds.
        String expected = "[jar:" + lib.toURI().toURL() + "!/]";
        assertEquals(expected, Arrays.toString(new JarURLPhysicalModule(app).getClassPath()));
        // The class path walk opens each jar by its "jar:" URL.
        assertEquals(expected, Arrays.toString(new JarURLPhysicalModule(JarURLPhysicalModule.getJarURL(app)).getClassPath()));
    }

    @Test
    public void missingExtensionDirectoryFindsNothing() throws Exception {
        // Reassigned before newBroker reads the field; the folder is never created.
        fExtensions = new File(fTemp.getRoot(), "absent");
        ExtensionBroker broker = newBroker();
        broker.loadExtensions();
        assertEquals(0, broker.IExtensionBroker_getFilteredExtensionList("Agent").length);
    }

    @Test
    public void requireBundleVersionRangesStayWithTheirBundle() throws Exception {
        // The comma inside the quoted range "[1.0,2.0)" must not split an entry, and the version
        // parameters are dropped, leaving the three bundle names a, b and c.
        File jar = writeJar("plugin.jar", fCoreClasses, "extest/core/Base.class", "Bundle-SymbolicName: p;singleton:=true\n"
            + "Require-Bundle: a;bundle-version=\"[1.0,2.0)\",b,c;bundle-version=\"3.0\"\n");
        JarExtensionProxy proxy = new JarExtensionProxy(new ExtendedFile(jar), true);
        assertEquals("[a, b, c]", Arrays.toString(proxy.IExtensionProxy_getDependencies()));
    }

    private ExtensionBroker newBroker() {
        // Both the locator and the broker get the same feedback channel and string localizer; the
        // locator scans whatever fExtensions holds at this moment.
        return new ExtensionBroker(getClass().getClassLoader(),
            new ShallowJarExtensionLocator(fFeedback, StringLocalizerHandle.getStringLocalizer(), new ExtendedFile(fExtensions)),
            fFeedback, StringLocalizerHandle.getStringLocalizer());
    }

    private static String extension(String name, String type) {
        // Every line ends in a newline so that callers can append more attributes; ("Core",
        // "Agent") gives E-Name: Core, E-Type: Agent and E-Version: 1.
        return "E-Name: " + name + "\nE-Type: " + type + "\nE-Version: 1\n";
    }

    private File writeCoreJar() throws Exception {
        // Core has type Agent and one plugin, B, of type Library, whose entry point is Base.
        return writeJar("core.jar", fCoreClasses, "extest/core/Base.class", extension("Core", "Agent")
            + "E-Plugins-List: B\nE-Plugin-B-Name: Base\nE-Plugin-B-Type: Library\nE-Plugin-B-Version: 1\n"
            + "E-Plugin-B-Entry-Point-Class: extest.core.Base\n");
    }

    private File compile(String path, String source, File classPath) throws Exception {
        // The source goes under its package path in a new folder, and the classes go to a second
        // new folder that is returned.
        File src = new File(fTemp.newFolder(), path);
        src.getParentFile().mkdirs();
        Files.write(src.toPath(), source.getBytes());
        File out = fTemp.newFolder();
        // "." when nothing extra is needed, as for Base, which depends on no other compiled class.
        String cp = classPath == null ? "." : classPath.getPath();
        // getSystemJavaCompiler returns null on a runtime without a compiler, so these tests need
        // a JDK; the null streams send compiler messages to the standard streams, and a result of
        // 0 means success.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp", cp, src.getPath()));
        return out;
    }

    /** "E-" in the manifest text stands for "com-wily-Extension-". */
    private File writeJar(String name, File classes, String entry, String attributes) throws Exception {
        // A plain file name puts the jar in the current extensions folder.
        return writeJar(new File(fExtensions, name), classes, entry, attributes);
    }

    private File writeJar(File jar, File classes, String entry, String attributes) throws Exception {
        // The (?m) flag lets ^ match at each line start, so every E- attribute is expanded while
        // lines such as Class-Path stay as written; every line ends in a newline, which Manifest
        // needs in order to read the last attribute.
        String text = "Manifest-Version: 1.0\n" + attributes.replaceAll("(?m)^E-", "com-wily-Extension-");
        Manifest manifest = new Manifest(new ByteArrayInputStream(text.getBytes()));
        // JarOutputStream writes the manifest as the first entry; the single class entry follows,
        // read from the compiled folder at the same relative path.
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        out.putNextEntry(new JarEntry(entry));
        out.write(Files.readAllBytes(new File(classes, entry).toPath()));
        out.close();
        return jar;
    }
}
