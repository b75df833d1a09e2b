/*
 * Process-wide factory that hands out file objects for paths: native ones when a native library
 * loads, plain Java ones otherwise. The library name is fixed at most once, by setNativeLibName,
 * else by a system property, else by the JVM's reported data model. setNativeLibName must run
 * before the first getFileFactory call, because resolving the name fills the same field and any
 * later set then throws.
 */
package com.dorratra.rave.agent.ds.file.fileSpec;

public class FileFactory {

	private final static String NATIVE_LIB_NAME_DEFAULT_32 = "cdnativefile_32";
  private final static String NATIVE_LIB_NAME_DEFAULT_64 = "cdnativefile_64";
  private final static String NATIVE_LIB_NAME_PROP = "com.libjava.libnativefile";
  
  private final static String NATIVE_LIB_NAME_DEFAULT = NATIVE_LIB_NAME_DEFAULT_32;
	
	private static FileFactory singleton;
	private static String nativeLibName;
	
  private boolean useJavaFile = false;
  
	private FileFactory() {		
	}
	
	public static void setNativeLibName(String nativeLibName) {
		if (FileFactory.nativeLibName != null) {
			throw new IllegalStateException("Can't set the library name after it has been set once!");
		}
		FileFactory.nativeLibName = nativeLibName;
	}
	
	/**
	 * An UnsatisfiedLinkError while loading switches the singleton to plain Java files for good
	 * instead of failing.
	 */
	public static FileFactory getFileFactory() {
		if (singleton == null) {
		  try {
		    System.loadLibrary(getNativeLibName());
		    singleton = new FileFactory();
		  } catch (UnsatisfiedLinkError e) {
		    singleton = new FileFactory();
		    singleton.useJavaFile = true;
		  }		  
		}
		return singleton;
	}
	
	private static String getNativeLibName() {
		if (nativeLibName == null) {
			nativeLibName = System.getProperty(NATIVE_LIB_NAME_PROP);
			if (nativeLibName == null) {
				String javaVersion=getJavaVersion();
        // An unknown data model falls back like 32: null or "32" picks the 32-bit name, "64" the
        // 64-bit one, and anything else the default, which is also the 32-bit name.
        if ((javaVersion==null)||(javaVersion.equals("32"))){ 
          nativeLibName=NATIVE_LIB_NAME_DEFAULT_32;
        } else if (javaVersion.equals("64")){ 
          nativeLibName=NATIVE_LIB_NAME_DEFAULT_64;
        } else {
          nativeLibName=NATIVE_LIB_NAME_DEFAULT;
        }
			}
		}
		return nativeLibName;
	}
  
  public static String getJavaVersion() {
    String javaVersion = null;
    if (System.getProperty("sun.arch.data.model")!=null){
          javaVersion=System.getProperty("sun.arch.data.model");            
    } else {            
      if (System.getProperty("com.ibm.vm.bitmode")!=null){
        javaVersion=System.getProperty("com.ibm.vm.bitmode");
      }
    }
    return javaVersion;
  }
	
	public JavaDefaultFile getFile(String path) {
    if (useJavaFile) {
      return new JavaDefaultFile(path);
    }
		System.loadLibrary(getNativeLibName());
		return new NativeFile(path);
	}
	
}
