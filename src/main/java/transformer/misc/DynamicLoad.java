package transformer.misc;

/* Chargement dynamique de classes */
public class DynamicLoad {

	/**
	 * Crée une instance de la classe nommée avec le constructeur correspondant aux types donnés.
	 * Toute erreur de réflexion autre qu'une classe introuvable est affichée et donne null.
	 */
	public static Object newSpecificInstance(String className, Class[] parameterTypes, Object[] initargs)
			throws ClassNotFoundException {
		Class<?> c = Class.forName(className);
		try {
			return c.getConstructor(parameterTypes).newInstance(initargs);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			Debug.println("[DynamicLoad] Ne peut instancier la classe " + className, 0);
		}
		return null;
	}
}
