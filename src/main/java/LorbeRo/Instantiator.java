package LorbeRo;

/** Creates objects of a class by its no-argument constructor. */
class Instantiator {
	static Object newInstance(Class<?> type) throws ReflectiveOperationException {
		return type.getDeclaredConstructor().newInstance();
	}
}
