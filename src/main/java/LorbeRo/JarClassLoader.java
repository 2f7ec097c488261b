/*
 * Loads classes from one jar file, looking in the jar first for any class the jar contains. The
 * constructor records the name of every non-directory entry. loadClass maps a class name to its
 * entry path and checks it against that set: names found in the set are defined from the jar, and
 * all others go through the normal URLClassLoader path starting at the parent.
 */
package LorbeRo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

class JarClassLoader
  extends URLClassLoader
{
  private Set jarEntries;

  public JarClassLoader(String p_jar, ClassLoader p_parent)
    throws IOException
  {
    super(new URL [] { new File(p_jar).toURL() }, p_parent);
    this.readJarEntries(p_jar);
  }

  private void readJarEntries(String p_jar)
    throws IOException
  {
    // The set is synchronized, so concurrent loadClass calls can read it safely. The jar is closed
    // in finally, even if listing its entries fails.
    this.jarEntries = Collections.synchronizedSet(new HashSet());
    JarFile jar = new JarFile(p_jar);
    try
    {
      Enumeration enm = jar.entries();
      while(enm.hasMoreElements())
      {
        JarEntry entry = (JarEntry) enm.nextElement();
        if (!entry.isDirectory())
          this.jarEntries.add(entry.getName());
      }
    }
    finally
    {
      jar.close();
    }
  }

  private String toEntryName(String p_className)
  {
    // For example, "a.b.C" becomes "a/b/C.class", and "a.b.C$D" becomes "a/b/C$D.class".
    return p_className.replace('.', '/') + ".class";
  }

  // classes contained in the jar are loaded here first; everything else goes to the parent
  @Override
  public Class loadClass(String p_name, boolean p_resolve)
   throws ClassNotFoundException
  {
    if (!this.jarEntries.contains(this.toEntryName(p_name)))
      return super.loadClass(p_name, p_resolve);

    // Checking for an already loaded class first means a repeated request returns the existing
    // class instead of calling findClass again, which would try to define the same class twice.
    Class result = this.findLoadedClass(p_name);
    if (result == null)
      result = this.findClass(p_name);

    if ((result != null) && p_resolve)
      this.resolveClass(result);

    return result;
  }
}
