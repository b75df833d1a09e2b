/*
 * Tests file-backed and class-path-backed resources and the finders that locate them, building
 * inputs in a per-test temporary folder or reading the shipped property bundles. A dynamic proxy
 * stands in for both finder feedback interfaces: it answers the localizer request with the shared
 * localizer and turns every other callback into a "kind text" string in a shared list. The tests
 * then search that list for expected success and failure lines. Several finders are chained in
 * compound finders to check that the first hit wins. Tests that set system properties clear them
 * in finally blocks so later tests start without them.
 */
package com.dorratra.util.resource;

import static org.junit.Assert.*;

import com.dorratra.util.feedback.SeverityLevel;
import com.dorratra.util.finder.*;
import com.dorratra.util.feedback.SystemOutFeedbackChannel;
import com.dorratra.util.properties.IndexedProperties;
import com.dorratra.util.resource.systemresource.InvalidSystemResourceException;
import com.dorratra.util.text.IStringLocalizer;
import com.dorratra.util.text.MultipleResourceBundleStringLocalizer;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourcesAndFindersTest {
    /**
     * JUnit gives each test method a fresh directory and deletes it afterwards, so file names can
     * repeat across tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * English text from the two shipped bundles; finders receive it, and the proxy hands it out,
     * so recorded messages match the literal strings in the assertions.
     */
    private final IStringLocalizer loc = new MultipleResourceBundleStringLocalizer(
            new SystemOutFeedbackChannel("res", SeverityLevel.ERROR), getClass().getClassLoader(),
            new String[] {"com.dorratra.properties.CoreErrorMessages", "com.dorratra.properties.CoreCommonStrings"});
    /**
     * Filled by the recorder proxy; JUnit 4 makes a new test instance per test method, so the list
     * starts empty in each test.
     */
    private final List messages = new ArrayList();

    /**
     * Reads the whole stream as UTF-8 and closes it even when reading throws.
     */
    private static String read(InputStream in) throws IOException {
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The handler strips everything up to the last "_feedback" in the method name and lowercases
     * the rest, so a callback named like X_feedbackSuccess with argument "Found..." is stored as
     * "success Found...". Every callback other than the localizer getter must take at least one
     * argument, because args is null for a no-argument call.
     */
    private Object recorder() {
        return Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IResourceFinderFeedback.class, IIndexedPropertiesFinderFeedback.class}, (p, m, args) -> {
                    // endsWith matches the localizer getter of either interface, whatever prefix
                    // its name carries.
                    if (m.getName().endsWith("getStringLocalizer")) return loc;
                    messages.add(m.getName().replaceAll(".*_feedback", "").toLowerCase() + " " + args[0]);
                    // Callbacks have no result the tests use, so null is returned for them.
                    return null;
                });
    }

    /**
     * The profile's directory doubles as the base for relative reads and writes.
     */
    @Test public void fileResourceReadsAndWritesRelativeResources() throws Exception {
        File profile = tmp.newFile("agent.profile");
        Files.write(profile.toPath(), "a=1\n".getBytes("UTF-8"));
        FileBasedResource r = new FileBasedResource(profile.getPath());
        Properties p = new Properties();
        p.load(r.IResource_getSourceContents());
        assertEquals("1", p.getProperty("a"));

        // A relative name resolves against the profile's directory, so logs.txt lands in the
        // temporary root beside agent.profile.
        OutputStream out = r.IResource_getResourceWriter().IResourceWriter_getResource("logs.txt");
        out.write("hello".getBytes("UTF-8"));
        // Closing here flushes the bytes before the reader opens the same file.
        out.close();
        IResourceReader reader = r.IResource_getResourceReader();
        // The reported location is a canonical path, so the expected value is canonicalized too.
        assertEquals(new File(tmp.getRoot(), "logs.txt").getCanonicalPath(), reader.IResourceReader_getResourceLocation("logs.txt"));
        assertEquals("hello", read(reader.IResourceReader_getResource("logs.txt")));
        // A relative name gives a resource beside r rather than one under the working directory.
        assertEquals(new File(tmp.getRoot(), "x.log").getCanonicalPath(),
                FileBasedResource.getRelativeResourceIfNotAbsolute("x.log", r).IResource_getLocation());
    }

    @Test public void systemResourceReadsSiblingsAndRefusesWritesAndBadNames() throws Exception {
        SystemResourceBasedResource r = new SystemResourceBasedResource(
                "/com/dorratra/properties/CoreCommonStrings.properties", loc);
        assertTrue(read(r.IResource_getContents()).contains("Resource_Finder_File_Type=file"));
        // A bare name is looked up in the same package directory as the loaded resource, so the
        // error bundle is found next to the common-strings bundle.
        assertTrue(read(r.IResource_getResourceReader().IResourceReader_getResource("CoreErrorMessages.properties"))
                .contains("Hot_Property_Plural=properties"));
        // Class-path resources are read-only: asking for a writer's stream throws an IOException
        // with the fixed text below.
        try {
            r.IResource_getResourceWriter().IResourceWriter_getResource("x.properties");
            fail();
        } catch (IOException e) {
            assertEquals("A class path resource cannot be written", e.getMessage());
        }
        try {
            // The doubled slash leaves an empty element between the slashes, and the constructor
            // rejects it. The message parameter is that empty element, which is why the expected
            // text ends right after ": ".
            new SystemResourceBasedResource("com//x.properties", loc);
            fail();
        } catch (InvalidSystemResourceException e) {
            assertEquals("Invalid resource name element: ",
                    e.ILocalizableException_getLocalizableMessage().ILocalizableMessage_getLocalizedMessage(loc));
        }
    }

    @Test public void compoundResourceFinderTakesFirstHit() throws Exception {
        File first = tmp.newFolder("first");
        File second = tmp.newFolder("second");
        Files.write(new File(first, "a.profile").toPath(), "x=1".getBytes("UTF-8"));
        Files.write(new File(second, "a.profile").toPath(), "x=2".getBytes("UTF-8"));
        CompoundResourceFinder finder = new CompoundResourceFinder();
        // No system property of this name is set, so this finder fails first and reports the
        // failure recorded below.
        finder.addResourceFinder(new FileResourceFinder("rft.unset.property", "Resource_Finder_File_Type"));
        finder.addResourceFinder(new DirectoryResourceFinder(first.getPath(), "a.profile", "Resource_Finder_File_Type"));
        // The second folder holds a file of the same name, but the result must still be the first
        // folder's file.
        finder.addResourceFinder(new DirectoryResourceFinder(second.getPath(), "a.profile", "Resource_Finder_File_Type"));
        IResource found = finder.IResourceFinder_findResource((IResourceFinderFeedback) recorder());
        assertEquals(new File(first, "a.profile").getCanonicalPath(), found.IResource_getLocation());
        // Passing the list as the assertion message prints every recorded line when the check
        // fails.
        assertTrue(messages.toString(), messages.contains("failure The file was not found (system property)"));
        // The success message carries the absolute path, while the found location above is
        // canonical.
        assertTrue(messages.toString(), messages.contains("success Found the a.profile " + new File(first, "a.profile").getAbsolutePath()));
    }

    @Test public void profileFindersTakeFirstHit() throws Exception {
        File profile = tmp.newFile("found.profile");
        Files.write(profile.toPath(), "who=system".getBytes("UTF-8"));
        CompoundIndexedPropertiesFinder finder = new CompoundIndexedPropertiesFinder();
        // Points at a file that is never created, so this finder reports a miss and the next one
        // is tried.
        finder.addFinder(new WorkingDirectoryProfileFinder(loc, new File(tmp.getRoot(), "absent.profile").getPath()));
        finder.addFinder(new SystemEnvironmentProfileFinder(loc, "rft.profile"));
        finder.addFinder(new EmbeddedResourceProfileFinder(loc, "x", "rft.embedded"));
        // The properties are set after the finders are built, so the finders must read them at
        // lookup time, not at construction.
        System.setProperty("rft.profile", profile.getPath());
        System.setProperty("rft.embedded", "/com/dorratra/properties/CoreCommonStrings.properties");
        try {
            IndexedProperties p = finder.IIndexedPropertiesFinder_findProperties((IIndexedPropertiesFinderFeedback) recorder());
            assertEquals("system", p.getProperty("who"));
            // With the property gone the environment finder fails, and the embedded finder loads
            // the shipped bundle named by rft.embedded.
            System.clearProperty("rft.profile");
            p = finder.IIndexedPropertiesFinder_findProperties((IIndexedPropertiesFinderFeedback) recorder());
            assertEquals("file", p.getProperty("Resource_Finder_File_Type"));
            // The list holds messages from both lookups, since the same list is shared by both
            // recorders.
            assertTrue(messages.toString(), messages.contains("failure The system property rft.profile is not set"));
        } finally {
            System.clearProperty("rft.profile");
            System.clearProperty("rft.embedded");
        }
    }

    @Test public void embeddedProfileIsFoundInTheLoaderClassPackage() throws Exception {
        // The property stays unset, so the name is resolved in the package of the given class,
        // where CoreCommonStrings.properties sits.
        IndexedProperties p = new EmbeddedResourceProfileFinder(loc, "CoreCommonStrings.properties", "rft.embedded.unset",
                com.dorratra.properties.KCoreErrorMessagesKeys.class).IIndexedPropertiesFinder_findProperties(
                (IIndexedPropertiesFinderFeedback) recorder());
        assertNotNull(messages.toString(), p);
        assertEquals("file", p.getProperty("Resource_Finder_File_Type"));
    }

    @Test public void agentJarFinderLooksBesideTheJarThatLoadedIt() throws Exception {
        // The folder name contains a space, which the jar's URL escapes, so the finder must turn
        // the URL back into a real path for the expected location to match.
        File jar = new File(tmp.newFolder("agent dir"), "agent.jar");
        // The profile sits in an ext folder beside the jar, where the finder is asked to look.
        Files.write(new File(tmp.newFolder("agent dir", "ext"), "Rave.profile").toPath(), "x=1".getBytes("UTF-8"));
        String name = AgentJarDirectoryBasedResourceFinder.class.getName();
        // Only the finder's own class file is copied into the jar; everything else still comes
        // from the test class path.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry(name.replace('.', '/') + ".class"));
            out.write(getClass().getResourceAsStream("/" + name.replace('.', '/') + ".class").readAllBytes());
        }
        // Resource lookups through this loader see only the jar, not the parent's copy on the test
        // class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader()) {
            @Override protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                // Only the finder class is defined from the jar; its interfaces come from the
                // parent, so the cast to IResourceFinder below refers to the same interface class
                // the test uses.
                return n.equals(name) ? findClass(n) : super.loadClass(n, resolve);
            }
            @Override public URL getResource(String n) {
                return findResource(n);
            }
        }) {
            // Reflection is needed because the class must be the copy defined by this loader, not
            // the one the test links against.
            IResourceFinder finder = (IResourceFinder) loader.loadClass(name)
                    .getConstructor(String.class, String.class, String.class).newInstance("ext", "Rave.profile", "Resource_Finder_File_Type");
            IResource found = finder.IResourceFinder_findResource((IResourceFinderFeedback) recorder());
            assertNotNull(messages.toString(), found);
            // The expected location is ext/Rave.profile in the jar's own directory, canonicalized
            // to match the finder's report.
            assertEquals(new File(jar.getParentFile(), "ext/Rave.profile").getCanonicalPath(), found.IResource_getLocation());
        }
    }
}
