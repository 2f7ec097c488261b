package LorbeRo;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/** The operations that can be described, by lower-case name. */
class OperationRegistry {
	private final Hashtable<String, OperationDescriptor> operations = new Hashtable<String, OperationDescriptor>();

	/** A relative assembly (jar) path is taken from the connection's location folder. */
	static String resolveAssemblyPath(ExecutionContext context, String assembly) {
		String location = context.getSettings().locationPath;
		return new File(assembly).isAbsolute() || location == null ? assembly : new File(location, assembly).getPath();
	}

	/** Registers the ItemReference classes of a jar under their lower-case simple names. */
	void loadAssembly(File jar) throws RsbException {
		try (JarFile file = new JarFile(jar); URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() })) {
			for (JarEntry e : Collections.list(file.entries())) {
				if (!e.getName().endsWith(".class")) continue;
				Class<?> type = Class.forName(e.getName().substring(0, e.getName().length() - 6).replace('/', '.'), false, loader);
				if (ItemReference.class.isAssignableFrom(type)) add(type.getSimpleName(), type);
			}
		} catch (Exception e) {
			throw new RsbException("rsb:getinfo", "The assembly [" + jar + "] cannot be read: " + e);
		}
	}

	/** Registers the operations scripts call by name. */
	void load(ExecutionContext context) {
		for (Map.Entry<String, Class<? extends ItemReference>> e : ExecutionContext.OPERATIONS.entrySet()) add(e.getKey(), e.getValue());
	}

	private void add(String name, Class<?> type) {
		operations.put(name.toLowerCase(), new OperationDescriptor(type, name, OperationDescriptor.KIND_OPERATION));
	}

	OperationDescriptor findOperation(String name) {
		return operations.get(name);
	}
}
